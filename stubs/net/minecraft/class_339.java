// Stand-in for the game's ClickableWidget (class_339): a rectangle on a screen that can be drawn,
// clicked and focused.
package net.minecraft;

public abstract class class_339 {
    protected int x, y, width, height;
    protected class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public abstract void method_25394(class_332 context, int mouseX, int mouseY, float delta);

    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        // Any left click inside counts; the game's widget also checks that it is active and
        // visible, and plays a click sound.
        return click.method_74245() == 0 && method_25405(click.comp_4798(), click.comp_4799());
    }

    public boolean method_25404(class_11908 key) { return false; }

    public boolean method_25400(class_11905 input) { return false; }

    public boolean method_25370() { return focused; }

    public void method_25365(boolean focused) { this.focused = focused; }
}
