// Stand-in for Minecraft's ClientLevel (not the real library): the client's view of the server level the player is in.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import java.util.List;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final ServerLevel mirrored;

    /** Stand-in: a client level whose entities are those of {@code mirrored}, as if synced without delay. */
    public ClientLevel(ServerLevel mirrored) {
        super(mirrored.dimension(), true);
        this.mirrored = mirrored;
    }

    @Override
    public List<? extends Player> players() {
        return mirrored.players();
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return mirrored.getEntitiesOfClass(type, box);
    }
}
