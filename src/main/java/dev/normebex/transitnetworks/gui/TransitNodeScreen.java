/*
 * Drives the configuration screen of a transit node: renaming it, cycling the contraption boarding
 * mode, picking one of the node's outgoing edges to view or change its travel time, and deleting
 * that edge. Most edits are held on the client and sent when the screen is removed. At that point
 * one packet carries the four ghost slot items, the name and the boarding mode, and a second
 * packet carries the edge time only if it differs from the edge's stored cost. Deleting an edge is
 * sent at once and closes the screen, which then still runs the normal removal send. init must
 * create the delete button before the edge selector, because building the selector fires its
 * selection callback straight away.
 */
package dev.normebex.transitnetworks.gui;

import com.mojang.logging.LogUtils;
import com.simibubi.create.content.trains.station.NoShadowFontWrapper;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.Label;
import com.simibubi.create.foundation.gui.widget.ScrollInput;
import com.simibubi.create.foundation.gui.widget.SelectionScrollInput;

import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.packets.NetworkHandler;
import dev.normebex.transitnetworks.packets.TransitEdgeConfigurationPacket;
import dev.normebex.transitnetworks.packets.TransitEdgeDeletionPacket;
import dev.normebex.transitnetworks.packets.TransitNodeConfigurationPacket;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitType;
import dev.normebex.transitnetworks.transit.handler.ContraptionTransitHandler;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.createmod.catnip.data.Pair;
import net.createmod.catnip.gui.element.GuiGameElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

public class TransitNodeScreen extends AbstractSimiContainerScreen<TransitNodeMenu> {
    private static final Logger LOGGER = LogUtils.getLogger();

    private EditBox nameBox;
    private IconButton boardingModeButton;
    /**
     * Mode the button currently shows. Changing it only updates the client; it is sent to the
     * server in removed().
     */
    private ContraptionTransitHandler.ContraptionBoardingMode currentBoardingMode;
    private IconButton confirmButton;
    private IconButton deleteButton;
    /**
     * Region to the right of the background that getExtraAreas reports. It stays empty until init
     * runs.
     */
    private List<Rect2i> extraAreas = List.of();
    /**
     * Index into menu.getEdges(), or -1 when there are no edges or the selection was cleared.
     */
    private int selectedEdgeIndex = 0;
    private ScrollInput timeWidget;
    private Label timeLabel;
    /**
     * Buffered travel-time edit for the selected edge. A time of -1 and a null target mean nothing
     * is buffered, and the dirty flag is true only while the buffered time differs from the edge's
     * stored travelCost.
     */
    private BlockPos pendingEdgeTarget;
    private int pendingEdgeTime = -1;
    private boolean edgeTimeDirty = false;
    private final Component DEFAULT_TIME_LABEL = Component.literal("---");

