// Stand-in for the host's dedicated server and launcher (not the real game): loads the mod's entry points, runs the server and reads console lines.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.base.event.EventFactoryImpl;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.fabricmc.fabric.impl.networking.server.ServerNetworkingImpl;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;

/**
 * {@code java -cp <classpath> standin.Launcher [runDir]} (default {@code run}) starts the server with the mod and
 * ticks it 20 times a second; console lines run on the server thread. A line is a command run with full
 * permission, or: {@code join <name> <x> <y> <z> [op]}, {@code leave <name>}, {@code as <name> <command>},
 * {@code use <name> <x> <y> <z> <face>}, {@code render <name>}, {@code stop}. With the system property
 * {@code standin.cobbledollars=true} the CobbleDollars mod counts as loaded. Tests drive the same code
 * without threads: {@link #start(Path)}, {@link #run(String)}, {@link #tick(int)}, {@link #stop()}.
 */
public final class Launcher {
    private static final long TICK_NANOS = 50_000_000L;

    private final MinecraftServer server;
    private final List<ClientModInitializer> clientEntrypoints;
    private final Map<ServerPlayer, Integer> shownMessages = new HashMap<>();
    private List<String> printed = new ArrayList<>();
    private MultiBufferSource.BufferSource lastFrame;
    private boolean clientInitialized;
    private volatile boolean stopped;

    private Launcher(MinecraftServer server, List<ClientModInitializer> clientEntrypoints) {
        this.server = server;
        this.clientEntrypoints = clientEntrypoints;
    }

