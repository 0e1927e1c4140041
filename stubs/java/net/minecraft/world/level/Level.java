// Stand-in for Minecraft's Level (not the real library): a dimension holding its entities by UUID.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();

    /** Stand-in constructor: the dimension and the side. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** Null here; the server level gives its server. */
    public MinecraftServer getServer() {
        return null;
    }

    public abstract List<? extends Player> players();

    /**
     * Adds the entity to this level, which it leaves again when removed (discard). False when an
     * entity with the same UUID is already here.
     */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) {
            return false;
        }
        entity.setLevel(this);
        UUID id = entity.getUUID();
        entities.put(id, entity);
        entity.setLevelCallback(new EntityInLevelCallback() {
            @Override
            public void onMove() {
            }

            @Override
            public void onRemove(Entity.RemovalReason reason) {
                entities.remove(id, entity);
                entity.setLevelCallback(EntityInLevelCallback.NULL);
            }
        });
        return true;
    }

    /** The entities of that class (or a subclass) whose position lies in the box. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> result = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && box.contains(entity.position())) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    /** Every entity in this level, live view. */
    protected Collection<Entity> allEntities() {
        return entities.values();
    }

    protected Entity entityById(UUID id) {
        return entities.get(id);
    }

    /** The chunk at those chunk coordinates, loaded on first request. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL),
                key -> new LevelChunk());
    }
}
