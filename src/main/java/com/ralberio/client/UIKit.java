/*
 * Holds a shared colour palette and drawing helpers from which the settings screens build their
 * widgets. The palette fields are mutable statics, so applyAccent changes colours for every later
 * draw, and most helpers pass colours through applyGuiOpacity, which reads ElytraxConfig's
 * translucency settings on each call. All drawing comes down to method_25294 rectangle fills and
 * method_51433 text calls; panel, button, toggleRow and scrollbar layer the simpler shapes. hit is
 * the rectangle test that screens use for both hover state and click matching.
 */
package com.ralberio.client;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Palette and drawing helpers for the PackMaker screens.
 * Rounded geometry is drawn with horizontal scanline fills.
 */
public final class UIKit {
    private UIKit() {}

    private static final int[] ACCENT_SWATCHES = {
            0xFF79D4FF,
            0xFF8FB8FF,
            0xFFC39BFF,
            0xFFFF9E9E,
            0xFFFFC477,
            0xFF75D9D0
    };

    /**
     * Returns a copy so callers can't change the swatch table.
     */
    public static int[] accentSwatches() { return ACCENT_SWATCHES.clone(); }

    /**
     * Re-tints the accent colors from a chosen accent color: BLUE and GREEN take
     * the color itself, the dim variants and CARD_ACTIVE are derived from it.
     */
    public static void applyAccent(int color) {
        BLUE = color;
        GREEN = color;
        GOLD_DIM = darken(color, 0.55F);
        BLUE_DIM = darken(color, 0.58F);
        CARD_ACTIVE = blend(CARD, color, 0.24F);
    }

