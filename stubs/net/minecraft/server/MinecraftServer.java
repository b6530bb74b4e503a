// Stand-in for Minecraft's dedicated server: its levels and players, the mod loaded from fabric.mod.json,
// its events fired as Fabric's are, and the console actions of the start (Main).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelData;

public class MinecraftServer {
    private final Map<ResourceKey, ServerLevel> levels = new HashMap<>();
    private final PlayerList playerList = new PlayerList(new ArrayList<>());
    /** The players who joined in this run, as they left. */
    private final Map<String, ServerPlayer> known = new HashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The vanilla levels and the given dimensions, each with its own spawn, then the mod. */
    public MinecraftServer(String... dimensions) throws ReflectiveOperationException {
        Event.clearAll();
        for (String id : List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end")) addLevel(id);
        for (String id : dimensions) addLevel(id);
        JsonElement mod = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/fabric.mod.json")));
        for (JsonElement main : mod.getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main"))
            ((ModInitializer) Class.forName(main.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        // Passes null for the registry context and environment, where Fabric hands each callback
        // real ones.
        CommandRegistrationCallback.EVENT.listeners.forEach(l -> l.register(dispatcher, null, null));
    }

    private void addLevel(String id) {
        ResourceKey key = ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
        levels.put(key, new ServerLevel(this, key, new LevelData.RespawnData(new BlockPos(levels.size() * 10, 64, 0), 0, 0)));
    }

    public ServerLevel getLevel(ResourceKey key) {
        return levels.get(key);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * Gives a new RegistryAccess on each call, where the real server returns the one it keeps for
     * its registries.
     */
    public RegistryAccess registryAccess() {
        return new RegistryAccess();
    }

    /** Runs one console line; returns what the console prints for it, or null. */
    public String console(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].isEmpty() || words[0].startsWith("#")) return null;
        if (words[0].equals("tick")) {
            // Each tick fires only END_SERVER_TICK here, while the real server fires
            // START_SERVER_TICK first and runs the world in between.
            for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) ServerTickEvents.END_SERVER_TICK.listeners.forEach(l -> l.onEndTick(this));
            return null;
        }
        if (words[0].equals("join")) {
            ServerPlayer player = known.computeIfAbsent(words[1], name -> new ServerPlayer(name, level("minecraft:overworld")));
            playerList.getPlayers().add(player);
            // The packet sender is null here, unlike Fabric, which gives each listener one.
            ServerPlayConnectionEvents.JOIN.listeners.forEach(l -> l.onPlayReady(new ServerGamePacketListenerImpl(player), null, this));
            return null;
        }
        if (words[1].startsWith("/")) {
            try {
                dispatcher.execute(line.substring(line.indexOf('/') + 1).trim(), new CommandSourceStack(playerList.getPlayerByName(words[0]), this));
                return null;
            } catch (CommandSyntaxException e) {
                return e.getMessage();
            }
        }
        ServerPlayer player = playerList.getPlayerByName(words[1]);
        Entity entity = new Entity();
        switch (words[0]) {
            case "leave" -> leave(player);
            case "op" -> player.permissionLevel = 2;
            case "tp" -> player.teleportTo(level(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]), Set.of(), 0, 0, false);
            case "give" -> player.getInventory().add(new ItemStack(words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "starve" -> {
                player.getFoodData().setFoodLevel(0);
                player.getFoodData().setSaturation(0);
                player.fireTicks = 100;
                player.air = 0;
            }
            case "kill" -> {
                // Death here drops no items and fires no death events, and the new player starts
                // fresh at the overworld spawn before AFTER_RESPAWN gets alive as false.
                ServerPlayer respawned = new ServerPlayer(words[1], level("minecraft:overworld"));
                playerList.getPlayers().set(playerList.getPlayers().indexOf(player), respawned);
                known.put(words[1], respawned);
                ServerPlayerEvents.AFTER_RESPAWN.listeners.forEach(l -> l.afterRespawn(player, respawned, false));
            }
            case "break" -> {
                // World, position, state and block entity are passed as null, and no AFTER or
                // CANCELED event follows, unlike Fabric.
                return PlayerBlockBreakEvents.BEFORE.listeners.stream().allMatch(l -> l.beforeBlockBreak(player.level(), player, null, null, null)) ? "allowed" : "denied";
            }
            case "place" -> {
                return verdict(UseBlockCallback.EVENT.listeners, l -> l.interact(player, player.level(), null, null));
            }
            case "useitem" -> {
                return verdict(UseItemCallback.EVENT.listeners, l -> l.interact(player, player.level(), null));
            }
            case "attack" -> {
                return verdict(AttackEntityCallback.EVENT.listeners, l -> l.interact(player, player.level(), null, entity, null));
            }
            case "interact" -> {
                if (words.length > 2) entity.entityTags().add(words[2]);
                return verdict(UseEntityCallback.EVENT.listeners, l -> l.interact(player, player.level(), null, entity, null));
            }
            case "status" -> {
                String slots = "";
                for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
                    if (!player.getInventory().getItem(slot).isEmpty()) slots += " " + slot + "=" + player.getInventory().getItem(slot);
                return words[1] + " " + player.level().dimension().identifier() + " " + player.getX() + " " + player.getY() + " " + player.getZ() + " " + player.gameMode()
                        + " food " + player.getFoodData().foodLevel + " saturation " + player.getFoodData().saturation + " fire " + player.fireTicks + " air " + player.air + " slots" + slots;
            }
            default -> throw new IllegalArgumentException("Unknown console action: " + line);
        }
        return null;
    }

    /** Fabric's interaction callbacks: the first result that is not PASS decides. */
    private static <T> String verdict(List<T> listeners, Function<T, InteractionResult> call) {
        return listeners.stream().map(call).filter(result -> result != InteractionResult.PASS).findFirst().orElse(InteractionResult.PASS) == InteractionResult.FAIL ? "denied" : "allowed";
    }

    private ServerLevel level(String id) {
        return getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(id)));
    }

    private void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.listeners.forEach(l -> l.onPlayDisconnect(new ServerGamePacketListenerImpl(player), this));
        playerList.getPlayers().remove(player);
    }

    /** Fires SERVER_STOPPING, then disconnects everyone. */
    public void stop() {
        // No SERVER_STOPPED event follows here, unlike the real server.
        ServerLifecycleEvents.SERVER_STOPPING.listeners.forEach(l -> l.onServerStopping(this));
        List.copyOf(playerList.getPlayers()).forEach(this::leave);
    }
}
