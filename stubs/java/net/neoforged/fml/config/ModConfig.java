// Stand-in for FML's ModConfig: a config spec registered by a mod for one config type (written from this mod's calls).
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String modId) {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }

    /** File name NeoForge uses for it, e.g. minecoloniestransitnetworks-common.toml. */
    public String fileName() {
        return modId + "-" + type.name().toLowerCase() + ".toml";
    }
}
