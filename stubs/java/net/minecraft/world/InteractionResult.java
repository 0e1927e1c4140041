// Stand-in for Minecraft's InteractionResult (not the real library): an enum, as in 1.21.1.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    PASS,
    FAIL;
}