    public TransitNodeScreen(TransitNodeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        int bgHeight = GuiTextures.TRANSIT_NODE.getHeight();
        int bgWidth = GuiTextures.TRANSIT_NODE.getWidth();

        // The window size must be set before super.init, which positions the window from it. The
        // height adds the player inventory texture below the node background.
        setWindowSize(bgWidth, bgHeight + AllGuiTextures.PLAYER_INVENTORY.getHeight());
        super.init();
        // Removes widgets left from an earlier init, such as after a resize, so they do not stack
        // up.
        clearWidgets();

        inventoryLabelY = imageHeight - 94;

        titleLabelX = (imageWidth - font.width(title)) / 2;
        titleLabelY = 6;

        int x = getGuiLeft();
        int y = getGuiTop();



        // Re-centres the name box on every keystroke, because its x depends on the current text
        // width.
        Consumer<String> onTextChanged = s -> nameBox.setX(nameBoxX(s, nameBox));

        var nodeName = menu.contentHolder.getNodeName();
        nameBox = new EditBox(new NoShadowFontWrapper(font), x + 23, y + 4, bgWidth - 20, 10, Component.literal(nodeName));
        nameBox.setBordered(false);
        nameBox.setMaxLength(25);
        nameBox.setTextColor(0x592424);
        nameBox.setValue(nodeName);
        nameBox.setFocused(false);
        nameBox.mouseClicked(0,0,0);
        nameBox.setResponder(onTextChanged);
        // Centres the box for the initial name, since the responder only fires on later changes.
        nameBox.setX(nameBoxX(nameBox.getValue(), nameBox));
        addRenderableWidget(nameBox);

        boardingModeButton = new IconButton(x + bgWidth - 29, y + bgHeight - 24 - 49, GuiTextures.I_DEFAULT);
        updateBoardingModeButton(menu.contentHolder.getBoardingMode());
        addRenderableWidget(boardingModeButton);
        // Cycles TELEPORT to REQUIRE_SEAT to WALK and back to TELEPORT. Any other mode is passed
        // through unchanged.
        boardingModeButton.withCallback(() -> {
            var newBoardingMode = currentBoardingMode;

            if (newBoardingMode == ContraptionTransitHandler.ContraptionBoardingMode.TELEPORT)
                newBoardingMode = ContraptionTransitHandler.ContraptionBoardingMode.REQUIRE_SEAT;
            else if (newBoardingMode == ContraptionTransitHandler.ContraptionBoardingMode.REQUIRE_SEAT)
                newBoardingMode = ContraptionTransitHandler.ContraptionBoardingMode.WALK;
            else if (newBoardingMode == ContraptionTransitHandler.ContraptionBoardingMode.WALK)
                newBoardingMode = ContraptionTransitHandler.ContraptionBoardingMode.TELEPORT;

            updateBoardingModeButton(newBoardingMode);
        });

        // The button is hidden and inert on non-contraption nodes, but currentBoardingMode is
        // still sent on removal.
        if (menu.getTransitType() != TransitType.CONTRAPTION_TARGET) {
            boardingModeButton.active = false;
            boardingModeButton.visible = false;
        }

        confirmButton = new IconButton(x + bgWidth - 33, y + bgHeight - 24, AllIcons.I_CONFIRM);
        // Confirm only closes the screen; the actual save happens in removed().
        confirmButton.withCallback(() -> {
            if (minecraft.player != null) {
                minecraft.player.closeContainer();
            }
        });
        addRenderableWidget(confirmButton);

        deleteButton = new IconButton(x + bgWidth - 61, y + bgHeight - 24, AllIcons.I_TRASH);
        // Re-reads the edges and checks the index, so a cleared selection (-1) sends nothing. The
        // packet names the edge by this node's position and the edge's target.
        deleteButton.withCallback(() -> {
            List<TransitNetwork.TransitEdge> currentEdges = menu.getEdges();
            if (selectedEdgeIndex < 0 || selectedEdgeIndex >= currentEdges.size()) {
                return;
            }
            TransitNetwork.TransitEdge edge = currentEdges.get(selectedEdgeIndex);
            NetworkHandler.sendToServer(new TransitEdgeDeletionPacket(
                    menu.contentHolder.getBlockPos(),
                    edge.to()));
            if (minecraft.player != null) {
                minecraft.player.closeContainer();
            }
        });
        addRenderableWidget(deleteButton);
        // Starts inactive. handleEdgeSelectionChanged enables it only when the selected edge is a
        // contraption-target edge.
        deleteButton.active = false;
        List<TransitNetwork.TransitEdge> edges = menu.getEdges();
        // The tooltip depends on the node's type, while enabling the button depends on the edge's
        // type.
        if (!edges.isEmpty()) {
            if (isEditable()) {
                deleteButton.setToolTip(Component.translatable("gui.minecoloniestransitnetworks.transit_node.edge.delete_tooltip"));
            } else {
                deleteButton.setToolTip(Component.translatable("gui.minecoloniestransitnetworks.transit_node.edge.cannot_delete_non_custom"));
            }
        } else {
            deleteButton.setToolTip(Component.translatable("gui.minecoloniestransitnetworks.transit_node.edge.no_edges"));
        }

        // Clamps the selection: -1 when there are no edges, back to 0 when a previous index no
        // longer fits.
        if (edges.isEmpty()) {
            selectedEdgeIndex = -1;
        } else if (selectedEdgeIndex >= edges.size()) {
            selectedEdgeIndex = 0;
        }
        
        // The time widget is created before the edge selector, so the selector's immediate
        // callback can load the first edge's time into it.
        Pair<ScrollInput, Label> timeWidgets = createTimeWidget(x + 5, y + 103, this::handleTimeWidgetChange);
        timeWidget = timeWidgets.getFirst();
        timeLabel = timeWidgets.getSecond();
        timeWidget.active = false;
        addRenderableWidget(timeWidget);
        addRenderableWidget(timeLabel);

        Pair<ScrollInput, Label> edgeWidgets = createEdgeWidget(x + 35, y + 102, this::handleEdgeSelectionChanged, selectedEdgeIndex);
        addRenderableWidget(edgeWidgets.getFirst());
        addRenderableWidget(edgeWidgets.getSecond());

        // A fixed 80 by 80 area starting at the right edge of the background.
        extraAreas = List.of(new Rect2i(x + bgWidth, y + 20, 80, 80));
    }

