// Stand-in for Minecraft's CommandSourceStack: a player typing a command.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public record CommandSourceStack(ServerPlayer getPlayerOrException, MinecraftServer getServer) {
    public PermissionSet permissions() {
        return level -> getPlayerOrException.permissionLevel >= level;
    }
}
