// Example start of the stand-in host: the mod with one colony; prints what the mod registered and what the
// console gets for /mc colony transitinfo 1, then stops the server.
package net.neoforged.fml.loading;

import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.ColonyManager;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;

import static dev.normebex.transitnetworks.MineColoniesTransitNetworks.TRANSIT_NODE;
import static dev.normebex.transitnetworks.MineColoniesTransitNetworks.TRANSIT_NODE_ITEM;
import static dev.normebex.transitnetworks.MineColoniesTransitNetworks.TRANSIT_NODE_MENU;
import static dev.normebex.transitnetworks.MineColoniesTransitNetworks.TRANSIT_NODE_TILE;

public final class Example {
    public static void main(String[] args) {
        GameHost host = new GameHost();
        // Game classes are used only in World, which loads after start() booted the mixins.
        host.start(level -> World.load(level));
        World.report(host);
        host.stop();
    }

    private static final class World {
        static void load(ServerLevel overworld) {
            ColonyManager.INSTANCE.addColony(new Colony(1, "Example Colony", overworld, new BlockPos(0, 64, 0), 64));
        }

        static void report(GameHost host) {
            System.out.println("Block:             " + BuiltInRegistries.BLOCK.getKey(TRANSIT_NODE.get()));
            System.out.println("Item:              " + BuiltInRegistries.ITEM.getKey(TRANSIT_NODE_ITEM.get()));
            System.out.println("Block entity type: " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(TRANSIT_NODE_TILE.get()));
            System.out.println("Menu type:         " + BuiltInRegistries.MENU.getKey(TRANSIT_NODE_MENU.get()));
            System.out.println("Payloads:");
            host.payloads().forEach((id, p) -> System.out.println("  " + id
                    + (p.toServer() && p.toClient() ? " (both ways)" : p.toServer() ? " (to server)" : " (to client)")));
            // Unlike Brigadier, whose findNode returns the built CommandNode, this dispatcher
            // returns the node's ArgumentBuilder, so its children are builders too.
            ArgumentBuilder<CommandSourceStack, ?> node = host.dispatcher().findNode(List.of("mc", "colony", "transitinfo"));
            StringBuilder shown = new StringBuilder(node == null ? "missing" : "/mc colony transitinfo");
            for (ArgumentBuilder<CommandSourceStack, ?> child : node == null ? List.<ArgumentBuilder<CommandSourceStack, ?>>of() : node.getArguments()) {
                shown.append(child instanceof LiteralArgumentBuilder<?> ? " " + child.getName() : " <" + child.getName() + ">")
                        .append(child.getCommand() != null ? " (runs)" : "");
            }
            System.out.println("Command node:      " + shown);
            System.out.println("> /mc colony transitinfo 1");
            host.runCommand("/mc colony transitinfo 1").forEach(System.out::println);
            System.out.println("Stopping the server");
        }
    }
}
