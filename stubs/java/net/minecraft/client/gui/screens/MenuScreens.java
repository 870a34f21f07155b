// Stand-in for Minecraft's MenuScreens: the screen bound to each menu type (filled through RegisterMenuScreensEvent),
// and the client's side of opening a menu.
package net.minecraft.client.gui.screens;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class MenuScreens {
    public static final Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    /** The server opened a menu: its type builds the client's menu from all the extra data; its bound screen opens. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int containerId,
                                                                Component title, RegistryFriendlyByteBuf extraData) {
        RegisterMenuScreensEvent.ScreenConstructor<T, ?> constructor = (RegisterMenuScreensEvent.ScreenConstructor<T, ?>) SCREENS.get(type);
        if (constructor == null) {
            // Unlike Minecraft, which logs a warning and opens no screen when a menu type has no
            // bound screen, this stub throws.
            throw new IllegalStateException("No screen is registered for menu type " + type);
        }
        T menu = type.create(containerId, minecraft.player.getInventory(), extraData);
        if (extraData.readableBytes() > 0) {
            throw new IllegalStateException("The menu left " + extraData.readableBytes() + " bytes of its extra data unread");
        }
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
    }
}
