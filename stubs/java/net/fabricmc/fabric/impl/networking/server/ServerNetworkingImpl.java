// Stand-in for Fabric API's ServerNetworkingImpl (not the real library): the server's payload receivers.
package net.fabricmc.fabric.impl.networking.server;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerNetworkingImpl {
    private static final Map<CustomPacketPayload.Type<?>, ServerPlayNetworking.PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistryImpl.PLAY_C2S.get(type) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for C2S play");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type);
    }

    /** Hands a decoded payload from {@code player} to its receiver on the calling (server) thread; unknown types are dropped. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload> handler =
            (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler != null) {
            handler.receive(payload, new ContextImpl(player.getServer(), player));
        }
    }

    /** Stand-in: drops every receiver, so a new launcher start in the same JVM begins like a fresh game. */
    public static void clear() {
        RECEIVERS.clear();
    }

    private record ContextImpl(MinecraftServer server, ServerPlayer player) implements ServerPlayNetworking.Context {
    }
}
