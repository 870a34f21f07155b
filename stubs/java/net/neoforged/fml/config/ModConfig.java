// Stand-in for FML's ModConfig: a config spec registered by a mod for one config type, and its file
// (written from this mod's calls).
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String modId) {
    public enum Type {
        COMMON
    }

    /** File name NeoForge uses for it, e.g. minecoloniestransitnetworks-common.toml. */
    public String fileName() {
        return modId + "-" + type.name().toLowerCase() + ".toml";
    }

    /** The file in config/ under the game directory, which here is the working directory. */
    public Path getFullPath() {
        return Path.of("config", fileName());
    }

    /** Reads the file (made empty if missing) into the spec, which corrects it and writes it back if needed. */
    public void load() {
        try {
            Files.createDirectories(getFullPath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig file = CommentedFileConfig.builder(getFullPath(), TomlFormat.instance())
                .sync().preserveInsertionOrder().build();
        file.load();
        spec.acceptConfig(file);
    }
}
