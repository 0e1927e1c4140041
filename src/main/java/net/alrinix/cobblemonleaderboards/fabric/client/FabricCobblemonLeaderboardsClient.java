/*
 * Client-side hooks: on joining a server it sends the ready packet when the server accepts that
 * payload, and after entities render each frame it draws leaderboard boards through
 * LeaderboardBoardRenderer from the camera position.
 */
package net.alrinix.cobblemonleaderboards.fabric.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.alrinix.cobblemonleaderboards.network.ClientReadyPayload;
import net.minecraft.client.Minecraft;

public final class FabricCobblemonLeaderboardsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // canSend is false when the server has not registered this payload type, so nothing is
            // sent in that case.
            if (ClientPlayNetworking.canSend(ClientReadyPayload.TYPE)) {
                ClientPlayNetworking.send(ClientReadyPayload.INSTANCE);
            }
        });

        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            // If either context value is null the boards are skipped for that frame.
            if (context.matrixStack() == null || context.consumers() == null) {
                return;
            }

            LeaderboardBoardRenderer.renderWorld(
                Minecraft.getInstance(),
                context.matrixStack(),
                context.consumers(),
                context.camera().getPosition()
            );
        });
    }

}
