package net.alrinix.cobblemonleaderboards.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Empty client-to-server payload a client with the mod sends on joining, so the server knows it
 * can draw boards.
 */
public record ClientReadyPayload() implements CustomPacketPayload {
    public static final ClientReadyPayload INSTANCE = new ClientReadyPayload();
    public static final CustomPacketPayload.Type<ClientReadyPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_leaderboards", "client_ready"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientReadyPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
