/*
 * Implements a chat command that prints one colony's transit network: a header, the node count,
 * then one line per node and one indented line per outgoing edge of that node. build registers the
 * literal "transitinfo" with a "colonyID" argument, and execution is routed through IMCCommand's
 * checkPreConditionAndExecute. onExecute checks three things in order: the colony exists, the
 * caller may use the command, and the colony has a network. Each failed check returns 0, and every
 * path that lists output returns 1.
 */
package dev.normebex.transitnetworks.commands;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.commands.arguments.ColonyIdArgument;
import com.minecolonies.core.commands.commandTypes.IMCCommand;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.normebex.transitnetworks.transit.TransitNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class CommandTransitNetworkInfo implements IMCCommand
{
    @Override
    public int onExecute(final CommandContext<CommandSourceStack> context)
    {
        // The argument name "colonyID" must match the one registered in build, or the lookup
        // cannot find the argument.
        final IColony colony = ColonyIdArgument.getColony(context, "colonyID");
        if (colony == null)
        {
            context.getSource().sendFailure(Component.literal("Colony not found!"));
            return 0;
        }

        // Permission level 4 always passes; below that, the server config flag for the colony info
        // command decides. When refused, the message is sent through sendSuccess with broadcast
        // enabled, but the command still returns 0.
        if (!context.getSource().hasPermission(4) 
            && !MineColonies.getConfig().getServer().canPlayerUseShowColonyInfoCommand.get())
        {
            context.getSource().sendSuccess(() -> Component.translatableEscape("com.minecolonies.command.notenabledinconfig"), true);
            return 0;
        }

        final TransitNetwork network = TransitNetwork.get(colony);
        if (network == null)
        {
            // Colonies that never got a network make TransitNetwork.get return null, so this
            // failure names the colony and id instead of printing an empty listing.
            context.getSource().sendFailure(Component.literal("No transit network found for colony: " + colony.getName() + " (ID: " + colony.getID() + ")"));
            return 0;
        }

        // Display header
        final MutableComponent header = Component.literal("=== Transit Network Info for Colony: " + colony.getName() + " (ID: " + colony.getID() + ") ===")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        // Passing false keeps these lines private to the caller instead of echoing them to other
        // operators.
        context.getSource().sendSuccess(() -> header, false);

        // Display total node count
        final int nodeCount = network.getNodeCount();
        final MutableComponent totalNodes = Component.literal("Total Transit Nodes: " + nodeCount).withStyle(ChatFormatting.YELLOW);
        context.getSource().sendSuccess(() -> totalNodes, false);

        // An empty network still counts as success: the count line is sent, then the node list
        // header and loop are skipped.
        if (nodeCount == 0)
        {
            final MutableComponent noNodes = Component.literal("No transit nodes found in this colony.").withStyle(ChatFormatting.GRAY);
            context.getSource().sendSuccess(() -> noNodes, false);
            return 1;
        }

        // Display each node
        final MutableComponent listHeader = Component.literal("\nTransit Nodes:").withStyle(ChatFormatting.AQUA, ChatFormatting.UNDERLINE);
        context.getSource().sendSuccess(() -> listHeader, false);

        for (final TransitNetwork.TransitNodeInfo nodeInfo : network.getAllNodes())
        {
            final BlockPos pos = nodeInfo.getPosition();
            // A node without a target (no type) is shown as "Unknown" so one bad node does not abort
            // the listing.
            final String type = nodeInfo.hasTarget() ? nodeInfo.getType().toString() : "Unknown";
            final int netId = nodeInfo.getTransitNetId();
            // Outgoing edges are looked up by the node's position, so a node's edge count and edge
            // lines come from this single list.
            final List<TransitNetwork.TransitEdge> outgoingEdges = network.getOutgoingEdges(pos);
            final int outgoingEdgeCount = outgoingEdges.size();

            final MutableComponent nodeLine = Component.literal("  ")
                .withStyle(ChatFormatting.WHITE)
                .append(Component.literal("(" + pos.getX() + "," + pos.getY() + "," + pos.getZ() + ")")
                    .withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" | ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(type)
                    .withStyle(ChatFormatting.GREEN))
                .append(Component.literal(" | Edges: ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(String.valueOf(outgoingEdgeCount))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            
            // The net id segment is added only for non-negative ids, so a node with id -1 shows
            // just position, type and edge count.
            if (netId >= 0)
            {
                nodeLine.append(Component.literal(" | ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(String.valueOf(netId)).withStyle(ChatFormatting.AQUA));
            }

            context.getSource().sendSuccess(() -> nodeLine, false);

            // Display edges for this node
            if (!outgoingEdges.isEmpty())
            {
                for (final TransitNetwork.TransitEdge edge : outgoingEdges)
                {
                    final BlockPos destination = edge.to();
                    // The cost is printed with two decimals and an "s" suffix, so 3.456 becomes
                    // "3.46s".
                    final double cost = edge.travelCost();
                    // A null transit type on an edge prints "Unknown" instead of throwing, in the
                    // same way as nodes without a target.
                    final String transitType = edge.transitType() != null ? edge.transitType().toString() : "Unknown";

                    // Edge lines start with four spaces and an arrow, which nests them under the
                    // two-space node line they belong to.
                    final MutableComponent edgeInfo = Component.literal("    \u2192 ")
                        .withStyle(ChatFormatting.DARK_GRAY)
                        .append(Component.literal("(" + destination.getX() + "," + destination.getY() + "," + destination.getZ() + ")")
                            .withStyle(ChatFormatting.GOLD))
                        .append(Component.literal(" | ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(Component.literal(String.format("%.2fs", cost))
                            .withStyle(ChatFormatting.AQUA))
                        .append(Component.literal(" | ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(Component.literal(transitType)
                            .withStyle(ChatFormatting.GREEN));

                    context.getSource().sendSuccess(() -> edgeInfo, false);
                }
            }
        }

        return 1;
    }

    @Override
    public String getName()
    {
        return "transitinfo";
    }

    @Override
    public LiteralArgumentBuilder<CommandSourceStack> build()
    {
        // The colony argument node gets the executor, so the bare literal without an id is not
        // runnable.
        return IMCCommand.newLiteral(getName())
            .then(IMCCommand.newArgument("colonyID", ColonyIdArgument.id())
                .executes(this::checkPreConditionAndExecute));
    }
}
