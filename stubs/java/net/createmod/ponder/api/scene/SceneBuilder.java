// Stand-in for Ponder's SceneBuilder: builds a scene; here each instruction is recorded, in order, in a list.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {
    /** One recorded step: its kind (the method name) and its arguments. */
    public record Instruction(String kind, List<Object> args) {
    }

    /** A particle source for emitParticles. */
    public record ParticleEmitter(ParticleOptions data, Vec3 motion) {
    }

    private final List<Instruction> instructions;
    private final WorldInstructions world = new WorldInstructions();
    private final OverlayInstructions overlay = new OverlayInstructions();
    private final EffectInstructions effects = new EffectInstructions();

    public SceneBuilder() {
        this.instructions = new ArrayList<>();
    }

    /** Builds into the same scene as the given builder. */
    protected SceneBuilder(SceneBuilder wrapped) {
        this.instructions = wrapped.instructions;
    }

    public List<Instruction> getInstructions() {
        return instructions;
    }

    private void record(String kind, Object... args) {
        instructions.add(new Instruction(kind, Arrays.asList(args)));
    }

    public void title(String sceneId, String title) {
        record("title", sceneId, title);
    }

    public void configureBasePlate(int xOffset, int zOffset, int size) {
        record("configureBasePlate", xOffset, zOffset, size);
    }

    public void scaleSceneView(float factor) {
        record("scaleSceneView", factor);
    }

    public void showBasePlate() {
        record("showBasePlate");
    }

    public void idle(int ticks) {
        record("idle", ticks);
    }

    public WorldInstructions world() {
        return world;
    }

    public OverlayInstructions overlay() {
        return overlay;
    }

    public EffectInstructions effects() {
        return effects;
    }

    public class WorldInstructions {
        public void showSection(Selection selection, Direction fadeInDirection) {
            record("showSection", selection, fadeInDirection);
        }

        public ElementLink<EntityElement> createEntity(Function<Level, Entity> factory) {
            ElementLink<EntityElement> link = new ElementLink<>();
            record("createEntity", link, factory);
            return link;
        }

        public void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> change) {
            record("modifyEntity", link, change);
        }

        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> change, boolean spawnParticles) {
            record("modifyBlock", pos, change, spawnParticles);
        }
    }

    public class OverlayInstructions {
        public TextBuilder showText(int duration) {
            TextBuilder text = new TextBuilder(duration);
            record("showText", text);
            return text;
        }

        public ControlsBuilder showControls(Vec3 pos, Pointing pointing, int duration) {
            ControlsBuilder controls = new ControlsBuilder(pos, pointing, duration);
            record("showControls", controls);
            return controls;
        }

        public void chaseBoundingBoxOutline(PonderPalette color, Object slot, AABB box, int duration) {
            record("chaseBoundingBoxOutline", color, slot, box, duration);
        }

        public void showLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
            record("showLine", color, start, end, duration);
        }
    }

    public class EffectInstructions {
        /**
         * The emitter here only holds the data and motion, while Ponder's spreads each particle at
         * random within the block around the location.
         */
        public ParticleEmitter particleEmitterWithinBlockSpace(ParticleOptions data, Vec3 motion) {
            return new ParticleEmitter(data, motion);
        }

        public void emitParticles(Vec3 location, ParticleEmitter emitter, float amountPerCycle, int cycles) {
            record("emitParticles", location, emitter, amountPerCycle, cycles);
        }
    }

    /** A caption; its settings are filled in by the chained calls. */
    public static class TextBuilder {
        public final int duration;
        public boolean keyFrame;
        public boolean nearTarget;
        public Vec3 pointAt;

        TextBuilder(int duration) {
            this.duration = duration;
        }

        /** The English is what Ponder's data generation writes; the scene shows the language entry for its key. */
        public TextBuilder text(String text) {
            return this;
        }

        public TextBuilder attachKeyFrame() {
            keyFrame = true;
            return this;
        }

        public TextBuilder placeNearTarget() {
            nearTarget = true;
            return this;
        }

        public TextBuilder pointAt(Vec3 pos) {
            pointAt = pos;
            return this;
        }
    }

    /** An input hint (which mouse button, which item). */
    public static class ControlsBuilder {
        public final Vec3 pos;
        public final Pointing pointing;
        public final int duration;
        public boolean rightClick;
        public ItemStack item = ItemStack.EMPTY;

        ControlsBuilder(Vec3 pos, Pointing pointing, int duration) {
            this.pos = pos;
            this.pointing = pointing;
            this.duration = duration;
        }

        public ControlsBuilder rightClick() {
            rightClick = true;
            return this;
        }

        public ControlsBuilder withItem(ItemStack stack) {
            item = stack;
            return this;
        }
    }
}