    /**
     * Gates time edits and the delete tooltip by the node's own transit type.
     */
    private boolean isEditable() {
        return menu.getTransitType() == TransitType.CONTRAPTION_TARGET;
    }

    /**
     * Records the mode even when the button does not exist yet. A mode outside the three handled
     * ones leaves the icon and tooltip as they were.
     */
    private void updateBoardingModeButton(ContraptionTransitHandler.ContraptionBoardingMode boardingMode) {
        currentBoardingMode = boardingMode;

        if (boardingModeButton != null) {
            if (boardingMode == ContraptionTransitHandler.ContraptionBoardingMode.REQUIRE_SEAT) {
                boardingModeButton.setToolTip(Component.translatable("gui.minecoloniestransitnetworks.transit_node.boarding_mode.seat"));
                boardingModeButton.setIcon(GuiTextures.I_REQUIRE_SEAT);
            } else if (boardingMode == ContraptionTransitHandler.ContraptionBoardingMode.WALK) {
                boardingModeButton.setToolTip(Component.translatable("gui.minecoloniestransitnetworks.transit_node.boarding_mode.walk"));
                boardingModeButton.setIcon(GuiTextures.I_WALK);
            } else if (boardingMode == ContraptionTransitHandler.ContraptionBoardingMode.TELEPORT) {
                boardingModeButton.setToolTip(Component.translatable("gui.minecoloniestransitnetworks.transit_node.boarding_mode.teleport"));
                boardingModeButton.setIcon(GuiTextures.I_DEFAULT);
            }
        }
    }

    /**
     * Builds the travel-time scroller with a minimum of 1 and a shift step of 15. On
     * non-contraption nodes, scrolling changes neither the label nor the buffered time, so nothing
     * gets marked dirty.
     */
    public Pair<ScrollInput, Label> createTimeWidget(int x, int y, Consumer<Integer> callback) {
        Label label = new Label(x + 3, y + 6, DEFAULT_TIME_LABEL).withShadow();
        label.text = DEFAULT_TIME_LABEL;

        ScrollInput input = new ScrollInput(x, y, 31, 18)
                .titled(Component.translatable("gui.minecoloniestransitnetworks.transit_node.time_title"))
                .withShiftStep(15)
                .withRange(1, 1001)
                .calling((Integer value) -> {
                    if (!isEditable()) {
                        return;
                    }
                    label.text = Component.literal(String.valueOf(value));
                    callback.accept(value);
                });

        return Pair.of(input, label);
    }

