// Stand-in for Minecraft's ChatFormatting: the chat colours and styles this mod applies to messages.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY,
    GRAY,
    GREEN,
    AQUA,
    LIGHT_PURPLE,
    YELLOW,
    WHITE,
    GOLD,
    BOLD,
    UNDERLINE
}
