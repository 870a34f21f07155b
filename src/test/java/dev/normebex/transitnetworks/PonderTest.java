/*
 * Opens the Ponder screen for the transit node item in the shared game and checks what the mod's
 * Ponder plugin contributes. That means one tag, then four scenes in order with their schematics,
 * titles, plate sizes, texts and length, and the first scene's citizen walk. The screen is cleared
 * in finally so later tests start with none.
 */
package dev.normebex.transitnetworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import dev.normebex.transitnetworks.ponder.TransitPonderPlugin;
import dev.normebex.transitnetworks.ponder.TransitPonderTags;

import java.util.List;
import java.util.stream.Stream;

import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameHost;

import org.junit.jupiter.api.Test;

class PonderTest {
    @Test
    void ponderForTheTransitNodePlaysItsFourScenes() {
        GameHost host = TestGame.get();
        // Fails early if the mod's plugin is not among Ponder's registered plugins.
        assertTrue(PonderIndex.getPlugins().stream().anyMatch(TransitPonderPlugin.class::isInstance));

        PonderUI ui = PonderUI.of(new ItemStack(MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get()));
        host.minecraft().setScreen(ui);
        try {
            // Titles, texts and tag names show the mod's language entries.
            assertEquals(List.of(TransitPonderTags.TRANSIT_NETWORK), ui.getTags().stream().map(tag -> tag.id).toList());
            assertEquals(List.of("Transit Networks", "Blocks for colonist pathfinding networks"),
                    List.of(ui.getTags().get(0).getTitle(), ui.getTags().get(0).getDescription()));
            List<PonderScene> scenes = ui.getScenes();
            assertEquals(List.of("transit_node/transit_basic", "transit_node/transit_chain", "transit_node/transit_train",
                    "transit_node/transit_redstone"), scenes.stream().map(PonderScene::getSchematicPath).toList());
            assertEquals(List.of("Setting up custom transit paths for citizens", "Setting up a chain conveyor transit path",
                    "Setting up a train transit path", "Manually controlling boarding with Redstone Links"),
                    scenes.stream().map(PonderScene::getTitle).toList());
            assertEquals(List.of(9, 13, 14, 10), scenes.stream().map(scene -> scene.getWorld().getPlateSize()).toList());
            // The first scene has seven texts, so index 6 on the next line is its last.
            assertEquals(List.of(7, 3, 4, 4), scenes.stream().map(scene -> scene.getTexts().size()).toList());
            assertEquals("They will automatically be unboarded when they reach the destination target", scenes.get(0).getTexts().get(6));
            // A text still holding ".ponder." would be a language key that was never resolved.
            assertTrue(scenes.stream().flatMap(scene -> scene.getTexts().stream()).noneMatch(text -> text.contains(".ponder.")));
            assertEquals(360, scenes.get(3).getTicks());
            // The basic scene shows the two targets it points at (in layer 2).
            List<Selection> sections = scenes.get(0).getInstructions().stream().filter(step -> step.kind().equals("showSection"))
                    .map(step -> (Selection) step.args().get(0)).toList();
            // Each showSection step's first argument is a Selection; both target positions must
            // fall inside at least one of them.
            assertTrue(Stream.of(new BlockPos(5, 2, 4), new BlockPos(3, 2, 4)).allMatch(pos -> sections.stream().anyMatch(s -> s.test(pos))));

            // The citizen walked three legs (15 + 14 + 59 steps, each leg turned first and settled last), was moved
            // twice to board and unboard, and ends on node 2 facing west.
            Entity citizen = assertInstanceOf(AbstractEntityCitizen.class, scenes.get(0).getEntities().get(0));
            // (2.5, 2, 4.5) is the middle of block (2, 2, 4) at its bottom face.
            assertEquals(new Vec3(2.5, 2, 4.5), citizen.position());
            assertEquals(90f, citizen.getYRot(), 1e-3);
            // 15 + 14 + 59 + 3 × 2 + 2 = 96 modifyEntity steps in the first scene's instructions.
            assertEquals(15 + 14 + 59 + 3 * 2 + 2, scenes.get(0).getInstructions().stream()
                    .filter(step -> step.kind().equals("modifyEntity")).count());
            // Only the first scene has entities; the other three show none.
            assertTrue(scenes.stream().skip(1).allMatch(scene -> scene.getEntities().isEmpty()));
        } finally {
            // Runs even when an assertion fails, so the shared game is not left on the Ponder
            // screen.
            host.minecraft().setScreen(null);
        }
    }
}
