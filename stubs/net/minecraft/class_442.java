// Stand-in for the game's TitleScreen (class_442), shown outside a world.
package net.minecraft;

/**
 * No buttons or panorama here, unlike the game's title screen.
 */
public class class_442 extends class_437 {
    public class_442() { super(class_2561.method_43470("Title Screen")); }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xFF202830);
        context.method_51433(field_22793, "MINECRAFT", (field_22789 - field_22793.method_1727("MINECRAFT")) / 2, 40, 0xFFFFFFFF, true);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
