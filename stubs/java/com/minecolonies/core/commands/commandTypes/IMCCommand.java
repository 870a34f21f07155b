// Stand-in for MineColonies' IMCCommand: a named command whose Brigadier node runs a precondition before executing.
package com.minecolonies.core.commands.commandTypes;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;

public interface IMCCommand {
    static LiteralArgumentBuilder<CommandSourceStack> newLiteral(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    static <T> RequiredArgumentBuilder<CommandSourceStack, T> newArgument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    String getName();

    int onExecute(CommandContext<CommandSourceStack> context);

    /** Checked before onExecute; the default lets any source run the command. */
    default boolean checkPreCondition(CommandContext<CommandSourceStack> context) {
        return true;
    }

    /** Runs onExecute when the precondition holds; returns 0 otherwise. */
    default int checkPreConditionAndExecute(CommandContext<CommandSourceStack> context) {
        return checkPreCondition(context) ? onExecute(context) : 0;
    }

    /** A literal named getName() that executes through checkPreConditionAndExecute. */
    default LiteralArgumentBuilder<CommandSourceStack> build() {
        return newLiteral(getName()).executes(this::checkPreConditionAndExecute);
    }
}
