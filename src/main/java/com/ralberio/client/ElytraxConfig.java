/*
 * Holds every client setting as a mutable static field that other code reads and writes directly,
 * and stores them in a properties file resolved from client.field_1697. load reads that file at
 * most once per process, clamps numbers into their ranges, falls back to defaults for values it
 * cannot parse, and passes the accent colour to UIKit. save builds a Properties snapshot of all
 * fields on the calling thread and schedules the write 250 ms later on one daemon thread, so a
 * burst of saves ends in a single write. resetDefaults restores the scalar settings but leaves the
 * pack selection, pack target names and recent items as they are.
 */
package com.ralberio.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_310;

public final class ElytraxConfig {
    private ElytraxConfig() {}

    /**
     * load uses factor as a fallback size: it sets guiSizePercent to round(factor * 100), so X1
     * gives 100, X2 gives 50 and X3 gives 33.
     */
    public enum GuiScale {
        X1(1.0f),
        X2(0.5f),
        X3(1.0f / 3.0f);

        final float factor;

        GuiScale(float factor) {
            this.factor = factor;
        }
    }

    /**
     * save stores a constant by name(), and load turns that name back into the constant, so an
     * unknown name falls back to ALL_RIGHTS_RESERVED.
     */
    public enum PackLicense {
        ALL_RIGHTS_RESERVED("All Rights Reserved",
                "All Rights Reserved.\nThis resourcepack may not be redistributed or modified without permission from the author."),
        CC0("CC0 1.0 (Public Domain)",
                "CC0 1.0 Universal (Public Domain Dedication).\nThe author has waived all copyright to the extent possible under law.\nSee https://creativecommons.org/publicdomain/zero/1.0/"),
        CC_BY_4("CC BY 4.0",
                "Creative Commons Attribution 4.0 International.\nYou may share and adapt this work for any purpose, provided you give appropriate credit.\nSee https://creativecommons.org/licenses/by/4.0/"),
        MIT("MIT License",
                "MIT License.\nPermission is hereby granted, free of charge, to any person obtaining a copy of this resourcepack to deal in it without restriction, including the rights to use, copy, modify, merge, publish, distribute, sublicense, and/or sell copies, subject to inclusion of this notice.");

        public final String label;
        public final String bodyText;

        PackLicense(String label, String bodyText) {
            this.label = label;
            this.bodyText = bodyText;
        }
    }

    /**
     * The X2 default matches the 50 percent default of guiSizePercent.
     */
    public static GuiScale guiScale = GuiScale.X2;
    /**
     * load clamps this to 33..100, and scale() clamps it again when it converts the value to a
     * factor.
     */
    public static int guiSizePercent = 50;
    public static boolean translucentGuiEnabled = false;
    /**
     * load clamps this to 25..100.
     */
    public static int guiOpacityPercent = 80;
    /**
     * Holds an ARGB value; save writes only the RGB part, and load sets the alpha byte back to FF.
     */
    public static int guiAccentColor = 0xFF79D4FF;
    /**
     * load replaces this with defaultPackFormat() before it checks for the file, so the default
     * applies even when no file exists.
     */
    public static int packFormat = 34;
    /**
     * Keeps insertion order; save joins the entries with '|' and load splits on '|', and an empty
     * set writes no key at all.
     */
    public static final Set<String> packSelection = new LinkedHashSet<>();
    /**
     * Maps item ids to names; each id is stored Base64url-encoded inside the property key, so any
     * UTF-8 id comes back as the same string.
     */
    public static final Map<String, String> packItemNames = new LinkedHashMap<>();
    /**
     * Newest first, capped at 24 entries by rememberRecentItem, and saved as a comma-joined list.
     */
    public static final List<String> recentItems = new ArrayList<>();

    public static String packDescription = "Custom resourcepack made with ElytraX PackMaker";
    public static String packVersion = "1.0.0";
    public static PackLicense packLicense = PackLicense.ALL_RIGHTS_RESERVED;

    // Kill-effect configuration.
    public static boolean killEffectsEnabled = true;
    public static boolean totemEffectEnabled = false;
    public static boolean tntEffectEnabled = false;
    public static boolean killEffectSound = false;
    public static boolean hitSoundEnabled = false;
    public static boolean deathSoundEnabled = true;
    /**
     * load replaces one specific stored id in each of these three sound fields with the same
     * default that is shown here.
     */
    public static String selectedKillSound = "clean_victory_sting";
    public static String selectedHitSound = "crisp_energy_hit";
    public static String selectedDeathSound = "soft_shutdown";
    /**
     * load clamps this to 1..5.
     */
    public static int killEffectDuration = 2;
    public static String selectedKillEffect = "Totem Requiem";

