/*
 * Runs a colony transit stop where colonists queue by UUID until they are released to board, and
 * links that queue to Create's redstone link network. Every 40 game ticks the server side drops
 * stale waiters. When no boarding frequency is set, it asks the transit type handler for the first
 * waiter's edge how many colonists to board. Two inner link endpoints share the node's state: the
 * arrival endpoint transmits a strength that grows with queue fill, and the boarding endpoint
 * listens and releases the queue while powered. On load the node binds both endpoints and
 * registers with its colony's TransitNetwork, caching the colony id so later name, target and
 * removal updates can reach that network.
 */
package dev.normebex.transitnetworks.block;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.core.entity.pathfinding.PathPointExtended;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.mojang.logging.LogUtils;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.normebex.transitnetworks.Config;
import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.TransitNodeData;
import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.gui.TransitNodeMenu;
import dev.normebex.transitnetworks.transit.TransitNavigate;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitSide;
import dev.normebex.transitnetworks.transit.TransitState;
import dev.normebex.transitnetworks.transit.handler.ContraptionTransitHandler;
import dev.normebex.transitnetworks.transit.handler.TransitTypeHandlers;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

public class TransitNodeBlockEntity extends SmartBlockEntity implements MenuProvider {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * -1 stands for no network id; read also resets it to -1 when the saved tag lacks the entry.
     */
    public int transitNetId = -1;
    /**
     * May be null: enqueueing is then refused, auto-boarding is skipped, and the boarding
     * destination is null.
     */
    public TransitNodeTarget target;
    public TransitSide side = TransitSide.BOTH;

    /**
     * Stays -1 until registerToNetwork finds a colony at this position or read restores a saved
     * id; network pushes and unregistering are skipped while it is -1.
     */
    private int cachedColonyId = -1;
    /**
     * Each pair holds two frequency slots; an EMPTY slot is unused, and a pair counts as set when
     * either slot holds a non-empty stack.
     */
    private Couple<RedstoneLinkNetworkHandler.Frequency> arrivalFrequencies = Couple.create(RedstoneLinkNetworkHandler.Frequency.EMPTY, RedstoneLinkNetworkHandler.Frequency.EMPTY);
    private Couple<RedstoneLinkNetworkHandler.Frequency> boardingFrequencies = Couple.create(RedstoneLinkNetworkHandler.Frequency.EMPTY, RedstoneLinkNetworkHandler.Frequency.EMPTY);
    private String nodeName;
    private ContraptionTransitHandler.ContraptionBoardingMode boardingMode = ContraptionTransitHandler.ContraptionBoardingMode.WALK;
    /**
     * Insertion order is kept, so releases go in queue order; adding a UUID that is already
     * present keeps the single entry in its first position.
     */
    private final Set<UUID> waitingColonists = new LinkedHashSet<>();

    /**
     * The endpoints start with the default pairs; because read replaces the frequency fields,
     * onLoad pushes the loaded pairs into the endpoints before binding them.
     */
    private final ArrivalLinkEndpoint arrivalLink = new ArrivalLinkEndpoint(arrivalFrequencies);
    private final BoardingLinkEndpoint boardingLink = new BoardingLinkEndpoint(boardingFrequencies);
    /**
     * Last boarding signal state; lets a colonist who arrives while the signal is already high
     * board at once.
     */
    private boolean boardingPowered = false;
    /**
     * Re-entry guard for boardWaitingColonists, for example when the link update that boarding
     * fires delivers power back to the boarding endpoint.
     */
    private boolean boardingInProgress = false;

    public TransitNodeBlockEntity(BlockPos pos, BlockState state) {
        this(MineColoniesTransitNetworks.TRANSIT_NODE_TILE.get(), pos, state);
    }

