// Stand-in for Minecraft's ServerLevel (not the real library): a server dimension with its entities and saved data.
package net.minecraft.server.level;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path entitiesFile;

    /** Stand-in constructor; saved data lives in <world>/data (overworld) or <world>/dimensions/<ns>/<path>/data. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        Path root = server.getWorldPath(LevelResource.ROOT);
        Path folder = dimension.equals(Level.OVERWORLD) ? root
                : root.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        File dataFolder = folder.resolve("data").toFile();
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
        this.entitiesFile = folder.resolve("entities.dat");
        // All saved armor stands are added as soon as the level is built, not as their chunks load
        // in the game.
        loadEntities();
    }

    /** Stand-in for chunk entity storage: the armor stands of this level, kept in one file. */
    public void saveEntities() {
        // The game keeps entities per chunk, with their full data, in region files under the
        // level's entities folder. This stub writes only armor stands, and only the fields below,
        // into one entities.dat, and drops every other kind of entity.
        ListTag list = new ListTag();
        for (Entity entity : allEntities()) {
            if (!(entity instanceof ArmorStand stand)) {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            tag.putUUID("UUID", stand.getUUID());
            tag.putDouble("X", stand.getX());
            tag.putDouble("Y", stand.getY());
            tag.putDouble("Z", stand.getZ());
            tag.putFloat("YRot", stand.getYRot());
            ListTag tags = new ListTag();
            stand.getTags().forEach(t -> tags.add(net.minecraft.nbt.StringTag.valueOf(t)));
            tag.put("Tags", tags);
            if (stand.getCustomName() != null) {
                tag.putString("CustomName", stand.getCustomName().getString());
            }
            tag.putBoolean("CustomNameVisible", stand.isCustomNameVisible());
            tag.putBoolean("Invisible", stand.isInvisible());
            tag.putBoolean("NoGravity", stand.isNoGravity());
            CustomData head = stand.getItemBySlot(EquipmentSlot.HEAD).get(DataComponents.CUSTOM_DATA);
            if (head != null) {
                tag.put("HeadData", head.copyTag());
            }
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("Entities", list);
        try {
            Files.createDirectories(entitiesFile.getParent());
            NbtIo.writeCompressed(root, entitiesFile);
        } catch (IOException e) {
            System.err.println("Could not save entities of " + this + ": " + e);
        }
    }

    private void loadEntities() {
        if (!Files.exists(entitiesFile)) {
            return;
        }
        CompoundTag root;
        try (InputStream in = Files.newInputStream(entitiesFile);
             DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            root = NbtIo.read(data);
        } catch (IOException e) {
            System.err.println("Could not load entities of " + this + ": " + e);
            return;
        }
        ListTag list = root.getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ArmorStand stand = EntityType.ARMOR_STAND.create(this);
            stand.setUUID(tag.getUUID("UUID"));
            stand.setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
            stand.setYRot(tag.getFloat("YRot"));
            ListTag tags = tag.getList("Tags", Tag.TAG_STRING);
            for (int j = 0; j < tags.size(); j++) {
                stand.addTag(tags.getString(j));
            }
            if (tag.contains("CustomName")) {
                stand.setCustomName(Component.literal(tag.getString("CustomName")));
            }
            stand.setCustomNameVisible(tag.getBoolean("CustomNameVisible"));
            stand.setInvisible(tag.getBoolean("Invisible"));
            stand.setNoGravity(tag.getBoolean("NoGravity"));
            if (tag.contains("HeadData")) {
                // The head item comes back as paper that holds only the saved custom data,
                // whatever item it was before; the game restores the whole stored item.
                ItemStack head = new ItemStack(Items.PAPER);
                head.set(DataComponents.CUSTOM_DATA, CustomData.of(tag.getCompound("HeadData")));
                stand.setItemSlot(EquipmentSlot.HEAD, head);
            }
            addFreshEntity(stand);
        }
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** The entity with that UUID in this level, or null. */
    public Entity getEntity(UUID id) {
        return entityById(id);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
