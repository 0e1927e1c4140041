// Stand-in for CobbleDollars' PlayerExtension.kt (not the real library): just what this mod calls.
package fr.harmex.cobbledollars.common.utils.extensions;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.player.Player;

/** The Kotlin extensions on Player as Java sees them; balances are kept per player UUID in memory. */
public final class PlayerExtensionKt {
    private static final Map<UUID, BigInteger> BALANCES = new ConcurrentHashMap<>();

    /** The player's balance, zero until set. */
    public static BigInteger getCobbleDollars(Player player) {
        return BALANCES.getOrDefault(player.getUUID(), BigInteger.ZERO);
    }

    public static void setCobbleDollars(Player player, BigInteger amount) {
        BALANCES.put(player.getUUID(), amount);
    }
}