    public TransitNodeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // Default name is the short position string, e.g. "10, 64, -3"; read falls back to the
        // same form when no Name is stored.
        this.nodeName = pos.toShortString();
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        // The target registration is repeated on every lazy tick, not only in onLoad.
        if (target != null) target.register(this, level, worldPosition);
    }

    /**
     * No behaviours are added; link membership is handled by the inner endpoint classes below.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("screen.minecoloniestransitnetworks.transit_node");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return TransitNodeMenu.create(containerId, playerInventory, this);
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // ColonyId is written only when known, so a node with no colony reloads with the -1
        // default; TransitNetId is always written.
        super.write(tag, registries, clientPacket);
        if (target != null) {
            tag.put("Target", target.write());
        }
        if (cachedColonyId != -1) tag.putInt("ColonyId", cachedColonyId);
        tag.putString("Side", side.getSerializedName());
        tag.putInt("TransitNetId", transitNetId);
        tag.put("ArrivalFrequencies", serializeFrequencies(arrivalFrequencies, registries));
        tag.put("BoardingFrequencies", serializeFrequencies(boardingFrequencies, registries));
        tag.putString("Name", nodeName);
        tag.putString("BoardingMode", boardingMode.name());
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // getCompound yields an empty compound when Target is absent, so the target is always
        // replaced with whatever TransitNodeTarget.read builds from it.
        this.target = TransitNodeTarget.read(tag.getCompound("Target"));
        if (tag.contains("ColonyId")) {
            cachedColonyId = tag.getInt("ColonyId");
        }
        if (tag.contains("Side")) this.side = TransitSide.fromSerializedName(tag.getString("Side"));
        if (tag.contains("TransitNetId")) {
            this.transitNetId = tag.getInt("TransitNetId");
        } else {
            this.transitNetId = -1;
        }
        // A missing entry, or one that is not a list, resets the pair to empty rather than keeping
        // the current value.
        if (tag.contains("ArrivalFrequencies", Tag.TAG_LIST)) {
            arrivalFrequencies = deserializeFrequencies(tag.getList("ArrivalFrequencies", Tag.TAG_COMPOUND), registries);
        } else {
            arrivalFrequencies = Couple.create(RedstoneLinkNetworkHandler.Frequency.EMPTY, RedstoneLinkNetworkHandler.Frequency.EMPTY);
        }
        if (tag.contains("BoardingFrequencies", Tag.TAG_LIST)) {
            boardingFrequencies = deserializeFrequencies(tag.getList("BoardingFrequencies", Tag.TAG_COMPOUND), registries);
        } else {
            boardingFrequencies = Couple.create(RedstoneLinkNetworkHandler.Frequency.EMPTY, RedstoneLinkNetworkHandler.Frequency.EMPTY);
        }
        nodeName = tag.contains("Name") ? tag.getString("Name") : worldPosition.toShortString();
        // An absent BoardingMode falls back to WALK; a present value is decoded by fromString.
        boardingMode = tag.contains("BoardingMode") ? ContraptionTransitHandler.ContraptionBoardingMode.fromString(tag.getString("BoardingMode")) : ContraptionTransitHandler.ContraptionBoardingMode.WALK;
    }

    /**
     * Server only: UPDATE_ALL sends the block update to clients and neighbours, and setChanged
     * marks the chunk for saving.
     */
    public void sendData() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            this.setChanged();
        }
    }

    @Override
    public void destroy() {
        if (target != null) target.deregister(this, level, worldPosition);
        super.destroy();
        arrivalLink.unbind();
        boardingLink.unbind();
        waitingColonists.clear();
        boardingPowered = false;
    }

    @Override
    public void onChunkUnloaded() {
        // Leaving the link network on unload keeps it from holding an endpoint whose chunk is
        // gone; onLoad binds both endpoints again.
        if (level != null && !level.isClientSide) {
            arrivalLink.unbind();
            boardingLink.unbind();
        }
        super.onChunkUnloaded();
    }

    public String getFilterString() {
        // Needs a non-null level; yields e.g. "transitnode:minecraft:overworld:10, 64, -3".
        return "transitnode:" + level.dimension().location() + ":" + worldPosition.toShortString();
    }

    @Override
    public void tick() {
        super.tick();
        if (level != null && !level.isClientSide) {
            serverTick();
        }
    }

    private void serverTick() {
        // Runs only while someone is waiting and only when game time is a multiple of 40, i.e.
        // once every 2 seconds at 20 ticks per second.
        if (waitingColonists.isEmpty() || level.getGameTime() % 40 != 0) return;

        updateArrivalSignal();
        updateWaitingIndicator();
        // When boarding frequencies are set, the redstone signal controls releasing colonists;
        // otherwise the node manages boarding by itself.
        pruneInvalidWaiters(true);
        // Auto-boarding runs only when no boarding frequency is set and a target exists.
        if (hasBoardingFrequencies() || target == null) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        BlockPos destination = getBoardingDestination();
        if (destination == null) return;
        // Take the transit edge from the first waiting colonist that has one
        TransitNetwork.TransitEdge edge = null;
        // Walks the queue in arrival order; unloaded entities and non-Mob entities are skipped.
        for (UUID colonistId : waitingColonists) {
            Entity e = serverLevel.getEntity(colonistId);
            if (!(e instanceof Mob mob)) continue;
            edge = getWaitingColonistTransitEdge(mob);
            if (edge != null) break;
        }
        if (edge == null) return;
        // Get handler and check auto-boarding behavior
        int numToBoard = TransitTypeHandlers.get(edge.transitType()).shouldAutoBoard(level, waitingColonists.size(), edge);
        if (numToBoard <= 0) return;
        boardWaitingColonists(numToBoard);
    }

    /**
     * Server-side teardown that, unlike destroy, also removes the node from its colony's transit
     * network.
     */
    public void onDestroy() {
        if (level != null && !level.isClientSide) {
            if (target != null) target.deregister(this, level, worldPosition);
            unregisterFromNetwork();
            arrivalLink.unbind();
            boardingLink.unbind();
            waitingColonists.clear();
            boardingPowered = false;
        }
    }

    public void onLoad() {
        if (level == null || level.isClientSide) return;

        // Setting the key while unbound only stores it, because refreshRegistration returns early
        // without a level; bind then registers under the loaded key.
        arrivalLink.setFrequencies(arrivalFrequencies);
        boardingLink.setFrequencies(boardingFrequencies);
        arrivalLink.bind(level);
        boardingLink.bind(level);
        if (target != null) target.register(this, level, worldPosition);

        registerToNetwork();
        // The queue is not saved, so after a load it is empty and this clears a WAITING block
        // state left from before.
        updateWaitingIndicator();
    }

    /**
     * Also called again after a boarding mode change so the network's copy of the node is
     * refreshed; when no colony is found the cached id keeps its old value.
     */
    private void registerToNetwork() {
        if (level == null || level.isClientSide) return;

        IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, worldPosition);
        if (colony != null) {
            cachedColonyId = colony.getID();
            TransitNetwork network = TransitNetwork.getOrCreate(colony);
            network.registerNode(worldPosition, this);
        }
    }

    private void unregisterFromNetwork() {
        // Uses the cached id instead of a fresh position lookup.
        if (cachedColonyId == -1) return;

        TransitNetwork network = TransitNetwork.get(cachedColonyId, level.dimension());
        if (network != null) {
            network.unregisterNode(worldPosition);
        }
    }

    public void setTarget(TransitNodeTarget newTarget) {
        // The target is stored even when no colony is known; only the network push depends on the
        // cached id.
        this.target = newTarget;

        if (level != null && !level.isClientSide && cachedColonyId != -1) {
            TransitNetwork network = TransitNetwork.get(cachedColonyId, level.dimension());
            if (network != null) {
                network.updateNodeTarget(worldPosition, newTarget);
            }
        }

        this.setChanged();
        this.sendData();
    }

    public TransitNodeTarget getTarget() {
        return target;
    }

    public int getColonyId() {
        return cachedColonyId;
    }

    /**
     * Returns the live set, not a copy; changes made through it skip the signal and indicator
     * refresh that the node's own methods do.
     */
    public Set<UUID> getWaitingColonists() {
        return waitingColonists;
    }

    public Couple<RedstoneLinkNetworkHandler.Frequency> getArrivalFrequencies() {
        return arrivalFrequencies;
    }

    public boolean hasArrivalFrequencies() {
        return isValidFrequencyPair(arrivalFrequencies);
    }

    public Couple<RedstoneLinkNetworkHandler.Frequency> getBoardingFrequencies() {
        return boardingFrequencies;
    }

    public boolean hasBoardingFrequencies() {
        return isValidFrequencyPair(boardingFrequencies);
    }

    public boolean isValidFrequency(RedstoneLinkNetworkHandler.Frequency frequency) {
        // A null frequency or one whose stack is empty is invalid.
        return frequency != null && !frequency.getStack().isEmpty();
    }

    public boolean isValidFrequencyPair(Couple<RedstoneLinkNetworkHandler.Frequency> frequencies) {
        // One valid slot is enough, e.g. (EMPTY, a non-empty stack) counts as a set pair.
        return frequencies != null && (isValidFrequency(frequencies.getFirst()) || isValidFrequency(frequencies.getSecond()));
    }

    public void setArrivalFrequencies(Couple<RedstoneLinkNetworkHandler.Frequency> frequencies) {
        // Null input or null slots become EMPTY; an unchanged pair (same item and components,
        // count ignored) returns before any re-registration or sync.
        Couple<RedstoneLinkNetworkHandler.Frequency> normalised = normaliseFrequencies(frequencies);
        if (sameFrequencies(arrivalFrequencies, normalised)) return;
        arrivalFrequencies = normalised;
        arrivalLink.setFrequencies(normalised);
        setChanged();
        sendData();
    }

    public void setBoardingFrequencies(Couple<RedstoneLinkNetworkHandler.Frequency> frequencies) {
        Couple<RedstoneLinkNetworkHandler.Frequency> normalised = normaliseFrequencies(frequencies);
        if (sameFrequencies(boardingFrequencies, normalised)) return;
        boardingFrequencies = normalised;
        boardingLink.setFrequencies(normalised);
        setChanged();
        sendData();
    }

    /**
     * Applies all four settings and saves and syncs once at the end, and only when at least one
     * value changed.
     */
    public void setConfiguration(Couple<RedstoneLinkNetworkHandler.Frequency> arrival, Couple<RedstoneLinkNetworkHandler.Frequency> boarding, String newName, ContraptionTransitHandler.ContraptionBoardingMode newBoardingMode) {
        boolean changed = false;
        Couple<RedstoneLinkNetworkHandler.Frequency> normalisedArrival = normaliseFrequencies(arrival);
        if (!sameFrequencies(arrivalFrequencies, normalisedArrival)) {
            arrivalFrequencies = normalisedArrival;
            arrivalLink.setFrequencies(normalisedArrival);
            LOGGER.debug("Setting arrival frequencies for {} to {}", worldPosition, normalisedArrival);
            changed = true;
        }
        Couple<RedstoneLinkNetworkHandler.Frequency> normalisedBoarding = normaliseFrequencies(boarding);
        if (!sameFrequencies(boardingFrequencies, normalisedBoarding)) {
            boardingFrequencies = normalisedBoarding;
            boardingLink.setFrequencies(normalisedBoarding);
            LOGGER.debug("Setting boarding frequencies for {} to {}", worldPosition, normalisedBoarding);
            changed = true;
        }
        // A name change is pushed to both the network node name and the names on its edges, on the
        // server and only when a colony id is known.
        if (!Objects.equals(nodeName, newName)) {
            nodeName = newName;
            changed = true;
            if (level != null && !level.isClientSide) {
                int colonyId = getColonyId();
                if (colonyId != -1) {
                    TransitNetwork network = TransitNetwork.get(colonyId, level.dimension());
                    if (network != null) {
                        network.updateNodeName(worldPosition, newName);
                        network.updateNodeEdgeNames(worldPosition, newName);
                    }
                }
            }
        }
        if (boardingMode != newBoardingMode) {
            boardingMode = newBoardingMode;
            changed = true;
            // The network's copy of the node carries the mode the path search reads.
            registerToNetwork();
        }
        if (changed) {
            setChanged();
            sendData();
        }
    }

    public @NotNull String getNodeName() {
        return nodeName;
    }

    public ContraptionTransitHandler.ContraptionBoardingMode getBoardingMode() {
        return boardingMode;
    }

    /**
     * Stores and syncs the mode without calling registerToNetwork, unlike the boarding mode branch
     * of setConfiguration.
     */
    public void setBoardingMode(ContraptionTransitHandler.ContraptionBoardingMode newBoardingMode) {
        if (boardingMode == newBoardingMode) return;
        boardingMode = newBoardingMode;
        setChanged();
        sendData();
    }

    /**
     * Same network propagation as the name branch of setConfiguration, but saves and syncs on its
     * own.
     */
    public void setNodeName(String newName) {
        if (Objects.equals(nodeName, newName)) return;
        nodeName = newName;
        if (level != null && !level.isClientSide) {
            int colonyId = getColonyId();
            if (colonyId != -1) {
                TransitNetwork network = TransitNetwork.get(colonyId, level.dimension());
                if (network != null) {
                    network.updateNodeName(worldPosition, newName);
                    network.updateNodeEdgeNames(worldPosition, newName);
                }
            }
        }
        setChanged();
        sendData();
    }

    public int getWaitingColonistsCount() {
        return waitingColonists.size();
    }

    public boolean removeWaitingColonist(UUID colonistId) {
        // Returns false on the client, for a null id or for an id that was not queued; the signal
        // and indicator are refreshed only after a real removal.
        if (colonistId == null || level == null || level.isClientSide) return false;
        boolean removed = waitingColonists.remove(colonistId);
        if (removed) {
            LOGGER.debug("Colonist {} removed from waiting list at transit node {}", colonistId, worldPosition);
            updateArrivalSignal();
            updateWaitingIndicator();
        }
        return removed;
    }

    public boolean enqueueWaitingColonist(Mob colonist) {
        // Refused with a warning when there is no colonist, no server level or no target.
        if (colonist == null || level == null || level.isClientSide || target == null) {
            LOGGER.warn("Invalid state for transit node {}", worldPosition);
            return false;
        }

        // The capacity check uses the queue size before stale entries are pruned, so it also
        // counts waiters about to be dropped.
        if (waitingColonists.size() >= Config.MAX_WAITING_COLONISTS.get()) {
            LOGGER.warn("Max waiting colonists reached for transit node {}", worldPosition);
            return false;
        }

        LOGGER.debug("Colonist {} queued at transit node {} waiting for boarding signal", colonist.getUUID(), worldPosition);
        // Pruning without notify, because the signal and indicator are refreshed right after the
        // add.
        pruneInvalidWaiters(false);
        waitingColonists.add(colonist.getUUID());
        LOGGER.debug("Transit node {} now has {} waiting colonist(s)", worldPosition, waitingColonists.size());
        updateArrivalSignal();
        updateWaitingIndicator();

        // If the boarding signal is already high, the new arrival is released at once instead of
        // waiting for the next power change.
        if (hasBoardingFrequencies() && boardingPowered) {
            LOGGER.debug("hasBoardingFrequencies: {}, boardingPowered: {}", hasBoardingFrequencies(), boardingPowered);
            boardWaitingColonists();
        }
        return true;
    }

    /**
     * Reads the transit edge stored on the next node of the colonist's MineColonies path; any
     * missing link in that chain gives null.
     */
    private TransitNetwork.TransitEdge getWaitingColonistTransitEdge(Mob colonist) {
        if (colonist == null) {
            return null;
        }

        if (!(colonist.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav)) {
            return null;
        }
        if (nav.getPath() == null) {
            return null;
        }
        if (nav.getPath().getNextNode() == null) {
            return null;
        }
        if (!(nav.getPath().getNextNode() instanceof PathPointExtended pEx)) {
            return null;
        }
        return TransitNodeData.get(pEx).getTransitEdge();

    }

    /**
     * Returns whether anything was dropped; with notify false the caller does the signal and
     * indicator refresh itself.
     */
    private boolean pruneInvalidWaiters(boolean notify) {
        if (level == null || level.isClientSide) return false;
        boolean removed = false;
        Iterator<UUID> iterator = waitingColonists.iterator();
        while (iterator.hasNext()) {
            UUID colonistId = iterator.next();
            if (!isValidWaitingColonist(colonistId)) {
                LOGGER.debug("Pruning invalid waiter {} for {}", colonistId, worldPosition);
                iterator.remove();
                removed = true;
            }
        }
        if (removed && notify) {
            updateArrivalSignal();
            updateWaitingIndicator();
        }
        return removed;
    }

    /**
     * A waiter stays valid only while it is a loaded Mob in this level with a MineColonies path
     * whose next node is an extended point marked as a transit node, and its transit navigator is
     * still WAITING_TO_BOARD; a colonist who moved on is therefore dropped.
     */
    private boolean isValidWaitingColonist(UUID colonistId) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (colonistId == null) {
            return false;
        }
        Entity entity = serverLevel.getEntity(colonistId);
        if (entity == null) {
            return false;
        }
        if (!(entity instanceof Mob mob)) {
            return false;
        }

        if (!(mob.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav)) {
            return false;
        }
        if (nav.getPath() == null) {
            return false;
        }
        if (nav.getPath().getNextNode() == null) {
            return false;
        }
        if (!(nav.getPath().getNextNode() instanceof PathPointExtended pEx)) {
            return false;
        }

        TransitNavigate tnav = TransitNavigate.getNavigator(mob);
        return TransitNodeData.get(pEx).isTransitNode() &&
               tnav != null &&
               tnav.getTransitState() == TransitState.WAITING_TO_BOARD;
    }

    private void handleBoardingPower(int power) {
        // Any positive strength counts as powered; a drop to 0 only clears the flag and boards
        // nobody.
        boardingPowered = power > 0;
        if (hasBoardingFrequencies() && boardingPowered) {
            boardWaitingColonists();
        }
    }

    private void boardWaitingColonists() {
        // Signal-driven boarding releases the whole queue.
        boardWaitingColonists(Integer.MAX_VALUE);
    }

    private void boardWaitingColonists(int limit) {
        // Nothing happens on the client, with an empty queue or during a nested call; the finally
        // block clears the flag even if boarding throws.
        if (boardingInProgress || !(level instanceof ServerLevel serverLevel) || waitingColonists.isEmpty()) return;
        boardingInProgress = true;
        try {
            boardWaitingColonistsInternal(serverLevel, limit);
        } finally {
            boardingInProgress = false;
        }
    }

    private void boardWaitingColonistsInternal(ServerLevel serverLevel, int limit) {
        BlockPos destination = getBoardingDestination();
        // Without a destination the whole queue is dropped without marking anyone.
        if (destination == null) {
            LOGGER.warn("Transit node {} has no configured target; clearing {} waiting colonist(s)", getNodeName(), waitingColonists.size());
            waitingColonists.clear();
            updateArrivalSignal();
            updateWaitingIndicator();
            return;
        }

        // E.g. 5 waiting with a limit of 2 marks at most 2.
        int maxToBoard = Math.min(waitingColonists.size(), limit);
        LOGGER.debug("Transit node {} received boarding signal, boarding {} colonist(s)", worldPosition, maxToBoard);

        int marked = 0;
        Iterator<UUID> iterator = waitingColonists.iterator();
        while (iterator.hasNext() && marked < maxToBoard) {
            UUID colonistId = iterator.next();
            Mob colonist = serverLevel.getEntity(colonistId) instanceof Mob mob ? mob : null;
            // Unloaded or non-Mob entries are removed and do not count toward the limit.
            if (colonist == null) {
                iterator.remove();
                continue;
            }

            TransitNavigate tnav = TransitNavigate.getNavigator(colonist);
            if (tnav != null) {
                // Marked colonists stay in the queue, and so keep counting toward the arrival
                // strength, until onColonistBoarded removes them.
                tnav.markShouldBoard();
                marked++;
                continue;
            }
            LOGGER.warn("Colonist {} navigation missing transit interface", colonist.getUUID());
            iterator.remove();
        }
        updateArrivalSignal();
        updateWaitingIndicator();
    }

    public void onColonistBoarded(UUID colonistId) {
        if (colonistId == null || level == null || level.isClientSide) return;
        // Ids that are not queued are ignored, so no refresh runs for them.
        if (!waitingColonists.remove(colonistId)) return;
        LOGGER.debug("Colonist {} boarded and removed from waiting list at {}", colonistId, worldPosition);
        updateArrivalSignal();
        updateWaitingIndicator();
    }

    private BlockPos getBoardingDestination() {
        if (target == null) return null;
        // Destination is the node position plus the target offset, e.g. (10, 64, -3) plus (0, 0,
        // 5) gives (10, 64, 2).
        return worldPosition.offset(target.relativePos);
    }

    private void updateArrivalSignal() {
        if (level == null || level.isClientSide) return;
        // Only pushes an update when the arrival endpoint is registered, which needs a valid
        // arrival key.
        if (!arrivalLink.isActive()) return;
        Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, arrivalLink);
    }

    private void updateWaitingIndicator() {
        if (level == null || level.isClientSide) return;

        BlockState state = level.getBlockState(worldPosition);
        // Skips silently when the block at this position has no WAITING property.
        if (!state.hasProperty(TransitNodeBlock.WAITING)) return;

        boolean hasWaiting = !waitingColonists.isEmpty();

        // Writes only on a change; UPDATE_CLIENTS syncs clients without neighbour updates.
        if (state.getValue(TransitNodeBlock.WAITING) != hasWaiting) {
            level.setBlock(worldPosition, state.setValue(TransitNodeBlock.WAITING, hasWaiting), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Guarantees a non-null pair with non-null slots, so later getStack calls never meet null.
     */
    private Couple<RedstoneLinkNetworkHandler.Frequency> normaliseFrequencies(Couple<RedstoneLinkNetworkHandler.Frequency> frequencies) {
        if (frequencies == null) {
            return Couple.create(RedstoneLinkNetworkHandler.Frequency.EMPTY, RedstoneLinkNetworkHandler.Frequency.EMPTY);
        }
        RedstoneLinkNetworkHandler.Frequency first = frequencies.getFirst() != null ? frequencies.getFirst() : RedstoneLinkNetworkHandler.Frequency.EMPTY;
        RedstoneLinkNetworkHandler.Frequency second = frequencies.getSecond() != null ? frequencies.getSecond() : RedstoneLinkNetworkHandler.Frequency.EMPTY;
        return Couple.create(first, second);
    }

    /**
     * Compares item and components per slot, ignoring stack count; both pairs must already be
     * normalised.
     */
    private boolean sameFrequencies(Couple<RedstoneLinkNetworkHandler.Frequency> a, Couple<RedstoneLinkNetworkHandler.Frequency> b) {
        return ItemStack.isSameItemSameComponents(a.getFirst().getStack(), b.getFirst().getStack())
                && ItemStack.isSameItemSameComponents(a.getSecond().getStack(), b.getSecond().getStack());
    }

    private ListTag serializeFrequencies(Couple<RedstoneLinkNetworkHandler.Frequency> frequencies, HolderLookup.Provider registries) {
        ListTag listTag = new ListTag();
        ItemStack firstStack = frequencies.getFirst().getStack();
        ItemStack secondStack = frequencies.getSecond().getStack();
        // An empty slot is written as an empty compound, so the list always holds two entries in
        // slot order.
        listTag.add(firstStack.isEmpty() ? new CompoundTag() : firstStack.save(registries));
        listTag.add(secondStack.isEmpty() ? new CompoundTag() : secondStack.save(registries));
        return listTag;
    }

    private Couple<RedstoneLinkNetworkHandler.Frequency> deserializeFrequencies(ListTag listTag, HolderLookup.Provider registries) {
        // getCompound gives an empty compound for a missing index, which parseOptional turns into
        // an empty stack, so a short list yields EMPTY slots.
        RedstoneLinkNetworkHandler.Frequency first = RedstoneLinkNetworkHandler.Frequency.of(ItemStack.parseOptional(registries, listTag.getCompound(0)));
        RedstoneLinkNetworkHandler.Frequency second = RedstoneLinkNetworkHandler.Frequency.of(ItemStack.parseOptional(registries, listTag.getCompound(1)));
        return Couple.create(first, second);
    }

    /**
     * Tracks its own registration so the node only asks the link network to remove an endpoint it
     * actually added.
     */
    private abstract class TransitLinkEndpoint implements IRedstoneLinkable {
        protected Couple<RedstoneLinkNetworkHandler.Frequency> networkKey;
        protected Level boundLevel;
        private boolean registered = false;

        TransitLinkEndpoint(Couple<RedstoneLinkNetworkHandler.Frequency> frequencies) {
            this.networkKey = normaliseFrequencies(frequencies);
        }

        void bind(Level level) {
            this.boundLevel = level;
            this.refreshRegistration();
        }

        /**
         * Removal is asked only on the server and only when registered, but the flag and level are
         * always cleared so a later bind starts fresh.
         */
        void unbind() {
            if (boundLevel != null && registered && !boundLevel.isClientSide) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(boundLevel, this);
            }
            registered = false;
            boundLevel = null;
        }

        void setFrequencies(Couple<RedstoneLinkNetworkHandler.Frequency> frequencies) {
            // The link network finds the endpoint by its current key, so it leaves before the key changes.
            if (registered) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(boundLevel, this);
                registered = false;
            }
            this.networkKey = normaliseFrequencies(frequencies);
            this.refreshRegistration();
        }

        /**
         * False whenever the key has no valid slot, since such a key is never registered.
         */
        boolean isActive() {
            return registered;
        }

        private void refreshRegistration() {
            // Removes any old registration first, so the network never holds this endpoint under a
            // stale key; an invalid key leaves it unregistered.
            if (boundLevel == null || boundLevel.isClientSide) return;
            if (registered) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(boundLevel, this);
                registered = false;
            }
            if (!isValidFrequencyPair(networkKey)) {
                LOGGER.debug("Not adding to network (invalid frequencies): {} {}", worldPosition, networkKey);
                return;
            }

            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(boundLevel, this);
            LOGGER.debug("Added to network: {} {}", worldPosition, networkKey);
            registered = true;
        }

        @Override
        public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
            return networkKey;
        }

        @Override
        public BlockPos getLocation() {
            return TransitNodeBlockEntity.this.worldPosition;
        }

        @Override
        public boolean isAlive() {
            // False after unbind, once the block entity is removed, or when another block entity
            // now sits at this position.
            if (boundLevel == null || boundLevel.isClientSide) return false;
            if (TransitNodeBlockEntity.this.isRemoved()) return false;
            return boundLevel.getBlockEntity(TransitNodeBlockEntity.this.worldPosition) == TransitNodeBlockEntity.this;
        }
    }

    private class ArrivalLinkEndpoint extends TransitLinkEndpoint {
        ArrivalLinkEndpoint(Couple<RedstoneLinkNetworkHandler.Frequency> frequencies) {
            super(frequencies);
        }

        @Override
        public int getTransmittedStrength() {
            // Fill fraction of the queue; lerpDiscrete gives 0 only for an empty queue, e.g. with
            // a maximum of 10: 0 waiting gives 0, 1 gives 2, 5 gives 8 and 10 gives 15.
            float f = (float) waitingColonists.size() / Config.MAX_WAITING_COLONISTS.get();
            return Mth.lerpDiscrete(f, 0, 15);
        }

        @Override
        public void setReceivedStrength(int power) {
        }

        @Override
        public boolean isListening() {
            return false;
        }
    }

    private class BoardingLinkEndpoint extends TransitLinkEndpoint {
        BoardingLinkEndpoint(Couple<RedstoneLinkNetworkHandler.Frequency> frequencies) {
            super(frequencies);
        }

        @Override
        public int getTransmittedStrength() {
            return 0;
        }

        @Override
        public void setReceivedStrength(int power) {
            TransitNodeBlockEntity.this.handleBoardingPower(power);
        }

        @Override
        public boolean isListening() {
            return true;
        }
    }
}
