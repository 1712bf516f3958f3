// Stand-in for the game's TextFieldWidget (class_342): one line of editable text.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true, editable = true;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text.substring(0, maxLength));
    }

    /** Sets the text, cut to the max length, and tells the changed listener. */
    public void method_1852(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (changedListener != null) changedListener.accept(text);
    }

    public String method_1882() { return text; }

    public void method_1858(boolean drawsBackground) { this.drawsBackground = drawsBackground; }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    public void method_1888(boolean editable) { this.editable = editable; }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (drawsBackground) {
            context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x, y, x + width, y + height, 0xFF000000);
        }
        int textY = y + (height - 8) / 2;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            context.method_51433(font, placeholder.getString(), x + 4, textY, 0xFF707070, false);
        } else {
            String shown = text + (method_25370() && editable ? "_" : "");
            context.method_51433(font, shown, x + 4, textY, editable ? 0xFFE0E0E0 : 0xFF707070, false);
        }
    }

    /** Backspace (259) deletes the last character. */
    @Override public boolean method_25404(class_11908 key) {
        if (!method_25370() || !editable || key.comp_4795() != 259) return false;
        // Always removes the last character, whereas the game's field deletes before its cursor.
        if (!text.isEmpty()) method_1852(text.substring(0, text.offsetByCodePoints(text.length(), -1)));
        return true;
    }

    @Override public boolean method_25400(class_11905 input) {
        if (!method_25370() || !editable) return false;
        // Appends at the end with no cursor, selection or character filter, whereas the game's
        // field inserts at its cursor, replaces any selection and drops characters it finds
        // invalid.
        if (text.length() < maxLength) method_1852(text + new String(Character.toChars(input.codepoint())));
        return true;
    }
}
