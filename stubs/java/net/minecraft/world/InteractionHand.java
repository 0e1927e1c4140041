// Stand-in for Minecraft's InteractionHand (not the real library): just what this mod calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
