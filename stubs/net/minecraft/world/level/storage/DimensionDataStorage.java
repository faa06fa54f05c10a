// Stand-in for Minecraft's DimensionDataStorage: saved data loaded through its codec on first use, written when dirty.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dir;
    private final Map<Identifier, Loaded<?>> cache = new LinkedHashMap<>();

    private record Loaded<T extends SavedData>(SavedDataType<T> type, T data) {
    }

    public DimensionDataStorage(Path dir) {
        this.dir = dir;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type.id(), id -> new Loaded<>(type, load(type))).data();
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        Path file = file(type.id());
        if (!Files.isRegularFile(file)) return type.constructor().get();
        try {
            return type.codec().decode(JsonParser.parseString(Files.readString(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveAll() {
        cache.values().forEach(this::save);
    }

    private <T extends SavedData> void save(Loaded<T> loaded) {
        if (!loaded.data().isDirty()) return;
        Path file = file(loaded.type().id());
        try {
            Files.createDirectories(file.getParent());
            // Written as JSON text, where Minecraft writes compressed NBT .dat files.
            Files.writeString(file, loaded.type().codec().encode(loaded.data()).toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loaded.data().setDirty(false);
    }

    private Path file(Identifier id) {
        return dir.resolve(id.namespace()).resolve(id.path() + ".json");
    }
}
