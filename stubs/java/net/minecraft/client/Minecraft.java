// Stand-in for Minecraft's client: the single client instance with its player, level, open screen and what the
// crosshair points at (written from this mod's calls). The host fills in player, level and hitResult. Work the server
// sends (packets) queues up and runs at the start of the next client tick.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** GUI size of a 1280x720 window at GUI scale 3. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Removes the open screen (if any) and opens {@code newScreen}; null closes the open screen. */
    public void setScreen(Screen newScreen) {
        Screen old = screen;
        screen = newScreen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Queues work (from any thread) to run on the client at the start of its next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * The use key: InteractionKeyMappingTriggered on the game bus; unless a listener cancels it, the held item is used
     * on the block face looked at, here and (as the use packet asks) on the server.
     */
    public void startUseItem() {
        if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true)).isCanceled()
                || !(hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        // This stub handles only a block face with one hand, while the game also tries entities,
        // the off hand and using the item in the air.
        player.useItemOn(hit);
        PacketDistributor.toServer(serverPlayer -> serverPlayer.useItemOn(hit));
    }

    /** One client tick: the queued work, ClientTickEvent.Pre, the open screen's tick, then the client level's tick. */
    public void tick() {
        List<Runnable> due = new ArrayList<>();
        for (Runnable task; (task = tasks.poll()) != null; ) {
            due.add(task);
        }
        due.forEach(Runnable::run);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        if (level != null) {
            level.tick();
        }
    }
}
