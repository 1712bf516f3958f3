/*
 * Client entry point that registers the kill effect, cosmetic, HUD and menu-access subsystems. It
 * then binds a key whose presses are polled at the end of every client tick to open
 * PackMakerScreen. A static notify helper shows a prefixed message to the local player.
 */
package com.ralberio.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;

public class ElytraxClient implements ClientModInitializer {
    public static final String MOD_ID = "ralberio";
    /**
     * Set once in onInitializeClient and read by the tick listener registered right after it.
     */
    private static class_304 openPackMaker;

    @Override
    public void onInitializeClient() {
        KillEffects.register();
        VisualCosmetics.register();
        ElytraxHud.register();
        MobileMenuAccess.register();
        openPackMaker = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ralberio.open",
                345,
                class_304.class_11900.method_74698(class_2960.method_60655(MOD_ID, "category"))
        ));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops until every queued press is consumed, so presses do not carry over to later
            // ticks. A screen opens only while field_1755 is null, and presses made while it is
            // set are consumed without effect.
            while (openPackMaker.method_1436()) {
                if (client.field_1755 == null) client.method_1507(new PackMakerScreen());
            }
        });
    }

    public static void notify(class_310 client, String message) {
        // Nothing is shown when field_1724 is null. Otherwise the message is sent with a fixed
        // prefix that carries formatting codes.
        if (client.field_1724 != null) client.field_1724.method_7353(class_2561.method_43470("§6ElytraX PackMaker §7» §f" + message), true);
    }
}
