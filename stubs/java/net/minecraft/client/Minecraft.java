// Stand-in for Minecraft's Minecraft client (not the real library): the level, font and connection the mod reads.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public ClientLevel level;
    public final Font font = new Font();
    @Nullable
    private ClientPacketListener connection;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Stand-in: the launcher connects the client (null disconnects it). */
    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }
}
