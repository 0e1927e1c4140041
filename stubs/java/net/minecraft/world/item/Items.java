// Stand-in for Minecraft's Items (not the real library): just the items this mod uses.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item BLAZE_ROD = register("blaze_rod");
    public static final Item PAPER = register("paper");

    private Items() {
    }

    private static Item register(String path) {
        Item item = new Item(new Item.Properties());
        item.id = ResourceLocation.withDefaultNamespace(path);
        return item;
    }
}
