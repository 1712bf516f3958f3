package com.ralberio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ralberio.client.ElytraxConfig.CosmeticStyle;
import com.ralberio.client.ElytraxConfig.ParticleDensity;

/**
 * The settings screens (kill effect, pack maker settings, GUI settings, cosmetics) at 854x480,
 * clicked where they draw. Layouts: kill effect panel left 97, pack maker settings left 182, GUI
 * settings left 167, cosmetics left 97.
 */
class SettingsScreensTest {
    static Session s;

    @BeforeAll
    static void start() throws Exception {
        s = Session.start("gui.size.percent=100\n");
        ElytraxConfig.load(s.client); // the one-time read, done before the tests set fields
    }

    /** Opens the pack maker at scale 1 and clicks its dock: KILL FX at x 100, SETTINGS at 260. */
    private static void dock(int x) throws Exception {
        ElytraxConfig.guiSizePercent = 100;
        s.client.method_1507(new PackMakerScreen());
        s.run("click " + x + " 444");
    }

    private static String[] times(int n, String command) { return Collections.nCopies(n, command).toArray(String[]::new); }

    @Test
    void killEffectChoicesAreSavedAndPreviewed() throws Exception {
        ElytraxConfig.totemEffectEnabled = false;
        ElytraxConfig.randomizeKillEffect = false;
        ElytraxConfig.killEffectSound = false;
        ElytraxConfig.selectedKillSound = "level_up";
        ElytraxConfig.selectedDeathSound = "low_drop";
        ElytraxConfig.particleDensity = ParticleDensity.MEDIUM;
        ElytraxConfig.guiSizePercent = 100;
        // In a world: Esc, the pause menu's PackMaker button, then KILL FX on the dock
        s.run("join", "key 256", "click 790 19", "click 100 444");
        assertEquals("ElytraX PackMaker Kill Effect", s.screen());
        List<String> out = s.run(
                "click 200 150",  // Extra Totem
                "click 315 300",  // intensity bar at 190 of 244: x4
                "click 200 330",  // randomize
                "click 200 388",  // second list row: Firework Finale
                "click 690 344",  // KILL sound row, right part: on
                "click 500 392"); // DEATH sound row, left part: next preset, played
        assertTrue(out.contains("sound: ralberio:death/retro_fail 0.72 1.00"), out::toString);
        // PREVIEW EFFECT: Firework Finale at x4 around the player, and the kill sound
        out = s.run("click 650 438");
        assertTrue(out.contains("particles: end_rod x86"), out::toString);
        assertTrue(out.contains("sound: ralberio:kill/level_up 0.65 1.00"), out::toString);
        s.run("leave");
        s.reloadConfig();
        assertTrue(ElytraxConfig.totemEffectEnabled && ElytraxConfig.randomizeKillEffect && ElytraxConfig.killEffectSound);
        assertEquals(4, ElytraxConfig.killEffectDuration);
        assertEquals("Firework Finale", ElytraxConfig.selectedKillEffect);
        assertEquals("retro_fail", ElytraxConfig.selectedDeathSound);
    }

    @Test
    void packMakerSettingsSaveFormatAndDensityAndOpenTheOtherScreens() throws Exception {
        dock(260);
        assertEquals("ElytraX PackMaker Settings", s.screen());
        s.run("click 275 175", "click 570 265"); // 1.21.4 (format 46), HIGH density
        s.reloadConfig();
        assertEquals(46, ElytraxConfig.packFormat);
        assertEquals(ParticleDensity.HIGH, ElytraxConfig.particleDensity);
        s.run("click 577 324"); // GUI SETTINGS
        assertEquals("GUI Settings", s.screen());
        s.run("click 240 438"); // its BACK
        assertEquals("ElytraX PackMaker Settings", s.screen());
        // A short window scrolls the content (at most 374 - 228 = 146) to reach COSMETICS
        s.run("size 854 300");
        s.run(times(6, "scroll 400 150 -1"));
        s.run("click 270 178", "size 854 480");
        assertEquals("Cosmetic Visuals", s.screen());
    }

