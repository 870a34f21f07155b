/*
 * Hooks the JUnit launcher session so the mixin bootstrap runs once when the session opens, before
 * any test in it.
 */
package dev.normebex.transitnetworks;

import net.neoforged.fml.loading.mixin.MixinBootstrapper;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Applies the mod's mixins before any test touches a game class, as NeoForge does at game start. */
public class MixinSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        MixinBootstrapper.boot();
    }
}
