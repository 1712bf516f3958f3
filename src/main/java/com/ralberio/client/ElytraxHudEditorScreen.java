/*
 * Renders a two-column HUD settings panel and maps left-clicks back onto the same hard-coded
 * geometry. The left column holds the hudEnabled toggle. The right column is a card that draws the
 * low-health preview and, when clicked, fires both previews through ElytraxHud. Drawing and click
 * handling each recompute the layout from the screen width, so any coordinate change must be made
 * in both places.
 */
package com.ralberio.client;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Screen with a single persisted toggle, the HUD master switch, plus a live preview card. Config
 * is saved on every change and again on leaving.
 */
public final class ElytraxHudEditorScreen extends class_437 {
    public ElytraxHudEditorScreen() {
        super(class_2561.method_43470("ElytraX HUD Editor"));
    }

    @Override
    protected void method_25426() {
        // Reloads the static config fields each time this runs, so the toggle shows the last saved
        // value.
        ElytraxConfig.load(this.field_22787);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        UIKit.roundedRect(graphics, 0, 0, this.field_22789, this.field_22790, 0, UIKit.BG);
        // The panel is centred and at most 660 px wide, with 24 px kept free at each side. For
        // width 800, left = max(24, 70) = 70 and right = min(776, 730) = 730; for width 400 they
        // clamp to 24 and 376.
        int left = Math.max(24, this.field_22789 / 2 - 330), right = Math.min(this.field_22789 - 24, this.field_22789 / 2 + 330);
        // settingsRight splits the columns, and the preview column starts 12 px after it.
        int settingsRight = left + 300; UIKit.panel(graphics, left, 18, right, this.field_22790 - 18);
        UIKit.centeredBold(graphics, this.field_22793, "HUD OVERLAYS", left + 92, 34, UIKit.GOLD);
        graphics.method_51433(this.field_22793, "Configure and save your HUD settings", left + 22, 56, UIKit.MUTED, false);
        UIKit.toggleRow(graphics, this.field_22793, left + 22, 84, settingsRight - 12, "HUD Overlays",
                "Master switch for ElytraX screen effects", ElytraxConfig.hudEnabled, mouseX, mouseY);
        int previewLeft = settingsRight + 12; int previewRight = right - 22;
        graphics.method_51433(this.field_22793, "LIVE PREVIEW", previewLeft, 84, UIKit.GOLD, true);
        graphics.method_51433(this.field_22793, "Visual tests do not change player health", previewLeft, 102, UIKit.MUTED, false);
        UIKit.roundedRect(graphics, previewLeft, 118, previewRight, 352, 10, UIKit.CARD);
        UIKit.gradientBarH(graphics, previewLeft + 2, 118, previewRight - 2, 121, UIKit.GOLD, UIKit.BLUE);
        int cx = (previewLeft + previewRight) / 2;
        ElytraxHud.drawLowHealthPreview(graphics, previewLeft, previewRight, 118, 352);
        UIKit.centered(graphics, this.field_22793, "Both overlays are local-only", cx, 326, UIKit.MUTED);
        UIKit.button(graphics, this.field_22793, left + 22, this.field_22790 - 58, left + 132, this.field_22790 - 26, "BACK",
                UIKit.ButtonStyle.SECONDARY, UIKit.hit(mouseX, mouseY, left + 22, this.field_22790 - 58, left + 132, this.field_22790 - 26));
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        final double x = click.comp_4798(); final double y = click.comp_4799(); final int button = click.method_74245();
        if (button != 0) return super.method_25402(click, doubled);
        // Must match the drawing code exactly; the toggle hit box runs from left+22 to
        // settingsRight-12 across, and from y 84 up to 124.
        int left = Math.max(24, this.field_22789 / 2 - 330), right = Math.min(this.field_22789 - 24, this.field_22789 / 2 + 330), settingsRight = left + 300;
        if (x >= left + 22 && x <= settingsRight - 12) {
            // Flips and saves at once, so the change is stored even if BACK is never pressed.
            if (y >= 84 && y < 124) { ElytraxConfig.hudEnabled = !ElytraxConfig.hudEnabled; ElytraxConfig.save(this.field_22787); return true; }
        }
        // A click on the LIVE PREVIEW card plays both overlays on the HUD.
        if (x >= settingsRight + 12 && x < right - 22 && y >= 118 && y < 352) {
            ElytraxHud.triggerVictoryPreview();
            ElytraxHud.triggerLowHealthPreview();
            return true;
        }
        // Checked last, after the toggle and the card. Any left-click in the bottom 64 px that
        // lies left of left+150 counts as BACK, which covers more than the drawn button.
        if (y >= this.field_22790 - 64 && x < left + 150) {
            ElytraxConfig.save(this.field_22787);
            this.field_22787.method_1507(new PackMakerSettingsScreen());
            return true;
        }
        return super.method_25402(click, doubled);
    }
}
