// Stand-in for Minecraft's Items (not the real library): just the items this mod uses.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item BLAZE_ROD = new Item(new Item.Properties());
    public static final Item PAPER = new Item(new Item.Properties());
}
