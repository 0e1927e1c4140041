// Stand-in for Minecraft's EntityType (not the real library): just what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>(ArmorStand::new, "armor_stand");
    /** Players are not made through create(). */
    public static final EntityType<Player> PLAYER = new EntityType<>((type, level) -> null, "player");

    private final EntityFactory<T> factory;
    private final ResourceLocation id;

    private EntityType(EntityFactory<T> factory, String path) {
        this.factory = factory;
        this.id = ResourceLocation.withDefaultNamespace(path);
    }

    /** A new entity of this type in the level (not added to it yet), or null. */
    public T create(Level level) {
        return factory.create(this, level);
    }

    public String getDescriptionId() {
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
