/*
 * Adds a PackMaker button that opens PackMakerScreen to class_442 and class_433 screens after they
 * initialise.
 */
package com.ralberio.client;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_442;

public final class MobileMenuAccess {
    private MobileMenuAccess() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof class_442) && !(screen instanceof class_433)) {
                return;
            }

            int buttonWidth = 100;
            int buttonHeight = 22;
            // The button is right-aligned with a margin of 8 but never placed left of x = 4. On
            // class_442 it sits 30 above the bottom, and otherwise 8 from the top. Its width is
            // 104, capped at width - 8, so a screen width of 100 gives x 4 and a button width of
            // 92.
            int x = Math.max(4, width - buttonWidth - 8);
            int y = screen instanceof class_442 ? Math.max(4, height - 30) : 8;

            Screens.getButtons(screen).add(
                    class_4185.method_46430(class_2561.method_43470("PackMaker"), button -> client.method_1507(new PackMakerScreen()))
                            .method_46434(x, y, Math.min(buttonWidth + 4, width - 8), buttonHeight)
                            .method_46431()
            );
        });
    }
}
