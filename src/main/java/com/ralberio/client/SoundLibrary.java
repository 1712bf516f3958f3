/*
 * Keeps three fixed lists of sound names for hit, kill and death events and plays one through the
 * client. values picks a list by category, valid swaps any name missing from that list for its
 * first entry, and play joins both into a namespaced sound identifier.
 */
package com.ralberio.client;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;

public final class SoundLibrary {
    public static final String[] HIT = {
            "crisp_energy_hit",
            "soft_click",
            "arcade_ping",
            "crystal_hit",
            "snap",
            "bass_knock",
            "glass_tick",
            "retro_zap",
            "metal_ping",
            "wood_tap",
            "bubble_pop"
    };
    public static final String[] KILL = {
            "clean_victory_sting",
            "victory_chime",
            "level_up",
            "coin_combo",
            "neon_fanfare",
            "sparkle_win",
            "power_up",
            "triumph",
            "arcade_win",
            "double_ding",
            "soft_success"
    };
    public static final String[] DEATH = {
            "soft_shutdown",
            "descending_chime",
            "low_drop",
            "retro_fail",
            "sad_bell",
            "dark_pulse",
            "game_over",
            "glass_fall",
            "soft_fade",
            "bass_fall",
            "down_sweep"
    };

    private SoundLibrary() {}

    /**
     * Any category other than "hit" or "death" maps to KILL; a null category throws
     * NullPointerException, as any String switch does.
     */
    public static String[] values(String category) {
        return switch (category) {
            case "hit" -> HIT;
            case "death" -> DEATH;
            default -> KILL;
        };
    }

    /**
     * Example: valid("hit", "nope") returns "crisp_energy_hit". A null value matches nothing and
     * falls back the same way.
     */
    public static String valid(String category, String value) {
        for (String candidate : values(category)) {
            if (candidate.equals(value)) return value;
        }
        return values(category)[0];
    }

    public static void play(class_310 client, String category, String sound, float volume, float pitch) {
        if (client == null) return;
        // Only the name is checked; the category goes into the path unchanged.
        String safe = valid(category, sound);
        // Resolves under the ralberio namespace as "<category>/<name>", for example
        // "hit/snap".
        class_2960 id = class_2960.method_60655("ralberio", category + "/" + safe);
        class_3414 event = class_3414.method_47908(id);
        // The game's method_4757 takes the pitch before the volume.
        client.method_1483().method_4873(class_1109.method_4757(event, pitch, volume));
    }
}
