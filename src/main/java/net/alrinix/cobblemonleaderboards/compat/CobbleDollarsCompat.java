package net.alrinix.cobblemonleaderboards.compat;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import fr.harmex.cobbledollars.common.utils.extensions.PlayerExtensionKt;
import net.alrinix.cobblemonleaderboards.state.ModState;
import net.alrinix.cobblemonleaderboards.stats.CobbleDollarsPeakSavedData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Optional CobbleDollars bridge. CobbleDollars classes are only touched after isAvailable(), so
 * the mod runs without CobbleDollars installed; then every balance is 0 and no account is listed.
 */
public final class CobbleDollarsCompat {
    private CobbleDollarsCompat() {
    }

    public static boolean isAvailable() {
        return ModState.isCobbleDollarsLoaded();
    }

    /** Grouped digits, e.g. "1,234,567". */
    public static String formatValue(BigInteger value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    /**
     * Never null. An online player's balance is read from CobbleDollars; an offline player keeps
     * the last balance seen online, so the peak data sees no false drop and rise across a logout.
     */
    public static BigInteger getBalance(MinecraftServer server, UUID playerId) {
        if (!isAvailable()) {
            return BigInteger.ZERO;
        }
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            BigInteger balance = PlayerExtensionKt.getCobbleDollars(player);
            return balance == null ? BigInteger.ZERO : balance;
        }
        BigInteger last = CobbleDollarsPeakSavedData.get(server).getLastBalance(playerId);
        return last == null ? BigInteger.ZERO : last;
    }

    /** Online players holding a positive balance; empty without CobbleDollars. */
    public static Collection<UUID> collectAccountUuids(MinecraftServer server) {
        List<UUID> accounts = new ArrayList<>();
        if (!isAvailable()) {
            return accounts;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            BigInteger balance = PlayerExtensionKt.getCobbleDollars(player);
            if (balance != null && balance.signum() > 0) {
                accounts.add(player.getUUID());
            }
        }
        return accounts;
    }
}
