// Stand-in for Minecraft's NbtUtils (not the real library): just what the saved-data stand-ins call.
package net.minecraft.nbt;

public final class NbtUtils {
    /** The data version of Minecraft 1.21.1. */
    public static final int CURRENT_DATA_VERSION = 3955;

    public static CompoundTag addCurrentDataVersion(CompoundTag tag) {
        tag.putInt("DataVersion", CURRENT_DATA_VERSION);
        return tag;
    }
}
