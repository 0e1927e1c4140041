package net.alrinix.cobblemonleaderboards.network;

/** Health of the PostgreSQL sync, as shown by the status command and global footers. */
public enum DatabaseHealthState {
    DISABLED,
    CONFIG_INVALID,
    STARTING,
    AVAILABLE,
    /** Live sync failed, but cached data from an earlier success is still served. */
    DEGRADED,
    /** Live sync failed and nothing was ever fetched. */
    OFFLINE
}
