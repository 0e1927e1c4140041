// Stand-in for Cobblemon's TradeEvent (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.trade.TradeParticipant;

/** Two participants traded Pokémon. */
public interface TradeEvent {
    /** After the trade; each participant's Pokémon is the one they gave. */
    class Post implements TradeEvent {
        private final TradeParticipant tradeParticipant1;
        private final TradeParticipant tradeParticipant2;

        public Post(TradeParticipant tradeParticipant1, Pokemon tradeParticipant1Pokemon,
                    TradeParticipant tradeParticipant2, Pokemon tradeParticipant2Pokemon) {
            this.tradeParticipant1 = tradeParticipant1;
            this.tradeParticipant2 = tradeParticipant2;
        }

        public TradeParticipant getTradeParticipant1() {
            return tradeParticipant1;
        }

        public TradeParticipant getTradeParticipant2() {
            return tradeParticipant2;
        }
    }
}
