/*
 * Draws and handles a settings screen with a pack format grid, a particle density row and three
 * navigation buttons inside a vertically scrolling band, plus fixed BACK and RESET DEFAULTS footer
 * buttons. The draw method and the click handler each work out the same layout from the current
 * extents, so a coordinate changed in one must be changed in the other. Both use the shared
 * contentScroll offset, and a click is turned into unscrolled content coordinates before it is
 * matched. Choices go straight into ElytraxConfig's static fields and are saved after each change
 * or before another screen opens.
 */
package com.ralberio.client;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class PackMakerSettingsScreen extends class_437 {
    /**
     * Paired with PACK_LABELS by index. An entry's index also fixes its grid cell (column i % 3,
     * row i / 3), and the click handler maps a cell back with row * 3 + column, so it relies on at
     * most six entries.
     */
    private static final int[] PACK_FORMATS = {15, 22, 34, 46, 64, 75};
    private static final String[] PACK_LABELS = {"1.20.1", "1.20.4", "1.21", "1.21.4", "1.21.8", "1.21.11"};
    /**
     * Number of pixels the scrollable content is shifted up, kept within 0..maxContentScroll(); 0
     * shows the top.
     */
    private int contentScroll;

    public PackMakerSettingsScreen() {
        super(class_2561.method_43470("ElytraX PackMaker Settings"));
    }

    @Override
    protected void method_25426() {
        // Reloads the stored config each time this runs, so the active markers show the saved
        // values.
        ElytraxConfig.load(field_22787);
    }

    /**
     * Lower edge of the scrolling band, which starts at y 72. The floor of 92 keeps the band at
     * least 20 pixels tall. Example: a field_22790 of 360 gives 288.
     */
    private int contentBottom() { return Math.max(92, this.field_22790 - 72); }

    private int maxContentScroll() {
        // Total height of the scrollable content area
        int contentHeight = 374;
        return Math.max(0, contentHeight - contentBottom());
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float partialTick) {
        UIKit.roundedRect(g, 0, 0, this.field_22789, this.field_22790, 0, UIKit.BG);
        // Centres a panel up to 490 wide on field_22789 / 2, keeping a 24-pixel margin; at 640
        // this gives left 75 and right 565.
        int left = Math.max(24, this.field_22789 / 2 - 245);
        int right = Math.min(this.field_22789 - 24, this.field_22789 / 2 + 245);
        UIKit.panel(g, left, 18, right, this.field_22790 - 18);
        UIKit.centeredBold(g, this.field_22793, "SETTINGS", left + 90, 34, UIKit.GOLD);
        g.method_51433(this.field_22793, "Configure exported packs and PackMaker appearance", left + 22, 56, UIKit.MUTED, false);

        // Clamped every frame because the maximum shrinks when the vertical extent grows.
        contentScroll = Math.max(0, Math.min(contentScroll, maxContentScroll()));
        // The bounds match the band that the click and scroll handlers test; everything up to
        // method_44380 is drawn offset by contentScroll.
        g.method_44379(left + 8, 72, right - 8, contentBottom());

        // Pack Format section
        g.method_51433(this.field_22793, "PACK FORMAT", left + 22, 80 - contentScroll, UIKit.TEXT, true);
        g.method_51433(this.field_22793, "Choose a format supported by this game version", left + 22, 96 - contentScroll, UIKit.MUTED, false);
        int innerLeft = left + 22;
        int innerWidth = right - left - 44;
        int gap = 8;
        // Three columns with two 8-pixel gaps; with innerWidth 446 each button is 143 wide,
        // starting at x 97, 248 and 399.
        int formatWidth = (innerWidth - gap * 2) / 3;
        for (int i = 0; i < PACK_FORMATS.length; i++) {
            // A disallowed format leaves its cell empty rather than shifting later entries, and
            // the click handler depends on that.
            if (!ElytraxConfig.isPackFormatAllowed(PACK_FORMATS[i])) continue;
            int x1 = innerLeft + (i % 3) * (formatWidth + gap);
            int y1 = 116 + (i / 3) * 42 - contentScroll;
            formatButton(g, x1, y1, x1 + formatWidth, y1 + 36, PACK_FORMATS[i], PACK_LABELS[i], mx, my);
        }

        // Particle Density section
        g.method_51433(this.field_22793, "PARTICLE DENSITY", left + 22, 214 - contentScroll, UIKit.TEXT, true);
        g.method_51433(this.field_22793, "Lower settings can help reduce FPS drops", left + 22, 230 - contentScroll, UIKit.MUTED, false);
        densityButton(g, left + 22, 248 - contentScroll, left + 156, 284 - contentScroll, ElytraxConfig.ParticleDensity.LOW, mx, my);
        densityButton(g, left + 166, 248 - contentScroll, left + 300, 284 - contentScroll, ElytraxConfig.ParticleDensity.MEDIUM, mx, my);
        densityButton(g, left + 310, 248 - contentScroll, right - 22, 284 - contentScroll, ElytraxConfig.ParticleDensity.HIGH, mx, my);

        // Cosmetics, HUD editor and GUI Settings buttons
        int split = left + 22 + (right - left - 44) / 3;
        int split2 = split + (right - left - 44) / 3;
        UIKit.button(g, this.field_22793, left + 22, 306 - contentScroll, split - 4, 342 - contentScroll, "COSMETICS", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, left + 22, 306 - contentScroll, split - 4, 342 - contentScroll));
        UIKit.button(g, this.field_22793, split + 4, 306 - contentScroll, split2 - 4, 342 - contentScroll, "HUD EDITOR", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, split + 4, 306 - contentScroll, split2 - 4, 342 - contentScroll));
        UIKit.button(g, this.field_22793, split2 + 4, 306 - contentScroll, right - 22, 342 - contentScroll, "GUI SETTINGS", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, split2 + 4, 306 - contentScroll, right - 22, 342 - contentScroll));

        g.method_44380();

        if (maxContentScroll() > 0) {
            UIKit.scrollbar(g, right - 11, 74, contentBottom() - 2, 302, contentBottom() - 74, contentScroll);
            g.method_51433(this.field_22793, "SCROLL FOR SETTINGS", left + 22, contentBottom() + 2, UIKit.BLUE, false);
        }

        // Fixed bottom buttons
        int footerY1 = this.field_22790 - 58;
        int footerY2 = this.field_22790 - 26;
        UIKit.button(g, this.field_22793, left + 22, footerY1, left + 132, footerY2, "BACK", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, left + 22, footerY1, left + 132, footerY2));
        UIKit.button(g, this.field_22793, right - 190, footerY1, right - 22, footerY2, "RESET DEFAULTS", UIKit.ButtonStyle.GHOST, UIKit.hit(mx, my, right - 190, footerY1, right - 22, footerY2));
    }

    private void formatButton(class_332 g, int x1, int y1, int x2, int y2, int format, String label, int mx, int my) {
        // Active wins over hovered, so the selected card stays highlighted under the pointer.
        boolean active = ElytraxConfig.packFormat == format;
        boolean over = UIKit.hit(mx, my, x1, y1, x2, y2);
        UIKit.roundedRect(g, x1, y1, x2, y2, 8, active ? UIKit.CARD_ACTIVE : (over ? UIKit.CARD_HOVER : UIKit.CARD));
        g.method_51433(this.field_22793, label, x1 + 14, y1 + 7, UIKit.TEXT, true);
        g.method_51433(this.field_22793, active ? "ACTIVE" : "FORMAT " + format, x1 + 14, y1 + 21, active ? UIKit.GOLD : UIKit.MUTED, false);
    }

    private void densityButton(class_332 g, int x1, int y1, int x2, int y2, ElytraxConfig.ParticleDensity density, int mx, int my) {
        boolean active = ElytraxConfig.particleDensity == density;
        boolean over = UIKit.hit(mx, my, x1, y1, x2, y2);
        UIKit.roundedRect(g, x1, y1, x2, y2, 8, active ? UIKit.CARD_ACTIVE : (over ? UIKit.CARD_HOVER : UIKit.CARD));
        g.method_51433(this.field_22793, density.label, x1 + 14, y1 + 7, UIKit.TEXT, true);
        g.method_51433(this.field_22793, active ? "ACTIVE" : density.subtitle, x1 + 14, y1 + 21, active ? UIKit.GOLD : UIKit.MUTED, false);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798();
        double my = click.comp_4799();
        int button = click.method_74245();
        // Only button 0 is handled here; any other button goes to the base handler.
        if (button != 0) return super.method_25402(click, doubled);

        int left = Math.max(24, this.field_22789 / 2 - 245);
        int right = Math.min(this.field_22789 - 24, this.field_22789 / 2 + 245);
        int split = left + 22 + (right - left - 44) / 3;
        int split2 = split + (right - left - 44) / 3;
        int footerY1 = this.field_22790 - 58;
        int footerY2 = this.field_22790 - 26;

        // Footer buttons
        if (my >= footerY1 && my < footerY2 && mx >= left + 22 && mx < left + 132) {
            // Saves before opening PackMakerScreen so the choices made here persist.
            ElytraxConfig.save(field_22787);
            field_22787.method_1507(new PackMakerScreen());
            return true;
        }
        if (my >= footerY1 && my < footerY2 && mx >= right - 190 && mx < right - 22) {
            // Saves right away but stays on this screen; the next frame shows the defaults.
            ElytraxConfig.resetDefaults();
            ElytraxConfig.save(field_22787);
            return true;
        }

        // Clicks above or below the band fall through, so content scrolled under the header or
        // footer can't be picked.
        if (my < 72 || my >= contentBottom()) return super.method_25402(click, doubled);

        // Example: with contentScroll 40, a click at y 100 maps to 140, inside the first format
        // row.
        int cy = (int) my + contentScroll;

        // Pack format buttons: y1 = 116 + row*42, spans 116..194 abs
        if (cy >= 116 && cy < 194) {
            int innerLeft = left + 22;
            int innerWidth = right - left - 44;
            int gap = 8;
            int formatWidth = (innerWidth - gap * 2) / 3;
            // relativeX < 0 is tested separately because integer division truncates toward zero,
            // so -5 / 151 gives column 0.
            int relativeX = (int) mx - innerLeft;
            int relativeY = cy - 116;
            int column = relativeX / (formatWidth + gap);
            int row = relativeY / 42;
            // Rejects the 8-pixel column gaps and the 6-pixel row gap, since the rows span
            // 116..152 and 158..194. Example: relativeY 40 gives row 0 with remainder 40, which is
            // in the gap.
            if (relativeX < 0 || row < 0 || row > 1 || column < 0 || column > 2
                    || relativeX % (formatWidth + gap) >= formatWidth
                    || relativeY % 42 >= 36) {
                return super.method_25402(click, doubled);
            }
            int format = PACK_FORMATS[row * 3 + column];
            // Mirrors the draw filter so an empty cell can't select a hidden format.
            if (!ElytraxConfig.isPackFormatAllowed(format)) return super.method_25402(click, doubled);
            ElytraxConfig.packFormat = format;

        // Density buttons: y1 = 248, y2 = 284 abs
        } else if (cy >= 248 && cy < 284) {
            // These ranges repeat the densityButton coordinates from the draw method.
            if (mx >= left + 22 && mx < left + 156) ElytraxConfig.particleDensity = ElytraxConfig.ParticleDensity.LOW;
            else if (mx >= left + 166 && mx < left + 300) ElytraxConfig.particleDensity = ElytraxConfig.ParticleDensity.MEDIUM;
            else if (mx >= left + 310 && mx <= right - 22) ElytraxConfig.particleDensity = ElytraxConfig.ParticleDensity.HIGH;
            else return super.method_25402(click, doubled);

        // Cosmetics / HUD editor / GUI settings buttons: 306..342 abs
        } else if (cy >= 306 && cy < 342) {
            // Each navigation button saves and then opens its screen through method_1507,
            // returning before the shared save below.
            if (mx >= left + 22 && mx < split - 4) {
                ElytraxConfig.save(field_22787);
                field_22787.method_1507(new CosmeticSettingsScreen());
                return true;
            }
            if (mx >= split + 4 && mx < split2 - 4) {
                ElytraxConfig.save(field_22787);
                field_22787.method_1507(new ElytraxHudEditorScreen());
                return true;
            }
            if (mx >= split2 + 4 && mx <= right - 22) {
                ElytraxConfig.save(field_22787);
                field_22787.method_1507(new GuiSettingsScreen());
                return true;
            }
            return super.method_25402(click, doubled);
        } else {
            return super.method_25402(click, doubled);
        }

        // Reached only after a format or density change.
        ElytraxConfig.save(field_22787);
        return true;
    }

    /**
     * Each notch moves the content 32 pixels whatever its size, through signum; a positive scrollY
     * moves it toward the top. Returns false outside the band.
     */
    public boolean mouseScrolled(double mx, double my, double scrollY) {
        if (my < 72 || my >= contentBottom()) return false;
        contentScroll = Math.max(0, Math.min(maxContentScroll(), contentScroll - ((int) Math.signum(scrollY) * 32)));
        return true;
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontalAmount, double verticalAmount) {
        // Only the vertical amount is used.
        return mouseScrolled(mx, my, verticalAmount);
    }
}