    /**
     * Builds the edge selector from the edge names, using a single placeholder option when there
     * are none. Its callback passes the chosen index on, or -1 for the placeholder or an
     * out-of-range index.
     */
    public Pair<ScrollInput, Label> createEdgeWidget(int x, int y, Consumer<Integer> callback, int initialIndex) {
        List<TransitNetwork.TransitEdge> edges = menu.getEdges();
        LOGGER.debug("Edges: {}", edges);

        Label label = new Label(x + 4, y + 6, Component.translatable("gui.minecoloniestransitnetworks.transit_node.edge_label_default"))
                .withShadow();
        label.text = Component.translatable("gui.minecoloniestransitnetworks.transit_node.edge_label_default");

        List<Component> edgeOptions = edges.stream()
                .map(e -> Component.literal(e.name()))
                .collect(Collectors.toList());
        boolean hasEdges = !edges.isEmpty();
        if (!hasEdges) {
            edgeOptions = List.of(
                    Component.translatable("gui.minecoloniestransitnetworks.transit_node.edge_label_default")
            );
        }

        ScrollInput input = new SelectionScrollInput(x, y, 98, 18)
                .forOptions(edgeOptions)
                .titled(Component.translatable("gui.minecoloniestransitnetworks.transit_node.edge_title"))
                .calling((Integer selectedIndex) -> {

                    if (!hasEdges || selectedIndex < 0 || selectedIndex >= edges.size()) {
                        label.text = Component.translatable("gui.minecoloniestransitnetworks.transit_node.edge_label_default");
                        callback.accept(-1);
                        return;
                    }

                    TransitNetwork.TransitEdge edge = edges.get(selectedIndex);
                    label.text = Component.literal(edge.name());
                    callback.accept(selectedIndex);
                })
                .setState(hasEdges ? Math.max(0, Math.min(initialIndex, edges.size() - 1)) : 0);
        
        // With no edges, the placeholder option cannot be scrolled.
        input.active = hasEdges;

        // Fires the callback once for the initial selection. This sets selectedEdgeIndex, the
        // delete button and the time widget before any user input; with no edges the state is
        // cleared instead.
        if (hasEdges) {
            input.onChanged();
        } else {
            callback.accept(-1);
        }

        return Pair.of(input, label);
    }

    /**
     * Applies a selection from the edge widget. A negative or out-of-range index clears all edge
     * state; a valid one records the index, enables delete for contraption-target edges and loads
     * that edge's time.
     */
    private void handleEdgeSelectionChanged(int selectedIndex) {
        if (selectedIndex < 0) {
            clearEdgeSelectionState();
            return;
        }

        List<TransitNetwork.TransitEdge> currentEdges = menu.getEdges();
        if (selectedIndex >= currentEdges.size()) {
            clearEdgeSelectionState();
            return;
        }

        selectedEdgeIndex = selectedIndex;
        TransitNetwork.TransitEdge edge = currentEdges.get(selectedEdgeIndex);
        LOGGER.debug("Selected edge index: {}", selectedEdgeIndex);
        deleteButton.active = edge.transitType() == TransitType.CONTRAPTION_TARGET;
        updateTimeWidget(edge);
    }

    private void clearEdgeSelectionState() {
        selectedEdgeIndex = -1;
        deleteButton.active = false;
        updateTimeWidget(null);
    }

    /**
     * Loads an edge's stored cost into the buffer, the label and the scroller, or resets all three
     * for null. Selecting another edge overwrites the buffer, so only the last selected edge's
     * edit can be sent.
     */
    private void updateTimeWidget(TransitNetwork.TransitEdge edge) {
        if (timeWidget == null) {
            return;
        }
        if (edge == null) {
            timeWidget.active = false;
            pendingEdgeTarget = null;
            pendingEdgeTime = -1;
            edgeTimeDirty = false;
            if (timeLabel != null) {
                timeLabel.text = DEFAULT_TIME_LABEL;
            }
            return;
        }

        timeWidget.active = true;
        pendingEdgeTarget = edge.to();
        pendingEdgeTime = edge.travelCost();
        edgeTimeDirty = false;
        if (timeLabel != null) {
            timeLabel.text = Component.literal(String.valueOf(edge.travelCost()));
        }
        timeWidget.setState(edge.travelCost());
        // Pushes the new state through the scroller's callback. On editable nodes this reaches
        // handleTimeWidgetChange, which finds the value equal to travelCost and leaves the edit
        // clean.
        timeWidget.onChanged();
    }

