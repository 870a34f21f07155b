// Stand-in for MineColonies' ColonyIdArgument: a Brigadier argument holding a colony id.
package com.minecolonies.core.commands.arguments;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;

public class ColonyIdArgument implements ArgumentType<Integer> {
    public static ColonyIdArgument id() {
        return new ColonyIdArgument();
    }

    /** The colony with the parsed id in the dimension of the command source's level, or null. */
    public static IColony getColony(CommandContext<CommandSourceStack> context, String name) {
        int id = context.getArgument(name, Integer.class);
        return IColonyManager.getInstance().getColonyByDimension(id, context.getSource().getLevel().dimension());
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        return reader.readInt();
    }
}
