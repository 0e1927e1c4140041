// Stand-in for Minecraft's DataComponentType (not the real library): a typed key for item data.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
