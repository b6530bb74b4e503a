// Stand-in for Minecraft's PlayerList: the players online.
package net.minecraft.server.players;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public record PlayerList(List<ServerPlayer> getPlayers) {
    /**
     * Throws for an unknown name, where Minecraft returns null.
     */
    public ServerPlayer getPlayerByName(String name) {
        return getPlayers.stream().filter(player -> player.getName().getString().equals(name)).findFirst().orElseThrow();
    }
}
