// Stand-in for Fabric API's ServerPlayNetworking (not the real library): global receivers of client payloads.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.server.ServerNetworkingImpl;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    /**
     * Binds the handler for payloads of {@code type} from any player; false if one is already bound.
     * The type must have been registered with PayloadTypeRegistry.playC2S() first.
     */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return ServerNetworkingImpl.registerGlobalReceiver(type, handler);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        /** Called on the server thread. */
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();
    }
}
