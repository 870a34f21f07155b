/*
 * Scripts the in-game Ponder tutorials for the transit node and registers them against the node's
 * id. register links four schematic paths to the four scene methods. Each scene wraps the plain
 * SceneBuilder in a CreateSceneBuilder, reveals the schematic with the nodes held back, then plays
 * timed text, control hints, outlines and lines. Every idle call advances the timeline, so
 * overlays queued between two idles start together and the order of calls is the order shown.
 * entityMove is the shared helper that turns one straight citizen walk into queued one-tick moves.
 */
package dev.normebex.transitnetworks.ponder;

import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.block.TransitNodeBlock;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TransitPonderScenes {
    /**
     * Queues a walk by offset at roughly speed blocks per tick and uses up one tick of scene time
     * per step, so anything queued after it plays once the walk ends. Speed must be positive.
     * Example: offset (0, 0, 3) at 0.2 gives distance 3, 15 steps of (0, 0, 0.2) and 15 ticks.
     */
    public static void entityMove(ElementLink<EntityElement> entityElement, CreateSceneBuilder scene, Vec3 offset, float speed) {
        double distance = offset.length();
        // Rounding up keeps each step no longer than speed. For (-2.5, 1, 0) at 0.2 the length is
        // about 2.69, giving 13.46 and so 14 steps of about 0.179 west and 0.071 up.
        int steps = (int) Math.ceil(distance / speed);
        // A zero offset returns here before any rotation or idle, so the entity keeps its facing
        // and no time passes.
        if (steps == 0) return;

        // Equal steps add up to the full offset, so the planned end point is start plus offset.
        Vec3 step = offset.scale(1.0 / steps);

        // Minecraft yaw: 0 = south (+Z), 90 = west (-X)
        float yaw = (float) Math.toDegrees(Math.atan2(-offset.x, offset.z));

        // Set rotation immediately so the entity pre-rotates before movement begins
        scene.world().modifyEntity(entityElement, entity -> {
            // The y component plays no part in the heading. For (-2.5, 1, 0), atan2(2.5, 0) is 90
            // degrees, so the citizen faces west; for (0, 0, 3) it is 0, facing south. Setting
            // yRotO too keeps the renderer from turning the entity gradually from its old heading.
            entity.setYRot(yaw);
            entity.yRotO = yaw;
        });

        for (int i = 0; i < steps; i++) {
            // Idle first, then move, so every move lands on its own tick and the motion is spread
            // over steps ticks.
            scene.idle(1);
            scene.world().modifyEntity(entityElement, entity -> {
                // Entity.move checks collisions against the scene's blocks, so a step can be
                // shortened and the final position may differ from start plus offset.
                entity.move(MoverType.SELF, step);
            });
        }

        // Copying the current position into xo, yo and zo leaves nothing for render interpolation
        // to blend, so the citizen stands still at its end point. The heading is applied again in
        // case movement changed it.
        scene.world().modifyEntity(entityElement, e -> {
            e.setPos(e.position());

            e.xo = e.position().x;
            e.yo = e.position().y;
            e.zo = e.position().z;

            e.setYRot(yaw);
            e.yRotO = yaw;
        });
    }

    /**
     * Each string is the schematic path for one storyboard, all attached to the transit node's id
     * and listed in the order they are added.
     */
    public static void register(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        helper.forComponents(
                MineColoniesTransitNetworks.TRANSIT_NODE.getId()
        )
                .addStoryBoard("transit_node/transit_basic", TransitPonderScenes::transitNode)
                .addStoryBoard("transit_node/transit_chain", TransitPonderScenes::transitChain)
                .addStoryBoard("transit_node/transit_train", TransitPonderScenes::transitTrain)
                .addStoryBoard("transit_node/transit_redstone", TransitPonderScenes::transitRedstone);
    }

    /**
     * Walks through targeting, placing and linking two nodes, then shows a citizen walking to the
     * start node, waiting, being carried across and arriving.
     */
    public static void transitNode(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("transit_node", "Setting up custom transit paths for citizens");
        // The plate occupies layer 0 over a 9 by 9 area, which is why later selections start at
        // layer 1.
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(.75f);
        scene.showBasePlate();

        scene.world().showSection(util.select().position(6, 0, 9), Direction.UP);
        scene.idle(10);

        // Each target sits one block above its node and one block toward the other node: (6,1,4)
        // aims at (5,2,4) and (2,1,4) aims at (3,2,4).
        BlockPos node1 = util.grid().at(6, 1, 4);
        Selection node1S = util.select().position(node1);
        BlockPos node2 = util.grid().at(2, 1, 4);
        Selection node2S = util.select().position(node2);
        BlockPos node1Target = util.grid().at(5, 2, 4);
        BlockPos node2Target = util.grid().at(3, 2, 4);

        // Both nodes are left out here so they can drop in later, each one after its target has
        // been picked. The targets stand in layer 2.
        Selection everythingButTransitNodes = util.select().layersFrom(1).substract(node1S).substract(node2S);
        scene.world().showSection(everythingButTransitNodes, Direction.DOWN);
        scene.idle(20);

        // Text lasts 80 ticks and the idle is 90, leaving a ten-tick gap before the next panel;
        // the other scenes follow the same pattern.
        scene.overlay().showText(80).attachKeyFrame().text("Transit Nodes are used to create paths that colonists can use when traveling between locations");
        scene.idle(90);

        var nodeItem = MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get().getDefaultInstance();
        scene.overlay().showControls(node1Target.above().getBottomCenter(), Pointing.DOWN, 50).rightClick().withItem(nodeItem);
        // A zero-size box at the target's center, which also serves as its own outline key.
        var bb1 = new AABB(node1Target.getCenter(), node1Target.getCenter());
        scene.idle(6);
        // The 1-tick call places the outline as a point under key bb1, and the next call with the
        // same key grows it to a 0.2-block cube, so the outline appears to expand.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, bb1, bb1, 1);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, bb1, bb1.inflate(.1f), 140);
        scene.idle(60);

        var node1bb = new AABB(node1.getCenter(), node1.getCenter());
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node1bb, node1bb, 1);
        // Inflating a point at a block center by 0.5 gives exactly that block's one-block outline.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node1bb, node1bb.inflate(0.5), 80);
        scene.overlay().showLine(PonderPalette.GREEN, util.vector().topOf(node1), node1Target.getCenter(), 80);
        scene.idle(80);
        // The node drops in only after its green line to the target has played, showing that
        // placement follows targeting.
        scene.world().showSection(node1S, Direction.DOWN);
        scene.idle(20);

        scene.overlay().showText(80).text("Right-click a boarding location and place the Transit Node nearby").attachKeyFrame().placeNearTarget().pointAt(node1Target.getCenter());
        scene.idle(90);

        var bb2 = new AABB(node2Target.getCenter(), node2Target.getCenter());
        scene.overlay().showControls(node2Target.above().getBottomCenter(), Pointing.DOWN, 50).rightClick().withItem(nodeItem);
        scene.idle(6);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, bb2, bb2, 1);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, bb2, bb2.inflate(.1f), 80);
        scene.idle(40);

        var node2bb = new AABB(node2.getCenter(), node2.getCenter());
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node2bb, node2bb, 1);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node2bb, node2bb.inflate(0.5), 40);
        scene.overlay().showLine(PonderPalette.GREEN, util.vector().topOf(node2), node2Target.getCenter(), 40);
        scene.idle(40);
        scene.world().showSection(node2S, Direction.DOWN);
        scene.idle(20);

        scene.overlay().showText(80).pointAt(node2.getCenter()).attachKeyFrame().placeNearTarget().text("Now we've set up a destination node");
        scene.idle(90);

        var wrenchItem = AllItems.WRENCH.asStack();

        scene.overlay().showControls(util.vector().topOf(node1.above()), Pointing.DOWN, 117).rightClick().withItem(wrenchItem);
        // Here the BlockPos is the outline key, so the 10-tick outline and the expanded one a tick
        // later chase each other as one outline.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node1, node1bb, 10);
        scene.idle(1);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node1, node1bb.inflate(0.5), 117);
        // The 16-tick pause separates the first click on the start node from the second click on
        // the destination.
        scene.idle(16);

        scene.overlay().showControls(util.vector().topOf(node2.above()), Pointing.DOWN, 100).rightClick().withItem(wrenchItem);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node2, node2bb, 10);
        scene.idle(1);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node2, node2bb.inflate(0.5), 100);

        scene.idle(10);
        // The blue line joins the points above the two nodes. It is drawn again with durations
        // that match each following idle, so it stays visible under the next two text panels.
        scene.overlay().showLine(PonderPalette.BLUE, util.vector().centerOf(node1.above()), util.vector().centerOf(node2.above()), 45);
        scene.idle(45);

        scene.overlay().showText(80).text("Right-click the start node then the destination node with a wrench to create a link").attachKeyFrame();
        scene.overlay().showLine(PonderPalette.BLUE, util.vector().centerOf(node1.above()), util.vector().centerOf(node2.above()), 90);
        scene.idle(90);

        scene.overlay().showText(45).text("Now, colonists will pathfind using this link").attachKeyFrame().placeNearTarget().pointAt(util.vector().topOf(node2));
        scene.overlay().showLine(PonderPalette.BLUE, util.vector().centerOf(node1.above()), util.vector().centerOf(node2.above()), 40);
        scene.idle(45);

        // The citizen spawns on top of plate block (8,0,1), at (8.5, 1, 1.5). Setting xo, yo and
        // zo as well stops the first frame from interpolating in from the entity's earlier
        // position.
        var citizenLink = scene.world().createEntity(w -> {
            AbstractEntityCitizen entity = ModEntities.CITIZEN.create(w);
            Vec3 p = util.vector().topOf(util.grid().at(8, 0, 1));
            entity.setPos(p.x, p.y, p.z);
            entity.xo = p.x;
            entity.yo = p.y;
            entity.zo = p.z;
            return entity;
        });
        scene.idle(20);

        // Nominally ends at (8.5, 1, 4.5) after 15 ticks, then at (6, 2, 4.5) after 14 more, one
        // block higher and beside the first node.
        entityMove(citizenLink, scene, new Vec3(0, 0, 3), .2f);
        entityMove(citizenLink, scene, new Vec3(-2.5, 1, 0), .2f);
        scene.idle(20);

        // The false argument turns off block-change particles. WAITING stays set for the 90-tick
        // panel and is then cleared.
        scene.world().modifyBlock(node1, s ->
                        s.setValue(TransitNodeBlock.WAITING, true),
                false
        );
        scene.overlay().showText(80).text("Colonists will wait at a Transit Node to be boarded onto a contraption").attachKeyFrame().placeNearTarget().pointAt(util.vector().topOf(node1));
        scene.idle(90);
        scene.world().modifyBlock(node1, s ->
                        s.setValue(TransitNodeBlock.WAITING, false),
                false
        );
        // Jumps the citizen onto the start target: the bottom center of (5,2,4) is (5.5, 2, 4.5),
        // and adding the offset gives (5.7, 1.8, 4.5). Matching xo, yo and zo makes it a jump
        // rather than a slide.
        scene.world().modifyEntity(citizenLink, e -> {
            Vec3 p = node1Target.getBottomCenter().add(0.2, -0.2, 0);
            e.setPos(p.x, p.y, p.z);
            e.xo = p.x;
            e.yo = p.y;
            e.zo = p.z;
        });
        // Portal particles mark the boarding, 25 per tick for one tick at the node's center.
        scene.effects().emitParticles(node1.getCenter(),
                scene.effects().particleEmitterWithinBlockSpace(ParticleTypes.PORTAL, Vec3.ZERO), 25, 1);
        // At 0.03 this takes ceil(1.75 / 0.03) = 59 ticks, moving the citizen slowly west,
        // nominally to x 3.95.
        entityMove(citizenLink, scene, new Vec3(-1.75, 0, 0), .03f);
        scene.idle(5);
        // Places the citizen on top of node (2,1,4), at (2.5, 2, 4.5), again with a matching
        // previous position.
        scene.world().modifyEntity(citizenLink, e -> {
            Vec3 p = node2.above().getBottomCenter();
            e.setPos(p.x, p.y, p.z);
            e.xo = p.x;
            e.yo = p.y;
            e.zo = p.z;
        });
        // Particles at the destination target's center mark the unboarding.
        scene.effects().emitParticles(node2Target.getCenter(),
                scene.effects().particleEmitterWithinBlockSpace(ParticleTypes.PORTAL, Vec3.ZERO), 25, 1);
        scene.idle(80);
        scene.overlay().showText(80).text("They will automatically be unboarded when they reach the destination target").attachKeyFrame().placeNearTarget().pointAt(util.vector().topOf(node2));
        scene.idle(90);
    }

    /**
     * Demonstrates targeting chain conveyors. The targets are free points on the chain rather than
     * block centers, and the link between nodes appears without any wrench step.
     */
    public static void transitChain(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("transit_chain", "Setting up a chain conveyor transit path");
        scene.configureBasePlate(0, 0, 13);
        scene.scaleSceneView(.75f);
        scene.showBasePlate();

        BlockPos node1 = util.grid().at(7, 1, 4);
        Selection node1S = util.select().position(node1);
        // util.vector().of takes the coordinates as given, so the target is a point between block
        // centers.
        Vec3 node1Target = util.vector().of(7.5, 5.4, 5.75);
        BlockPos node2 = util.grid().at(4, 1, 7);
        Selection node2S = util.select().position(node2);
        Vec3 node2Target = util.vector().of(4.5, 5.4, 7.25);

        Selection everythingButTransitNodes = util.select().layersFrom(1).substract(node1S).substract(node2S);
        scene.world().showSection(everythingButTransitNodes, Direction.DOWN);
        scene.idle(20);

        scene.overlay().showText(80).attachKeyFrame().text("Transit Nodes have special support for Chain Conveyors");
        scene.idle(90);

        var nodeItem = MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get().getDefaultInstance();
        // The click hint floats half a block above the chain point.
        scene.overlay().showControls(node1Target.add(0, 0.5, 0), Pointing.DOWN, 50).rightClick().withItem(nodeItem);
        var bb1 = new AABB(node1Target, node1Target);
        scene.idle(6);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, bb1, bb1, 1);
        // Growing a point by 0.2 gives a 0.4-block cube around the chain point.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, bb1, bb1.inflate(.2f), 80);
        scene.overlay().showText(80).text("While holding a Transit Node, right-click a Chain Conveyor to target it").attachKeyFrame().placeNearTarget().pointAt(node1Target);
        scene.idle(90);

        var node1bb = new AABB(node1.getCenter(), node1.getCenter());
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node1bb, node1bb, 1);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node1bb, node1bb.inflate(0.5), 60);
        scene.overlay().showLine(PonderPalette.GREEN, util.vector().topOf(node1), node1Target, 60);
        scene.idle(20);
        // Unlike the basic scene, the node drops in 20 ticks into its 60-tick outline instead of
        // after it.
        scene.world().showSection(node1S, Direction.DOWN);
        scene.idle(50);

        scene.overlay().showControls(node2Target.add(0, 0.5, 0), Pointing.DOWN, 50).rightClick().withItem(nodeItem);
        var bb2 = new AABB(node2Target, node2Target);
        scene.idle(6);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, bb2, bb2, 1);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, bb2, bb2.inflate(.2f), 60);
        scene.idle(40);

        var node2bb = new AABB(node2.getCenter(), node2.getCenter());
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node2bb, node2bb, 1);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node2bb, node2bb.inflate(0.5), 60);
        scene.overlay().showLine(PonderPalette.GREEN, util.vector().topOf(node2), node2Target, 60);
        scene.idle(20);
        scene.world().showSection(node2S, Direction.DOWN);
        scene.idle(20);

        // The blue link line appears as soon as both nodes are down.
        scene.overlay().showLine(PonderPalette.BLUE, util.vector().centerOf(node1.above()), util.vector().centerOf(node2.above()), 30);
        scene.idle(30);
        // Points at the center of the block one west and one south of the space above the first
        // node, between the two nodes.
        scene.overlay().showText(80).text("If other Transit Nodes are placed along connected Chain Conveyors, they will automatically be linked").attachKeyFrame().placeNearTarget().pointAt(util.vector().centerOf(node1.above().west().south()));
        scene.overlay().showLine(PonderPalette.BLUE, util.vector().centerOf(node1.above()), util.vector().centerOf(node2.above()), 90);
        scene.idle(90);
    }

    /**
     * Demonstrates train station targeting. Each target is the block directly west of its node at
     * the same height, and the link again appears without a wrench.
     */
    public static void transitTrain(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("transit_train", "Setting up a train transit path");
        scene.configureBasePlate(0, 0, 14);
        scene.scaleSceneView(.75f);
        scene.showBasePlate();

        BlockPos node1 = util.grid().at(11, 1, 5);
        Selection node1S = util.select().position(node1);
        BlockPos node1Target = util.grid().at(10, 1, 5);
        BlockPos node2 = util.grid().at(2, 1, 5);
        Selection node2S = util.select().position(node2);
        BlockPos node2Target = util.grid().at(1, 1, 5);

        Selection everythingButTransitNodes = util.select().layersFrom(1).substract(node1S).substract(node2S);
        scene.world().showSection(everythingButTransitNodes, Direction.DOWN);
        scene.idle(20);

        scene.overlay().showText(80).attachKeyFrame().text("Transit Nodes also have special support for Train Stations");
        scene.idle(90);

        var nodeItem = MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get().getDefaultInstance();
        // The click hint sits one block above the station block's center, and the green line later
        // ends on the station's top face.
        scene.overlay().showControls(node1Target.getCenter().add(0, 1, 0), Pointing.DOWN, 50).rightClick().withItem(nodeItem);
        var bb1 = new AABB(node1Target.getCenter(), node1Target.getCenter());
        scene.idle(6);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, bb1, bb1, 1);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, bb1, bb1.inflate(0.5), 80);
        scene.overlay().showText(80).text("While holding a Transit Node, right-click a Train Station to target it").attachKeyFrame().placeNearTarget().pointAt(node1Target.above().getBottomCenter());
        scene.idle(90);

        var node1bb = new AABB(node1.getCenter(), node1.getCenter());
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node1bb, node1bb, 1);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node1bb, node1bb.inflate(0.5), 60);
        scene.overlay().showLine(PonderPalette.GREEN, util.vector().topOf(node1), node1Target.above().getBottomCenter(), 60);
        scene.idle(20);
        scene.world().showSection(node1S, Direction.DOWN);
        scene.idle(50);

        scene.overlay().showControls(node2Target.getCenter().add(0, 1, 0), Pointing.DOWN, 50).rightClick().withItem(nodeItem);
        var bb2 = new AABB(node2Target.getCenter(), node2Target.getCenter());
        scene.idle(6);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, bb2, bb2, 1);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, bb2, bb2.inflate(0.5), 60);
        scene.idle(40);

        var node2bb = new AABB(node2.getCenter(), node2.getCenter());
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node2bb, node2bb, 1);
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, node2bb, node2bb.inflate(0.5), 60);
        scene.overlay().showLine(PonderPalette.GREEN, util.vector().topOf(node2), node2Target.above().getBottomCenter(), 60);
        scene.idle(20);
        scene.world().showSection(node2S, Direction.DOWN);
        scene.idle(20);

        scene.overlay().showLine(PonderPalette.BLUE, util.vector().centerOf(node1.above()), util.vector().centerOf(node2.above()), 25);
        scene.idle(30);
        // Points two blocks west of the space above the first node, along the line toward the
        // second node.
        scene.overlay().showText(80).text("If other Transit Nodes are connected to Train Stations that target the same track, they will be automatically linked").attachKeyFrame().placeNearTarget().pointAt(util.vector().centerOf(node1.above().west(2)));
        scene.overlay().showLine(PonderPalette.BLUE, util.vector().centerOf(node1.above()), util.vector().centerOf(node2.above()), 90);
        scene.idle(90);
        // No pointAt is given, so this panel has no arrow to a position.
        scene.overlay().showText(80).text("For a Train Transit Node, automatic boarding and unboarding happens when a train with open seats arrives at the station").attachKeyFrame();
        scene.idle(90);
    }

    /**
     * Reveals the whole schematic at once, then shows four text panels, each held 80 ticks inside
     * a 90-tick idle.
     */
    public static void transitRedstone(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("transit_redstone", "Manually controlling boarding with Redstone Links");
        scene.configureBasePlate(0, 0, 10);
        scene.scaleSceneView(.75f);

        // layersFrom(0) includes the plate layer, so no showBasePlate call is needed here.
        scene.world().showSection(util.select().layersFrom(0), Direction.UP);
        scene.overlay().showText(80).text("This scene is not implemented yet.").attachKeyFrame();
        scene.idle(90);

        scene.overlay().showText(80).text("When Colonists are waiting at the transit node, a Redstone Link signal will be transmitted on the Arrival Frequency").attachKeyFrame();
        scene.idle(90);
        scene.overlay().showText(80).text("When a signal is received on the Boarding Frequency, the Colonists will be boarded onto the transit contraption").attachKeyFrame();
        scene.idle(90);
        scene.overlay().showText(80).text("Some transit types have settings to modify the boarding behavior. Play around with them for best results!").attachKeyFrame();
        scene.idle(90);
    }
}
