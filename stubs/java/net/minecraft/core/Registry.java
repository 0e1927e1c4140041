// Stand-in for Minecraft's Registry (not the real library): only a type argument of registry keys here.
package net.minecraft.core;

public interface Registry<T> {
}
