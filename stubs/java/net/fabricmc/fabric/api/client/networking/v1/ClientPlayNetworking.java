// Stand-in for Fabric API's ClientPlayNetworking (not the real library): sends payloads over the client's in-memory connection.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.fabricmc.fabric.impl.networking.server.ServerNetworkingImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    /** True when connected to a server that registered the payload type and a receiver for it. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().getConnection() != null
            && PayloadTypeRegistryImpl.PLAY_C2S.get(type) != null
            && ServerNetworkingImpl.hasReceiver(type);
    }

    /**
     * Encodes the payload with its registered codec and decodes it on the server end, which hands it to
     * its receiver at once (the stand-in connection is a direct call on the server thread).
     */
    @SuppressWarnings("unchecked")
    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, ?> registered = PayloadTypeRegistryImpl.PLAY_C2S.get(payload.type());
        if (registered == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for C2S play");
        }
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registered.codec();
        ServerPlayer player = connection.serverPlayer();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        ServerNetworkingImpl.receive(player, codec.decode(buffer));
    }
}
