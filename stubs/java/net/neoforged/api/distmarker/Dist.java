// Stand-in for NeoForge's Dist: the physical side a class or mod runs on (written from this mod's calls).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
