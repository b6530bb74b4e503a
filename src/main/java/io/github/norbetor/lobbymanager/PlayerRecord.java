/*
 * Per-player state that Gson writes and reads as one JSON object. It records which group is active
 * ("SURVIVAL" by default), a snapshot for each of the lobby and survival groups, and where the
 * player last stood in survival. A snapshot keeps each non-empty inventory slot as JSON produced
 * by ItemStack.CODEC, plus the game mode. capture and restore wrap the JSON ops with the server's
 * registries for that codec.
 */
package io.github.norbetor.lobbymanager;

import com.google.gson.JsonElement;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** A player's two inventory groups, the active one and the last survival position. */
public final class PlayerRecord {
    public String activeGroup = "SURVIVAL";
    public InventorySnapshot lobby;
    public InventorySnapshot survival;
    public Position lastSurvival;

    /**
     * world holds the dimension id as text; location fills yaw from getYRot and pitch from
     * getXRot.
     */
    public record Position(String world, double x, double y, double z, float yaw, float pitch) {
    }

    public static Position location(ServerPlayer player) {
        return new Position(player.level().dimension().identifier().toString(), player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot());
    }

    /** The stacks by slot, encoded with ItemStack.CODEC, and the game mode. */
    public static final class InventorySnapshot {
        /**
         * Keyed by slot index. Gson writes the keys as JSON strings such as "0" and turns them
         * back into Integer when reading.
         */
        Map<Integer, JsonElement> slots = new HashMap<>();
        GameType gameMode;

        public static InventorySnapshot empty(ServerPlayer player) {
            InventorySnapshot snapshot = new InventorySnapshot();
            // The current game mode is kept even with no items, so restoring an empty snapshot
            // outside the lobby still sets a mode.
            snapshot.gameMode = player.gameMode();
            return snapshot;
        }

        public static InventorySnapshot capture(ServerPlayer player, RegistryAccess registries) {
            InventorySnapshot snapshot = empty(player);
            DynamicOps<JsonElement> ops = registries.createSerializationContext(JsonOps.INSTANCE);
            Inventory inventory = player.getInventory();
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (!stack.isEmpty()) snapshot.slots.put(slot, ItemStack.CODEC.encodeStart(ops, stack).getOrThrow());
            }
            return snapshot;
        }

        /** In the lobby the upkeep tick sets the game mode instead. */
        public void restore(ServerPlayer player, RegistryAccess registries, boolean lobby) {
            DynamicOps<JsonElement> ops = registries.createSerializationContext(JsonOps.INSTANCE);
            Inventory inventory = player.getInventory();
            // Clearing first empties every slot that has no entry in the snapshot.
            inventory.clearContent();
            slots.forEach((slot, stack) -> inventory.setItem(slot, ItemStack.CODEC.parse(ops, stack).getOrThrow()));
            if (!lobby) player.setGameMode(gameMode);
        }
    }
}
