// Stand-in for Cobblemon's TradeEvent (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.trade.TradeParticipant;

/** Two participants traded Pokémon. */
public interface TradeEvent {
    /** After the trade; each participant's Pokémon is the one they gave. */
    class Post implements TradeEvent {
        private final TradeParticipant tradeParticipant1;
        private final Pokemon tradeParticipant1Pokemon;
        private final TradeParticipant tradeParticipant2;
        private final Pokemon tradeParticipant2Pokemon;

        public Post(TradeParticipant tradeParticipant1, Pokemon tradeParticipant1Pokemon,
                    TradeParticipant tradeParticipant2, Pokemon tradeParticipant2Pokemon) {
            this.tradeParticipant1 = tradeParticipant1;
            this.tradeParticipant1Pokemon = tradeParticipant1Pokemon;
            this.tradeParticipant2 = tradeParticipant2;
            this.tradeParticipant2Pokemon = tradeParticipant2Pokemon;
        }

        public TradeParticipant getTradeParticipant1() {
            return tradeParticipant1;
        }

        public Pokemon getTradeParticipant1Pokemon() {
            return tradeParticipant1Pokemon;
        }

        public TradeParticipant getTradeParticipant2() {
            return tradeParticipant2;
        }

        public Pokemon getTradeParticipant2Pokemon() {
            return tradeParticipant2Pokemon;
        }
    }
}
