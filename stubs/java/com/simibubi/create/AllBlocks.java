// Stand-in for Create's AllBlocks: Create's blocks this mod looks at, registered under "create" with their items.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlock;
import com.simibubi.create.content.trains.station.StationBlock;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class AllBlocks {
    /**
     * Belts and crushing wheels are plain full-cube blocks here, while Create gives them their own
     * block classes and shapes.
     */
    public static final BlockEntry<Block> BELT = new BlockEntry<>("belt", new Block(props()));
    public static final BlockEntry<Block> CRUSHING_WHEEL = new BlockEntry<>("crushing_wheel", new Block(props()));
    public static final BlockEntry<Block> CRUSHING_WHEEL_CONTROLLER =
            new BlockEntry<>("crushing_wheel_controller", new Block(props()));
    /** Tracks lie at foot level: walked through, like rails. */
    public static final BlockEntry<Block> TRACK = new BlockEntry<>("track", new Block(props().noCollission()));
    public static final BlockEntry<Block> FAKE_TRACK = new BlockEntry<>("fake_track", new Block(props().noCollission()));
    public static final BlockEntry<ChainConveyorBlock> CHAIN_CONVEYOR =
            new BlockEntry<>("chain_conveyor", new ChainConveyorBlock(props()));
    public static final BlockEntry<StationBlock> TRACK_STATION = new BlockEntry<>("track_station", new StationBlock(props()));

    private AllBlocks() {
    }

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of();
    }

    /** A registered block and its block item. */
    public static class BlockEntry<T extends Block> {
        private final T block;
        private final Item item;

        BlockEntry(String path, T block) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(Create.ID, path);
            // Registers directly when the class loads, where Create registers its blocks and items
            // through Registrate.
            this.block = Registry.register(BuiltInRegistries.BLOCK, id, block);
            this.item = Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        }

        public T get() {
            return block;
        }

        public boolean has(BlockState state) {
            return state.is(block);
        }

        public ItemStack asStack() {
            return new ItemStack(item);
        }
    }
}
