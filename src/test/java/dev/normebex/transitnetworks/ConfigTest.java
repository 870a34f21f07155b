/*
 * Tests the mod's first config against its file on disk in the shared test game. One test rewrites
 * the file, then checks the values read back and their effect on a node's waiting queue. The other
 * edits a value through NeoForge's config screen. Each test saves the file's bytes first and
 * afterwards writes them back and reloads, so values changed here don't leak into tests that
 * expect the defaults.
 */
package dev.normebex.transitnetworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.entity.ModEntities;

import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigTest {
    private final GameHost host = TestGame.get();
    private final ModContainer mod = host.modContainer(MineColoniesTransitNetworks.MODID);
    /**
     * get(0) takes the first config the mod container lists; both tests read and write this one
     * file.
     */
    private final ModConfig config = mod.getConfigs().get(0);
    private final Path file = config.getFullPath();
    private byte[] before;

    @BeforeEach
    void keepFile() throws IOException {
        before = Files.readAllBytes(file);
    }

    @AfterEach
    void restoreFile() throws IOException {
        Files.write(file, before);
        // Reloading after the write brings the Config values back in line with the restored file;
        // the write alone would leave them as this test last set them.
        config.load();
    }

    @Test
    void theCommonConfigFileSetsTheValuesTheModReads() throws IOException {
        // With the file gone, a load writes a fresh file of defaults, so it names the default of 4
        // waiting colonists.
        Files.delete(file);
        config.load();
        assertTrue(Files.readString(file).contains("maxWaitingColonists = 4"));

        Files.writeString(file, """
                unboardingRange = 5
                boardingRange = 6
                maxWaitingColonists = 1
                boardingWaitTicks = 100
                minTransitWaitTicks = 200
                boardingDistance = 3.5
                unboardingDistance = 0.5
                maxUnboardingDistance = 9.0
                transitWaitMult = 7
                transitNoMovementTimeoutTicks = 301
                transitNoProgressTimeoutTicks = 601
                transitMovementThreshold = 0.9
                failedNodeTimeoutTicks = -5
                """);
        // In-range values are taken as written, but the test expects failedNodeTimeoutTicks = -5
        // to read back as 0 and unboardingDistance = 0.5 as 1.0.
        config.load();
        assertEquals(List.of(5, 6, 1, 100, 200, 7, 301, 601, 0), List.of(Config.UNBOARDING_RANGE.get(),
                Config.BOARDING_RANGE.get(), Config.MAX_WAITING_COLONISTS.get(), Config.BOARDING_WAIT_TICKS.get(),
                Config.MIN_TRANSIT_WAIT_TICKS.get(), Config.TRANSIT_WAIT_MULT.get(), Config.TRANSIT_NO_MOVEMENT_TIMEOUT_TICKS.get(),
                Config.TRANSIT_NO_PROGRESS_TIMEOUT_TICKS.get(), Config.FAILED_NODE_TIMEOUT_TICKS.get()));
        assertEquals(List.of(3.5, 1.0, 9.0, 0.9), List.of(Config.BOARDING_DISTANCE.get(), Config.UNBOARDING_DISTANCE.get(),
                Config.MAX_UNBOARDING_DISTANCE.get(), Config.TRANSIT_MOVEMENT_THRESHOLD.get()));
        // The corrected value is also written back to the file, not only held in memory.
        assertTrue(Files.readString(file).contains("unboardingDistance = 1.0"));

        // A node holds one waiting citizen at most now.
        ServerLevel level = host.overworld();
        BlockPos pos = new BlockPos(5000, 64, 0);
        level.setBlock(pos, MineColoniesTransitNetworks.TRANSIT_NODE.get().defaultBlockState(), Block.UPDATE_ALL);
        try {
            TransitNodeBlockEntity node = (TransitNodeBlockEntity) level.getBlockEntity(pos);
            // With a rail target one block east of it, the node takes the first citizen and
            // refuses the second, since maxWaitingColonists is now 1.
            node.setTarget(new TransitNodeTarget.RailTarget(new BlockPos(1, 0, 0)));
            assertTrue(node.enqueueWaitingColonist(ModEntities.CITIZEN.create(level)));
            assertFalse(node.enqueueWaitingColonist(ModEntities.CITIZEN.create(level)));
        } finally {
            // In finally so the node is removed even when an assertion fails; false means no item
            // is dropped.
            level.destroyBlock(pos, false);
        }
    }

    @Test
    void theConfigScreenChangesAValue() throws IOException {
        // The mod's screen factory builds the screen with a null parent, which is why closing it
        // should leave no screen at all.
        host.minecraft().setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));
        ConfigurationScreen screen = (ConfigurationScreen) host.minecraft().screen;
        int loaded = Config.MAX_WAITING_COLONISTS.get();
        // getEntry finds the text field by its config key, and it must show the loaded value
        // before any typing.
        EditBox box = screen.getEntry("maxWaitingColonists");
        assertEquals(String.valueOf(loaded), box.getValue());

        // The player clicks the field, types 0 over its text (out of range: not taken), then loaded + 1.
        screen.mouseClicked(box.getX() + 1, box.getY() + 1, 0);
        type(screen, box, "0");
        assertEquals(loaded, Config.MAX_WAITING_COLONISTS.get());
        type(screen, box, String.valueOf(loaded + 1));
        // Closing the screen is what commits the edit: afterwards the new value is both loaded and
        // written to the file.
        screen.onClose();

        assertNull(host.minecraft().screen);
        assertEquals(loaded + 1, Config.MAX_WAITING_COLONISTS.get());
        assertTrue(Files.readString(file).contains("maxWaitingColonists = " + (loaded + 1)));
    }

    /** Backspace until the field is empty, then the text key by key. */
    private static void type(Screen screen, EditBox box, String text) {
        // One backspace press (key code 259) for each character of the current text.
        box.getValue().chars().forEach(c -> screen.keyPressed(259, 0, 0));
        // Each character then goes through charTyped, as a typed key would.
        text.chars().forEach(c -> screen.charTyped((char) c, 0));
    }
}
