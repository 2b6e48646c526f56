// Stand-in for Minecraft's EditBox: a one-line text field with a cursor and selection; typed characters and editing keys
// change the value while it is focused, and every change is passed to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xE0E0E0;
    @Nullable private Component hint;
    @Nullable private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { this(font, x, y, width, height, null, message); }

    public EditBox(Font font, int x, int y, int width, int height, @Nullable EditBox previous, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (previous != null) setValue(previous.getValue());
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public String getValue() { return value; }

    /**
     * No text filter is applied, unlike the game's EditBox, which rejects values its filter
     * refuses.
     */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = highlightPos = value.length();
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '\u00a7') allowed.append(c);
        String insert = allowed.substring(0, Math.min(allowed.length(), maxLength - value.length() + (end - start)));
        value = value.substring(0, start) + insert + value.substring(end);
        cursorPos = highlightPos = start + insert.length();
        onValueChange();
    }

    /** Deletes the selection, or the given number of characters from the cursor (negative: backwards). */
    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos == cursorPos) highlightPos = Math.max(0, Math.min(value.length(), cursorPos + count));
        insertText("");
    }

    public void moveCursorTo(int pos) { cursorPos = highlightPos = Math.max(0, Math.min(value.length(), pos)); }

    public boolean canConsumeInput() { return visible && isFocused(); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only Ctrl+A, Backspace, Delete, the arrows, Home and End are handled; the game's box
        // also handles Shift selection, Ctrl word moves and copy, cut and paste, and its arrows
        // can extend the selection.
        if (Screen.hasControlDown() && keyCode == 65) {
            cursorPos = value.length();
            highlightPos = 0;
            return true;
        }
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> moveCursorTo(cursorPos + 1);
            case 263 -> moveCursorTo(cursorPos - 1);
            case 268 -> moveCursorTo(0);
            case 269 -> moveCursorTo(value.length());
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) mouseX - getX() - (bordered ? 4 : 0);
        moveCursorTo(font.plainSubstrByWidth(value, offset).length());
    }

    @Override
    public void playDownSound(SoundManager soundManager) {}

    /**
     * The text always starts at its first character and no cursor or selection highlight is drawn,
     * whereas the game scrolls the text to keep the cursor visible.
     */
    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        int x = bordered ? getX() + 4 : getX();
        int y = bordered ? getY() + (height - 8) / 2 : getY();
        if (value.isEmpty() && hint != null && !isFocused()) g.drawString(font, hint, x, y, textColor);
        else g.drawString(font, font.plainSubstrByWidth(value, bordered ? width - 8 : width), x, y, textColor);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setTextColor(int color) { textColor = color; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setHint(Component hint) { this.hint = hint; }
}
