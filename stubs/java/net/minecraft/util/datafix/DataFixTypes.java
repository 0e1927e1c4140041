// Stand-in for Minecraft's DataFixTypes (not the real library): only passed through; no data fixing is done.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
