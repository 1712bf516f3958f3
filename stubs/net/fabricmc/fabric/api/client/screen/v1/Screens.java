// Stand-in for Fabric API's Screens: the live list of a screen's buttons and other widgets.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    private Screens() {}

    /** What is added here is drawn by the screen and takes its clicks. */
    public static List<class_339> getButtons(class_437 screen) {
        return screen.children();
    }
}
