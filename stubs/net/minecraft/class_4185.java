// Stand-in for the game's ButtonWidget (class_4185): a labelled button that runs its action when
// clicked.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    private class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Flat fills stand in for the game's button textures: lighter only while the pointer is
        // over it, with no focused or inactive look.
        context.method_25294(x, y, x + width, y + height, method_25405(mouseX, mouseY) ? 0xFF6A6A6A : 0xFF3C3C3C);
        class_327 font = class_310.method_1551().field_1772;
        String label = message.getString();
        context.method_51433(font, label, x + (width - font.method_1727(label)) / 2, y + (height - 8) / 2, 0xFFFFFFFF, true);
    }

    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        if (!super.method_25402(click, doubled)) return false;
        onPress.onPress(this);
        return true;
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); }
    }
}
