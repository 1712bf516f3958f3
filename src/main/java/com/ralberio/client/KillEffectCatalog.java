package com.ralberio.client;

import java.util.List;

public final class KillEffectCatalog {
    /**
     * List order matters, because the first entry is the default.
     */
    public static final List<String> EFFECTS = List.of(
            "Totem Requiem", "Firework Finale", "Soul Spiral", "Ice Shatter",
            "Lightning Strike", "Heart Burst", "Ender Rift", "XP Shower",
            "Dragon Breath", "Flame Nova", "Critical Strike", "Witch Hex",
            "Cloud Vanish", "Enchanting Bloom"
    );
    private KillEffectCatalog() {}
    /**
     * Matching is exact and case-sensitive. Any name not in the list, or null, falls back to
     * "Totem Requiem".
     */
    public static String validOrDefault(String name) { return name != null && EFFECTS.contains(name) ? name : EFFECTS.get(0); }
}
