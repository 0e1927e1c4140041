// Stand-in for Minecraft's ItemLike (not the real library): anything an item stack can be made from.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
