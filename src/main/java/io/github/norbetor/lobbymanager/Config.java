/*
 * Holds the mod's settings and maps them to and from pretty-printed JSON at lobbymanager.json in
 * the loader's config directory, using Gson. load writes a default file the first time and
 * otherwise parses the existing one, turning a Gson parse error into an IOException; save rewrites
 * the whole object. Gson builds the instance and the nested Messages with their no-argument
 * constructors. A partial file such as one that sets only messages.prefix therefore keeps every
 * other default.
 */
package io.github.norbetor.lobbymanager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** The settings in config/lobbymanager.json; keys missing from the file keep their defaults. */
public final class Config {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Dimension ids as namespace:path text, such as minecraft:overworld.
     */
    public String lobbyDimension = "lobbymanager:lobby";
    public String defaultSurvivalDimension = "minecraft:overworld";
    /**
     * Null by default. Gson leaves null fields out when writing, so the default file has no
     * lobbySpawn key until one is set.
     */
    public PlayerRecord.Position lobbySpawn;
    public boolean lobbyOnJoin = true;
    /**
     * At Minecraft's 20 ticks per second, the default is one second.
     */
    public int joinDelayTicks = 20;
    public boolean separateInventories = true;
    public boolean lobbyAdventure = true;
    public boolean noHunger = true;
    public boolean noDamage = true;
    public boolean noItemDrop = true;
    public boolean noItemPickup = true;
    public boolean noBlockBreak = true;
    public boolean noBlockPlaceOrUse = true;
    public boolean noPlayerAttacks = true;
    public boolean respawnAtOverworldSpawn = true;
    /**
     * 6000 ticks at 20 per second is five minutes.
     */
    public int backupIntervalTicks = 6000;
    public String allowedNpcTag = "lobby_npc";
    public Messages messages = new Messages();

    public static final class Messages {
        public String prefix = "[Lobby] ";
        public String playerDataLoadFailed = "Your lobby data failed to load.";
        public String playerDataUnavailable = "No lobby data loaded.";
        public String lobbyWorldUnavailable = "Lobby world {dimension} missing.";
        public String lobbyTeleportFailed = "Could not reach the lobby.";
        public String lobbySuccess = "Welcome to the lobby.";
        public String inventorySwapFailed = "Inventory swap failed.";
        public String respawnWorldUnavailable = "Overworld missing.";
        public String setLobbyWrongWorld = "Only in {dimension}.";
        public String setLobbySuccess = "Lobby spawn set to {x} {y} {z}.";
        public String setLobbySaveFailed = "Saving the spawn failed.";
        public String buildModeLobbyOnly = "Only in {dimension}.";
        public String buildModeEnabled = "Build mode on.";
        public String buildModeDisabled = "Build mode off.";
        public String survivalLobbyOnly = "Only in {dimension}.";
        public String survivalWorldUnavailable = "Survival world missing.";
        public String survivalTeleportFailed = "Could not reach survival.";
        public String survivalSuccess = "Back to survival.";
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("lobbymanager.json");
    }

    /** Writes the defaults first when the file is absent. */
    public static Config load() throws IOException {
        // The defaults are saved before returning, so the first start leaves a complete file to
        // edit; a failed write throws out of load.
        if (!Files.exists(file())) {
            Config defaults = new Config();
            defaults.save();
            return defaults;
        }
        try {
            return GSON.fromJson(Files.readString(file()), Config.class);
        } catch (JsonParseException e) {
            throw new IOException("Malformed " + file(), e);
        }
    }

    public void save() throws IOException {
        Files.createDirectories(file().getParent());
        Files.writeString(file(), GSON.toJson(this));
    }
}