    public static void main(String[] args) throws InterruptedException {
        Launcher launcher = start(Path.of(args.length > 0 ? args[0] : "run"));
        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    console.add(line);
                }
            } catch (Exception e) {
                System.err.println("Console read failed: " + e);
            }
            console.add("stop");
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        Thread serverThread = new Thread(() -> launcher.serve(console), "Server thread");
        serverThread.start();
        serverThread.join();
        System.exit(0);
    }

    /**
     * Does what the host does before the first tick: reads fabric.mod.json, reports the loaded mods and
     * the config folder {@code <runDir>/config}, calls the `main` entry points, creates the server in
     * {@code runDir} and fires CommandRegistrationCallback for its dispatcher.
     */
    public static Launcher start(Path runDir) {
        JsonObject mod = readModJson();
        List<String> mods = new ArrayList<>(List.of("minecraft", "fabricloader", "fabric-api", "cobblemon", mod.get("id").getAsString()));
        if (Boolean.getBoolean("standin.cobbledollars")) {
            mods.add("cobbledollars");
        }
        FabricLoaderImpl.INSTANCE.setGameDir(runDir);
        FabricLoaderImpl.INSTANCE.setLoadedMods(mods);
        // A fresh game: nothing registered by an earlier start in this JVM is kept.
        EventFactoryImpl.clearListeners();
        PayloadTypeRegistryImpl.PLAY_C2S.clear();
        ServerNetworkingImpl.clear();
        Minecraft.getInstance().setConnection(null);
        Minecraft.getInstance().level = null;

        for (ModInitializer initializer : entrypoints(mod, "main", ModInitializer.class)) {
            initializer.onInitialize();
        }
        MinecraftServer server = new MinecraftServer(runDir);
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(),
            Commands.createValidationContext(server.registryAccess()), Commands.CommandSelection.DEDICATED);
        System.out.println("Done! Server running in " + runDir.toAbsolutePath().normalize());
        return new Launcher(server, entrypoints(mod, "client", ClientModInitializer.class));
    }

    public MinecraftServer server() {
        return server;
    }

    /** The player online under that name (any case). */
    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    /** What the last {@code render} drew: vertices and texts. */
    public MultiBufferSource.BufferSource lastFrame() {
        return lastFrame;
    }

    /** Runs one console line on the calling thread; returns the lines it printed. */
    public List<String> run(String line) {
        printed = new ArrayList<>();
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> join(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                    words.length > 5 && words[5].equals("op"));
                case "leave" -> leave(player(words[1]));
                case "as" -> server.getCommands().performPrefixedCommand(player(words[1]).createCommandSourceStack(),
                    line.trim().split("\\s+", 3)[2]);
                case "use" -> use(player(words[1]), new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])),
                    Direction.byName(words[5]));
                case "render" -> render(player(words[1]));
                case "stop" -> stop();
                default -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            print("Usage: join <name> <x> <y> <z> [op] | leave <name> | as <name> <command> | use <name> <x> <y> <z> <face> | render <name> | stop | <command>");
        } catch (IllegalArgumentException e) {
            print(e.getMessage());
        }
        showMessages();
        return printed;
    }

    /** Runs {@code n} server ticks on the calling thread (each followed by END_SERVER_TICK); returns the lines printed. */
    public List<String> tick(int n) {
        printed = new ArrayList<>();
        for (int i = 0; i < n && !stopped; i++) {
            server.tickServer(() -> true);
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            showMessages();
        }
        return printed;
    }

    /** Disconnects everyone, saves the world, stops the server and fires SERVER_STOPPED. */
    public void stop() {
        if (stopped) {
            return;
        }
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            leave(player);
        }
        server.stopServer();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        stopped = true;
        print("Server stopped");
    }

    /** The server thread: console lines first, then one tick, 20 times a second, until stopped. */
    private void serve(BlockingQueue<String> console) {
        long nextTick = System.nanoTime();
        while (!stopped) {
            for (String line; !stopped && (line = console.poll()) != null; ) {
                run(line);
            }
            if (stopped) {
                return;
            }
            tick(1);
            nextTick += TICK_NANOS;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                LockSupport.parkNanos(wait);
            } else {
                nextTick = System.nanoTime();
            }
        }
    }

    /**
     * A player whose client has the mod joins (offline-mode UUID, at that position; {@code op} gives
     * permission level 2). Their client's entry points run on the first join, then its JOIN event fires.
     */
    private void join(String name, double x, double y, double z, boolean op) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (op) {
            server.getPlayerList().op(profile);
        }
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        player.setPos(x, y, z);
        server.getPlayerList().addPlayer(player);
        shownMessages.put(player, 0);
        print(name + " joined the game");

        if (!clientInitialized) {
            clientInitialized = true;
            clientEntrypoints.forEach(ClientModInitializer::onInitializeClient);
        }
        Minecraft client = Minecraft.getInstance();
        ClientPacketListener connection = new ClientPacketListener(player);
        client.setConnection(connection);
        client.level = new ClientLevel(player.serverLevel());
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking::send, client);
    }

    /** DISCONNECT fires, then the player leaves the server (and their client its connection). */
    private void leave(ServerPlayer player) {
        showMessages();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        server.getPlayerList().remove(player);
        shownMessages.remove(player);
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() != null && client.getConnection().serverPlayer() == player) {
            client.setConnection(null);
            client.level = null;
        }
        print(player.getScoreboardName() + " left the game");
    }

    /** The player uses their main hand on that face of the block (UseBlockCallback). */
    private void use(ServerPlayer player, BlockPos pos, Direction face) {
        if (face == null) {
            throw new IllegalArgumentException("Face must be one of down, up, north, south, west, east");
        }
        Vec3 location = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND,
            new BlockHitResult(location, face, pos, false));
        showMessages();
        print("use " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + face.getName() + " -> " + result);
    }

    /** One client frame from the player's eyes in their level, through AFTER_ENTITIES; prints each quad and text drawn. */
    private void render(ServerPlayer player) {
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(player.serverLevel());
        Camera camera = new Camera();
        camera.setup(client.level, player, false, false, 1.0F);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new Frame(new PoseStack(), buffers, camera));
        buffers.endBatch();
        lastFrame = buffers;
        for (int i = 0; i + 3 < buffers.vertices().size(); i += 4) {
            print("quad " + buffers.vertices().get(i).renderType());
        }
        for (MultiBufferSource.BufferSource.Text text : buffers.texts()) {
            print(String.format("text \"%s\" color=#%06X", text.text(), text.color() & 0xFFFFFF));
        }
    }

    /** Prints, as {@code [to <name>] <text>}, each message a player received since the last call. */
    private void showMessages() {
        for (Map.Entry<ServerPlayer, Integer> entry : shownMessages.entrySet()) {
            List<Component> messages = entry.getKey().receivedMessages;
            for (int i = entry.getValue(); i < messages.size(); i++) {
                print("[to " + entry.getKey().getScoreboardName() + "] " + messages.get(i).getString());
            }
            entry.setValue(messages.size());
        }
    }

    private void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    private static JsonObject readModJson() {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
    }

    /** Instantiates the classes listed under entrypoints.<key> in fabric.mod.json. */
    private static <T> List<T> entrypoints(JsonObject mod, String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(key)) {
            return result;
        }
        for (JsonElement name : entrypoints.getAsJsonArray(key)) {
            try {
                result.add(Class.forName(name.getAsString()).asSubclass(type).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entry point " + name.getAsString(), e);
            }
        }
        return result;
    }

    private record Frame(PoseStack matrixStack, MultiBufferSource consumers, Camera camera) implements WorldRenderContext {
    }
}
