package net.alrinix.cobblemonleaderboards.config;

/**
 * The network_db.* settings for the shared PostgreSQL leaderboards.
 */
public record NetworkDatabaseConfig(
        boolean enabled,
        String jdbcUrl,
        String username,
        String password,
        String serverId,
        int refreshSeconds
) {
    private static final String JDBC_PREFIX = "jdbc:postgresql://";

    public static NetworkDatabaseConfig disabled() {
        return new NetworkDatabaseConfig(false, "", "", "", "", 30);
    }

    /** A copy with every text trimmed and null text turned into "". */
    public NetworkDatabaseConfig normalized() {
        return new NetworkDatabaseConfig(enabled, clean(jdbcUrl), clean(username), clean(password), clean(serverId),
                refreshSeconds);
    }

    /** jdbc_url, username and server_id must be set; the password may be empty. */
    public boolean hasRequiredFields() {
        return !clean(jdbcUrl).isEmpty() && !clean(username).isEmpty() && !clean(serverId).isEmpty();
    }

    public boolean hasValidJdbcUrl() {
        return clean(jdbcUrl).startsWith(JDBC_PREFIX);
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
