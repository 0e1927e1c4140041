// Stand-in for Minecraft's ClientPacketListener (not the real library): the client end of an in-memory play connection.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    /** Stand-in: a connection whose server end is {@code serverPlayer} on the same JVM's server. */
    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** Stand-in: the player this connection plays as on the server. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
