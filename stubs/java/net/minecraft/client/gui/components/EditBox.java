// Stand-in for Minecraft's EditBox: a one-line text field with a maximum length, cursor and highlight; its
// responder is told of every change. It draws its text; border and colour are not modelled.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        setCursorPosition(value.length());
        setHighlightPos(cursorPos);
        if (responder != null) {
            responder.accept(value);
        }
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
    }

    public void setTextColor(int color) {
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.max(0, Math.min(value.length(), pos));
    }

    /** Typing into the focused box replaces the selection (or inserts at the cursor). */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Any character is inserted, including ones the game's box filters out, such as control
        // characters.
        if (!active || !isFocused()) {
            return false;
        }
        insertText(String.valueOf(codePoint));
        return true;
    }

    /** Backspace (GLFW key 259) deletes the selection, or else the character before the cursor. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !isFocused() || keyCode != 259) {
            return false;
        }
        if (cursorPos == highlightPos) {
            setHighlightPos(cursorPos - 1);
        }
        insertText("");
        return true;
    }

    /** Replaces the selection with as much of the text as the maximum length allows; the cursor goes after it. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        String inserted = text.substring(0, Math.max(0, Math.min(text.length(), maxLength - value.length() + end - start)));
        value = value.substring(0, start) + inserted + value.substring(end);
        setCursorPosition(start + inserted.length());
        setHighlightPos(cursorPos);
        if (responder != null) {
            responder.accept(value);
        }
    }

    /** A click inside the box focuses it; a click elsewhere unfocuses it. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only focus changes here, while the game's box also moves the cursor to the clicked
        // character.
        boolean inside = active && isMouseOver(mouseX, mouseY);
        setFocused(inside);
        return inside;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, value, getX(), getY(), 0, false);
    }
}
