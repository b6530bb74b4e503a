// Stand-in for Minecraft's Permissions: operator levels.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final int COMMANDS_GAMEMASTER = 2;
}
