// Stand-in for Minecraft's PermissionSet: a player's operator level.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(int level);
}
