// Stand-in for Minecraft's ServerGamePacketListenerImpl (not the real library): a player's connection, as the disconnect event hands it over.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    /** Stand-in constructor (no network connection). */
    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }
}
