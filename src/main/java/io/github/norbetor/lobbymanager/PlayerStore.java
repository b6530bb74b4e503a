package io.github.norbetor.lobbymanager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

/** One JSON file for each player's record: config/lobbymanager/players/UUID.json. */
public final class PlayerStore {
    private static final Gson GSON = new Gson();
    private final Path dir = FabricLoader.getInstance().getConfigDir().resolve("lobbymanager/players");
    private final Logger log;

    public PlayerStore(Logger log) {
        this.log = log;
    }

    /** A new record only when there is no file: one that can't be read throws. */
    public PlayerRecord load(UUID uuid) throws IOException {
        Path file = dir.resolve(uuid + ".json");
        if (!Files.exists(file)) {
            log.info("No record for {} yet: starting a new one", uuid);
            return new PlayerRecord();
        }
        try {
            PlayerRecord record = GSON.fromJson(Files.readString(file), PlayerRecord.class);
            if (record != null) return record;
        } catch (JsonParseException e) {
            throw new IOException("Unreadable record " + file, e);
        }
        throw new IOException("Empty record " + file);
    }

    /** Through a temporary file, so a failed write leaves the previous file whole. */
    public void save(UUID uuid, PlayerRecord record) throws IOException {
        Files.createDirectories(dir);
        Path temp = dir.resolve(uuid + ".json.tmp");
        Files.writeString(temp, GSON.toJson(record));
        Files.move(temp, dir.resolve(uuid + ".json"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
