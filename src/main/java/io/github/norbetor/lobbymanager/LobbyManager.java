/*
 * Fabric server mod that keeps a lobby dimension apart from survival play, with a separate
 * inventory group for each side. Joining loads a per-player record, and after a short countdown
 * the tick handler sends the player to the lobby. From then on a join guard holds them there until
 * they leave through a command. Each tick, the active group is swapped whenever the player's
 * dimension no longer matches it, lobby rules are applied, and records are backed up at intervals.
 * Restrictions from the event callbacks and commands are checked against static maps keyed by
 * UUID, and these are cleared on disconnect.
 */
package io.github.norbetor.lobbymanager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LobbyManager implements ModInitializer {
    /**
     * Shared logger, also handed to the PlayerStore so storage errors appear under the same name.
     */
    public static final Logger LOG = LoggerFactory.getLogger("lobbymanager");
    /**
     * Set once in onInitialize; the public helpers below check for null so calls made before
     * initialization answer false.
     */
    private static Config config;
    private static PlayerStore store;
    /**
     * Holds a loaded record for each online player. A player is absent when loading failed or
     * after an inventory swap failed, and then the tick handler skips them and the lobby commands
     * refuse.
     */
    private static final Map<UUID, PlayerRecord> records = new HashMap<>();
    /**
     * Holds the ticks left before the join teleport, counted down in onTick.
     */
    private static final Map<UUID, Integer> pendingJoin = new HashMap<>();
    /**
     * Guards are added on join or by /lobby, and removed on leave, on death respawn and by
     * /returntosurvival.
     */
    private static final Map<UUID, JoinGuard> joinGuards = new HashMap<>();

    /**
     * Transient watchdog set up at session join. It returns the player to the lobby when something
     * else moves them away, retrying at most once per second.
     */
    private static final class JoinGuard {
        /**
         * Stays null until the first successful lobby teleport, so the unexpected-teleport check
         * does not run before then.
         */
        PlayerRecord.Position lastLobbyPosition;
        /**
         * Ticks value before which no new correction is attempted.
         */
        long nextAttemptTick;
    }

    /**
     * Players in here are exempt from lobby restrictions and from the in-lobby teleport check.
     */
    private static final Set<UUID> buildMode = new HashSet<>();
    /**
     * Server tick counter, incremented once per onTick, that drives guard retries and the backup
     * interval.
     */
    private static long ticks;

    @Override
    public void onInitialize() {
        try {
            // A config failure aborts mod initialization instead of running with defaults.
            config = Config.load();
        } catch (IOException e) {
            throw new IllegalStateException("Lobby Manager: cannot load config; refusing to run", e);
        }
        store = new PlayerStore(LOG);
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> commands(dispatcher));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> onJoin(handler.getPlayer()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> onLeave(handler.getPlayer(), server));
        ServerTickEvents.END_SERVER_TICK.register(LobbyManager::onTick);
        ServerPlayerEvents.AFTER_RESPAWN.register(LobbyManager::onRespawn);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers())
                saveOnline(player, server);
        });
        // BEFORE returns true to allow the break, so the break is cancelled only when noBlockBreak
        // is set and the player is restricted.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, entity) -> !config.noBlockBreak || !restricted(player));
        // FAIL cancels the interaction; PASS lets other handlers and vanilla logic decide.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> config.noBlockPlaceOrUse && restricted(player) ? InteractionResult.FAIL : InteractionResult.PASS);
        UseItemCallback.EVENT.register((player, world, hand) -> config.noBlockPlaceOrUse && restricted(player) ? InteractionResult.FAIL : InteractionResult.PASS);
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> config.noPlayerAttacks && restricted(player) ? InteractionResult.FAIL : InteractionResult.PASS);
        // Entity use is not gated by a config flag: restricted players may only interact with
        // entities that carry allowedNpcTag.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (!restricted(player)) return InteractionResult.PASS;
            return entity.entityTags().contains(config.allowedNpcTag) ? InteractionResult.PASS : InteractionResult.FAIL;
        });
        LOG.info("Lobby Manager ready: lobby dimension {}", config.lobbyDimension);
    }

    public static boolean isLobby(ServerPlayer player) {
        // Compares the full identifier string, such as "minecraft:overworld", so the configured
        // value must include its namespace.
        return config != null && config.lobbyDimension.equals(player.level().dimension().identifier().toString());
    }

    public static boolean restricted(Player player) {
        // Players that are not ServerPlayer instances are never restricted.
        return player instanceof ServerPlayer serverPlayer
                && (isLobby(serverPlayer) && !buildMode.contains(serverPlayer.getUUID()));
    }

    /**
     * These helpers pair a config flag with restricted and return false until the config is
     * loaded.
     */
    public static boolean noLobbyDamage(ServerPlayer player) {
        return config != null && config.noDamage && restricted(player);
    }

    public static boolean noLobbyDrop(ServerPlayer player) {
        return config != null && config.noItemDrop && restricted(player);
    }

    public static boolean noLobbyPickup(Player player) {
        return config != null && config.noItemPickup && restricted(player);
    }

    private static void onJoin(ServerPlayer player) {
        // If the load fails, no record is stored, so this player is never teleported, swapped or
        // saved during the session.
        try {
            PlayerRecord record = store.load(player.getUUID());
            records.put(player.getUUID(), record);
            if (config.lobbyOnJoin) {
                // The lobby teleport runs from the tick handler once the join delay has passed.
                joinGuards.put(player.getUUID(), new JoinGuard());
                // Math.max(1, …) turns a delay of zero or less into one tick. With joinDelayTicks
                // 3 the count goes 3→2, then 2→1, and on the third tick it reaches 1, the entry is
                // removed and the teleport runs.
                pendingJoin.put(player.getUUID(), Math.max(1, config.joinDelayTicks));
            }
        } catch (IOException ex) {
            LOG.error("Blocking lobby conversion because {} save could not be loaded", player.getName().getString(), ex);
            sendMessage(player, config.messages.playerDataLoadFailed);
        }
    }

    private static void onLeave(ServerPlayer player, MinecraftServer server) {
        pendingJoin.remove(player.getUUID());
        joinGuards.remove(player.getUUID());
        // Save runs before records.remove because saveOnline reads the record from that map.
        saveOnline(player, server);
        records.remove(player.getUUID());
        buildMode.remove(player.getUUID());
    }

    private static void onTick(MinecraftServer server) {
        ticks++;
        // Iterates over a copy, so changes to the live player list made while handling one player
        // do not disturb the loop.
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            UUID uuid = player.getUUID();
            PlayerRecord record = records.get(uuid);
            // Players without a record get no swaps and no lobby upkeep; the event-based
            // restrictions still apply to them.
            if (record == null) continue;
            Integer delay = pendingJoin.get(uuid);
            // While the countdown runs, group switching and lobby upkeep are skipped for the
            // player.
            if (delay != null) {
                if (delay > 1) pendingJoin.put(uuid, delay - 1);
                else {
                    pendingJoin.remove(uuid);
                    if (config.lobbyOnJoin && joinLobby(player, record, server)) {
                        JoinGuard guard = joinGuards.get(uuid);
                        // The guard position is set only when the teleport succeeded; otherwise it
                        // stays null and the next tick retries because the player is in the wrong
                        // world.
                        if (guard != null) guard.lastLobbyPosition = PlayerRecord.location(player);
                    }
                }
                continue;
            }
            JoinGuard guard = joinGuards.get(uuid);
            // The guard catches two cases: the player left the lobby dimension, or moved more than
            // two blocks within the lobby in a single tick while not in build mode.
            if (guard != null && config.lobbyOnJoin) {
                boolean wrongWorld = !isLobby(player);
                boolean unexpectedTeleport = !wrongWorld && !buildMode.contains(uuid)
                        && guard.lastLobbyPosition != null && wasTeleportedInLobby(player, guard.lastLobbyPosition);
                if (wrongWorld || unexpectedTeleport) {
                    if (ticks >= guard.nextAttemptTick) {
                        boolean corrected = joinLobby(player, record, server);
                        // The retry time is pushed back even when the correction fails, so
                        // attempts repeat every 20 ticks until one works.
                        guard.nextAttemptTick = ticks + 20L; // max once per second
                        if (corrected) {
                            guard.lastLobbyPosition = PlayerRecord.location(player);
                            LOG.info("Restored {} to /setlobby after another teleport", player.getName().getString());
                        }
                    }
                    // Skipping here leaves group switching and lobby upkeep until the player is
                    // back in place.
                    continue;
                }
                // Refreshed every tick, so the next tick's distance check compares against the
                // latest position.
                guard.lastLobbyPosition = PlayerRecord.location(player);
            }
            boolean lobby = isLobby(player);
            String liveGroup = lobby ? "LOBBY" : "SURVIVAL";
            // The group follows the current dimension, so any route into or out of the lobby
            // triggers a swap here. When separateInventories is off, activeGroup is not touched
            // here.
            if (!record.activeGroup.equals(liveGroup) && config.separateInventories) switchGroup(player, record, liveGroup, server);
            if (!lobby) {
                // Updated every tick outside the lobby, so /returntosurvival returns to the latest
                // spot.
                record.lastSurvival = PlayerRecord.location(player);
                continue;
            }
            if (!buildMode.contains(uuid)) {
                if (config.lobbyAdventure && player.gameMode() != GameType.ADVENTURE) player.setGameMode(GameType.ADVENTURE);
                if (config.noHunger) {
                    // Food level and saturation are both pinned at 20.
                    player.getFoodData().setFoodLevel(20);
                    player.getFoodData().setSaturation(20F);
                }
                if (config.noDamage) {
                    // Keep the player from burning or drowning in the lobby.
                    player.setRemainingFireTicks(0);
                    player.setAirSupply(player.getMaxAirSupply());
                }
            }
        }
        // The interval is at least 20 ticks: backupIntervalTicks 6000 saves every 6000 ticks,
        // while 5 gives every 20.
        if (ticks % Math.max(20, config.backupIntervalTicks) == 0L) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) saveOnline(player, server);
        }
    }

    private static boolean wasTeleportedInLobby(ServerPlayer player, PlayerRecord.Position previous) {
        double dx = player.getX() - previous.x();
        double dy = player.getY() - previous.y();
        double dz = player.getZ() - previous.z();
        // Compares squared distance against 4 to avoid a square root. For example dx 1.5, dy 0, dz
        // 1.5 gives 4.5, which counts as a teleport.
        return dx * dx + dy * dy + dz * dz > 4.0; // more than two blocks away from the last seen tick
    }

    /**
     * After a death, sends the new player to the Overworld spawn and switches back to the
     * survival inventory.
     */
    private static void onRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
        // alive is true for respawns that are not deaths, such as leaving the End, and those are
        // ignored.
        if (alive) return;
        // Guards are dropped before the config check, so a dead player is never pulled back to the
        // lobby, whatever the setting.
        joinGuards.remove(newPlayer.getUUID());
        pendingJoin.remove(newPlayer.getUUID());
        if (!config.respawnAtOverworldSpawn) return;
        buildMode.remove(newPlayer.getUUID());
        MinecraftServer server = newPlayer.level().getServer();
        ServerLevel overworld = world(server, "minecraft:overworld");
        if (overworld == null) {
            LOG.error("Cannot respawn {} in Overworld: dimension is not loaded", newPlayer.getName().getString());
            sendMessage(newPlayer, config.messages.respawnWorldUnavailable);
            return;
        }
        LevelData.RespawnData spawn = overworld.getRespawnData();
        BlockPos pos = spawn.pos();
        // Adding 0.5 centres the player on the spawn block.
        if (!newPlayer.teleportTo(overworld, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Set.of(), spawn.yaw(), spawn.pitch(), false)) {
            LOG.error("Could not teleport {} to the Overworld after death", newPlayer.getName().getString());
            return;
        }

        PlayerRecord record = records.get(newPlayer.getUUID());
        if (record == null) return;
        if (config.separateInventories && "LOBBY".equals(record.activeGroup)) {
            // A failed switch removes the record inside switchGroup, so nothing more is saved
            // here.
            if (!switchGroup(newPlayer, record, "SURVIVAL", server)) return;
        } else if (!config.separateInventories) {
            record.activeGroup = "SURVIVAL";
        }
        record.lastSurvival = PlayerRecord.location(newPlayer);
        try {
            // Snapshots the survival inventory after respawn, so the stored state matches the
            // player's post-death inventory.
            if ("SURVIVAL".equals(record.activeGroup)) record.survival = PlayerRecord.InventorySnapshot.capture(newPlayer, server.registryAccess());
            store.save(newPlayer.getUUID(), record);
        } catch (Exception e) {
            LOG.error("Could not save post-death data for {}", newPlayer.getName().getString(), e);
        }
    }

    private static boolean joinLobby(ServerPlayer player, PlayerRecord record, MinecraftServer server) {
        // Returns true only when the player ended up teleported to the lobby.
        ServerLevel lobby = world(server, config.lobbyDimension);
        if (lobby == null) {
            sendMessage(player, config.messages.lobbyWorldUnavailable);
            LOG.warn("Cannot find lobby world {}. No inventory swap performed", config.lobbyDimension);
            return false;
        }
        // Remembers the survival spot before leaving it, but only while the survival group is
        // active.
        if (!isLobby(player) && "SURVIVAL".equals(record.activeGroup)) {
            record.lastSurvival = PlayerRecord.location(player);
        }
        PlayerRecord.Position configuredSpawn = config.lobbySpawn;
        final double x;
        final double y;
        final double z;
        final float yaw;
        final float pitch;
        // The /setlobby position is used only if it was recorded in the current lobby dimension.
        // If lobbyDimension changed afterwards, the world spawn is used instead.
        if (configuredSpawn != null && config.lobbyDimension.equals(configuredSpawn.world())) {
            x = configuredSpawn.x();
            y = configuredSpawn.y();
            z = configuredSpawn.z();
            yaw = configuredSpawn.yaw();
            pitch = configuredSpawn.pitch();
        } else {
            LevelData.RespawnData respawn = lobby.getRespawnData();
            BlockPos spawn = respawn.pos();
            x = spawn.getX() + .5;
            y = spawn.getY();
            z = spawn.getZ() + .5;
            yaw = respawn.yaw();
            pitch = respawn.pitch();
        }
        if (isLobby(player)) {
            // The player is already in the lobby, so only the position is corrected; no swap
            // happens even when the group is SURVIVAL.
            if (config.separateInventories && !"LOBBY".equals(record.activeGroup)) LOG.warn("{} is in lobby but file states SURVIVAL; preserving item data", player.getName().getString());
            boolean moved = player.teleportTo(lobby, x, y, z, Set.of(), yaw, pitch, false);
            if (!moved) sendMessage(player, config.messages.lobbyTeleportFailed);
            return moved;
        }
        // The swap happens before the teleport, so a failed swap leaves the player where they
        // were. If the teleport then fails, the tick handler sees a mismatch and swaps back to
        // SURVIVAL.
        if (config.separateInventories && "SURVIVAL".equals(record.activeGroup) && !switchGroup(player, record, "LOBBY", server)) return false;
        boolean ok = player.teleportTo(lobby, x, y, z, Set.of(), yaw, pitch, false);
        if (!ok) {
            LOG.warn("Teleport to lobby rejected for {}", player.getName().getString());
            sendMessage(player, config.messages.lobbyTeleportFailed);
        }
        return ok;
    }

    private static boolean switchGroup(ServerPlayer player, PlayerRecord record, String targetGroup, MinecraftServer server) {
        // Returns true when the target is already active or the swap finished, and false after a
        // failure.
        if (record.activeGroup.equals(targetGroup)) return true;
        PlayerRecord.InventorySnapshot incoming = targetGroup.equals("LOBBY") ? record.lobby : record.survival;
        // A missing snapshot for the target group means the player starts that group with an empty
        // inventory.
        if (incoming == null) incoming = PlayerRecord.InventorySnapshot.empty(player);
        try {
            PlayerRecord.InventorySnapshot current = PlayerRecord.InventorySnapshot.capture(player, server.registryAccess());
            if ("LOBBY".equals(record.activeGroup)) record.lobby = current; else record.survival = current;
            // The first save stores the outgoing inventory before restore overwrites the live one,
            // so the items survive even if restore throws.
            store.save(player.getUUID(), record);
            incoming.restore(player, server.registryAccess(), targetGroup.equals("LOBBY"));
            // The restored snapshot becomes the stored one for the target group, and activeGroup
            // changes only after restore succeeds.
            if (targetGroup.equals("LOBBY")) record.lobby = incoming; else record.survival = incoming;
            record.activeGroup = targetGroup;
            store.save(player.getUUID(), record);
            return true;
        } catch (Exception e) {
            LOG.error("Inventory switch failed for {}: no further swaps", player.getName().getString(), e);
            // Removing the record stops all further swaps, saves and tick handling for the player
            // until they reconnect.
            records.remove(player.getUUID());
            sendMessage(player, config.messages.inventorySwapFailed);
            return false;
        }
    }

    private static void saveOnline(ServerPlayer player, MinecraftServer server) {
        PlayerRecord record = records.get(player.getUUID());
        if (record == null) return;
        try {
            // A snapshot is taken only when the group matches the current dimension, so a mismatch
            // never writes items into the other group's slot. The record itself is still saved.
            if ("LOBBY".equals(record.activeGroup) && isLobby(player))
                record.lobby = PlayerRecord.InventorySnapshot.capture(player, server.registryAccess());
            else if ("SURVIVAL".equals(record.activeGroup) && !isLobby(player)) {
                record.lastSurvival = PlayerRecord.location(player);
                record.survival = PlayerRecord.InventorySnapshot.capture(player, server.registryAccess());
            }
            store.save(player.getUUID(), record);
        } catch (Exception e) {
            LOG.error("Could not save {}. Preserve backups before retrying!", player.getName().getString(), e);
        }
    }

    private static ServerLevel world(MinecraftServer server, String dimension) {
        try {
            // Returns null when the dimension is not loaded or its ID throws
            // IllegalArgumentException; callers treat null as unavailable.
            return server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension)));
        } catch (IllegalArgumentException e) {
            LOG.error("Invalid dimension ID: {}", dimension, e);
            return null;
        }
    }

    private static void sendMessage(ServerPlayer player, String message) {
        // A null or blank message turns that notification off.
        if (message == null || message.isBlank()) return;
        String prefix = config.messages.prefix == null ? "" : config.messages.prefix;
        String formatted = message.replace("{dimension}", config.lobbyDimension);
        if (config.lobbySpawn != null) {
            // Locale.ROOT keeps '.' as the decimal separator, so x 12.5 becomes "12.50". Without a
            // lobby spawn, the {x} {y} {z} placeholders are left as written.
            formatted = formatted.replace("{x}", String.format(Locale.ROOT, "%.2f", config.lobbySpawn.x()))
                    .replace("{y}", String.format(Locale.ROOT, "%.2f", config.lobbySpawn.y()))
                    .replace("{z}", String.format(Locale.ROOT, "%.2f", config.lobbySpawn.z()));
        }
        player.sendSystemMessage(Component.literal(prefix + formatted));
    }

    private static void commands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /returntosurvival and /lobby are open to all players, while /setlobby and /buildmode
        // need gamemaster permission. getPlayerOrException rejects sources that are not players.
        dispatcher.register(Commands.literal("returntosurvival").executes(LobbyManager::returnToSurvival));
        dispatcher.register(Commands.literal("setlobby").requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .executes(ctx -> setLobby(ctx.getSource().getPlayerOrException())));
        dispatcher.register(Commands.literal("lobby").executes(ctx -> {
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            PlayerRecord record = records.get(player.getUUID());
            if (record == null) {
                sendMessage(player, config.messages.playerDataUnavailable);
                return 0;
            }
            if (!joinLobby(player, record, ctx.getSource().getServer())) return 0;
            // A fresh guard, seeded with the current position, keeps the player held in the lobby
            // after the command.
            if (config.lobbyOnJoin) {
                JoinGuard guard = new JoinGuard();
                guard.lastLobbyPosition = PlayerRecord.location(player);
                joinGuards.put(player.getUUID(), guard);
            }
            sendMessage(player, config.messages.lobbySuccess);
            return 1;
        }));
        dispatcher.register(Commands.literal("buildmode").requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .executes(ctx -> toggleBuild(ctx.getSource().getPlayerOrException())));
    }

    private static int setLobby(ServerPlayer player) {
        if (!isLobby(player)) {
            sendMessage(player, config.messages.setLobbyWrongWorld);
            return 0;
        }
        PlayerRecord.Position oldSpawn = config.lobbySpawn;
        // The spawn is taken from the operator's current position, including yaw and pitch.
        config.lobbySpawn = PlayerRecord.location(player);
        try {
            config.save();
            sendMessage(player, config.messages.setLobbySuccess);
            return 1;
        } catch (IOException e) {
            // Rolls back the in-memory spawn so it keeps matching the config file after a failed
            // save.
            config.lobbySpawn = oldSpawn;
            LOG.error("Failed to save lobby spawn location", e);
            sendMessage(player, config.messages.setLobbySaveFailed);
            return 0;
        }
    }

    private static int toggleBuild(ServerPlayer player) {
        if (!isLobby(player)) {
            sendMessage(player, config.messages.buildModeLobbyOnly);
            return 0;
        }
        // remove returns true when build mode was on, so this toggles it. Leaving build mode
        // always sets adventure, whatever lobbyAdventure says.
        if (buildMode.remove(player.getUUID())) {
            player.setGameMode(GameType.ADVENTURE);
            sendMessage(player, config.messages.buildModeDisabled);
        } else {
            buildMode.add(player.getUUID());
            player.setGameMode(GameType.CREATIVE);
            sendMessage(player, config.messages.buildModeEnabled);
        }
        return 1;
    }

    private static int returnToSurvival(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        PlayerRecord record = records.get(player.getUUID());
        if (record == null) {
            sendMessage(player, config.messages.playerDataUnavailable);
            return 0;
        }
        if (!isLobby(player)) {
            sendMessage(player, config.messages.survivalLobbyOnly);
            return 0;
        }
        var position = record.lastSurvival;
        ServerLevel target = position == null ? null : world(ctx.getSource().getServer(), position.world());
        final double x;
        final double y;
        final double z;
        final float yaw;
        final float pitch;
        // Falls back to the spawn of defaultSurvivalDimension when there is no saved survival spot
        // or its world is not loaded.
        if (target == null) {
            target = world(ctx.getSource().getServer(), config.defaultSurvivalDimension);
            if (target == null) {
                sendMessage(player, config.messages.survivalWorldUnavailable);
                return 0;
            }
            LevelData.RespawnData respawn = target.getRespawnData();
            BlockPos spawn = respawn.pos();
            x = spawn.getX() + .5;
            y = spawn.getY();
            z = spawn.getZ() + .5;
            yaw = respawn.yaw();
            pitch = respawn.pitch();
        } else {
            x = position.x();
            y = position.y();
            z = position.z();
            yaw = position.yaw();
            pitch = position.pitch();
        }
        // Saving first stores the current lobby inventory before the player leaves the dimension.
        saveOnline(player, ctx.getSource().getServer());
        // Teleporting before the swap means a failed teleport leaves the lobby inventory in place.
        if (!player.teleportTo(target, x, y, z, Set.of(), yaw, pitch, false)) {
            sendMessage(player, config.messages.survivalTeleportFailed);
            return 0;
        }
        if (config.separateInventories && !switchGroup(player, record, "SURVIVAL", ctx.getSource().getServer())) return 0;
        // Dropping the guard and countdown stops the tick handler from pulling the player back
        // into the lobby.
        joinGuards.remove(player.getUUID());
        pendingJoin.remove(player.getUUID());
        sendMessage(player, config.messages.survivalSuccess);
        return 1;
    }
}