    /**
     * Buffers a scrolled time against the selected edge. For example, with a stored cost of 20,
     * scrolling to 35 marks the edit dirty, and scrolling back to 20 clears it again.
     */
    private void handleTimeWidgetChange(int newValue) {
        if (!hasEdgeSelection()) {
            edgeTimeDirty = false;
            return;
        }
        pendingEdgeTime = newValue;
        TransitNetwork.TransitEdge edge = menu.getEdges().get(selectedEdgeIndex);
        pendingEdgeTarget = edge.to();
        edgeTimeDirty = edge.travelCost() != newValue;
    }

    private boolean hasEdgeSelection() {
        List<TransitNetwork.TransitEdge> currentEdges = menu.getEdges();
        return selectedEdgeIndex >= 0 && selectedEdgeIndex < currentEdges.size();
    }

    /**
     * Sends the buffered time only if it changed, has a target and is at least 1. Clearing the
     * dirty flag afterwards stops a second call from resending it.
     */
    private void sendPendingEdgeTimeUpdate() {
        if (!edgeTimeDirty || pendingEdgeTarget == null || pendingEdgeTime < 1) {
            return;
        }
        BlockPos nodePos = menu.contentHolder != null ? menu.contentHolder.getBlockPos() : null;
        if (nodePos == null) {
            return;
        }
        NetworkHandler.sendToServer(new TransitEdgeConfigurationPacket.UpdateEdgeTime(
                nodePos,
                pendingEdgeTarget,
                pendingEdgeTime
        ));
        edgeTimeDirty = false;
    }

    /**
     * Centres the box under the background's midpoint using the shown text width, capped at the
     * box width, plus 10. For example, a text 40 pixels wide starts (40 + 10) / 2 = 25 pixels left
     * of the centre.
     */
    private int nameBoxX(String s, EditBox nameBox) {
        return getGuiLeft() + GuiTextures.TRANSIT_NODE.getWidth() / 2 - (Math.min(font.width(s), nameBox.getWidth()) + 10) / 2;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // While the box is not focused, its cursor is kept at the end of the text and any
        // selection is collapsed.
        if (getFocused() != nameBox) {
            nameBox.setCursorPosition(nameBox.getValue().length());
            nameBox.setHighlightPos(nameBox.getCursorPosition());
        }
    }

    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = getGuiLeft();
        int y = getGuiTop();

        GuiTextures.TRANSIT_NODE.render(graphics, x, y);

        int arrivalX = 26;
        int arrivalY = 46;
        int boardingX = 26;
        int boardingY = 69;
        int spacing = 20;

        // Slot frames for the arrival pair (ghost slots 0 and 1) are drawn only when either slot
        // holds an item. Each frame sits one pixel up and left of its slot, and the second frame
        // is spacing pixels to the right.
        if (!menu.ghostInventory.getStackInSlot(0).isEmpty() || !menu.ghostInventory.getStackInSlot(1).isEmpty()) {
            GuiTextures.ADDITIONAL_SLOT.render(graphics, x + arrivalX - 1, y + arrivalY - 1);
            GuiTextures.ADDITIONAL_SLOT.render(graphics, x + arrivalX + spacing - 1, y + arrivalY - 1);
        }

