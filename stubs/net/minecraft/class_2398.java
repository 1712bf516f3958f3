// Stand-in for the game's ParticleTypes (class_2398): the particle kinds the mod names.
package net.minecraft;

/**
 * Each kind here is only a name made on the spot and never registered, whereas the game's
 * ParticleTypes registers every kind in the particle type registry.
 */
public final class class_2398 {
    private class_2398() {}

    public static final class_2394 field_11201 = new class_2394("heart");
    public static final class_2394 field_11203 = new class_2394("poof");
    public static final class_2394 field_11204 = new class_2394("cloud");
    public static final class_2394 field_11205 = new class_2394("crit");
    public static final class_2394 field_11207 = new class_2394("end_rod");
    public static final class_2394 field_11208 = new class_2394("enchanted_hit");
    public static final class_2394 field_11209 = new class_2394("damage_indicator");
    public static final class_2394 field_11211 = new class_2394("happy_villager");
    public static final class_2394 field_11214 = new class_2394("portal");
    public static final class_2394 field_11215 = new class_2394("enchant");
    public static final class_2394 field_11220 = new class_2394("totem_of_undying");
    public static final class_2394 field_11221 = new class_2394("explosion_emitter");
    public static final class_2394 field_11224 = new class_2394("note");
    public static final class_2394 field_11237 = new class_2394("large_smoke");
    public static final class_2394 field_11240 = new class_2394("flame");
    public static final class_2394 field_11249 = new class_2394("witch");
    public static final class_2394 field_11251 = new class_2394("smoke");
    public static final class_2394 field_23114 = new class_2394("soul");
    public static final class_2394 field_23190 = new class_2394("reverse_portal");
    public static final class_2394 field_28013 = new class_2394("snowflake");
    public static final class_2394 field_29644 = new class_2394("electric_spark");
}
