/*
 * Provides the ghost-item menu for a transit node block, with four ghost slots holding item pairs
 * for the arrival frequency and the boarding frequency. On the server the menu is built from the
 * block entity: createGhostInventory seeds the slots from its current frequencies, and saveData
 * writes the slot items back through setConfiguration. On the client, createOnClient reads
 * position, transit type, edges and boarding mode from the opening buffer into this menu's fields,
 * then finds the block entity at that position in the client level. The getters expose those
 * fields to the screen.
 */
package dev.normebex.transitnetworks.gui;

import com.mojang.logging.LogUtils;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.foundation.gui.menu.GhostItemMenu;

import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitType;
import dev.normebex.transitnetworks.transit.handler.ContraptionTransitHandler;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.data.Couple;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.slf4j.Logger;

public class TransitNodeMenu extends GhostItemMenu<TransitNodeBlockEntity>
{
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The fields edges, transitType and requireSeat are assigned only in createOnClient, so on the
     * server they stay null or false.
     */
    private List<TransitNetwork.TransitEdge> edges;
    private TransitType transitType;
    private boolean requireSeat;

    public TransitNodeMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf extraData)
    {
        this(MineColoniesTransitNetworks.TRANSIT_NODE_MENU.get(), containerId, inv, extraData);
    }

    public TransitNodeMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData)
    {
        super(type, id, inv, extraData);
    }

    public TransitNodeMenu(MenuType<?> type, int id, Inventory inv, TransitNodeBlockEntity contentHolder)
    {
        super(type, id, inv, contentHolder);
    }

    public static AbstractContainerMenu create(int pContainerId, Inventory pPlayerInventory, TransitNodeBlockEntity transitNodeBlockEntity)
    {
        return new TransitNodeMenu(MineColoniesTransitNetworks.TRANSIT_NODE_MENU.get(), pContainerId, pPlayerInventory, transitNodeBlockEntity);
    }

    public List<TransitNetwork.TransitEdge> getEdges()
    {
        // A null edge list reads as an empty list, so callers can iterate without a null check.
        return edges != null ? edges : List.of();
    }

    public TransitType getTransitType()
    {
        return transitType;
    }

    public boolean getRequireSeat()
    {
        return requireSeat;
    }

    public TransitNodeBlockEntity getBlockEntity()
    {
        return contentHolder;
    }

    @Override
    protected ItemStackHandler createGhostInventory()
    {
        // Slot indices 0 and 1 hold the arrival pair and 2 and 3 the boarding pair. addSlots and
        // saveData use the same mapping, so all three must change together.
        ItemStackHandler handler = new ItemStackHandler(GHOST_SLOT_COUNT);
        // Without a block entity all four slots start empty.
        if (contentHolder != null)
        {
            Couple<RedstoneLinkNetworkHandler.Frequency> arrival = contentHolder.getArrivalFrequencies();
            Couple<RedstoneLinkNetworkHandler.Frequency> boarding = contentHolder.getBoardingFrequencies();

            handler.setStackInSlot(0, toStack(arrival.getFirst()));
            handler.setStackInSlot(1, toStack(arrival.getSecond()));
            handler.setStackInSlot(2, toStack(boarding.getFirst()));
            handler.setStackInSlot(3, toStack(boarding.getSecond()));
        }
        return handler;
    }

    @Override
    protected boolean allowRepeats()
    {
        // Returning true lets the same item occupy more than one ghost slot, for example both
        // halves of one frequency pair.
        return true;
    }

    @Override
    protected void addSlots()
    {
        int playerX = 5;
        int playerY = 145;
        addPlayerSlots(playerX, playerY);

        final int arrivalX = 26;
        final int arrivalY = 46;
        final int boardingX = 26;
        final int boardingY = 69;
        final int spacing = 20;

        // Arrival slots sit at y 46 and boarding slots at y 69. In each row the second slot is 20
        // pixels right of the first, at x 46 against 26.
        addSlot(new FrequencySlot(ghostInventory, 0, arrivalX, arrivalY));
        addSlot(new FrequencySlot(ghostInventory, 1, arrivalX + spacing, arrivalY));
        addSlot(new FrequencySlot(ghostInventory, 2, boardingX, boardingY));
        addSlot(new FrequencySlot(ghostInventory, 3, boardingX + spacing, boardingY));
    }

    @Override
    protected void saveData(TransitNodeBlockEntity contentHolder)
    {
        // Only the server persists the configuration. The client and a block entity without a
        // level return without changing anything.
        if (contentHolder == null || contentHolder.getLevel() == null || contentHolder.getLevel().isClientSide())
        {
            return;
        }

        Couple<RedstoneLinkNetworkHandler.Frequency> arrival = Couple.create(
            RedstoneLinkNetworkHandler.Frequency.of(prepareItem(ghostInventory.getStackInSlot(0))),
            RedstoneLinkNetworkHandler.Frequency.of(prepareItem(ghostInventory.getStackInSlot(1)))
        );
        Couple<RedstoneLinkNetworkHandler.Frequency> boarding = Couple.create(
            RedstoneLinkNetworkHandler.Frequency.of(prepareItem(ghostInventory.getStackInSlot(2))),
            RedstoneLinkNetworkHandler.Frequency.of(prepareItem(ghostInventory.getStackInSlot(3)))
        );

        // Node name and boarding mode are passed back unchanged, so this menu alters only the four
        // frequencies.
        contentHolder.setConfiguration(arrival, boarding, contentHolder.getNodeName(), contentHolder.getBoardingMode());
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    protected TransitNodeBlockEntity createOnClient(RegistryFriendlyByteBuf extraData)
    {
        // Fields must be read in the exact order the server wrote them: position, type name, edge
        // count, edges, boarding mode name. A mismatch misreads every field after it.
        BlockPos pos = extraData.readBlockPos();
        // An unrecognised type name is mapped by TransitType.fromSerializedName; its result is
        // stored as given.
        transitType = TransitType.fromSerializedName(extraData.readUtf());
        int edgeCount = extraData.readVarInt();
        List<TransitNetwork.TransitEdge> edgeList = new ArrayList<>();
        for (int i = 0; i < edgeCount; i++)
        {
            // Edges are decoded with the node's position passed in, so each edge is built relative
            // to this node.
            edgeList.add(TransitNetwork.TransitEdge.fromBuffer(extraData, pos));
        }
        edges = edgeList;
        // requireSeat is true only when the boarding mode string parses to REQUIRE_SEAT; any other
        // mode leaves it false.
        requireSeat = ContraptionTransitHandler.ContraptionBoardingMode.fromString(extraData.readUtf()) == ContraptionTransitHandler.ContraptionBoardingMode.REQUIRE_SEAT;

        LOGGER.debug("Creating TransitNodeBlockEntity on client for pos: {}", pos);
        LOGGER.debug("Edge count: {}", edgeCount);

        // Returns null when the client level has no transit node block entity at the read
        // position.
        if (Minecraft.getInstance().level.getBlockEntity(pos) instanceof TransitNodeBlockEntity tnbe)
        {
            return tnbe;
        }
        return null;
    }

    private ItemStack toStack(RedstoneLinkNetworkHandler.Frequency frequency)
    {
        // A non-empty frequency item is copied and set to count 1 before display, so the slot
        // never shares or alters the frequency's own stack.
        ItemStack stack = frequency.getStack();
        if (stack.isEmpty())
        {
            return ItemStack.EMPTY;
        }
        stack = stack.copy();
        stack.setCount(1);
        return stack;
    }

    /**
     * Slot contents are normalised to a single-item copy before Frequency.of in saveData, so a
     * stack of 5 yields the same frequency as one item.
     */
    private ItemStack prepareItem(ItemStack stack)
    {
        if (stack.isEmpty())
        {
            return ItemStack.EMPTY;
        }
        ItemStack copy = stack.copy();
        copy.setCount(1);
        return copy;
    }

    /**
     * FrequencySlot adds no behaviour beyond SlotItemHandler. It only gives the frequency slots
     * their own type.
     */
    public static class FrequencySlot extends SlotItemHandler
    {
        public FrequencySlot(ItemStackHandler handler, int index, int x, int y)
        {
            super(handler, index, x, y);
        }
    }

    public static final int GHOST_SLOT_COUNT = 4;
}
