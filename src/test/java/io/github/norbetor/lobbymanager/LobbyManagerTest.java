/*
 * Most tests write a config JSON, build a MinecraftServer for lobbymanager:lobby and drive it with
 * console lines: joins, leaves, "tick N", teleports, gives, and player commands written as the
 * name followed by the command. Results are read back from the "status" reply, from the chat
 * messages the player received, or from the config and record files. The status reply holds the
 * name, dimension, x y z, game mode, food, saturation, fire, air and the slots as index=count
 * item.
 */
package io.github.norbetor.lobbymanager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mod as the start runs it: the stand-in server loads the mod, then console lines. */
class LobbyManagerTest {
    /**
     * Relative to the working directory, which is also where FabricLoader.getConfigDir points in
     * these tests.
     */
    private static final Path CONFIG = Path.of("config/lobbymanager.json");
    private MinecraftServer server;

    private void start(String config, String... lines) throws Exception {
        // Deletes the whole config folder, player records included, deepest paths first so each
        // directory is empty when its turn comes; start therefore begins with no saved state.
        if (Files.exists(CONFIG.getParent())) try (var files = Files.walk(CONFIG.getParent())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, config);
        server = new MinecraftServer("lobbymanager:lobby");
        run(lines);
    }

    /**
     * Only the reply to the last line is returned, and null when no lines are given.
     */
    private String run(String... lines) {
        String output = null;
        for (String line : lines) output = server.console(line);
        return output;
    }

    private String status() {
        return run("status A");
    }

    private ServerPlayer player() {
        return server.getPlayerList().getPlayerByName("A");
    }

    /**
     * Several tests compare the full list, so every message counts, in order.
     */
    private List<String> messages() {
        return player().messages;
    }

