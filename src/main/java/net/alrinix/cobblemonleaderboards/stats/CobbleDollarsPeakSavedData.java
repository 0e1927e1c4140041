package net.alrinix.cobblemonleaderboards.stats;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player CobbleDollars history: the last balance seen, the highest balance seen and the
 * earned total (the first balance seen plus every later rise). Stored in the overworld data
 * storage.
 */
public final class CobbleDollarsPeakSavedData extends SavedData {
    private static final String STORAGE_KEY = "cobblemon_leaderboards_cobbledollars_peak";

    private final Map<UUID, Balances> players = new HashMap<>();

    /**
     * Records the current balance and returns the player's earned total. A drop lowers the last
     * balance without reducing the total, so only later rises count again. A first balance of zero
     * is not stored, since it would add nothing.
     */
    public BigInteger observeBalance(UUID playerId, BigInteger balance) {
        Balances balances = players.get(playerId);
        if (balances == null) {
            if (balance.signum() <= 0) {
                return BigInteger.ZERO;
            }
            players.put(playerId, new Balances(balance, balance, balance));
            setDirty();
            return balance;
        }
        if (balance.equals(balances.last)) {
            return balances.earned;
        }
        if (balance.compareTo(balances.last) > 0) {
            balances.earned = balances.earned.add(balance.subtract(balances.last));
        }
        balances.peak = balances.peak.max(balance);
        balances.last = balance;
        setDirty();
        return balances.earned;
    }

    /** The highest balance seen, or null for a player never seen with money. */
    public BigInteger getPeakBalance(UUID playerId) {
        Balances balances = players.get(playerId);
        return balances == null ? null : balances.peak;
    }

    /** The last balance seen, or null for a player never seen with money. */
    public BigInteger getLastBalance(UUID playerId) {
        Balances balances = players.get(playerId);
        return balances == null ? null : balances.last;
    }

    public Collection<UUID> getTrackedPlayers() {
        return Set.copyOf(players.keySet());
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // BigInteger values are written as decimal strings.
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Balances> entry : players.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.putUUID("uuid", entry.getKey());
            row.putString("last", entry.getValue().last.toString());
            row.putString("peak", entry.getValue().peak.toString());
            row.putString("earned", entry.getValue().earned.toString());
            list.add(row);
        }
        tag.put("players", list);
        return tag;
    }

    public static CobbleDollarsPeakSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        CobbleDollarsPeakSavedData data = new CobbleDollarsPeakSavedData();
        ListTag list = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.getCompound(i);
            // Rows without a UUID or with unreadable numbers are dropped.
            if (!row.hasUUID("uuid")) {
                continue;
            }
            try {
                data.players.put(row.getUUID("uuid"), new Balances(
                        new BigInteger(row.getString("last")),
                        new BigInteger(row.getString("peak")),
                        new BigInteger(row.getString("earned"))));
            } catch (NumberFormatException ignored) {
                // skipped
            }
        }
        return data;
    }

    public static CobbleDollarsPeakSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        CobbleDollarsPeakSavedData::new,
                        CobbleDollarsPeakSavedData::load,
                        DataFixTypes.LEVEL
                ),
                STORAGE_KEY
        );
    }

    private static final class Balances {
        private BigInteger last;
        private BigInteger peak;
        private BigInteger earned;

        private Balances(BigInteger last, BigInteger peak, BigInteger earned) {
            this.last = last;
            this.peak = peak;
            this.earned = earned;
        }
    }
}
