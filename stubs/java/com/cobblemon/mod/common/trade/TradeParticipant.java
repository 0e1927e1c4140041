// Stand-in for Cobblemon's TradeParticipant (not the real library): just what this mod calls.
package com.cobblemon.mod.common.trade;

import java.util.UUID;

/** One side of a trade. */
public interface TradeParticipant {
    UUID getUuid();
}
