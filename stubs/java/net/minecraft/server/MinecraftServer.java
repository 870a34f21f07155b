// Stand-in for Minecraft's MinecraftServer: holds the server levels and ticks them (written from this mod's calls).
// The host posts the lifecycle and tick events around these calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /** The save folder (kept in memory): per dimension, the saved data tags by id and the chunks' blocks. */
    public record SaveFolder(Map<ResourceKey<Level>, Map<String, CompoundTag>> data,
            Map<ResourceKey<Level>, Map<BlockPos, Level.SavedBlock>> chunks) {
    }

    private final SaveFolder saveFolder;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    /** A running server on a new save, with one level per given dimension (the overworld when none is given). */
    @SafeVarargs
    public MinecraftServer(ResourceKey<Level>... dimensions) {
        this(new SaveFolder(new HashMap<>(), new HashMap<>()), dimensions);
    }

    /** A running server on the given save folder, whose levels read their saved data from it. */
    @SafeVarargs
    public MinecraftServer(SaveFolder saveFolder, ResourceKey<Level>... dimensions) {
        this.saveFolder = saveFolder;
        for (ResourceKey<Level> dimension : dimensions.length > 0 ? List.of(dimensions) : List.of(Level.OVERWORLD)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    public Iterable<ServerLevel> getAllLevels() {
        // A copy, unlike the game's live view of its level map.
        return List.copyOf(levels.values());
    }

    public SaveFolder getSaveFolder() {
        return saveFolder;
    }

    /** The dimension's data folder in the save. */
    public Map<String, CompoundTag> dataFolder(ResourceKey<Level> dimension) {
        return saveFolder.data().computeIfAbsent(dimension, d -> new HashMap<>());
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public boolean isRunning() {
        return running;
    }

    /** Loads the save's chunks into the levels (the area around spawn, where the player joins). */
    public void loadChunks() {
        for (ServerLevel level : getAllLevels()) {
            level.loadBlocks(saveFolder.chunks().getOrDefault(level.dimension(), Map.of()));
        }
    }

    /** Stops the server: isRunning() turns false, queued work no longer runs, the levels' data and chunks are saved. */
    public void stopServer() {
        running = false;
        tasks.clear();
        getAllLevels().forEach(level -> level.getDataStorage().save());
        getAllLevels().forEach(level -> saveFolder.chunks().put(level.dimension(), level.saveBlocks()));
    }

    /** Queues work (from any thread) to run on the server at the start of the next tick. */
    public void execute(Runnable task) {
        if (running) {
            tasks.add(task);
        }
    }

    /** One server tick: runs queued work and ticks every level. */
    public void tickServer() {
        List<Runnable> due = new ArrayList<>();
        for (Runnable task; (task = tasks.poll()) != null; ) {
            due.add(task);
        }
        due.forEach(Runnable::run);
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
    }
}
