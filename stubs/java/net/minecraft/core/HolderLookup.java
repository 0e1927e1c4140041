// Stand-in for Minecraft's HolderLookup (not the real library): only a parameter type here.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Access to the registries; only passed through by this mod. */
    interface Provider {
    }
}