    public enum ParticleDensity {
        LOW(0.45f, "Low", "Best FPS"),
        MEDIUM(1.0f, "Medium", "Balanced"),
        HIGH(1.8f, "High", "Max detail");

        /**
         * Scales the particle count; LOW is below half and HIGH is nearly double the MEDIUM
         * baseline of 1.0.
         */
        public final float multiplier;
        public final String label;
        public final String subtitle;

        ParticleDensity(float m, String l, String s) {
            multiplier = m;
            label = l;
            subtitle = s;
        }
    }

    public static ParticleDensity particleDensity = ParticleDensity.MEDIUM;
    public static boolean randomizeKillEffect = false;
    public static boolean victoryEffectEnabled = true;
    public static boolean lowHealthWarningEnabled = true;
    public static boolean hudEnabled = true;
    /**
     * load clamps this to 1..20; ElytraxHud.render compares it with field_1724.method_6032().
     */
    public static int lowHealthThreshold = 6;
    public static boolean playerAuraEnabled = true;
    public static boolean cosmeticFootstepsEnabled = true;

    public enum CosmeticStyle {
        SPARKLE("Sparkle"), HEARTS("Hearts"), SOUL("Soul"), SNOW("Snow"), FLAME("Flame"), NOTES("Notes"),
        CRITICAL("Critical"), ENCHANT("Enchant"), PORTAL("Portal"), WITCH("Witch"), TOTEM("Totem"), CLOUD("Cloud");

        public final String label;
        CosmeticStyle(String label) { this.label = label; }
    }

    public static CosmeticStyle playerAuraStyle = CosmeticStyle.SPARKLE;
    public static CosmeticStyle cosmeticFootstepsStyle = CosmeticStyle.HEARTS;

