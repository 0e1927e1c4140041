// Stand-in for Fabric API's PayloadTypeRegistryImpl (not the real library): the registered payload types and codecs.
package net.fabricmc.fabric.impl.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PayloadTypeRegistryImpl<B extends FriendlyByteBuf> implements PayloadTypeRegistry<B> {
    public static final PayloadTypeRegistryImpl<RegistryFriendlyByteBuf> PLAY_C2S = new PayloadTypeRegistryImpl<>();

    private final Map<CustomPacketPayload.Type<?>, CustomPacketPayload.TypeAndCodec<? super B, ?>> packetTypes = new ConcurrentHashMap<>();

    private PayloadTypeRegistryImpl() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(CustomPacketPayload.Type<T> id, StreamCodec<? super B, T> codec) {
        if (packetTypes.containsKey(id)) {
            throw new IllegalArgumentException("Packet type " + id + " is already registered!");
        }
        CustomPacketPayload.TypeAndCodec<B, T> payloadType = new CustomPacketPayload.TypeAndCodec<>(id, (StreamCodec<B, T>) codec);
        packetTypes.put(id, payloadType);
        return payloadType;
    }

    /** The registered type and codec, or null. */
    public CustomPacketPayload.TypeAndCodec<? super B, ?> get(CustomPacketPayload.Type<?> id) {
        return packetTypes.get(id);
    }

    /** Stand-in: forgets every type, so a new launcher start in the same JVM begins like a fresh game. */
    public void clear() {
        packetTypes.clear();
    }
}
