// Stand-in for Minecraft's EquipmentSlot (not the real library): just what this mod calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    HEAD
}
