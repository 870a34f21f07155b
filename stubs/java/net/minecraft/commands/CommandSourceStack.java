// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console when player is null),
// with its permission level; it keeps the messages it is sent so they can be read back.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerLevel level;
    private final int permissionLevel;
    private final List<Component> messages = new ArrayList<>();
    private final List<Component> failures = new ArrayList<>();

    /**
     * The player argument is dropped, unlike Minecraft's stack, which can return its player or
     * entity.
     */
    public CommandSourceStack(ServerPlayer player, ServerLevel level, int permissionLevel) {
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        messages.add(message.get());
    }

    public void sendFailure(Component message) {
        failures.add(message);
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** Messages sent through sendSuccess, in order. */
    public List<Component> getMessages() {
        return messages;
    }

    /** Messages sent through sendFailure, in order. */
    public List<Component> getFailures() {
        return failures;
    }
}
