// Stand-in for Minecraft's ServerLevel: a dimension with its spawn.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelData;

public record ServerLevel(MinecraftServer getServer, ResourceKey dimension, LevelData.RespawnData getRespawnData) {
}
