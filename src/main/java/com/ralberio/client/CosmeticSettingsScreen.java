/*
 * Lets the player toggle and cycle the local aura and footstep cosmetics held in static
 * ElytraxConfig fields, and previews the chosen styles. The setup hook reloads the config, the
 * render method draws a settings column and a preview card from those fields, and the click
 * handler changes the same fields and saves at once. Drawing and click handling each work out the
 * same left, right and mid bounds from the screen size, so the clickable regions follow the drawn
 * layout.
 */
package com.ralberio.client;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class CosmeticSettingsScreen extends class_437 {
    public CosmeticSettingsScreen() { super(class_2561.method_43470("Cosmetic Visuals")); }

    @Override
    protected void method_25426() { ElytraxConfig.load(field_22787); }

    @Override
    public void method_25394(class_332 graphics, int mx, int my, float delta) {
        UIKit.roundedRect(graphics, 0, 0, field_22789, field_22790, 0, UIKit.BG);
        // The panel is at most 660 wide around the centre and keeps a 24-pixel margin. For
        // example, width 1000 gives left 170, right 830 and mid 470, while width 400 gives left
        // 24, right 376 and mid 324.
        int left = Math.max(24, field_22789 / 2 - 330), right = Math.min(field_22789 - 24, field_22789 / 2 + 330), mid = left + 300;
        UIKit.panel(graphics, left, 18, right, field_22790 - 18);
        UIKit.centeredBold(graphics, field_22793, "COSMETICS", left + 82, 34, UIKit.GOLD);
        graphics.method_51433(field_22793, "Choose the look of your local aura and footsteps", left + 22, 56, UIKit.MUTED, false);
        UIKit.toggleRow(graphics, field_22793, left + 22, 84, mid - 12, "Player Aura", "Orbiting particles around your character", ElytraxConfig.playerAuraEnabled, mx, my);
        styleRow(graphics, left + 22, 130, mid - 12, "Aura Style", ElytraxConfig.playerAuraStyle, mx, my);
        UIKit.toggleRow(graphics, field_22793, left + 22, 184, mid - 12, "Cosmetic Footsteps", "Marks your path on solid ground", ElytraxConfig.cosmeticFootstepsEnabled, mx, my);
        styleRow(graphics, left + 22, 230, mid - 12, "Footstep Style", ElytraxConfig.cosmeticFootstepsStyle, mx, my);
        graphics.method_51433(field_22793, "PERFORMANCE", left + 28, 294, UIKit.TEXT, true);
        graphics.method_51433(field_22793, "The effect system is capped at one particle per client tick", left + 28, 312, UIKit.MUTED, false);
        graphics.method_51433(field_22793, "and pauses automatically in menus, water, lava, and flight.", left + 28, 328, UIKit.MUTED, false);

        int pl = mid + 12, pr = right - 22;
        graphics.method_51433(field_22793, "LIVE PREVIEW", pl, 84, UIKit.GOLD, true);
        graphics.method_51433(field_22793, "Selected styles are applied immediately", pl, 102, UIKit.MUTED, false);
        UIKit.roundedRect(graphics, pl, 118, pr, 352, 10, UIKit.CARD);
        UIKit.gradientBarH(graphics, pl + 2, 118, pr - 2, 121, UIKit.GOLD, UIKit.BLUE);
        int cx = (pl + pr) / 2, cy = 214;
        // Eight chips sit on a ring of radius 54 at 45-degree steps. Even ones show the aura
        // style's initial and odd ones the footstep style's. For example, i = 2 gives angle pi/2,
        // which puts the chip at (cx, cy + 54).
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4.0;
            int px = cx + (int) (Math.cos(a) * 54), py = cy + (int) (Math.sin(a) * 54);
            UIKit.chip(graphics, field_22793, px, py, particleLabel(i % 2 == 0 ? ElytraxConfig.playerAuraStyle : ElytraxConfig.cosmeticFootstepsStyle), i % 2 == 0 ? UIKit.BLUE_DIM : UIKit.GOLD_DIM, UIKit.TEXT);
        }
        UIKit.roundedRect(graphics, cx - 22, cy - 22, cx + 22, cy + 22, 8, UIKit.CARD_ACTIVE);
        UIKit.centered(graphics, field_22793, "PLAYER", cx, cy - 6, UIKit.TEXT);
        UIKit.centered(graphics, field_22793, "AURA", cx, cy + 6, UIKit.MUTED);
        graphics.method_51433(field_22793, "AURA", pl + 16, 306, UIKit.MUTED, false);
        graphics.method_51433(field_22793, ElytraxConfig.playerAuraStyle.label, pl + 16, 322, UIKit.TEXT, true);
        graphics.method_51433(field_22793, "FOOTSTEPS", pl + 112, 306, UIKit.MUTED, false);
        graphics.method_51433(field_22793, ElytraxConfig.cosmeticFootstepsStyle.label, pl + 112, 322, UIKit.TEXT, true);
        UIKit.centered(graphics, field_22793, "One particle per client tick maximum", cx, 340, UIKit.MUTED_DIM);
        UIKit.button(graphics, field_22793, left + 22, field_22790 - 58, left + 132, field_22790 - 26, "BACK", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, left + 22, field_22790 - 58, left + 132, field_22790 - 26));
        UIKit.button(graphics, field_22793, right - 174, field_22790 - 58, right - 22, field_22790 - 26, "SAVE", UIKit.ButtonStyle.PRIMARY, UIKit.hit(mx, my, right - 174, field_22790 - 58, right - 22, field_22790 - 26));
    }

    /**
     * Draws a 40-high card that highlights while the pointer is inside it, with the upper-cased
     * style name as a chip at its right end. The 40-pixel height matches the y bands checked in
     * the click handler.
     */
    private void styleRow(class_332 g, int x1, int y1, int x2, String title, ElytraxConfig.CosmeticStyle style, int mx, int my) {
        boolean over = UIKit.hit(mx, my, x1, y1, x2, y1 + 40);
        UIKit.roundedRect(g, x1, y1, x2, y1 + 40, 8, over ? UIKit.CARD_HOVER : UIKit.CARD);
        g.method_25294(x1, y1 + 6, x1 + 3, y1 + 34, UIKit.GOLD_DIM);
        g.method_51433(field_22793, title, x1 + 16, y1 + 9, UIKit.TEXT, true);
        g.method_51433(field_22793, "CLICK TO CHANGE STYLE", x1 + 16, y1 + 23, over ? UIKit.TEXT : UIKit.MUTED, false);
        UIKit.chip(g, field_22793, x2 - 54, y1 + 13, style.label.toUpperCase(), UIKit.CARD_ACTIVE, UIKit.GOLD);
    }

    /**
     * Takes the first character of the label, so every style label must be non-empty or substring
     * throws.
     */
    private String particleLabel(ElytraxConfig.CosmeticStyle style) { return style.label.substring(0, 1); }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double x = click.comp_4798(), y = click.comp_4799();
        // Only button 0 is handled here, and any other button goes straight to the parent.
        if (click.method_74245() != 0) return super.method_25402(click, doubled);
        int left = Math.max(24, field_22789 / 2 - 330), right = Math.min(field_22789 - 24, field_22789 / 2 + 330), mid = left + 300;
        // The bottom 64-pixel strip serves as the button bar. Its left part, up to left + 150,
        // saves and switches to PackMakerSettingsScreen. Its right part, from right - 174, only
        // saves. Points between the two fall through to the row checks below.
        if (y >= field_22790 - 64 && x < left + 150) { ElytraxConfig.save(field_22787); field_22787.method_1507(new PackMakerSettingsScreen()); return true; }
        if (y >= field_22790 - 64 && x >= right - 174) { ElytraxConfig.save(field_22787); return true; }
        // Each row's click band runs from left + 22 to mid, and 40 pixels down from its drawn top.
        // A hit flips or cycles the matching field and saves immediately. Clicks in the gaps
        // between rows go to the parent.
        if (x >= left + 22 && x <= mid) {
            if (y >= 84 && y < 124) ElytraxConfig.playerAuraEnabled = !ElytraxConfig.playerAuraEnabled;
            else if (y >= 130 && y < 170) ElytraxConfig.playerAuraStyle = next(ElytraxConfig.playerAuraStyle);
            else if (y >= 184 && y < 224) ElytraxConfig.cosmeticFootstepsEnabled = !ElytraxConfig.cosmeticFootstepsEnabled;
            else if (y >= 230 && y < 270) ElytraxConfig.cosmeticFootstepsStyle = next(ElytraxConfig.cosmeticFootstepsStyle);
            else return super.method_25402(click, doubled);
            ElytraxConfig.save(field_22787);
            return true;
        }
        return super.method_25402(click, doubled);
    }

    /**
     * Steps to the next enum constant and wraps around, so with three styles ordinal 2 returns
     * ordinal 0.
     */
    private static ElytraxConfig.CosmeticStyle next(ElytraxConfig.CosmeticStyle current) {
        ElytraxConfig.CosmeticStyle[] styles = ElytraxConfig.CosmeticStyle.values();
        return styles[(current.ordinal() + 1) % styles.length];
    }
}
