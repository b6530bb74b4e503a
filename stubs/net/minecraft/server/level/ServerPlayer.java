// Stand-in for Minecraft's ServerPlayer: position, game mode, food, fire, air, inventory and operator level as real state.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    private ServerLevel level;
    private double x, y, z;
    private float yaw, pitch;
    private GameType gameMode = GameType.SURVIVAL;
    public int fireTicks;
    public int air = 300;
    public int permissionLevel;
    public final List<String> messages = new ArrayList<>();

    /** A player at the given level's spawn. */
    public ServerPlayer(String name, ServerLevel level) {
        this.name = name;
        BlockPos spawn = level.getRespawnData().pos();
        teleportTo(level, spawn.getX() + .5, spawn.getY(), spawn.getZ() + .5, Set.of(), 0, 0, false);
    }

    /** As an offline-mode server makes it. */
    public UUID getUUID() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Component getName() {
        return Component.literal(name);
    }

    public ServerLevel level() {
        return level;
    }

    /**
     * Ignores relatives and resetCamera and takes every value as absolute.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yaw, float pitch, boolean resetCamera) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        return true;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yaw;
    }

    public float getXRot() {
        return pitch;
    }

    public GameType gameMode() {
        return gameMode;
    }

    /**
     * Always true here, while Minecraft returns false when the mode is unchanged.
     */
    public boolean setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        return true;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public void setRemainingFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public void setAirSupply(int air) {
        this.air = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
        System.out.println("[to " + name + "] " + message.getString());
    }

    // The targets of ServerPlayerMixin; the stand-in server applies no mixins.
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Changes nothing and always reports true, where Minecraft applies the damage.
        return true;
    }

    /**
     * Drops nothing, yet reports true.
     */
    public boolean drop(boolean all) {
        return true;
    }
}
