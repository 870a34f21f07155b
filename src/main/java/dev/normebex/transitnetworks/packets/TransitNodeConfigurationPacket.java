/*
 * Carries a transit node's settings (four filter item stacks, a name and a boarding mode) over the
 * network and applies them to the node's block entity on the server. The codec writes the fields
 * in a fixed order and decode reads them back in that same order, then builds the record through
 * the compact constructor. That constructor normalises stacks and name wherever a packet is built,
 * so both sending and receiving sides hold the cleaned values. On the server, handle moves to the
 * game thread, checks the position and the player, pairs the stacks into redstone link frequencies
 * and passes everything to the node.
 */
package dev.normebex.transitnetworks.packets;

import com.mojang.logging.LogUtils;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.transit.handler.ContraptionTransitHandler;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;

/**
 * Packet to send transit node configuration from the client to the server.
 */
public record TransitNodeConfigurationPacket(BlockPos pos,
                                             ItemStack arrivalFirst,
                                             ItemStack arrivalSecond,
                                             ItemStack boardingFirst,
                                             ItemStack boardingSecond,
                                             String name,
                                             ContraptionTransitHandler.ContraptionBoardingMode boardingMode)
        implements CustomPacketPayload
{
    private static final Logger LOGGER                    = LogUtils.getLogger();
    /**
     * Limit on the name after trimming; a 200-character name keeps only its first 128 characters,
     * counted as Java chars.
     */
    private static final int    MAX_NAME_LENGTH           = 128;
    /**
     * Identifies this payload on the network; it is paired with STREAM_CODEC below.
     */
    public static final  Type<TransitNodeConfigurationPacket>                                             TYPE         = new
            Type<>(
            ResourceLocation.fromNamespaceAndPath("minecoloniestransitnetworks", "transit_node_configuration"));
    /**
     * Hand-written codec with no field tags in the buffer, so decode must read exactly the order
     * encode writes; changing one side alone misaligns every field after the change.
     */
    public static final  StreamCodec<RegistryFriendlyByteBuf, TransitNodeConfigurationPacket>              STREAM_CODEC = new
            StreamCodec<>()
    {
        @Override
        public TransitNodeConfigurationPacket decode(RegistryFriendlyByteBuf buf)
        {
            final BlockPos                                                     pos          = BlockPos.STREAM_CODEC.decode(buf);
            // The optional stack codec accepts empty stacks, so an unset filter slot round-trips
            // as an empty stack instead of failing.
            final ItemStack                                                    arrivalFirst = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            final ItemStack                                                    arrivalSecond =
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            final ItemStack                                                    boardingFirst = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            final ItemStack                                                    boardingSecond =
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            final String                                                       name         = ByteBufCodecs.STRING_UTF8.decode(buf);
            // The mode travels as its enum constant name and is turned back into a constant by
            // fromString.
            final ContraptionTransitHandler.ContraptionBoardingMode boardingMode = ContraptionTransitHandler.ContraptionBoardingMode.fromString(ByteBufCodecs.STRING_UTF8.decode(buf));
            // Decoding goes through the constructor, so stacks and name are sanitised again on the
            // receiving side, whatever the sender wrote.
            return new TransitNodeConfigurationPacket(pos,
                    arrivalFirst,
                    arrivalSecond,
                    boardingFirst,
                    boardingSecond,
                    name,
                    boardingMode);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, TransitNodeConfigurationPacket packet)
        {
            BlockPos.STREAM_CODEC.encode(buf, packet.pos);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, packet.arrivalFirst);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, packet.arrivalSecond);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, packet.boardingFirst);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, packet.boardingSecond);
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.name);
            // boardingMode must be non-null when encoding, because name() is called on it.
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.boardingMode.name());
        }
    };

    /**
     * Reduces the item stacks to single items and trims the name before saving them into fields
     */
    public TransitNodeConfigurationPacket
    {
        // Assigning to the parameters in a compact constructor changes the values stored in the
        // record fields.
        arrivalFirst = sanitizeItem(arrivalFirst);
        arrivalSecond = sanitizeItem(arrivalSecond);
        boardingFirst = sanitizeItem(boardingFirst);
        boardingSecond = sanitizeItem(boardingSecond);
        name = sanitizeName(name);
        LOGGER.debug("Creating TransitNodeConfigurationPacket for node at {}: name {} boardingMode {} to arrival {}/{} and boarding {}/{}", pos, name, boardingMode, arrivalFirst, arrivalSecond, boardingFirst, boardingSecond);
    }

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }

    /**
     * Called on receipt; the work is queued to run on the main game thread, where reading the
     * world and changing the block entity take place.
     */
    public static void handle(TransitNodeConfigurationPacket packet, IPayloadContext context)
    {
        context.enqueueWork(() -> {
            // Only a server player is handled; on any other context the queued work does nothing.
            if (context.player() instanceof ServerPlayer player)
            {
                // Rejects positions in unloaded chunks and positions beyond the player's block
                // interaction reach plus one block.
                if (!player.level().isLoaded(packet.pos) || !player.canInteractWithBlock(packet.pos, 1.0))
                {
                    return;
                }
                // If the block is no longer a transit node, or the player holds no rights in its
                // colony, the packet is silently ignored.
                if (player.level().getBlockEntity(packet.pos) instanceof TransitNodeBlockEntity node && NetworkHandler.hasColonyRights(player, node.getColonyId()))
                {
                    // The first and second stack of each pair keep their order in the Couple; an
                    // empty stack is still turned into a frequency.
                    final Couple<RedstoneLinkNetworkHandler.Frequency> arrival = Couple.create(RedstoneLinkNetworkHandler.Frequency.of(packet.arrivalFirst), RedstoneLinkNetworkHandler.Frequency.of(packet.arrivalSecond));
                    final Couple<RedstoneLinkNetworkHandler.Frequency> boarding = Couple.create(RedstoneLinkNetworkHandler.Frequency.of(packet.boardingFirst), RedstoneLinkNetworkHandler.Frequency.of(packet.boardingSecond));
                    LOGGER.info("Setting configuration for node at {}: name {} boardingMode {} to arrival {} and boarding {}", packet.pos, packet.name, packet.boardingMode, arrival, boarding);
                    node.setConfiguration(arrival, boarding, packet.name, packet.boardingMode);
                }
            }
        });
    }

    /**
     * Empty input gives ItemStack.EMPTY; otherwise a copy with count 1 is returned, e.g. a stack
     * of 16 stone becomes 1 stone, and the caller's stack is not modified.
     */
    private static ItemStack sanitizeItem(ItemStack stack)
    {
        if (stack.isEmpty())
        {
            return ItemStack.EMPTY;
        }
        final ItemStack copy = stack.copy();
        copy.setCount(1);
        return copy;
    }

    /**
     * A null name becomes an empty string; otherwise leading and trailing whitespace is removed
     * and the result is clipped to MAX_NAME_LENGTH.
     */
    private static String sanitizeName(String input)
    {
        if (input == null)
        {
            return "";
        }

        final String trimmed = input.trim();
        // Trim name to a max length
        if (trimmed.length() > MAX_NAME_LENGTH)
        {
            return trimmed.substring(0, MAX_NAME_LENGTH);
        }

        return trimmed;
    }
}
