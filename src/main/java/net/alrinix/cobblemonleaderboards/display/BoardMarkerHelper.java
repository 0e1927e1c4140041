package net.alrinix.cobblemonleaderboards.display;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * A board is one invisible marker ArmorStand. Its payload sits in the custom data of the stand's
 * head item, because equipment is synced to clients while entity tags are not.
 */
public final class BoardMarkerHelper {
    private static final String PAYLOAD_KEY = "cobblemon_leaderboards_board";

    private BoardMarkerHelper() {
    }

    /** A copy of the stand's payload, or null when the stand is not a board marker. */
    public static CompoundTag getPayload(ArmorStand stand) {
        CustomData data = stand.getItemBySlot(EquipmentSlot.HEAD).get(DataComponents.CUSTOM_DATA);
        if (data == null || !data.contains(PAYLOAD_KEY)) {
            return null;
        }
        return data.copyTag().getCompound(PAYLOAD_KEY);
    }

    /** Replaces the head item with a new one carrying the payload, so the change is synced. */
    static void setPayload(ArmorStand stand, CompoundTag payload) {
        CompoundTag root = new CompoundTag();
        root.put(PAYLOAD_KEY, payload.copy());
        ItemStack carrier = new ItemStack(Items.PAPER);
        carrier.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        stand.setItemSlot(EquipmentSlot.HEAD, carrier);
    }

    /** An invisible, gravity-free marker stand tagged as a display; the caller adds it to the level. */
    static ArmorStand createMarker(ServerLevel level) {
        ArmorStand stand = EntityType.ARMOR_STAND.create(level);
        if (stand == null) {
            return null;
        }
        stand.setInvisible(true);
        stand.setNoGravity(true);
        stand.addTag(DisplayManager.ENTITY_TAG);
        return stand;
    }

    /** True when the stand's payload key equals key, ignoring case. */
    static boolean matchesKey(ArmorStand stand, String key) {
        CompoundTag payload = getPayload(stand);
        return payload != null && payload.getString("key").equalsIgnoreCase(key);
    }
}
