// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData, one instance per id while the server runs, read
// from and written to the level's data folder (a map of tags by id, the host's in-memory save folder).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> dataFolder;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() { };

    public DimensionDataStorage(Map<String, CompoundTag> dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The data under name: the cached instance, else loaded by the factory from the folder, else a fresh one. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            CompoundTag saved = dataFolder.get(key);
            return saved != null ? factory.deserializer().apply(saved.copy(), registries) : factory.constructor().get();
        });
    }

    /** Writes every dirty data to the folder (as the server does when it saves or stops). */
    public synchronized void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                dataFolder.put(name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
    }
}
