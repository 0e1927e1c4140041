// Stand-in for Cobblemon's PokedexDataChangedEvent (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.pokedex.FormDexRecord;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.pokedex.scanner.PokedexEntityData;
import java.util.UUID;

/** A player's Pokédex knowledge of a form changed. */
public interface PokedexDataChangedEvent {
    PokedexEntityData getDataSource();

    PokedexEntryProgress getKnowledge();

    UUID getPlayerUUID();

    FormDexRecord getRecord();

    /** After the change. */
    class Post implements PokedexDataChangedEvent {
        private final PokedexEntityData dataSource;
        private final PokedexEntryProgress knowledge;
        private final UUID playerUUID;
        private final FormDexRecord record;

        public Post(PokedexEntityData dataSource, PokedexEntryProgress knowledge, UUID playerUUID, FormDexRecord record) {
            this.dataSource = dataSource;
            this.knowledge = knowledge;
            this.playerUUID = playerUUID;
            this.record = record;
        }

        @Override
        public PokedexEntityData getDataSource() {
            return dataSource;
        }

        @Override
        public PokedexEntryProgress getKnowledge() {
            return knowledge;
        }

        @Override
        public UUID getPlayerUUID() {
            return playerUUID;
        }

        @Override
        public FormDexRecord getRecord() {
            return record;
        }
    }
}
