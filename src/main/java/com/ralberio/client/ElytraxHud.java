/*
 * Draws a victory banner and a low-health warning over the game HUD, driven by tick counters that
 * the end-of-tick handler counts down. register hooks render into the HUD callback and adds a tick
 * handler, which also calls ElytraxConfig.load each tick; only the first call does any work. The
 * trigger methods set their counter to 80 ticks; render draws each overlay while its counter is
 * positive or, for low health, while the health check passes. pulseTicks only ever goes up and
 * sets the pulse phase for both low-health frames.
 */
package com.ralberio.client;

import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class ElytraxHud {
    /**
     * Measured in client ticks; drawVictory derives its fade and progress bar from the ticks
     * remaining out of this total.
     */
    private static final int VICTORY_DURATION = 80;
    private static final int LOW_HEALTH_PREVIEW_DURATION = 80;
    private static int victoryTicks;
    private static int lowHealthPreviewTicks;
    private static int pulseTicks;
    /**
     * Lets a victory started by the preview draw even when victoryEffectEnabled is false; the flag
     * clears when the countdown reaches zero.
     */
    private static boolean victoryPreviewActive;

    private ElytraxHud() {}

    public static void register() {
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> render(graphics));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ElytraxConfig.load(client);
            if (victoryTicks > 0) {
                victoryTicks--;
                if (victoryTicks == 0) victoryPreviewActive = false;
            }
            if (lowHealthPreviewTicks > 0) lowHealthPreviewTicks--;
            // This value is used only as a phase inside sin, so once it grows past
            // Integer.MAX_VALUE and wraps, the only effect is a jump in the pulse.
            pulseTicks++;
        });
    }

    /**
     * Does nothing while the victory effect is off; while a banner is showing, it restarts the
     * 80-tick countdown and clears the preview flag.
     */
    public static void triggerVictory() {
        if (!ElytraxConfig.victoryEffectEnabled) return;
        victoryTicks = VICTORY_DURATION;
        victoryPreviewActive = false;
    }

    public static void triggerVictoryPreview() {
        victoryTicks = VICTORY_DURATION;
        victoryPreviewActive = true;
    }

    public static void triggerLowHealthPreview() {
        lowHealthPreviewTicks = LOW_HEALTH_PREVIEW_DURATION;
    }

    private static void render(class_332 graphics) {
        class_310 client = class_310.method_1551();
        // Draws only while the master switch is on and a player is in a world.
        if (!ElytraxConfig.hudEnabled || client.field_1724 == null || client.field_1687 == null) return;
        int width = graphics.method_51421();
        int height = graphics.method_51443();
        // A preview shows even with the victory effect switched off.
        if (victoryTicks > 0 && (ElytraxConfig.victoryEffectEnabled || victoryPreviewActive)) drawVictory(graphics, width, height);
        // The preview counter forces the overlay on; otherwise lowHealthWarningEnabled must be
        // true, method_5805() must be true, and method_6032() must be at or below the threshold,
        // so a threshold of 6 draws at 6.0 but not at 6.5.
        if (lowHealthPreviewTicks > 0 || (ElytraxConfig.lowHealthWarningEnabled && client.field_1724.method_5805()
                && client.field_1724.method_6032() <= ElytraxConfig.lowHealthThreshold)) drawLowHealth(graphics, width, height);
    }

    private static void drawLowHealth(class_332 graphics, int width, int height) {
        class_310 client = class_310.method_1551();
        // pulse runs from 0 to 1 over a period of about 19.6 ticks (2π / 0.32); alpha spans
        // 24..106 and the border 3..8 px.
        float pulse = (float) ((Math.sin(pulseTicks * 0.32) + 1.0) * 0.5);
        int alpha = 24 + (int) (pulse * 82.0f);
        // The alpha goes into the top byte above a fixed RGB; at most 106, it fits in 8 bits.
        int red = (alpha << 24) | 0xE53935;
        int border = 3 + Math.round(pulse * 5.0f);
        // Four strips of the same width frame the screen: top, bottom, left and right.
        graphics.method_25294(0, 0, width, border, red);
        graphics.method_25294(0, height - border, width, height, red);
        graphics.method_25294(0, 0, border, height, red);
        graphics.method_25294(width - border, 0, width, height, red);

        // The card is at most 210 px wide, and on narrow screens it keeps a 12 px margin on each
        // side; its top sits 106 px above the bottom edge.
        int cardWidth = Math.min(210, width - 24);
        int x = (width - cardWidth) / 2;
        int y = height - 106;
        graphics.method_25294(x + 2, y + 3, x + cardWidth + 2, y + 41, UIKit.SHADOW);
        graphics.method_25294(x, y, x + cardWidth, y + 38, 0xD0181118);
        graphics.method_25294(x, y, x + 3, y + 38, 0xFFFF4D55);
        class_327 text = client.field_1772;
        String title = "LOW HEALTH";
        graphics.method_51433(text, title, x + 12, y + 7, 0xFFFF7777, true);
        // Health below zero is shown as 0.0; the maximum comes from method_6063().
        String hp = String.format(Locale.ROOT, "%.1f / %.0f HP",
                Math.max(0.0f, client.field_1724.method_6032()), client.field_1724.method_6063());
        graphics.method_51433(text, hp, x + 12, y + 22, 0xFFE8DDE0, false);

        int meterX = x + cardWidth - 70;
        int meterY = y + 25;
        int meterWidth = 56;
        graphics.method_25294(meterX, meterY, meterX + meterWidth, meterY + 5, 0xFF54252B);
        // The fill is proportional to current over maximum health, with the divisor at least 1, so
        // 6 of 20 gives round(56 * 0.3) = 17 px, clamped to 0..56.
        int filled = Math.max(0, Math.min(meterWidth, Math.round(meterWidth * client.field_1724.method_6032() / Math.max(1.0f, client.field_1724.method_6063()))));
        graphics.method_25294(meterX, meterY, meterX + filled, meterY + 5, 0xFFFF4D55);
    }

    /**
     * Draws a pulsing frame 4 px thick, inset 5 px inside the given rectangle, and a centred
     * title; the alpha uses |sin(pulseTicks / 6)|, spans 40..96, and ignores the preview counter.
     */
    public static void drawLowHealthPreview(class_332 graphics, int previewLeft, int previewRight, int previewTop, int previewBottom) {
        int alpha = 40 + (int) (Math.abs(Math.sin(pulseTicks / 6.0)) * 56.0);
        int red = (alpha << 24) | 0xE53935;
        graphics.method_25294(previewLeft + 5, previewTop + 6, previewRight - 5, previewTop + 10, red);
        graphics.method_25294(previewLeft + 5, previewBottom - 10, previewRight - 5, previewBottom - 6, red);
        graphics.method_25294(previewLeft + 5, previewTop + 6, previewLeft + 9, previewBottom - 6, red);
        graphics.method_25294(previewRight - 9, previewTop + 6, previewRight - 5, previewBottom - 6, red);
        class_327 text = class_310.method_1551().field_1772;
        String title = "LOW HEALTH";
        graphics.method_51433(text, title, (previewLeft + previewRight - text.method_1727(title)) / 2, previewTop + 18, 0xFFFF7777, true);
    }

    private static void drawVictory(class_332 graphics, int width, int height) {
        // age counts up from 0; fadeIn reaches 1 after 8 ticks and fadeOut falls in the last 14,
        // so at age 4 the alpha is 110 and the banner sits 9 px above where it comes to rest.
        int age = VICTORY_DURATION - victoryTicks;
        float fadeIn = Math.min(1.0f, age / 8.0f);
        float fadeOut = Math.min(1.0f, victoryTicks / 14.0f);
        int alpha = Math.round(220.0f * Math.min(fadeIn, fadeOut));
        int offset = Math.round((1.0f - fadeIn) * 18.0f);
        int y = height / 3 - offset;
        int left = width / 2 - 142;
        int right = width / 2 + 142;

        // The drop shadow keeps a fixed alpha and does not fade with the banner.
        graphics.method_25294(left + 3, y + 3, right + 3, y + 53, 0x55000000);
        graphics.method_25294(left, y, right, y + 50, (alpha << 24) | 0x24163A);
        graphics.method_25294(left, y, right, y + 2, (alpha << 24) | 0xB58BFF);
        graphics.method_25294(left, y + 48, right, y + 50, (alpha << 24) | 0x7548B8);
        // The bar shrinks as ticks run out: 284 px at the start and 142 px with 40 ticks left.
        int progress = Math.max(0, (right - left) * victoryTicks / VICTORY_DURATION);
        graphics.method_25294(left, y + 47, left + progress, y + 50, (alpha << 24) | 0xFFD54F);

        class_327 text = class_310.method_1551().field_1772;
        String title = "VICTORY!";
        // The text alpha never goes below 64, even while the card itself is fainter.
        graphics.method_51433(text, title, width / 2 - text.method_1727(title) / 2, y + 7, (Math.max(64, alpha) << 24) | 0xFFD54F, true);
        String subtitle = "TARGET ELIMINATED";
        graphics.method_51433(text, subtitle, width / 2 - text.method_1727(subtitle) / 2, y + 27, (Math.max(64, alpha) << 24) | 0xD9B3FF, false);
    }
}
