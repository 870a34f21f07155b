// Stand-in for Ponder's PonderScene: one storyboard's scene. The storyboard records its instructions into a
// SceneBuilder; run() plays them in order to the end in the scene's world, creating and changing its entities and
// blocks and counting the idle ticks. Sections, texts, controls, outlines, lines and particles are only shown. The title
// and texts show the language entries of the scene's keys (<namespace>.ponder.<scene id>.header and .text_<n>); the
// English a storyboard passes is what Ponder's data generation writes into the language file.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper.StoryBoardEntry;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PonderScene {
    private final String namespace;
    private final String schematicPath;
    private final SceneBuilder builder = new SceneBuilder();
    private final PonderLevel world = new PonderLevel();
    private final Map<Object, Entity> entities = new LinkedHashMap<>();
    private final List<String> texts = new ArrayList<>();
    private String sceneId;
    private String title;
    private int ticks;

    public PonderScene(StoryBoardEntry<ResourceLocation> entry) {
        namespace = entry.namespace();
        // The schematic at this path is never loaded here, so the scene's world starts empty;
        // Ponder builds the scene's world from that structure file.
        schematicPath = entry.schematicPath();
        entry.storyBoard().program(builder, new SceneBuildingUtil());
    }

    @SuppressWarnings("unchecked")
    public void run() {
        for (SceneBuilder.Instruction step : builder.getInstructions()) {
            List<Object> args = step.args();
            switch (step.kind()) {
                case "title" -> {
                    sceneId = (String) args.get(0);
                    title = PonderIndex.shown(key("header"));
                }
                case "configureBasePlate" -> world.configurePlate((int) args.get(2));
                case "idle" -> ticks += (int) args.get(0);
                case "showText" -> texts.add(PonderIndex.shown(key("text_" + (texts.size() + 1))));
                case "createEntity" -> {
                    Entity entity = ((Function<Level, Entity>) args.get(1)).apply(world);
                    world.addFreshEntity(entity);
                    entities.put(args.get(0), entity);
                }
                case "modifyEntity" -> ((Consumer<Entity>) args.get(1)).accept(entities.get(args.get(0)));
                // The spawnParticles argument is ignored here, while Ponder shows block particles
                // for the change when it is true.
                case "modifyBlock" -> world.modifyBlock((BlockPos) args.get(0), (UnaryOperator<BlockState>) args.get(1));
                default -> {
                }
            }
        }
    }

    private String key(String text) {
        return namespace + ".ponder." + sceneId + "." + text;
    }

    public String getSchematicPath() {
        return schematicPath;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTexts() {
        return texts;
    }

    /** The scene's length in ticks. */
    public int getTicks() {
        return ticks;
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities.values());
    }

    public PonderLevel getWorld() {
        return world;
    }

    public List<SceneBuilder.Instruction> getInstructions() {
        return builder.getInstructions();
    }
}
