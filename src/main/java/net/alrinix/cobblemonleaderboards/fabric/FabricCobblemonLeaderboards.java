/*
 * Hooks the mod into Fabric on the server side. Startup runs the shared init, records whether the
 * cobbledollars mod is loaded, installs loadServerConfig as the reload handler and runs it once,
 * then registers the client-ready packet, commands, tick and shutdown handlers on
 * LeaderboardService, and disconnect cleanup. Ready packets and disconnects both go to
 * ClientBoardCapabilityTracker, one with markSupported and one with clear. Entity use and attack
 * go through protect, and block use goes to WandItemHelper with the shared selections from
 * ModState.
 */
package net.alrinix.cobblemonleaderboards.fabric;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.alrinix.cobblemonleaderboards.CobblemonLeaderboards;
import net.alrinix.cobblemonleaderboards.command.LeaderboardCommands;
import net.alrinix.cobblemonleaderboards.config.LeaderboardsConfig;
import net.alrinix.cobblemonleaderboards.item.WandItemHelper;
import net.alrinix.cobblemonleaderboards.network.ClientReadyPayload;
import net.alrinix.cobblemonleaderboards.service.ClientBoardCapabilityTracker;
import net.alrinix.cobblemonleaderboards.service.LeaderboardService;
import net.alrinix.cobblemonleaderboards.state.ModState;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.network.chat.Component;

public final class FabricCobblemonLeaderboards implements ModInitializer {

    @Override
    public void onInitialize() {
        CobblemonLeaderboards.init();
        ModState.setCobbleDollarsLoaded(FabricLoader.getInstance().isModLoaded("cobbledollars"));

        // The handler ignores the server it is given and rereads the same file, so a reload takes
        // the same path as the first load below.
        LeaderboardsConfig.setReloadHandler(server -> loadServerConfig());
        loadServerConfig();

        // The payload type is registered with the client-to-server registry before a receiver is
        // attached to it; the receiver only forwards the sending player.
        PayloadTypeRegistry.playC2S().register(ClientReadyPayload.TYPE, ClientReadyPayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
            ClientReadyPayload.TYPE,
            (payload, context) -> ClientBoardCapabilityTracker.markSupported(context.player())
        );

        CommandRegistrationCallback.EVENT.register(LeaderboardCommands::register);
        // LeaderboardService.get() is evaluated once here, so both bound method references target
        // the instance that existed at init.
        ServerTickEvents.END_SERVER_TICK.register(LeaderboardService.get()::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(LeaderboardService.get()::onServerStopped);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> ClientBoardCapabilityTracker.clear(handler.player));

        // Use and attack share protect; the hand, world and hit result are not consulted.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> protect(player, entity));
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> protect(player, entity));
        // A UseOnContext is built for every block use, and whatever WandItemHelper.useOn returns
        // becomes the callback result.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) ->
                WandItemHelper.useOn(new UseOnContext(player, hand, hitResult), ModState.selections()));
    }

    /**
     * Builds the config in layers: defaults, then the file's keys on top, then schema migration,
     * then apply. An exception anywhere in that chain discards the partly loaded properties and
     * applies plain defaults, and the summary log at the end runs in both cases.
     */
    private static void loadServerConfig() {
        Path configDir = FabricLoader.getInstance().getConfigDir();
        Path file = configDir.resolve("cobblemon_leaderboards-server.properties");
        // Starting from defaults means keys absent from the file keep their default values, since
        // load only overwrites the keys it reads.
        Properties props = LeaderboardsConfig.createDefaultProperties();
        try {
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    props.load(in);
                }
            } else {
                // With no file yet, the parent directory is created so the write below can
                // succeed.
                Files.createDirectories(file.getParent());
            }
            LeaderboardsConfig.ConfigMigrationResult migration = LeaderboardsConfig.migrateProperties(props);
            // The file is rewritten when migration changed something or when it did not exist, so
            // a first start leaves a complete default file on disk; an existing, unchanged file is
            // not touched.
            boolean changed = migration.changed() || !Files.exists(file);
            if (changed) {
                try (OutputStream out = Files.newOutputStream(file)) {
                    props.store(out, "Cobblemon Leaderboards server config");
                }
            }
            if (migration.changed()) {
                CobblemonLeaderboards.LOGGER.info(
                    "Config migration applied to '{}': schema {} -> {}, added={}, migrated={}",
                    file,
                    migration.fromVersion(),
                    migration.toVersion(),
                    migration.addedKeys(),
                    migration.migratedKeys()
                );
            }
            LeaderboardsConfig.apply(props);
        } catch (Exception e) {
            CobblemonLeaderboards.LOGGER.warn("Failed to load server config, using defaults", e);
            LeaderboardsConfig.apply(LeaderboardsConfig.createDefaultProperties());
        }
        CobblemonLeaderboards.LOGGER.info(
            "Config loaded: refresh={}m, hologram_footer={}s, preview_duration={}s, network_db={}, network_refresh={}s, server_id={}",
            LeaderboardsConfig.refreshIntervalMinutes(),
            LeaderboardsConfig.hologramFooterRefreshSeconds(),
            LeaderboardsConfig.previewDurationSeconds(),
            LeaderboardsConfig.networkDatabase().enabled(),
            LeaderboardsConfig.networkDatabase().refreshSeconds(),
            LeaderboardsConfig.networkDatabase().serverId()
        );
    }

    /**
     * Only entities whose getTags set holds the board tag are affected. Players passing
     * hasPermissions(2) bypass the lock.
     */
    private static InteractionResult protect(Player player, Entity entity) {
        // PASS leaves every untagged entity to other handlers and normal handling.
        if (!entity.getTags().contains("cobblemon_leaderboards_display")) {
            return InteractionResult.PASS;
        }

        if (player.hasPermissions(2)) {
            return InteractionResult.PASS;
        }

        // The locked message is skipped when isClientSide is set on the player's world. The denying
        // result is returned either way.
        if (!player.level().isClientSide) {
            player.sendSystemMessage(Component.translatable("cobblemon_leaderboards.message.board.locked"));
        }
        // FAIL cancels the interaction for non-operators, for both use and attack.
        return InteractionResult.FAIL;
    }
}
