// Stand-in for Minecraft's client: the single client instance with its player, level, open screen and what the
// crosshair points at (written from this mod's calls). The host fills in player, level and hitResult.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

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

    /** One client tick: ClientTickEvent.Pre, the open screen's tick, then the client level's tick. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        if (level != null) {
            level.tick();
        }
    }
}
