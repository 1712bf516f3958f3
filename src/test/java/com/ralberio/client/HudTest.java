package com.ralberio.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HudTest {
    static Session s;

    @BeforeAll
    static void start() throws Exception {
        s = Session.start(null);
        s.run("join", "tick");
    }

    @BeforeEach
    void settle() throws Exception {
        // Full health, and any card or preview of another test has run out.
        ElytraxConfig.hudEnabled = true;
        ElytraxConfig.victoryEffectEnabled = true;
        ElytraxConfig.lowHealthWarningEnabled = true;
        ElytraxConfig.lowHealthThreshold = 6;
        s.run("health 20", "tick 81");
    }

    private static boolean near(int rgb, int want, int tolerance) {
        for (int shift = 0; shift <= 16; shift += 8)
            if (Math.abs((rgb >> shift & 255) - (want >> shift & 255)) > tolerance) return false;
        return true;
    }

    /** The victory card's purple fill, left of its text, at 854x480. */
    private static boolean victory(BufferedImage img) {
        return near(img.getRGB(300, 185), 0x24163A, 14);
    }

    /** The warning card's red stripe at y height-106 and the red window edge. */
    private static boolean warning(BufferedImage img) {
        boolean stripe = near(img.getRGB(323, 390), 0xFF4D55, 2);
        assertEquals(stripe, (img.getRGB(1, 240) >> 16 & 255) > 0x38, "border and card differ");
        return stripe;
    }

    /** Attacks a fresh target, kills it and lets the card fade in. */
    private BufferedImage afterKill() throws Exception {
        s.run("spawn t 4", "attack t", "damage t 4", "tick 10");
        return s.shot();
    }

    @Test
    void killDrawsVictoryCardUnlessEffectOff() throws Exception {
        assertFalse(victory(s.shot()));
        BufferedImage img = afterKill();
        assertTrue(victory(img));
        assertFalse(warning(img));
        s.run("tick 81");
        ElytraxConfig.victoryEffectEnabled = false;
        assertFalse(victory(afterKill()));
    }

    @Test
    void warningAtThresholdAndMasterSwitch() throws Exception {
        s.run("health 6");
        assertTrue(warning(s.shot()));
        s.run("health 7");
        assertFalse(warning(s.shot()));
        // Master switch off: neither overlay, though both would be due.
        ElytraxConfig.hudEnabled = false;
        s.run("health 6");
        BufferedImage img = afterKill();
        assertFalse(victory(img));
        assertFalse(warning(img));
    }

    @Test
    void hudEditorTogglesAndPreviewsBothOverlays() throws Exception {
        s.client.method_1507(new PackMakerSettingsScreen());
        // HUD EDITOR, the middle button of the row at y 306..342.
        s.run("click 426 324");
        assertEquals("ElytraX HUD Editor", s.screen());
        s.run("click 200 100");
        assertFalse(ElytraxConfig.hudEnabled);
        s.reloadConfig();
        assertFalse(ElytraxConfig.hudEnabled, "hud.enabled saved");
        s.run("click 200 100");
        assertTrue(ElytraxConfig.hudEnabled);
        // BACK, in the toggle column's x range, leaves for the settings screen.
        s.run("click 170 438");
        assertEquals("ElytraX PackMaker Settings", s.screen());
        s.run("click 426 324");
        // A preview shows even with the victory effect off.
        ElytraxConfig.victoryEffectEnabled = false;
        // The LIVE PREVIEW card, then back to the game at full health.
        s.run("click 570 200", "key 256", "tick 10");
        assertEquals("none", s.screen());
        BufferedImage img = s.shot();
        assertTrue(victory(img));
        assertTrue(warning(img));
    }
}