    /**
     * Reads A's UUID from the online player, so callers take the path while A is still joined, as
     * unreadableRecordBlocksTheLobby does before the leave.
     */
    private Path record() {
        return Path.of("config/lobbymanager/players", player().getUUID() + ".json");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void startWritesDefaultsRegistersCommandsAndRefusesAMalformedConfig() throws Exception {
        Files.deleteIfExists(CONFIG);
        server = new MinecraftServer("lobbymanager:lobby");
        // After 20 ticks, op A runs each command; a null reply shows that no error text came back.
        run("join A", "op A", "tick 20");
        assertTrue(Files.readString(CONFIG).contains("\"lobbyDimension\": \"lobbymanager:lobby\""));
        for (String command : List.of("/lobby", "/buildmode", "/setlobby", "/returntosurvival")) assertEquals(null, run("A " + command));
        Files.writeString(CONFIG, "{ not json");
        // With unparsable JSON in place, building a server fails with IllegalStateException.
        assertThrows(IllegalStateException.class, MinecraftServer::new);
    }

    @Test
    void joinSwapsAndTeleportsOnTheNthTick() throws Exception {
        // With joinDelayTicks 3, A is still in the overworld after two ticks, and the third tick
        // moves A.
        start("{\"joinDelayTicks\": 3}", "join A", "give A minecraft:stone 3", "tick 2");
        assertTrue(status().startsWith("A minecraft:overworld"));
        run("tick");
        // Default spawn 30.5 64.0 0.5 with no slots, because the stone went with the survival
        // group; SURVIVAL and saturation 5.0 differ from the upkeep values checked in
        // upkeepOutOfBuildMode.
        assertEquals("A lobbymanager:lobby 30.5 64.0 0.5 SURVIVAL food 20 saturation 5.0 fire 0 air 300 slots", status());
        assertTrue(Files.readString(record()).contains("3 minecraft:stone"));
    }

    @Test
    void unreadableRecordBlocksTheLobby() throws Exception {
        start("{}", "join A");
        Path record = record();
        run("leave A");
        Files.writeString(record, "{broken");
        // Loading the broken record fails on join: A stays in the overworld past the default
        // 20-tick delay, and /lobby is refused with a second message.
        run("join A", "tick 30", "A /lobby");
        assertTrue(status().startsWith("A minecraft:overworld"));
        assertEquals(List.of("[Lobby] Your lobby data failed to load.", "[Lobby] No lobby data loaded."), messages());
        // Gson can read this record, though its lobby slot holds plain text. After a rejoin and 22
        // ticks, the file has been written again and holds the survival stone.
        Files.writeString(record, "{\"lobby\":{\"slots\":{\"0\":\"x\"}}}");
        run("leave A", "join A", "give A minecraft:stone", "tick 22");
        assertTrue(Files.readString(record).contains("stone"));
    }

    @Test
    void joinGuardPutsBackAtMostOncePerSecond() throws Exception {
        // The join teleport happens on tick 20, and the guard puts A back on tick 21.
        start("{}", "join A", "op A", "tick 20", "tp A lobbymanager:lobby 40 64 0", "tick");
        assertTrue(status().startsWith("A lobbymanager:lobby 30.5"));
        // From tick 21 the next correction comes 20 ticks later: after 19 ticks A is still in the
        // overworld, and the 20th (tick 41) brings A back.
        run("tp A minecraft:overworld 0 64 0", "tick 19");
        assertTrue(status().startsWith("A minecraft:overworld"));
        run("tick");
        assertTrue(status().startsWith("A lobbymanager:lobby 30.5"));
        // In build mode the guard leaves A at x 40.
        run("A /buildmode", "tp A lobbymanager:lobby 40 64 0", "tick");
        assertTrue(status().startsWith("A lobbymanager:lobby 40.0"));
        // Once A is back in survival by command, two guard periods pass with A left in the
        // overworld.
        run("A /returntosurvival", "tick 40");
        assertTrue(status().startsWith("A minecraft:overworld"));
    }

    @Test
    void upkeepOutOfBuildMode() throws Exception {
        // Out of build mode, one tick after starve refills food and saturation to 20 and sets
        // ADVENTURE.
        start("{}", "join A", "op A", "tick 20", "starve A", "tick");
        assertTrue(status().endsWith("ADVENTURE food 20 saturation 20.0 fire 0 air 300 slots"));
        // In build mode (CREATIVE), the starved food, fire and air values are left as they are.
        run("A /buildmode", "starve A", "tick");
        assertTrue(status().endsWith("CREATIVE food 0 saturation 0.0 fire 100 air 0 slots"));
    }

    @Test
    void worldChangeSwapsInventoryGroups() throws Exception {
        // With lobbyOnJoin false, A enters the lobby only by teleport; the lobby group starts
        // empty, so the compass lands in slot 0.
        start("{\"lobbyOnJoin\": false}", "join A", "give A minecraft:stone 3", "tp A lobbymanager:lobby 30 64 0", "tick", "give A minecraft:compass");
        assertTrue(status().matches(".* ADVENTURE .* slots 0=1 minecraft:compass"));
        // Leaving for another world brings back the survival stone, and the compass stays with the
        // lobby group.
        run("tp A minecraft:the_nether 0 64 0", "tick");
        assertTrue(status().matches(".* SURVIVAL .* slots 0=3 minecraft:stone"));
    }

    @Test
    void lobbyCommandSwapsTeleportsAndGuards() throws Exception {
        start("{}", "join A", "give A minecraft:stone", "tick 20", "A /returntosurvival", "A /lobby");
        assertTrue(status().matches("A lobbymanager:lobby 30.5 64.0 0.5 .* slots"));
        // Index 1, because /returntosurvival sent the first message.
        assertEquals("[Lobby] Welcome to the lobby.", messages().get(1));
        // The guard also holds a player who came in by /lobby.
        run("tp A minecraft:overworld 0 64 0", "tick");
        assertTrue(status().startsWith("A lobbymanager:lobby"));
    }

    @Test
    void returnToSurvivalRestoresSlotsAndGameModeAlsoAfterARestart() throws Exception {
        start("{}", "join A", "give A minecraft:dirt", "give A minecraft:stone 3", "tp A minecraft:the_nether 5 70 5", "tick 20");
        // A new server on the same files, so lastSurvival and the survival slots must come from
        // the saved record.
        server.stop();
        server = new MinecraftServer("lobbymanager:lobby");
        // The second /returntosurvival is refused because A is no longer in the lobby.
        run("join A", "tick 21", "A /returntosurvival", "A /returntosurvival");
        assertTrue(status().matches("A minecraft:the_nether 5.0 70.0 5.0 SURVIVAL .* slots 0=1 minecraft:dirt 1=3 minecraft:stone"));
        assertEquals(List.of("[Lobby] Back to survival.", "[Lobby] Only in lobbymanager:lobby."), messages());
    }

    @Test
    void setLobbySavesTheSpawnForJoinsAndLobby() throws Exception {
        start("{}", "join A", "join B", "op A", "tick 20", "tp A lobbymanager:lobby 33 70 3", "A /setlobby");
        assertTrue(Files.readString(CONFIG).contains("\"lobbySpawn\""));
        // B lacks op, so the command's requirement fails and the dispatcher reports it as unknown.
        assertEquals("Unknown or incomplete command: setlobby", run("B /setlobby"));
        // B's /lobby and C's join both use the saved spawn; A's second /setlobby comes outside the
        // lobby and is refused.
        run("B /returntosurvival", "B /lobby", "join C", "tick 20", "A /returntosurvival", "A /setlobby");
        assertTrue(run("status B").startsWith("B lobbymanager:lobby 33.0 70.0 3.0") && run("status C").startsWith("C lobbymanager:lobby 33.0 70.0 3.0"));
        // The coordinates in the message have two decimals.
        assertEquals(List.of("[Lobby] Lobby spawn set to 33.00 70.00 3.00.", "[Lobby] Back to survival.", "[Lobby] Only in lobbymanager:lobby."), messages());
        // A spawn taken in another world is not used.
        start("{\"lobbySpawn\": {\"world\": \"minecraft:overworld\"}}", "join A", "tick 20");
        assertTrue(status().startsWith("A lobbymanager:lobby 30.5 64.0 0.5"));
    }

    @Test
    void buildModeToggles() throws Exception {
        start("{}", "join A", "op A", "tick 20", "A /buildmode", "tick");
        assertTrue(status().contains(" CREATIVE "));
        // Build mode toggles off; after leaving the lobby, /buildmode is refused.
        run("A /buildmode", "A /returntosurvival", "A /buildmode");
        assertEquals(List.of("[Lobby] Build mode on.", "[Lobby] Build mode off.", "[Lobby] Back to survival.", "[Lobby] Only in lobbymanager:lobby."), messages());
    }

    /**
     * Checks the probe four times: restricted in the lobby, free in build mode, free back in
     * survival, and then after a fresh start with switchesOff as the config.
     */
    private void assertRestrictedOnly(Supplier<String> probe, String restricted, String free, String switchesOff, String withSwitchesOff) throws Exception {
        start("{}", "join A", "op A", "tick 20");
        assertEquals(restricted, probe.get());
        run("A /buildmode");
        assertEquals(free, probe.get());
        run("A /buildmode", "A /returntosurvival");
        assertEquals(free, probe.get());
        start(switchesOff, "join A", "tick 20");
        assertEquals(withSwitchesOff, probe.get());
    }

    private String events() {
        // Six words, one per event; the last one interacts with an entity carrying the default
        // allowedNpcTag, lobby_npc.
        return String.join(" ", run("break A"), run("place A"), run("useitem A"), run("attack A"), run("interact A"), run("interact A lobby_npc"));
    }

    @Test
    void eventsAreDeniedOnlyToRestrictedPlayers() throws Exception {
        // With the three switches off, the first four events pass, while the plain interact is
        // still denied.
        assertRestrictedOnly(this::events, "denied denied denied denied denied allowed", "allowed allowed allowed allowed allowed allowed",
                "{\"noBlockBreak\": false, \"noBlockPlaceOrUse\": false, \"noPlayerAttacks\": false}", "allowed allowed allowed allowed denied allowed");
    }

    private String hooks() {
        return LobbyManager.noLobbyDamage(player()) + " " + LobbyManager.noLobbyDrop(player()) + " " + LobbyManager.noLobbyPickup(player());
    }

    @Test
    void mixinHooksProtectOnlyRestrictedPlayers() throws Exception {
        assertRestrictedOnly(this::hooks, "true true true", "false false false", "{\"noDamage\": false, \"noItemDrop\": false, \"noItemPickup\": false}", "false false false");
    }

    @Test
    void deathRespawnsInTheOverworldWithTheSurvivalSide() throws Exception {
        // The compass goes into the lobby group; after death, A respawns at the overworld spawn
        // 0.5 64.0 0.5 with the survival stone.
        start("{}", "join A", "give A minecraft:stone 3", "tick 21", "give A minecraft:compass", "kill A", "tick 40");
        assertTrue(status().matches("A minecraft:overworld 0.5 64.0 0.5 SURVIVAL .* slots 0=3 minecraft:stone"));
        assertTrue(Files.readString(record()).contains("\"survival\":{\"slots\":{\"0\":\"3 minecraft:stone\"}"));
    }

    @Test
    void savedPeriodicallyOnLeaveAndOnStop() throws Exception {
        // With backupIntervalTicks 20 and no lobby teleport, the periodic save has written the
        // stone after 20 ticks.
        start("{\"lobbyOnJoin\": false, \"backupIntervalTicks\": 20}", "join A", "give A minecraft:stone", "tick 20");
        Path record = record();
        assertTrue(Files.readString(record).contains("minecraft:stone"));
        // The leave saves again with the dirt, and stopping the server later saves the compass.
        run("give A minecraft:dirt", "leave A");
        assertTrue(Files.readString(record).contains("minecraft:dirt"));
        run("join A", "give A minecraft:compass");
        server.stop();
        assertTrue(Files.readString(record).contains("minecraft:compass"));
    }

    @Test
    void messagesGetThePrefixAndPlaceholdersAndEmptyOnesAreNotSent() throws Exception {
        // The missing lobby world gives one message with the custom prefix and {dimension} filled
        // in; the empty survivalLobbyOnly text sends nothing.
        start("{\"lobbyDimension\": \"test:missing\", \"messages\": {\"prefix\": \"<L> \", \"survivalLobbyOnly\": \"\"}}", "join A", "tick 20", "A /returntosurvival");
        assertEquals(List.of("<L> Lobby world test:missing missing."), messages());
    }
}
