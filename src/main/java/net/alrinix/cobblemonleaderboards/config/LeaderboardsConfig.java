package net.alrinix.cobblemonleaderboards.config;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/**
 * Server settings from cobblemon_leaderboards-server.properties, plus the duration and time
 * formats shown on displays. Holds only plain values, so the client can use it too.
 */
public final class LeaderboardsConfig {
    private static final int CURRENT_VERSION = 2;
    private static final String VERSION_KEY = "config_version";
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static {
        DEFAULTS.put(VERSION_KEY, Integer.toString(CURRENT_VERSION));
        DEFAULTS.put("refresh_interval_minutes", "5");
        DEFAULTS.put("hologram_footer_refresh_seconds", "5");
        DEFAULTS.put("preview_duration_seconds", "30");
        DEFAULTS.put("network_db.enabled", "false");
        DEFAULTS.put("network_db.jdbc_url", "");
        DEFAULTS.put("network_db.username", "");
        DEFAULTS.put("network_db.password", "");
        DEFAULTS.put("network_db.server_id", "");
        DEFAULTS.put("network_db.refresh_seconds", "30");
    }

    private static volatile int refreshIntervalMinutes = 5;
    private static volatile int hologramFooterRefreshSeconds = 5;
    private static volatile int previewDurationSeconds = 30;
    private static volatile NetworkDatabaseConfig networkDatabase = NetworkDatabaseConfig.disabled();
    private static volatile Consumer<MinecraftServer> reloadHandler = server -> {};

    private LeaderboardsConfig() {
    }

    /**
     * The defaults sit in the returned object's default table, so keys loaded from the file
     * override them and keys absent from the file are still answered by getProperty.
     */
    public static Properties createDefaultProperties() {
        Properties defaults = new Properties();
        DEFAULTS.forEach(defaults::setProperty);
        return new Properties(defaults);
    }

    /**
     * Brings props up to the current schema in place. Only keys really present (not the default
     * table) count: missing keys are added with their defaults and listed in addedKeys, and an
     * older config_version is raised and listed in migratedKeys. A missing config_version reads
     * as version 0.
     */
    public static ConfigMigrationResult migrateProperties(Properties props) {
        int fromVersion = parseVersion(props.get(VERSION_KEY));
        List<String> addedKeys = new ArrayList<>();
        List<String> migratedKeys = new ArrayList<>();
        for (Map.Entry<String, String> entry : DEFAULTS.entrySet()) {
            if (!props.containsKey(entry.getKey())) {
                props.setProperty(entry.getKey(), entry.getValue());
                addedKeys.add(entry.getKey());
            }
        }
        if (fromVersion < CURRENT_VERSION && !addedKeys.contains(VERSION_KEY)) {
            props.setProperty(VERSION_KEY, Integer.toString(CURRENT_VERSION));
            migratedKeys.add(VERSION_KEY);
        }
        boolean changed = !addedKeys.isEmpty() || !migratedKeys.isEmpty();
        return new ConfigMigrationResult(changed, fromVersion, Math.max(fromVersion, CURRENT_VERSION), addedKeys, migratedKeys);
    }

    /**
     * Throws on a malformed number, leaving the previous values in force. Intervals are floored at
     * 1; the footer refresh may be 0, which turns footer-only refreshes off.
     */
    public static void apply(Properties props) {
        int refreshMinutes = Math.max(1, intValue(props, "refresh_interval_minutes"));
        int footerSeconds = Math.max(0, intValue(props, "hologram_footer_refresh_seconds"));
        int previewSeconds = Math.max(1, intValue(props, "preview_duration_seconds"));
        NetworkDatabaseConfig network = new NetworkDatabaseConfig(
                Boolean.parseBoolean(value(props, "network_db.enabled")),
                value(props, "network_db.jdbc_url"),
                value(props, "network_db.username"),
                value(props, "network_db.password"),
                value(props, "network_db.server_id"),
                Math.max(1, intValue(props, "network_db.refresh_seconds"))
        ).normalized();

        refreshIntervalMinutes = refreshMinutes;
        hologramFooterRefreshSeconds = footerSeconds;
        previewDurationSeconds = previewSeconds;
        networkDatabase = network;
    }

    public static void setReloadHandler(Consumer<MinecraftServer> handler) {
        reloadHandler = handler;
    }

    /** Loads the settings again through the handler the platform entry point installed. */
    public static void reload(MinecraftServer server) {
        reloadHandler.accept(server);
    }

    public static int refreshIntervalMinutes() {
        return refreshIntervalMinutes;
    }

    public static int hologramFooterRefreshSeconds() {
        return hologramFooterRefreshSeconds;
    }

    public static int previewDurationSeconds() {
        return previewDurationSeconds;
    }

    public static NetworkDatabaseConfig networkDatabase() {
        return networkDatabase;
    }

    public static long refreshIntervalMs() {
        return refreshIntervalMinutes * 60_000L;
    }

    public static long previewDurationMs() {
        return previewDurationSeconds * 1000L;
    }

    /** Server ticks between footer-only refreshes (20 per second); 0 means off. */
    public static int hologramFooterRefreshTicks() {
        return hologramFooterRefreshSeconds * 20;
    }

    /** Every non-zero unit down to seconds, e.g. "45s", "5m", "1h 2m 5s"; zero gives "0s". */
    public static String formatDurationMs(long durationMs) {
        return formatUnits(durationMs, Integer.MAX_VALUE);
    }

    /** The two largest non-zero units, e.g. "1d 2h" or "3m 20s". */
    public static String formatCompactDurationMs(long durationMs) {
        return formatUnits(durationMs, 2);
    }

    /** Local date and time, e.g. "2025-01-31 18:05:09". */
    public static String formatTimestamp(long epochMs) {
        return TIMESTAMP_FORMAT.format(Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault()));
    }

    private static String formatUnits(long durationMs, int maxUnits) {
        long totalSeconds = Math.max(0L, durationMs) / 1000L;
        long[] amounts = {totalSeconds / 86_400L, totalSeconds / 3_600L % 24L, totalSeconds / 60L % 60L, totalSeconds % 60L};
        String[] units = {"d", "h", "m", "s"};
        StringBuilder text = new StringBuilder();
        int used = 0;
        for (int i = 0; i < amounts.length && used < maxUnits; i++) {
            if (amounts[i] == 0L) {
                continue;
            }
            if (used > 0) {
                text.append(' ');
            }
            text.append(amounts[i]).append(units[i]);
            used++;
        }
        return used == 0 ? "0s" : text.toString();
    }

    private static int parseVersion(Object raw) {
        try {
            return raw == null ? 0 : Integer.parseInt(raw.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String value(Properties props, String key) {
        String raw = props.getProperty(key, DEFAULTS.get(key));
        return raw == null ? "" : raw.trim();
    }

    private static int intValue(Properties props, String key) {
        return Integer.parseInt(value(props, key));
    }

    public record ConfigMigrationResult(
            boolean changed,
            int fromVersion,
            int toVersion,
            List<String> addedKeys,
            List<String> migratedKeys
    ) {
    }
}
