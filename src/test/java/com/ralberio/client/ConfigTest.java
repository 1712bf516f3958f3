/*
 * Checks three things: old or out-of-range settings are clamped or mapped to current values on
 * load, a save is read back unchanged by a later load, and TexturePainter shrinks only images over
 * its size cap. Each config test starts a Session and then loads, so the static ElytraxConfig
 * fields it checks come from that load and not from an earlier test.
 */
package com.ralberio.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ConfigTest {
    // Old and out-of-range values, as an older build or a hand edit leaves them.
    private static final String OLD_CONFIG = String.join("\n",
            "gui.size.percent=250", "gui.opacity.percent=5", "gui.accent.color=9DE0BD",
            "sounds.kill.selected=victory_chime", "sounds.hit.selected=soft_click", "sounds.death.selected=descending_chime",
            "pack.format=99", "pack.target.c3RpY2s=diamond_sword", "pack.target.not*base64=x",
            "killEffects.duration=9", "hud.lowHealthThreshold=0", "");

    @Test
    void loadRulesClampAndMapOldValues() throws Exception {
        Session s = Session.start(OLD_CONFIG);
        // Writing the text to the properties file before reloadConfig makes the load read these
        // exact values from disk.
        Files.writeString(s.dir.resolve("config/ralberio.properties"), OLD_CONFIG);
        s.reloadConfig();
        // 250 is above the allowed size and lands on 100. The opacity of 5 is below its range and
        // is raised to 25.
        assertEquals(100, ElytraxConfig.guiSizePercent);
        assertEquals(25, ElytraxConfig.guiOpacityPercent);
        // The old accent value is replaced by a current colour, stored with full alpha in the top
        // byte.
        assertEquals(0xFF79D4FF, ElytraxConfig.guiAccentColor);
        // Each old sound id is mapped to a current sound name, not kept as written.
        assertEquals("clean_victory_sting", ElytraxConfig.selectedKillSound);
        assertEquals("crisp_energy_hit", ElytraxConfig.selectedHitSound);
        assertEquals("soft_shutdown", ElytraxConfig.selectedDeathSound);
        // 99 is not an allowed format, so the build's format is used.
        assertEquals(ElytraxConfig.defaultPackFormat(), ElytraxConfig.packFormat);
        // Only the target whose key suffix is valid Base64 survives, keyed by the item name the
        // test expects. The key with '*' in it is dropped.
        assertEquals(Map.of("stick", "diamond_sword"), ElytraxConfig.packItemNames);
        // A duration of 9 is cut to 5, and a threshold of 0 is raised to 1.
        assertEquals(5, ElytraxConfig.killEffectDuration);
        assertEquals(1, ElytraxConfig.lowHealthThreshold);
    }

    @Test
    void saveIsReadBackByAFreshLoad() throws Exception {
        Session s = Session.start(OLD_CONFIG);
        ElytraxConfig.load(s.client);
        ElytraxConfig.guiSizePercent = 80;
        ElytraxConfig.translucentGuiEnabled = true;
        ElytraxConfig.guiAccentColor = 0xFFC39BFF;
        ElytraxConfig.packFormat = 46;
        // Selection entries are category and file name joined by a tab. One file name has a space,
        // to test that it survives the round trip.
        ElytraxConfig.packSelection.add("Sword\tdiamond_sword.png");
        ElytraxConfig.packSelection.add("Draw\tmy image.png");
        ElytraxConfig.packItemNames.put("my image.png", "stick, apple");
        // Recent items come back newest first, so the later "apple" leads the list read back
        // below.
        ElytraxConfig.rememberRecentItem("stick");
        ElytraxConfig.rememberRecentItem("apple");
        ElytraxConfig.selectedKillEffect = "Heart Burst";
        ElytraxConfig.particleDensity = ElytraxConfig.ParticleDensity.HIGH;
        ElytraxConfig.hudEnabled = false;
        ElytraxConfig.playerAuraStyle = ElytraxConfig.CosmeticStyle.SNOW;
        ElytraxConfig.save(s.client);

        // Reloading from disk proves the values came from the saved file, not from the fields set
        // in memory above.
        s.reloadConfig();
        assertEquals(80, ElytraxConfig.guiSizePercent);
        assertEquals(true, ElytraxConfig.translucentGuiEnabled);
        assertEquals(0xFFC39BFF, ElytraxConfig.guiAccentColor);
        assertEquals(46, ElytraxConfig.packFormat);
        assertEquals(Set.of("Sword\tdiamond_sword.png", "Draw\tmy image.png"), ElytraxConfig.packSelection);
        assertEquals("stick, apple", ElytraxConfig.packItemNames.get("my image.png"));
        assertEquals(List.of("apple", "stick"), ElytraxConfig.recentItems);
        assertEquals("Heart Burst", ElytraxConfig.selectedKillEffect);
        assertEquals(ElytraxConfig.ParticleDensity.HIGH, ElytraxConfig.particleDensity);
        assertFalse(ElytraxConfig.hudEnabled);
        assertEquals(ElytraxConfig.CosmeticStyle.SNOW, ElytraxConfig.playerAuraStyle);
    }

    @Test
    void capResolutionScalesOnlyLargeImages() throws Exception {
        // 512×256 has a larger side of 512, so the factor is 256/512: the width becomes 256 and
        // the height round(256 × 0.5) = 128.
        BufferedImage scaled = ImageIO.read(new ByteArrayInputStream(TexturePainter.capResolution(png(512, 256))));
        assertEquals(256, scaled.getWidth());
        assertEquals(128, scaled.getHeight());
        byte[] small = png(16, 16);
        // A 16×16 image is under the cap, so its bytes come back as they went in.
        assertArrayEquals(small, TexturePainter.capResolution(small));
    }

    /**
     * Encodes a blank ARGB image of the given size as PNG bytes.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }
}
