// Stand-in for the part of NeoForge's loader that applies mixins: boots the real Mixin 0.8.7 and MixinExtras and
// transforms game and mod classes through an Instrumentation agent while they load.
package net.neoforged.fml.loading.mixin;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import net.bytebuddy.agent.ByteBuddyAgent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinBootstrapper {
    public static final String CONFIG = "minecoloniestransitnetworks.mixins.json";
    private static final Logger LOGGER = LoggerFactory.getLogger(MixinBootstrapper.class);
    // Packages whose classes mixins may target; everything else loads untouched.
    private static final String[] TARGETS = {"net/minecraft/", "com/minecolonies/", "com/simibubi/", "net/createmod/"};
    private static boolean booted;

    private MixinBootstrapper() {
    }

    /** Boots Mixin once and installs the class-load transformer; later calls do nothing. */
    public static synchronized void boot() {
        if (booted) {
            return;
        }
        MixinBootstrap.init();
        // The host plays a physical client with its integrated server, so the "client" mixins apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration(CONFIG);
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to its DEFAULT phase", e);
        }
        Instrumentation instrumentation = ByteBuddyAgent.install();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                    byte[] bytes) {
                // Only classes under the TARGETS prefixes go through Mixin. Mixin under NeoForge
                // can transform any class that loads, so a mixin aimed at the hosted mod's own
                // classes or at another package is never applied here. A class that is being
                // redefined is also left as it is.
                if (name == null || redefined != null || !isTarget(name)) {
                    return null;
                }
                try {
                    String className = name.replace('/', '.');
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable t) {
                    // The JVM drops exceptions thrown here silently, so they are logged.
                    LOGGER.error("Mixin failed to transform {}", name, t);
                    return null;
                }
            }
        });
        booted = true;
        LOGGER.info("Mixin {} booted with {}", MixinBootstrap.VERSION, CONFIG);
    }

    private static boolean isTarget(String name) {
        for (String prefix : TARGETS) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
