/*
 * Edits GUI appearance settings held in ElytraxConfig: a translucency toggle, panel opacity and
 * size sliders, and an accent colour picked from swatches or typed as hex, plus BACK and RESET.
 * Drawing and click handling share left(), right() and the track helpers but otherwise repeat
 * fixed y coordinates, so the two must be changed together. A click on a slider sets a drag flag;
 * drag events then update the value continuously, and release clears the flags and saves once.
 * Every other action writes the config field, applies the accent through UIKit where relevant, and
 * saves at once.
 */
package com.ralberio.client;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public final class GuiSettingsScreen extends class_437 {
    /**
     * Slider bounds in percent; valueAt maps the track onto these inclusive ranges, so slider-set
     * size stays within 33–100 and opacity within 25–100.
     */
    private static final int MIN_SIZE = 33, MAX_SIZE = 100, MIN_OPACITY = 25, MAX_OPACITY = 100;
    /**
     * Swatch i begins at left()+22+39*i (30 px wide plus a 9 px gap), and both drawing and
     * hit-testing use this formula.
     */
    private static final int SWATCH_Y = 294;
    private static final int SWATCH_W = 30, SWATCH_GAP = 9;
    /**
     * Set only by a left-click on a slider track, and cleared together on left release; while one
     * is set, drags update that slider.
     */
    private boolean draggingSize, draggingOpacity;
    private class_342 customHexField;
    /**
     * Set when the last APPLY failed to parse, and cleared by a successful apply or by
     * syncCustomHex; while true, the error hint is drawn.
     */
    private boolean invalidHex;

    public GuiSettingsScreen() {
        super(class_2561.method_43470("GUI Settings"));
    }

    @Override
    protected void method_25426() {
        ElytraxConfig.load(this.field_22787);
        customHexField = new class_342(this.field_22793, left() + 22, 336, 126, 21, class_2561.method_43470("Custom accent HEX"));
        // Seven characters fit a leading # plus six hex digits.
        customHexField.method_1880(7);
        // Prefilled from the current accent with the alpha byte masked off; for example,
        // 0xFF79D4FF shows as #79D4FF.
        customHexField.method_1852(String.format("#%06X", ElytraxConfig.guiAccentColor & 0xFFFFFF));
        customHexField.method_1858(false);
        customHexField.method_47404(class_2561.method_43470("#RRGGBB"));
        this.method_37063(customHexField);
    }

    /**
     * The panel is centred and at most 520 px wide with 24 px margins; for width 800, left = 140
     * and right = 660.
     */
    private int left() { return Math.max(24, this.field_22789 / 2 - 260); }
    private int right() { return Math.min(this.field_22789 - 24, this.field_22789 / 2 + 260); }
    private int trackLeft() { return left() + 22; }
    /**
     * The track stops 78 px before the panel edge to leave room for the percentage chip drawn at
     * right()-44.
     */
    private int trackRight() { return right() - 78; }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        UIKit.roundedRect(graphics, 0, 0, this.field_22789, this.field_22790, 0, UIKit.BG);
        int panelLeft = left(), panelRight = right();
        UIKit.roundedRect(graphics, panelLeft, 18, panelRight, this.field_22790 - 18, 14, UIKit.PANEL);
        UIKit.centeredBold(graphics, this.field_22793, "GUI SETTINGS", (panelLeft + panelRight) / 2, 34, UIKit.GOLD);
        graphics.method_51433(this.field_22793, "Change the interface appearance", panelLeft + 22, 56, UIKit.MUTED, false);

        drawTranslucentToggle(graphics, panelLeft + 22, 82, panelRight - 22, 122, mouseX, mouseY);
        graphics.method_51433(this.field_22793, "PANEL OPACITY", panelLeft + 22, 142, UIKit.TEXT, true);
        graphics.method_51433(this.field_22793, "Controls how transparent the panels appear", panelLeft + 22, 158, UIKit.MUTED, false);
        // The opacity slider is drawn greyed out unless translucent GUI is on, but clicks and
        // drags still change its value.
        drawSlider(graphics, 180, ElytraxConfig.guiOpacityPercent, MIN_OPACITY, MAX_OPACITY, ElytraxConfig.translucentGuiEnabled);

        graphics.method_51433(this.field_22793, "GUI SIZE", panelLeft + 22, 218, UIKit.TEXT, true);
        graphics.method_51433(this.field_22793, "Scale the Pack Studio interface", panelLeft + 22, 234, UIKit.MUTED, false);
        drawSlider(graphics, 256, ElytraxConfig.guiSizePercent, MIN_SIZE, MAX_SIZE, true);

        graphics.method_51433(this.field_22793, "ACCENT COLOR", panelLeft + 22, 280, UIKit.TEXT, true);
        graphics.method_51433(this.field_22793, "Pick the highlight color used across the GUI", panelLeft + 126, 280, UIKit.MUTED, false);
        int[] swatches = UIKit.accentSwatches();
        int sx = panelLeft + 22;
        for (int i = 0; i < swatches.length; i++) {
            int x = sx + i * (SWATCH_W + SWATCH_GAP);
            // Alpha is ignored in this comparison, so a hex-applied colour with the same RGB as a
            // swatch highlights that swatch.
            boolean active = (ElytraxConfig.guiAccentColor & 0x00FFFFFF) == (swatches[i] & 0x00FFFFFF);
            UIKit.roundedRect(graphics, x, SWATCH_Y, x + SWATCH_W, SWATCH_Y + 25, 7, swatches[i]);
            // The active swatch gets a 2 px text-coloured outline; a hovered inactive one gets a 1
            // px muted outline.
            if (active) UIKit.roundedRectOutline(graphics, x - 2, SWATCH_Y - 2, x + SWATCH_W + 2, SWATCH_Y + 27, 9, UIKit.TEXT, 2);
            else if (UIKit.hit(mouseX, mouseY, x, SWATCH_Y, x + SWATCH_W, SWATCH_Y + 25)) {
                UIKit.roundedRectOutline(graphics, x - 1, SWATCH_Y - 1, x + SWATCH_W + 1, SWATCH_Y + 26, 8, UIKit.MUTED, 1);
            }
        }
        // The custom-hex row is drawn only when the screen is at least 410 px tall, and the theme
        // preview only from 462 px.
        if (this.field_22790 >= 410) {
            graphics.method_51433(this.field_22793, "CUSTOM HEX", panelLeft + 22, 321, UIKit.MUTED, true);
            UIKit.roundedRect(graphics, panelLeft + 22, 334, panelLeft + 154, 359, 7, UIKit.CARD);
            this.customHexField.method_25394(graphics, mouseX, mouseY, delta);
            UIKit.button(graphics, this.field_22793, panelLeft + 162, 334, panelLeft + 246, 359, "APPLY",
                    UIKit.ButtonStyle.SECONDARY, UIKit.hit(mouseX, mouseY, panelLeft + 162, 334, panelLeft + 246, 359));
            UIKit.roundedRect(graphics, panelLeft + 254, 334, panelLeft + 279, 359, 7, ElytraxConfig.guiAccentColor);
            if (this.invalidHex) graphics.method_51433(this.field_22793, "Enter a 6-digit color such as #4FD3FF", panelLeft + 290, 342, 0xFFFF7777, false);
        }
        if (this.field_22790 >= 462) {
            UIKit.roundedRect(graphics, panelLeft + 22, 367, panelRight - 22, 399, 10, UIKit.CARD);
            graphics.method_51433(this.field_22793, "Theme preview", panelLeft + 36, 379, UIKit.MUTED, false);
            graphics.method_51433(this.field_22793, "ACTIVE", panelRight - 84, 379, UIKit.GOLD, true);
        }

        int footerTop = this.field_22790 - 58, footerBottom = this.field_22790 - 26;
        UIKit.button(graphics, this.field_22793, panelLeft + 22, footerTop, panelLeft + 132, footerBottom, "BACK",
                UIKit.ButtonStyle.SECONDARY, UIKit.hit(mouseX, mouseY, panelLeft + 22, footerTop, panelLeft + 132, footerBottom));
        UIKit.button(graphics, this.field_22793, panelRight - 190, footerTop, panelRight - 22, footerBottom, "RESET",
                UIKit.ButtonStyle.GHOST, UIKit.hit(mouseX, mouseY, panelRight - 190, footerTop, panelRight - 22, footerBottom));
    }

    private void drawTranslucentToggle(class_332 graphics, int x1, int y1, int x2, int y2, int mx, int my) {
        boolean enabled = ElytraxConfig.translucentGuiEnabled;
        boolean over = UIKit.hit(mx, my, x1, y1, x2, y2);
        UIKit.roundedRect(graphics, x1, y1, x2, y2, 10, enabled ? UIKit.CARD_ACTIVE : (over ? UIKit.CARD_HOVER : UIKit.CARD));
        graphics.method_51433(this.field_22793, "Translucent GUI", x1 + 14, y1 + 8, UIKit.TEXT, true);
        graphics.method_51433(this.field_22793, "Let the game show through Pack Studio panels", x1 + 14, y1 + 23, UIKit.MUTED, false);
        UIKit.toggle(graphics, x2 - 46, y1 + 11, enabled, over);
    }

    private void drawSlider(class_332 graphics, int y, int value, int min, int max, boolean enabled) {
        int x1 = trackLeft(), x2 = trackRight();
        // Clamps value into [min, max], then interpolates linearly across the track. The
        // arithmetic runs in long, and Math.max(1, …) guards a zero range. For opacity 80 on a 400
        // px track, (80-25)*400/75 = 293, so the knob sits 293 px from the start.
        int knobX = x1 + (int) ((long) (Math.max(min, Math.min(max, value)) - min) * (x2 - x1) / Math.max(1, max - min));
        UIKit.roundedRect(graphics, x1, y, x2, y + 5, 2, enabled ? UIKit.CARD_ACTIVE : UIKit.PANEL);
        // The filled part ends at the knob but is at least 2 px wide, so the minimum value still
        // shows.
        UIKit.roundedRect(graphics, x1, y, Math.max(x1 + 2, knobX), y + 5, 2, enabled ? UIKit.BLUE : UIKit.MUTED_DIM);
        UIKit.roundedRect(graphics, knobX - 5, y - 4, knobX + 5, y + 9, 5, enabled ? UIKit.TEXT : UIKit.MUTED);
        // The chip prints the raw value, not the clamped one used for the knob.
        UIKit.chip(graphics, this.field_22793, right() - 44, y - 4, value + "%",
                enabled ? UIKit.CARD_ACTIVE : UIKit.PANEL, enabled ? UIKit.TEXT : UIKit.MUTED);
    }

    private int valueAt(double mouseX, int min, int max) {
        // Turns the mouse x into a fraction along the track, clamped to 0..1 so drags past either
        // end pin the value, then rounds to the nearest integer. For size on a 400 px track, a
        // point 200 px in gives t = 0.5 and 33 + round(33.5) = 67.
        double t = Math.max(0.0, Math.min(1.0, (mouseX - trackLeft()) / Math.max(1.0, trackRight() - trackLeft())));
        return min + (int) Math.round(t * (max - min));
    }

    private void setSize(double x) {
        ElytraxConfig.guiSizePercent = valueAt(x, MIN_SIZE, MAX_SIZE);
        // Picks one of three scale bands: 80 and above gives X1, 42–79 gives X2, and below 42
        // gives X3; for example, 67 gives X2.
        ElytraxConfig.guiScale = ElytraxConfig.guiSizePercent >= 80 ? ElytraxConfig.GuiScale.X1
                : ElytraxConfig.guiSizePercent >= 42 ? ElytraxConfig.GuiScale.X2 : ElytraxConfig.GuiScale.X3;
    }

    private void setOpacity(double x) { ElytraxConfig.guiOpacityPercent = valueAt(x, MIN_OPACITY, MAX_OPACITY); }

    private void syncCustomHex() {
        // Rewrites the field from the stored accent after a swatch pick or reset; the null check
        // covers calls made before the field exists.
        if (this.customHexField != null) this.customHexField.method_1852(String.format("#%06X", ElytraxConfig.guiAccentColor & 0xFFFFFF));
        this.invalidHex = false;
    }

    private void applyCustomHex() {
        // Accepts six hex digits with optional surrounding whitespace and an optional leading #.
        // On other input the accent is left unchanged and invalidHex is set.
        String value = this.customHexField.method_1882().trim();
        if (value.startsWith("#")) value = value.substring(1);
        try {
            // Wrong lengths, including three-digit shorthand, are thrown into the same catch, so
            // they share one error path with text that parseInt rejects.
            if (value.length() != 6) throw new NumberFormatException();
            // Alpha is forced opaque, so "4fd3ff" becomes 0xFF4FD3FF.
            ElytraxConfig.guiAccentColor = 0xFF000000 | Integer.parseInt(value, 16);
            UIKit.applyAccent(ElytraxConfig.guiAccentColor);
            ElytraxConfig.save(this.field_22787);
            this.invalidHex = false;
        } catch (NumberFormatException ignored) {
            this.invalidHex = true;
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        final double x = click.comp_4798(); final double y = click.comp_4799(); final int button = click.method_74245();
        if (button != 0) return super.method_25402(click, doubled);
        int panelLeft = left(), panelRight = right(), footerTop = this.field_22790 - 58;
        // Checks run in this order: BACK, RESET, APPLY, toggle, swatches, then sliders. The first
        // match returns true.
        if (y >= footerTop && y < this.field_22790 - 26 && x >= panelLeft + 22 && x < panelLeft + 132) {
            ElytraxConfig.save(this.field_22787); this.field_22787.method_1507(new PackMakerSettingsScreen()); return true;
        }
        if (y >= footerTop && y < this.field_22790 - 26 && x >= panelRight - 190 && x < panelRight - 22) {
            ElytraxConfig.translucentGuiEnabled = false;
            // RESET restores fixed defaults; size 50 falls in the X2 band that setSize would
            // choose, so guiScale stays consistent with guiSizePercent.
            ElytraxConfig.guiOpacityPercent = 80;
            ElytraxConfig.guiSizePercent = 50;
            ElytraxConfig.guiScale = ElytraxConfig.GuiScale.X2;
            ElytraxConfig.guiAccentColor = 0xFF79D4FF;
            UIKit.applyAccent(ElytraxConfig.guiAccentColor);
            // Runs after applyAccent so the text field shows the reset colour and any leftover
            // error hint is cleared.
            syncCustomHex();
            ElytraxConfig.save(this.field_22787);
            return true;
        }
        if (y >= 334 && y < 359 && x >= panelLeft + 162 && x < panelLeft + 246) {
            applyCustomHex();
            return true;
        }
        if (y >= 82 && y < 122 && x >= panelLeft + 22 && x <= panelRight - 22) {
            ElytraxConfig.translucentGuiEnabled = !ElytraxConfig.translucentGuiEnabled;
            ElytraxConfig.save(this.field_22787); return true;
        }
        int[] colors = UIKit.accentSwatches(); int sx = panelLeft + 22;
        // Swatch hit boxes extend 3 px beyond each side of the drawn 30x25 squares and span y
        // 290–323 against the drawn 294–319; with a 9 px gap, neighbouring boxes still do not
        // overlap.
        if (y >= SWATCH_Y - 4 && y <= SWATCH_Y + 29) {
            for (int i = 0; i < colors.length; i++) {
                int x1 = sx + i * (SWATCH_W + SWATCH_GAP);
                if (x >= x1 - 3 && x <= x1 + SWATCH_W + 3) {
                    ElytraxConfig.guiAccentColor = colors[i]; UIKit.applyAccent(colors[i]);
                    syncCustomHex();
                    ElytraxConfig.save(this.field_22787); return true;
                }
            }
        }
        // Each slider's hit band reaches 8 px past both ends of the track and surrounds its line
        // (opacity y 175–189 around 180, size 251–265 around 256). A click there both starts
        // dragging and sets the value immediately.
        if (y >= 175 && y <= 189 && x >= trackLeft() - 8 && x <= trackRight() + 8) { draggingOpacity = true; setOpacity(x); return true; }
        if (y >= 251 && y <= 265 && x >= trackLeft() - 8 && x <= trackRight() + 8) { draggingSize = true; setSize(x); return true; }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        // Uses only the absolute x, since valueAt works from position; dx and dy are not needed.
        if (click.method_74245() == 0 && draggingSize) { setSize(click.comp_4798()); return true; }
        if (click.method_74245() == 0 && draggingOpacity) { setOpacity(click.comp_4798()); return true; }
        return super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Saves once on release rather than on every drag step, and clears both flags together.
        if (click.method_74245() == 0 && (draggingSize || draggingOpacity)) { draggingSize = false; draggingOpacity = false; ElytraxConfig.save(this.field_22787); return true; }
        return super.method_25406(click);
    }

    public boolean mouseScrolled(double x, double y, double vertical) { return false; }
    /**
     * Returns false without calling super, so scrolling does nothing on this screen.
     */
    @Override public boolean method_25401(double x, double y, double horizontal, double vertical) { return false; }
}
