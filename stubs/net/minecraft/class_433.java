// Stand-in for the game's GameMenuScreen (class_433), the pause menu that Esc opens in a world.
package net.minecraft;

public class class_433 extends class_437 {
    public class_433() { super(class_2561.method_43470("Game Menu")); }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0x90101010);
        context.method_51433(field_22793, "Game Menu", (field_22789 - field_22793.method_1727("Game Menu")) / 2, 40, 0xFFFFFFFF, true);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