    /**
     * Scales each RGB channel and forces alpha to opaque. Example: 0xFF79D4FF at 0.55 gives
     * channels 67, 117 and 140, that is 0xFF43758C.
     */
    private static int darken(int color, float amount) {
        int r = Math.round(((color >>> 16) & 0xFF) * amount);
        int g = Math.round(((color >>> 8) & 0xFF) * amount);
        int b = Math.round((color & 0xFF) * amount);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Mixes per channel, where ratio 0 gives a and 1 gives b; the result is always opaque.
     */
    private static int blend(int a, int b, float ratio) {
        int r = Math.round(((a >>> 16) & 0xFF) * (1f - ratio) + ((b >>> 16) & 0xFF) * ratio);
        int g = Math.round(((a >>> 8) & 0xFF) * (1f - ratio) + ((b >>> 8) & 0xFF) * ratio);
        int bl = Math.round((a & 0xFF) * (1f - ratio) + (b & 0xFF) * ratio);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /**
     * Leaves the colour as it is when translucency is off or its alpha is 0. Otherwise it scales
     * alpha by the percent, clamped to 25..100. Example: alpha 255 at 60 percent becomes 153,
     * while a setting of 10 is held at 25, giving 63.
     */
    private static int applyGuiOpacity(int color) {
        if (!ElytraxConfig.translucentGuiEnabled) return color;
        int alpha = color >>> 24;
        if (alpha == 0) return color;
        int percent = Math.max(25, Math.min(100, ElytraxConfig.guiOpacityPercent));
        int nextAlpha = alpha * percent / 100;
        return (nextAlpha << 24) | (color & 0x00FFFFFF);
    }

    // Surface palette
    public static int BG          = 0xFF0E1118;
    /**
     * Not final, because applyAccent reassigns several of these colours while running; SHADOW and
     * RED stay constant.
     */
    public static int PANEL       = 0xFF151A23;
    public static int PANEL_ALT   = 0xFF111720;
    public static int CARD        = 0xFF1C222C;
    public static int CARD_HOVER  = 0xFF26313E;
    public static int CARD_ACTIVE = 0xFF2A3146;
    public static int BORDER      = 0xFF2A3340;
    public static final int SHADOW      = 0x66000000;

    // Accent colors
    public static int GOLD        = 0xFFB8A7FF;
    public static int GOLD_DIM    = 0xFF62547E;
    public static int BLUE        = 0xFF79D4FF;
    public static int BLUE_DIM    = 0xFF345E75;
    public static int GREEN       = 0xFF79D4FF;
    public static final int RED         = 0xFFFF5B5B;

    // Text hierarchy
    public static int TEXT        = 0xFFF2F6FC;
    public static int MUTED       = 0xFF9AA8B8;
    public static int MUTED_DIM   = 0xFF687587;

    public enum ButtonStyle { PRIMARY, SECONDARY, GHOST, DANGER }

    public static void roundedRect(class_332 g, int x1, int y1, int x2, int y2, int radius, int color) {
        color = applyGuiOpacity(color);
        if (x2 <= x1 || y2 <= y1) return;
        // The radius is clamped to half the smaller side. A middle band covers everything between
        // the corner rows, and each of the r top and bottom rows is then filled separately.
        int r = Math.max(0, Math.min(radius, Math.min((x2 - x1) / 2, (y2 - y1) / 2)));
        if (r == 0) {
            g.method_25294(x1, y1, x2, y2, color);
            return;
        }
        g.method_25294(x1, y1 + r, x2, y2 - r, color);
        for (int i = 0; i < r; i++) {
            // The inset is the gap between a circle of radius r and its bounding square at this
            // row. Example with r 8: row 0 is inset 8, row 4 is inset 8 - round(sqrt(48)) = 1, and
            // row 7 is inset 0.
            int dx = r - (int) Math.round(Math.sqrt((double) r * r - (r - i) * (r - i)));
            g.method_25294(x1 + dx, y1 + i, x2 - dx, y1 + i + 1, color);
            g.method_25294(x1 + dx, y2 - i - 1, x2 - dx, y2 - i, color);
        }
    }

    public static void roundedRectOutline(class_332 g, int x1, int y1, int x2, int y2, int radius, int color, int thickness) {
        color = applyGuiOpacity(color);
        int t = Math.max(1, thickness);
        if (x2 <= x1 || y2 <= y1) return;
        // Draws only four straight edges, each shortened by the clamped radius at both ends, so
        // the corners stay open. A thickness below 1 is raised to 1, and the edges stay inside the
        // box.
        int inset = Math.max(0, Math.min(radius, Math.min((x2 - x1) / 2, (y2 - y1) / 2)));
        g.method_25294(x1 + inset, y1, x2 - inset, Math.min(y2, y1 + t), color);
        g.method_25294(x1 + inset, Math.max(y1, y2 - t), x2 - inset, y2, color);
        g.method_25294(x1, y1 + inset, Math.min(x2, x1 + t), y2 - inset, color);
        g.method_25294(Math.max(x1, x2 - t), y1 + inset, x2, y2 - inset, color);
    }

    public static void shadow(class_332 g, int x1, int y1, int x2, int y2, int radius) {
        // Two translucent layers offset down and right, with the wider one first; they go through
        // roundedRect and so fade with the opacity setting too.
        roundedRect(g, x1 - 1, y1 + 3, x2 + 3, y2 + 5, radius + 2, 0x30000000);
        roundedRect(g, x1, y1 + 2, x2 + 2, y2 + 4, radius + 1, 0x40000000);
    }

    public static void gradientBarH(class_332 g, int x1, int y1, int x2, int y2, int colorA, int colorB) {
        colorA = applyGuiOpacity(colorA);
        colorB = applyGuiOpacity(colorB);
        int w = Math.max(1, x2 - x1);
        int aA = (colorA >>> 24) & 0xFF, rA = (colorA >>> 16) & 0xFF, gA = (colorA >>> 8) & 0xFF, bA = colorA & 0xFF;
        int aB = (colorB >>> 24) & 0xFF, rB = (colorB >>> 16) & 0xFF, gB = (colorB >>> 8) & 0xFF, bB = colorB & 0xFF;
        // Band width is w / 48, at least 1. Bars under 96 wide get one band per pixel, while a
        // 200-wide bar gets 50 bands of 4 pixels. Each band takes the colour at its left edge,
        // alpha included.
        int step = Math.max(1, w / 48);
        for (int x = x1; x < x2; x += step) {
            float t = (float) (x - x1) / w;
            int a = lerp(aA, aB, t);
            int r = lerp(rA, rB, t);
            int gr = lerp(gA, gB, t);
            int b = lerp(bA, bB, t);
            g.method_25294(x, y1, Math.min(x2, x + step), y2, (a << 24) | (r << 16) | (gr << 8) | b);
        }
    }
    private static int lerp(int a, int b, float t) { return a + Math.round((b - a) * t); }

    public static void panel(class_332 g, int x1, int y1, int x2, int y2) {
        // Order matters: the shadow first, then the fill, then the border on top.
        shadow(g, x1, y1, x2, y2, 10);
        roundedRect(g, x1, y1, x2, y2, 10, PANEL);
        thinBorder(g, x1, y1, x2, y2, 10, BORDER);
    }

    /**
     * Square 1-pixel frame along all four edges.
     */
    public static void thinBorder(class_332 g, int x1, int y1, int x2, int y2, int radius, int color) {
        color = applyGuiOpacity(color);
        g.method_25294(x1, y1, x2, y1 + 1, color);
        g.method_25294(x1, y2 - 1, x2, y2, color);
        g.method_25294(x1, y1, x1 + 1, y2, color);
        g.method_25294(x2 - 1, y1, x2, y2, color);
    }

    public static void centered(class_332 g, class_327 font, String value, int centerX, int y, int color) {
        g.method_51433(font, value, centerX - font.method_1727(value) / 2, y, color, false);
    }

    public static void centeredBold(class_332 g, class_327 font, String value, int centerX, int y, int color) {
        g.method_51433(font, value, centerX - font.method_1727(value) / 2, y, color, true);
    }

    /**
     * Adds characters while the prefix, the next character and the ellipsis still fit; if not even
     * the first character fits, only the ellipsis comes back.
     */
    public static String ellipsize(class_327 font, String value, int maxWidth) {
        if (font.method_1727(value) <= maxWidth) return value;
        String suffix = "\u2026";
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (font.method_1727(out.toString() + c + suffix) > maxWidth) break;
            out.append(c);
        }
        return out + suffix;
    }

    /**
     * Half-open: x2 and y2 lie outside, so touching buttons never both match.
     */
    public static boolean hit(double mx, double my, int x1, int y1, int x2, int y2) {
        return mx >= x1 && mx < x2 && my >= y1 && my < y2;
    }

    public static void button(class_332 g, class_327 font, int x1, int y1, int x2, int y2, String label, ButtonStyle style, boolean over) {
        int fill = switch (style) {
            case PRIMARY -> over ? 0xFFB8E8FF : GOLD;
            case SECONDARY -> over ? CARD_HOVER : CARD;
            case GHOST -> over ? 0x2AFFFFFF : 0x00000000;
            case DANGER -> over ? 0xFFFF7A7A : RED;
        };
        // GHOST buttons get an outline in MUTED or MUTED_DIM in place of a filled body.
        if (style != ButtonStyle.GHOST) {
            roundedRect(g, x1, y1, x2, y2, 6, fill);
        } else {
            roundedRectOutline(g, x1, y1, x2, y2, 6, over ? MUTED : MUTED_DIM, 1);
        }
        int textColor = switch (style) {
            case PRIMARY -> 0xFF241505;
            case SECONDARY -> over ? TEXT : MUTED;
            case GHOST -> over ? TEXT : MUTED;
            case DANGER -> 0xFF2A0808;
        };
        // Offsets the text for an 8-pixel line; a 36-high button puts it at y1 + 14.
        centeredBold(g, font, label, (x1 + x2) / 2, y1 + (y2 - y1 - 8) / 2, textColor);
    }

    /**
     * The track is 34 by 18 with radius 9. The 14-pixel knob sits 2 pixels in from the right edge
     * when on and from the left when off, and only the off state gets a border.
     */
    public static void toggle(class_332 g, int x, int y, boolean on, boolean over) {
        int w = 34, h = 18;
        int track = on ? (over ? 0xFFB8E8FF : GOLD) : (over ? CARD_HOVER : 0xFF29313B);
        roundedRect(g, x, y, x + w, y + h, h / 2, track);
        if (!on) roundedRectOutline(g, x, y, x + w, y + h, h / 2, BORDER, 1);
        int knob = 14;
        int kx = on ? x + w - knob - 2 : x + 2;
        roundedRect(g, kx, y + 2, kx + knob, y + h - 2, knob / 2, on ? 0xFF14202A : 0xFFD5DEEA);
    }

    /**
     * Row height is fixed at 40 and the toggle is centred at y1 + 11. Returns the hover state so
     * callers can reuse it for clicks.
     */
    public static boolean toggleRow(class_332 g, class_327 font, int x1, int y1, int x2, String title, String subtitle, boolean enabled, int mx, int my) {
        int y2 = y1 + 40;
        boolean over = hit(mx, my, x1, y1, x2, y2);
        roundedRect(g, x1, y1, x2, y2, 8, enabled ? CARD_ACTIVE : (over ? CARD_HOVER : CARD));
        g.method_25294(x1, y1 + 6, x1 + 3, y2 - 6, enabled ? GOLD : BORDER);
        g.method_51433(font, title, x1 + 16, y1 + 9, TEXT, true);
        g.method_51433(font, subtitle, x1 + 16, y1 + 23, enabled ? 0xFFD7E2F0 : MUTED, false);
        toggle(g, x2 - 46, y1 + (y2 - y1 - 18) / 2, enabled, over);
        return over;
    }

    /**
     * Width is the label width plus 12 and height is 14, so radius 7 gives round ends.
     */
    public static void chip(class_332 g, class_327 font, int centerX, int y, String label, int bg, int fg) {
        int w = font.method_1727(label) + 12;
        int x1 = centerX - w / 2;
        roundedRect(g, x1, y, x1 + w, y + 14, 7, bg);
        centered(g, font, label, centerX, y + 3, fg);
    }

    /**
     * Draws nothing when the content fits. Thumb height follows the visible share, at least 20,
     * and its offset scales the clamped scroll by the spare track. Example: track 200, view 200
     * and content 400 give a thumb of 100 and, at scroll 100, an offset of 50.
     */
    public static void scrollbar(class_332 g, int x, int y1, int y2, int contentHeight, int viewHeight, int scroll) {
        if (contentHeight <= viewHeight) return;
        roundedRect(g, x, y1, x + 4, y2, 2, 0x30FFFFFF);
        int trackH = y2 - y1;
        int thumbH = Math.max(20, trackH * viewHeight / contentHeight);
        int maxScroll = Math.max(1, contentHeight - viewHeight);
        int thumbY = y1 + (trackH - thumbH) * Math.max(0, Math.min(scroll, maxScroll)) / maxScroll;
        roundedRect(g, x, thumbY, x + 4, thumbY + thumbH, 2, GOLD_DIM);
    }
}
