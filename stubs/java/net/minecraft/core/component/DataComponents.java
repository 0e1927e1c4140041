// Stand-in for Minecraft's DataComponents (not the real library): just the components this mod uses.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("minecraft:custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = register("minecraft:custom_name");

    private static <T> DataComponentType<T> register(String id) {
        return new DataComponentType<>() {
        };
    }
}