    /**
     * Set by the first load call, so later calls return at once; ElytraxHud calls load on every
     * client tick.
     */
    private static boolean loaded;
    /**
     * One thread runs the scheduled writes one after another, and as a daemon it does not keep the
     * JVM alive, so a write still waiting at exit does not run.
     */
    private static final ScheduledExecutorService SAVE_EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "elytrax-config-save");
                thread.setDaemon(true);
                return thread;
            });
    /**
     * The write most recently scheduled; it is read and replaced only while holding the class lock
     * in save.
     */
    private static ScheduledFuture<?> pendingSave;

    /**
     * Each setting is parsed in its own try, so one bad value does not reset the others; an
     * IOException during reading leaves the fields assigned so far and the defaults for the rest.
     */
    public static void load(class_310 client) {
        if (loaded) return;
        // Set before any I/O, so a missing or unreadable file is not tried again later.
        loaded = true;

        packFormat = defaultPackFormat();

        Path file = file(client);
        if (!Files.exists(file)) return;

        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            p.load(in);

            // An unknown name keeps the current value, X2 at first load.
            try { guiScale = GuiScale.valueOf(p.getProperty("guiScale", "X2")); } catch (Exception ignored) {}
            // When the key is absent the fallback comes from guiScale, for example X3 gives 33;
            // out-of-range values clamp, so 150 becomes 100.
            try { guiSizePercent = Math.max(33, Math.min(100, Integer.parseInt(p.getProperty("gui.size.percent", Integer.toString(Math.round(guiScale.factor * 100.0f)))))); } catch (Exception ignored) { guiSizePercent = Math.round(guiScale.factor * 100.0f); }
            translucentGuiEnabled = bool(p, "gui.translucent", false);
            try { guiOpacityPercent = Math.max(25, Math.min(100, Integer.parseInt(p.getProperty("gui.opacity.percent", "80")))); } catch (Exception ignored) { guiOpacityPercent = 80; }
            // The value is parsed as a long so that eight hex digits such as FF79D4FF fit before
            // narrowing; ORing in FF000000 makes six-digit RGB opaque, so 79D4FF becomes
            // 0xFF79D4FF.
            try { guiAccentColor = (int) Long.parseLong(p.getProperty("gui.accent.color", "FF79D4FF"), 16) | 0xFF000000; } catch (Exception ignored) { guiAccentColor = 0xFF79D4FF; }
            // This one stored colour is swapped for the default accent.
            if (guiAccentColor == 0xFF9DE0BD) guiAccentColor = 0xFF79D4FF;
            UIKit.applyAccent(guiAccentColor);
            try { packFormat = Integer.parseInt(p.getProperty("pack.format", Integer.toString(packFormat))); } catch (Exception ignored) { packFormat = defaultPackFormat(); }
            // Rejects any format that is not listed or is newer than the build default; for
            // example, 80 fails, and 46 fails on a build that defaults to 34.
            if (!isPackFormatAllowed(packFormat)) packFormat = defaultPackFormat();

            String rawSelection = p.getProperty("pack.selection", "");
            // Adds to the set without clearing it first; since load runs only once, the set holds
            // nothing from an earlier load.
            if (!rawSelection.isBlank()) packSelection.addAll(Arrays.asList(rawSelection.split("\\|")));

            // Pack target keys are stored URL-safe Base64 encoded after the prefix.
            packItemNames.clear();
            // Only keys with the pack.target. prefix are read here; all other keys are handled
            // elsewhere in load.
            for (String key : p.stringPropertyNames()) {
                if (!key.startsWith("pack.target.")) continue;
                try {
                    String encodedItem = key.substring("pack.target.".length());
                    // Decoding accepts the unpadded form that save writes; a suffix that is not
                    // valid Base64url throws IllegalArgumentException, and that key is skipped.
                    String itemId = new String(Base64.getUrlDecoder().decode(encodedItem), StandardCharsets.UTF_8);
                    packItemNames.put(itemId, p.getProperty(key, ""));
                } catch (IllegalArgumentException ignored) {}
            }

            String rawRecent = p.getProperty("recent.items", "");
            // Splits on commas, the separator that save uses, and adds to the list without
            // clearing it, as pack.selection does.
            if (!rawRecent.isBlank()) recentItems.addAll(Arrays.asList(rawRecent.split(",")));

            packDescription = p.getProperty("pack.description", packDescription);
            packVersion = p.getProperty("pack.version", packVersion);
            try { packLicense = PackLicense.valueOf(p.getProperty("pack.license", "ALL_RIGHTS_RESERVED")); } catch (Exception ignored) { packLicense = PackLicense.ALL_RIGHTS_RESERVED; }

            killEffectsEnabled = bool(p, "killEffects.enabled", true);
            totemEffectEnabled = bool(p, "killEffects.totem", false);
            tntEffectEnabled = bool(p, "killEffects.tnt", false);
            killEffectSound = bool(p, "killEffects.sound", false);
            hitSoundEnabled = bool(p, "sounds.hit.enabled", false);
            deathSoundEnabled = bool(p, "sounds.death.enabled", true);
            selectedKillSound = p.getProperty("sounds.kill.selected", "clean_victory_sting");
            selectedHitSound = p.getProperty("sounds.hit.selected", "crisp_energy_hit");
            selectedDeathSound = p.getProperty("sounds.death.selected", "soft_shutdown");
            // Each of these three specific ids is replaced by the matching default sound.
            if ("victory_chime".equals(selectedKillSound)) selectedKillSound = "clean_victory_sting";
            if ("soft_click".equals(selectedHitSound)) selectedHitSound = "crisp_energy_hit";
            if ("descending_chime".equals(selectedDeathSound)) selectedDeathSound = "soft_shutdown";
            // A value out of range is clamped, for example 9 becomes 5; a value that cannot be
            // parsed keeps the current value.
            try { killEffectDuration = Math.max(1, Math.min(5, Integer.parseInt(p.getProperty("killEffects.duration", "2")))); } catch (Exception ignored) {}
            selectedKillEffect = p.getProperty("killEffects.selected", "Totem Requiem");
            try { particleDensity = ParticleDensity.valueOf(p.getProperty("killEffects.density", "MEDIUM")); } catch (Exception ignored) { particleDensity = ParticleDensity.MEDIUM; }
            randomizeKillEffect = bool(p, "killEffects.randomize", false);
            victoryEffectEnabled = bool(p, "hud.victory", true);
            lowHealthWarningEnabled = bool(p, "hud.lowHealth", true);
            hudEnabled = bool(p, "hud.enabled", true);
            // Clamped to 1..20; a value that cannot be parsed keeps the current threshold.
            try { lowHealthThreshold = Math.max(1, Math.min(20, Integer.parseInt(p.getProperty("hud.lowHealthThreshold", "6")))); } catch (Exception ignored) {}
            playerAuraEnabled = bool(p, "cosmetics.aura.enabled", true);
            cosmeticFootstepsEnabled = bool(p, "cosmetics.footsteps.enabled", true);
            try { playerAuraStyle = CosmeticStyle.valueOf(p.getProperty("cosmetics.aura.style", "SPARKLE")); } catch (Exception ignored) { playerAuraStyle = CosmeticStyle.SPARKLE; }
            try { cosmeticFootstepsStyle = CosmeticStyle.valueOf(p.getProperty("cosmetics.footsteps.style", "HEARTS")); } catch (Exception ignored) { cosmeticFootstepsStyle = CosmeticStyle.HEARTS; }
        } catch (IOException ignored) {}
    }

    /**
     * Reapplies the default accent to UIKit as load does, but does not save; call save to write
     * the reset to disk.
     */
    public static void resetDefaults() {
        guiScale = GuiScale.X2;
        guiSizePercent = 50;
        translucentGuiEnabled = false;
        guiOpacityPercent = 80;
        guiAccentColor = 0xFF79D4FF;
        UIKit.applyAccent(guiAccentColor);
        packFormat = defaultPackFormat();
        packDescription = "Custom resourcepack made with ElytraX PackMaker";
        packVersion = "1.0.0";
        packLicense = PackLicense.ALL_RIGHTS_RESERVED;
        killEffectsEnabled = true;
        totemEffectEnabled = false;
        tntEffectEnabled = false;
        killEffectSound = false;
        hitSoundEnabled = false;
        deathSoundEnabled = true;
        selectedKillSound = "clean_victory_sting";
        selectedHitSound = "crisp_energy_hit";
        selectedDeathSound = "soft_shutdown";
        killEffectDuration = 2;
        selectedKillEffect = "Totem Requiem";
        particleDensity = ParticleDensity.MEDIUM;
        randomizeKillEffect = false;
        victoryEffectEnabled = true;
        lowHealthWarningEnabled = true;
        hudEnabled = true;
        lowHealthThreshold = 6;
        playerAuraEnabled = true;
        cosmeticFootstepsEnabled = true;
        playerAuraStyle = CosmeticStyle.SPARKLE;
        cosmeticFootstepsStyle = CosmeticStyle.HEARTS;
    }

    /**
     * Since the switch label is the constant shown, this returns 75; the other cases give the
     * formats for other build targets, and default gives 34.
     */
    public static int defaultPackFormat() {
        // Switches on the game version the mod was built for.
        return switch ("1.21.11") {
        case "1.20.1" -> 15;
        case "1.20.4" -> 22;
        case "1.21" -> 34;
        case "1.21.4" -> 46;
        case "1.21.8" -> 64;
        case "1.21.11" -> 75;
        default -> 34;
        };
    }

    /**
     * Only the six listed formats can pass; for example, with a default of 75, 34 is allowed and
     * 70 is not, because 70 is not listed.
     */
    public static boolean isPackFormatAllowed(int format) {
        // Select-newer guard: an ElytraX JAR must never choose a pack format that
        // is newer than the Minecraft version it was compiled for.
        return switch (format) {
        case 15, 22, 34, 46, 64, 75 -> format <= defaultPackFormat();
        default -> false;
        };
    }

    /**
     * Boolean.parseBoolean is true only for a case-insensitive "true", so a garbled value reads as
     * false; the fallback is used only when the key is missing.
     */
    private static boolean bool(Properties p, String key, boolean fallback) {
        return Boolean.parseBoolean(p.getProperty(key, Boolean.toString(fallback)));
    }

    /**
     * The snapshot is filled in on the caller's thread, so changes made after this call do not
     * alter the write that is queued.
     */
    public static void save(class_310 client) {
        Path file = file(client);
        Properties p = new Properties();
        p.setProperty("guiScale", guiScale.name());
        p.setProperty("gui.size.percent", Integer.toString(guiSizePercent));
        p.setProperty("gui.translucent", Boolean.toString(translucentGuiEnabled));
        p.setProperty("gui.opacity.percent", Integer.toString(guiOpacityPercent));
        // Writes only the low 24 bits as six hex digits; load restores the alpha byte.
        p.setProperty("gui.accent.color", String.format(Locale.ROOT, "%06X", guiAccentColor & 0x00FFFFFF));
        p.setProperty("pack.format", Integer.toString(packFormat));

        // An empty selection writes no key, and load reads a missing key as an empty selection.
        if (!packSelection.isEmpty()) p.setProperty("pack.selection", String.join("|", packSelection));

        // Pack target keys are written URL-safe Base64 encoded after the prefix.
        for (var entry : packItemNames.entrySet()) {
            // Skips null or blank ids and null names, because Properties.setProperty rejects null
            // values.
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) continue;
            // Uses unpadded Base64url, so the id "a" is written as pack.target.YQ.
            String encodedItem = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(entry.getKey().getBytes(StandardCharsets.UTF_8));
            p.setProperty("pack.target." + encodedItem, entry.getValue());
        }

        if (!recentItems.isEmpty()) p.setProperty("recent.items", String.join(",", recentItems));
        p.setProperty("pack.description", packDescription);
        p.setProperty("pack.version", packVersion);
        p.setProperty("pack.license", packLicense.name());

        p.setProperty("killEffects.enabled", Boolean.toString(killEffectsEnabled));
        p.setProperty("killEffects.totem", Boolean.toString(totemEffectEnabled));
        p.setProperty("killEffects.tnt", Boolean.toString(tntEffectEnabled));
        p.setProperty("killEffects.sound", Boolean.toString(killEffectSound));
        p.setProperty("sounds.hit.enabled", Boolean.toString(hitSoundEnabled));
        p.setProperty("sounds.death.enabled", Boolean.toString(deathSoundEnabled));
        p.setProperty("sounds.kill.selected", selectedKillSound);
        p.setProperty("sounds.hit.selected", selectedHitSound);
        p.setProperty("sounds.death.selected", selectedDeathSound);
        p.setProperty("killEffects.duration", Integer.toString(killEffectDuration));
        p.setProperty("killEffects.selected", selectedKillEffect);
        p.setProperty("killEffects.density", particleDensity.name());
        p.setProperty("killEffects.randomize", Boolean.toString(randomizeKillEffect));
        p.setProperty("hud.victory", Boolean.toString(victoryEffectEnabled));
        p.setProperty("hud.lowHealth", Boolean.toString(lowHealthWarningEnabled));
        p.setProperty("hud.enabled", Boolean.toString(hudEnabled));
        p.setProperty("hud.lowHealthThreshold", Integer.toString(lowHealthThreshold));
        p.setProperty("cosmetics.aura.enabled", Boolean.toString(playerAuraEnabled));
        p.setProperty("cosmetics.footsteps.enabled", Boolean.toString(cosmeticFootstepsEnabled));
        p.setProperty("cosmetics.aura.style", playerAuraStyle.name());
        p.setProperty("cosmetics.footsteps.style", cosmeticFootstepsStyle.name());

        // Batch closely-spaced changes into one write on the background save thread.
        // Each call replaces any save still waiting, so only the last snapshot within 250 ms is
        // written. cancel(false) lets a write that has already started finish.
        synchronized (ElytraxConfig.class) {
            if (pendingSave != null) pendingSave.cancel(false);
            pendingSave = SAVE_EXECUTOR.schedule(() -> writeSnapshot(file, p), 250, TimeUnit.MILLISECONDS);
        }
    }

    private static void writeSnapshot(Path file, Properties snapshot) {
        // Crash-safe replacement: store the complete properties snapshot first, then
        // atomically move it over the active config where the filesystem permits it.
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            // Creates the config directory if it does not exist yet, so the first save works on a
            // fresh install.
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(temporary)) {
                snapshot.store(out, "ElytraX PackMaker settings");
            }
            try {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException unsupported) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException ignored) {
            // When any step fails, the temporary file is removed and the error is dropped; the
            // previous config file stays in place.
            try { Files.deleteIfExists(temporary); } catch (IOException ignoredAgain) {}
        }
    }

    /**
     * Resolves config/ralberio.properties against the directory from client.field_1697; load and
     * save both use this path.
     */
    private static Path file(class_310 client) {
        return client.field_1697.toPath().resolve("config/ralberio.properties");
    }

    /**
     * Moves the id to the front and removes any earlier copy, then trims the list to 24; null,
     * blank and "air" are ignored, and nothing is saved here. For example, [b, a] plus a becomes
     * [a, b].
     */
    public static void rememberRecentItem(String id) {
        if (id == null || id.isBlank() || "air".equals(id)) return;
        recentItems.remove(id);
        recentItems.add(0, id);
        while (recentItems.size() > 24) recentItems.remove(recentItems.size() - 1);
    }

    /**
     * Converts to a factor after clamping; for example, 20 gives 0.33 and 75 gives 0.75.
     */
    public static float scale() {
        return Math.max(33, Math.min(100, guiSizePercent)) / 100.0f;
    }
}