    @Test
    void guiSettingsSaveSwatchAndSliderOnRelease() throws Exception {
        dock(260);
        s.run("click 577 324", "click 282 305"); // GUI SETTINGS, third swatch
        assertEquals(0xFFC39BFF, ElytraxConfig.guiAccentColor);
        s.run("drag 399 258 189 258"); // size knob dragged to the left end of the track
        s.reloadConfig();
        assertEquals(0xFFC39BFF, ElytraxConfig.guiAccentColor);
        assertEquals(33, ElytraxConfig.guiSizePercent);
        assertEquals(ElytraxConfig.GuiScale.X3, ElytraxConfig.guiScale);
        // A pack maker opened now draws its active category row and its count in the new accent
        ElytraxConfig.guiSizePercent = 100;
        s.client.method_1507(new PackMakerScreen());
        BufferedImage image = s.shot();
        int card = 0, text = 0;
        for (int x = 0; x < 854; x++)
            for (int y = 0; y < 480; y++) {
                if (image.getRGB(x, y) == UIKit.CARD_ACTIVE) card++;
                if (image.getRGB(x, y) == 0xFFC39BFF) text++;
            }
        assertTrue(card > 1000 && text > 5, card + " " + text);
    }

    @Test
    void cosmeticsSaveAuraStyle() throws Exception {
        ElytraxConfig.playerAuraStyle = CosmeticStyle.SPARKLE;
        ElytraxConfig.cosmeticFootstepsEnabled = true;
        dock(260);
        s.run("click 270 324"); // COSMETICS
        assertEquals("Cosmetic Visuals", s.screen());
        s.run("click 200 150", "click 200 150", "click 200 204", "click 650 438"); // style x2, footsteps off, SAVE
        s.reloadConfig();
        assertEquals(CosmeticStyle.SOUL, ElytraxConfig.playerAuraStyle);
        assertFalse(ElytraxConfig.cosmeticFootstepsEnabled);
        s.run("click 150 438"); // BACK
        assertEquals("ElytraX PackMaker Settings", s.screen());
    }

    /** Pixels of the hex error line's red near where it is drawn (panelLeft + 290, 342). */
    private static int errorPixels() throws Exception {
        BufferedImage image = s.shot();
        int red = 0;
        for (int x = 455; x < 760; x++) for (int y = 338; y < 352; y++) if (image.getRGB(x, y) == 0xFFFF7777) red++;
        return red;
    }

    @Test
    void customHexMustBeSixHexDigits() throws Exception {
        dock(260);
        s.run("click 577 324", "click 204 305"); // GUI SETTINGS, first swatch
        for (String bad : List.of("12G45Z", "#1234")) {
            s.run("click 250 346"); // the field takes focus
            s.run(times(7, "key 259"));
            s.run("type " + bad, "click 370 346"); // APPLY
            assertEquals(0xFF79D4FF, ElytraxConfig.guiAccentColor, bad);
            assertTrue(errorPixels() > 20, bad);
        }
        s.run("click 250 346");
        s.run(times(7, "key 259"));
        s.run("type #4FD3FF", "click 370 346");
        assertEquals(0xFF4FD3FF, ElytraxConfig.guiAccentColor);
        assertEquals(0, errorPixels());
    }

    @Test
    void packFormatAboveTheBuildsIsRefused() throws Exception {
        Path file = s.dir.resolve("config/ralberio.properties");
        s.reloadConfig(); // lets any pending save land first
        Files.writeString(file, "pack.format=99\n");
        s.reloadConfig();
        assertEquals(ElytraxConfig.defaultPackFormat(), ElytraxConfig.packFormat);
        Files.writeString(file, "pack.format=64\n");
        s.reloadConfig();
        assertEquals(64, ElytraxConfig.packFormat);
    }

    @Test
    void resetRestoresDefaultsButKeepsTheSelection() throws Exception {
        dock(260);
        ElytraxConfig.packSelection.add("Sword\tsword.png");
        ElytraxConfig.packFormat = 46;
        ElytraxConfig.particleDensity = ParticleDensity.HIGH;
        ElytraxConfig.killEffectDuration = 5;
        s.run("click 560 438"); // RESET DEFAULTS
        s.reloadConfig();
        assertEquals(75, ElytraxConfig.packFormat);
        assertEquals(ParticleDensity.MEDIUM, ElytraxConfig.particleDensity);
        assertEquals(2, ElytraxConfig.killEffectDuration);
        assertEquals(Set.of("Sword\tsword.png"), ElytraxConfig.packSelection);
    }

    @Test
    void effectListScrollStaysInRange() throws Exception {
        dock(100);
        // Two rows show (358..410); scrolling far down stops at the last two of 14
        s.run(times(20, "scroll 200 380 -1"));
        s.run("click 200 388");
        assertEquals("Enchanting Bloom", ElytraxConfig.selectedKillEffect);
        s.run("scroll 200 380 1", "click 200 368");
        assertEquals("Witch Hex", ElytraxConfig.selectedKillEffect);
        s.run(times(20, "scroll 200 380 1"));
        s.run("click 200 368");
        assertEquals("Totem Requiem", ElytraxConfig.selectedKillEffect);
    }
}