        // The same applies to the boarding pair, ghost slots 2 and 3, one row lower.
        if (!menu.ghostInventory.getStackInSlot(2).isEmpty() || !menu.ghostInventory.getStackInSlot(3).isEmpty()) {
            GuiTextures.ADDITIONAL_SLOT.render(graphics, x + boardingX - 1, y + boardingY - 1);
            GuiTextures.ADDITIONAL_SLOT.render(graphics, x + boardingX + spacing - 1, y + boardingY - 1);
        }

        renderPlayerInventory(graphics, x - 3, y + 127);

        String text = nameBox.getValue();
        // The edit icon follows the centred name, 5 pixels past the end of its text, and is hidden
        // while the name is being edited.
        if (!nameBox.isFocused()) {
            GuiTextures.EDIT_NAME.render(graphics, nameBoxX(text, nameBox) + font.width(text) + 5, y + 1);
        }

        GuiGameElement.of(MineColoniesTransitNetworks.TRANSIT_NODE.asItem().getDefaultInstance())
                .scale(3)
                .render(graphics, x + 245, y + 82);
    }

    @Override
    protected void renderForeground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderForeground(graphics, mouseX, mouseY, partialTicks);
        int x = getGuiLeft();
        int y = getGuiTop();

        // The translation key is built from the lowercased serialized transit type. The text is
        // centred on a fixed width of 192 rather than on the texture width.
        String text = Component.translatable("minecoloniestransitnetworks.transit_type." + menu.getTransitType().getSerializedName().toLowerCase()).getString();
        int windowWidth = 192;
        graphics.drawString(font, text, x + windowWidth/2 - font.width(text)/2, y + 20, 0xF8F8EC, false);
        graphics.drawString(font, Component.translatable("gui.minecoloniestransitnetworks.transit_node.arrival_transmitter"), x + 66, y + 50, 0x7A7A7A, false);
        graphics.drawString(font, Component.translatable("gui.minecoloniestransitnetworks.transit_node.continue_receiver"), x + 66, y + 74, 0x7A7A7A, false);
    }

    @Override
    public boolean mouseClicked(double pMouseX, double pMouseY, int pButton) {
        // A click in the 14-pixel strip along the top of the background focuses the name box and
        // consumes the click. Setting the highlight to 0, with the cursor already at the end,
        // selects the whole name.
        if (!nameBox.isFocused() && pMouseY > getGuiTop() &&
                pMouseY < getGuiTop() + 14 &&
                pMouseX > getGuiLeft() &&
                pMouseX < getGuiLeft() + GuiTextures.TRANSIT_NODE.getWidth()) {
            nameBox.setFocused(true);
            nameBox.setHighlightPos(0);
            setFocused(nameBox);
            return true;
        }

        return super.mouseClicked(pMouseX, pMouseY, pButton);
    }

    public List<Rect2i> getExtraAreas() {
        return extraAreas;
    }

    /**
     * Runs on every close, including after confirm or delete. The node configuration is sent only
     * while a level exists, and the pending edge time is sent after it.
     */
    @Override
    public void removed() {
        if (minecraft != null && minecraft.level != null) {
            ItemStack arrivalFirst = copyGhostStack(0);
            ItemStack arrivalSecond = copyGhostStack(1);
            ItemStack boardingFirst = copyGhostStack(2);
            ItemStack boardingSecond = copyGhostStack(3);

            NetworkHandler.sendToServer(new TransitNodeConfigurationPacket(
                    menu.contentHolder.getBlockPos(),
                    arrivalFirst,
                    arrivalSecond,
                    boardingFirst,
                    boardingSecond,
                    nameBox.getValue(),
                    currentBoardingMode
            ));
        }

        sendPendingEdgeTimeUpdate();
        super.removed();
    }

    /**
     * Returns a one-item copy of a ghost slot, so a slot's stack count never reaches the packet.
     * It returns EMPTY when the ghost inventory is null or the slot is empty.
     */
    private ItemStack copyGhostStack(int slot) {
        if (menu.ghostInventory == null) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = menu.ghostInventory.getStackInSlot(slot);
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack copy = stack.copy();
        copy.setCount(1);
        return copy;
    }
}
