/*
 * Watches the local player's melee attacks and keeps each struck living entity in a small
 * insertion-ordered table. At the end of every client tick it polls those entities for health
 * drops and for failing the method_5805 check. A health drop plays a rate-limited hit sound. A
 * failed check runs trigger, which spawns a configured or random particle style through emit and
 * the shape helpers, then calls ElytraxHud.triggerVictory. The tick also plays a death sound once
 * when the own player's method_5805 check turns false. All state is static, shared by the attack
 * callback and the tick, and reset when the world reference changes or goes null.
 */
package com.ralberio.client;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class KillEffects {
    /**
     * Keyed by entity UUID. The LinkedHashMap keeps insertion order, so the cap loop in the attack
     * callback evicts the earliest-inserted key. A put on an existing key replaces the record but
     * keeps its position, and refreshing expiresAt does not move it either.
     */
    private static final Map<UUID, PendingTarget> pendingTargets = new LinkedHashMap<>();
    /**
     * Holds the world reference seen on the last tick. It is compared by identity, so a new world
     * object clears every tracked target.
     */
    private static class_1937 observedWorld;
    /**
     * Holds the own player's liveness from the previous tick, so the death sound plays only on the
     * true-to-false edge and not on every tick while dead.
     */
    private static boolean observedPlayerAlive;
    /**
     * Long.MIN_VALUE means no hit sound has played yet. playHit tests for it explicitly because
     * now - Long.MIN_VALUE would overflow to a negative number and mute the first hit.
     */
    private static long lastHitSoundTick = Long.MIN_VALUE;

    private KillEffects() {
    }

    public static void register() {
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            class_310 client = class_310.method_1551();
            // Only attacks by the client's own player (field_1724) on a class_1309 that passes
            // method_5805 are tracked; every other attack passes through untouched.
            if (player == client.field_1724 && entity instanceof class_1309 living && living.method_5805()) {
                UUID id = living.method_5667();
                PendingTarget existing = pendingTargets.get(id);
                // A different entity object under the same UUID gets a fresh record with its
                // current health. The same object keeps its recorded lastHealth, so a drop since
                // the last tick is still detected.
                if (existing == null || existing.entity != living) {
                    // Expiry is 100 units of method_75260 after the hit; for example, a hit at
                    // 5000 stays tracked until now exceeds 5100.
                    pendingTargets.put(id, new PendingTarget(living, living.method_6032(), world.method_75260() + 100));
                } else {
                    existing.expiresAt = world.method_75260() + 100;
                }

                // Keep only the most recent targets, dropping the oldest first.
                while (pendingTargets.size() > 16) {
                    // The iterator's first key is the earliest inserted, so with the cap of 16 the
                    // seventeenth distinct target evicts the first.
                    pendingTargets.remove(pendingTargets.keySet().iterator().next());
                }
            }
            return class_1269.field_5811;
        });

        ClientTickEvents.END_CLIENT_TICK.register(KillEffects::tick);
    }

    /**
     * With no world or no player, every piece of static state is reset so nothing carries over
     * into the next world.
     */
    private static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            pendingTargets.clear();
            observedWorld = null;
            observedPlayerAlive = false;
            lastHitSoundTick = Long.MIN_VALUE;
            return;
        }

        // Called every tick, before any of the config flags below are read.
        ElytraxConfig.load(client);
        // On a world change the player's current liveness becomes the baseline, so a player who is
        // already dead on arrival triggers no death sound.
        if (observedWorld != client.field_1687) {
            pendingTargets.clear();
            observedWorld = client.field_1687;
            observedPlayerAlive = client.field_1724.method_5805();
            lastHitSoundTick = Long.MIN_VALUE;
        }

        if (!client.field_1724.method_5805()) {
            if (observedPlayerAlive && ElytraxConfig.deathSoundEnabled) {
                SoundLibrary.play(client, "death", ElytraxConfig.selectedDeathSound, 0.9F, 0.95F);
            }
            observedPlayerAlive = false;
        } else {
            observedPlayerAlive = true;
        }

        // Uses the same clock as expiresAt, so the expiry comparison below is consistent.
        long now = client.field_1687.method_75260();
        Iterator<Map.Entry<UUID, PendingTarget>> iterator = pendingTargets.entrySet().iterator();
        while (iterator.hasNext()) {
            PendingTarget pending = iterator.next().getValue();
            class_1309 target = pending.entity;
            float health = target.method_6032();
            // The 0.001 margin ignores float noise. lastHealth moves only downward, so healing
            // does not raise the baseline: recorded 20, hit to 15 (sound plays, baseline 15),
            // healed to 18, then hit to 16 gives no sound because 16 is not below 15.
            if (health + 0.001F < pending.lastHealth) {
                playHit(client, now);
                pending.lastHealth = health;
            }

            // The health check runs before the death check, so a killing blow can play the hit
            // sound and trigger the effect in the same pass. Removal goes through the iterator so
            // the map can shrink while it is being walked.
            if (!target.method_5805()) {
                trigger(client, target);
                iterator.remove();
            } else if (now > pending.expiresAt) {
                iterator.remove();
            }
        }
    }

    /**
     * Sounds within 2 units of the last one are muted: a hit at 1000 plays, 1001 is muted, 1002
     * plays. When several targets lose health in one tick, only one hit sound results.
     */
    private static void playHit(class_310 client, long now) {
        if (!ElytraxConfig.hitSoundEnabled) {
            return;
        }
        if (lastHitSoundTick != Long.MIN_VALUE && now - lastHitSoundTick < 2) {
            return;
        }
        SoundLibrary.play(client, "hit", ElytraxConfig.selectedHitSound, 0.9F, 1.0F);
        lastHitSoundTick = now;
    }

    /**
     * Per-target record holding the exact entity object, compared by identity against later
     * attacks, the health at the last detected drop, and the expiry time.
     */
    private static final class PendingTarget {
        final class_1309 entity;
        float lastHealth;
        long expiresAt;

        PendingTarget(class_1309 entity, float health, long expiresAt) {
            this.entity = entity;
            this.lastHealth = health;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * Plays the selected style at the own player's position, raised by half of method_17682 above
     * method_23318. The totem and TNT extras are left out, but the kill sound plays.
     */
    public static void preview(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        emit(client, client.field_1724.method_23317(), client.field_1724.method_23318() + client.field_1724.method_17682() * 0.5,
                client.field_1724.method_23321(), ElytraxConfig.selectedKillEffect, false, true);
    }

    /**
     * In random mode a style is picked uniformly from KillEffectCatalog.EFFECTS; otherwise the
     * selected name goes through validOrDefault. With effects off only the kill sound may play,
     * and triggerVictory runs either way.
     */
    private static void trigger(class_310 client, class_1309 target) {
        if (ElytraxConfig.killEffectsEnabled) {
            String style = ElytraxConfig.randomizeKillEffect
                    ? KillEffectCatalog.EFFECTS.get(ThreadLocalRandom.current().nextInt(KillEffectCatalog.EFFECTS.size()))
                    : KillEffectCatalog.validOrDefault(ElytraxConfig.selectedKillEffect);
            emit(client, target.method_23317(), target.method_23318() + target.method_17682() * 0.5, target.method_23321(), style, true, true);
        } else if (ElytraxConfig.killEffectSound) {
            SoundLibrary.play(client, "kill", ElytraxConfig.selectedKillSound, 0.9F, 1.0F);
        }
        ElytraxHud.triggerVictory();
    }

    /**
     * Particle counts scale with killEffectDuration, clamped to at least 1, and with the density
     * multiplier. For example, duration 3 with multiplier 0.5 gives 30 main, 12 totem and 9 TNT
     * particles.
     */
    private static void emit(class_310 client, double x, double y, double z, String style,
                             boolean withExtras, boolean playSound) {
        float multiplier = ElytraxConfig.particleDensity.multiplier;
        int duration = Math.max(1, ElytraxConfig.killEffectDuration);
        int amount = scaled(duration * 20, multiplier);
        // The style is validated again here because preview passes the raw configured name.
        emitStyle(client, x, y, z, KillEffectCatalog.validOrDefault(style), amount);

        if (withExtras && ElytraxConfig.totemEffectEnabled) {
            int totem = scaled(duration * 8, multiplier);
            for (int i = 0; i < totem; i++) {
                double dx = (ThreadLocalRandom.current().nextDouble() - 0.5) * 1.4;
                double dy = ThreadLocalRandom.current().nextDouble() * 1.8;
                double dz = (ThreadLocalRandom.current().nextDouble() - 0.5) * 1.4;
                client.field_1687.method_8406(class_2398.field_11220, x + dx, y + dy, z + dz,
                        dx * 0.08, 0.12, dz * 0.08);
            }
        }

        if (withExtras && ElytraxConfig.tntEffectEnabled) {
            // Spawns one particle at the centre, then particles scattered at the same height y
            // that drift outward and slightly upward.
            client.field_1687.method_8406(class_2398.field_11221, x, y, z, 0.0, 0.0, 0.0);
            int tnt = scaled(duration * 6, multiplier);
            for (int i = 0; i < tnt; i++) {
                double dx = (ThreadLocalRandom.current().nextDouble() - 0.5) * 1.2;
                double dz = (ThreadLocalRandom.current().nextDouble() - 0.5) * 1.2;
                client.field_1687.method_8406(class_2398.field_11251, x + dx, y, z + dz, dx * 0.08, 0.08, dz * 0.08);
            }
        }

        // The kill sound plays here only when playSound is set. trigger plays its own kill sound
        // only when effects are off, so one kill never plays it twice.
        if (playSound && ElytraxConfig.killEffectSound) {
            SoundLibrary.play(client, "kill", ElytraxConfig.selectedKillSound, 0.65F, 1.0F);
            if (withExtras && ElytraxConfig.totemEffectEnabled) {
                client.field_1687.method_43128(client.field_1724, x, y, z, class_3417.field_14931, class_3419.field_15248, 0.65F, 1.15F);
            }
            if (withExtras && ElytraxConfig.tntEffectEnabled) {
                client.field_1687.method_60511(client.field_1724, x, y, z, class_3417.field_15152, class_3419.field_15245, 0.5F, 1.0F);
            }
        }
    }

    /**
     * Rounds and then clamps to at least 1, so even a zero multiplier yields one particle:
     * scaled(20, 0.0) is 1, and scaled(20, 0.04) is round(0.8), which is 1.
     */
    private static int scaled(int base, float multiplier) {
        return Math.max(1, Math.round(base * multiplier));
    }

    /**
     * Unknown names fall through to the default burst. Secondary layers use fractions of amount:
     * some are floored by Math.max at 8, 4 or 1, while amount / 2 and amount / 3 are not, so a
     * small amount can give zero and that layer's loop does not run.
     */
    private static void emitStyle(class_310 client, double x, double y, double z, String style, int amount) {
        switch (style) {
            case "Totem Requiem" -> spiral(client, class_2398.field_11220, x, y, z, amount, 3, 0.85, 1.9);
            case "Firework Finale" -> {
                burst(client, class_2398.field_11207, x, y, z, amount, 1.8, 0.22);
                burst(client, class_2398.field_11207, x, y + 0.8, z, Math.max(1, amount / 12), 0.3, 0.02);
            }
            case "Soul Spiral" -> spiral(client, class_2398.field_23114, x, y, z, amount, 5, 0.38, 2.2);
            case "Ice Shatter" -> {
                burst(client, class_2398.field_28013, x, y, z, amount, 1.4, 0.12);
                ring(client, class_2398.field_11204, x, y + 0.3, z, Math.max(8, amount / 2), 1.0, 0.01);
            }
            case "Lightning Strike" -> {
                column(client, class_2398.field_29644, x, y, z, amount, 0.18, 2.3);
                burst(client, class_2398.field_11207, x, y + 0.3, z, 1, 0.2, 0.01);
            }
            case "Heart Burst" -> ring(client, class_2398.field_11201, x, y + 0.45, z, amount, 1.2, 0.1);
            case "Ender Rift" -> {
                ring(client, class_2398.field_11214, x, y + 0.9, z, amount, 1.1, 0.08);
                ring(client, class_2398.field_23190, x, y + 0.9, z, amount, 0.55, -0.06);
            }
            case "XP Shower" -> {
                column(client, class_2398.field_11215, x, y, z, amount, 0.42, 2.2);
                burst(client, class_2398.field_11208, x, y + 0.8, z, amount / 2, 0.7, 0.12);
            }
            case "Dragon Breath" -> {
                burst(client, class_2398.field_11214, x, y, z, amount, 1.3, 0.025);
                spiral(client, class_2398.field_11237, x, y, z, Math.max(8, amount / 2), 2, 0.65, 1.6);
            }
            case "Flame Nova" -> {
                ring(client, class_2398.field_11240, x, y + 0.15, z, amount, 1.35, 0.18);
                burst(client, class_2398.field_11251, x, y, z, amount / 3, 0.8, 0.05);
            }
            case "Critical Strike" -> {
                burst(client, class_2398.field_11205, x, y, z, amount, 0.8, 0.2);
                column(client, class_2398.field_11209, x, y, z, Math.max(4, amount / 5), 0.3, 1.2);
            }
            case "Witch Hex" -> {
                spiral(client, class_2398.field_11249, x, y, z, amount, 4, 0.75, 1.7);
                ring(client, class_2398.field_23114, x, y + 0.15, z, Math.max(8, amount / 2), 0.9, -0.03);
            }
            case "Cloud Vanish" -> {
                burst(client, class_2398.field_11203, x, y, z, amount, 1.4, 0.08);
                ring(client, class_2398.field_11204, x, y + 0.4, z, amount / 2, 1.2, 0.02);
            }
            case "Enchanting Bloom" -> {
                ring(client, class_2398.field_11215, x, y + 0.2, z, amount, 1.1, 0.15);
                spiral(client, class_2398.field_11211, x, y, z, Math.max(8, amount / 2), 2, 0.45, 1.4);
            }
            default -> burst(client, class_2398.field_11207, x, y, z, amount, 1.0, 0.12);
        }
    }

    /**
     * Each particle takes a random direction in the unit square, normalised by its length, which
     * is floored at 0.001 to avoid division by zero. Its start is scattered within radius, with an
     * independent random factor per axis, and up to 1.7 above y. It moves outward at 0.04 to 0.16,
     * and its vertical speed is upward plus up to 0.08.
     */
    private static void burst(class_310 client, class_2394 particle, double x, double y, double z,
                              int amount, double radius, double upward) {
        for (int i = 0; i < amount; i++) {
            double angleX = ThreadLocalRandom.current().nextDouble(-1.0, 1.0);
            double angleZ = ThreadLocalRandom.current().nextDouble(-1.0, 1.0);
            double distance = Math.max(0.001, Math.sqrt(angleX * angleX + angleZ * angleZ));
            double speed = 0.04 + ThreadLocalRandom.current().nextDouble(0.12);
            double offsetX = angleX / distance * ThreadLocalRandom.current().nextDouble(radius);
            double offsetZ = angleZ / distance * ThreadLocalRandom.current().nextDouble(radius);
            double offsetY = ThreadLocalRandom.current().nextDouble(1.7);
            client.field_1687.method_8406(particle, x + offsetX, y + offsetY, z + offsetZ,
                    angleX / distance * speed, upward + ThreadLocalRandom.current().nextDouble(0.08), angleZ / distance * speed);
        }
    }

    /**
     * Places particles at evenly spaced angles on a circle of the given radius, each with a random
     * lift under 0.35 and an outward speed of 0.08. For example, amount 4 puts them at 0, 90, 180
     * and 270 degrees.
     */
    private static void ring(class_310 client, class_2394 particle, double x, double y, double z,
                             int amount, double radius, double upward) {
        for (int i = 0; i < amount; i++) {
            double angle = Math.PI * 2.0 * i / Math.max(1, amount);
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            client.field_1687.method_8406(particle, x + dx * radius,
                    y + ThreadLocalRandom.current().nextDouble(0.35), z + dz * radius,
                    dx * 0.08, upward, dz * 0.08);
        }
    }

    /**
     * t runs from 0 to 1 across the particles; the denominator is floored at 1, so a single
     * particle gets t = 0. Over that range the spiral makes turns revolutions while its radius
     * grows from 35% to 100% and it rises to height, and each velocity is tangential. For example,
     * amount 5 with turns 2 gives angles 0, π, 2π, 3π and 4π.
     */
    private static void spiral(class_310 client, class_2394 particle, double x, double y, double z,
                               int amount, int turns, double radius, double height) {
        for (int i = 0; i < amount; i++) {
            double t = (double) i / Math.max(1, amount - 1);
            double angle = t * Math.PI * 2.0 * turns;
            double r = radius * (0.35 + 0.65 * t);
            client.field_1687.method_8406(particle,
                    x + Math.cos(angle) * r, y + t * height, z + Math.sin(angle) * r,
                    -Math.sin(angle) * 0.035, 0.08, Math.cos(angle) * 0.035);
        }
    }

    /**
     * Each particle gets a random angle, a distance within radius and a height up to height. Its
     * horizontal velocity is the negated offset times 0.04, pulling it back toward the axis, while
     * it rises at a steady 0.12.
     */
    private static void column(class_310 client, class_2394 particle, double x, double y, double z,
                               int amount, double radius, double height) {
        for (int i = 0; i < amount; i++) {
            double angle = ThreadLocalRandom.current().nextDouble(Math.PI * 2.0);
            double r = ThreadLocalRandom.current().nextDouble(radius);
            double offsetX = Math.cos(angle) * r;
            double offsetZ = Math.sin(angle) * r;
            client.field_1687.method_8406(particle, x + offsetX, y + ThreadLocalRandom.current().nextDouble(height), z + offsetZ,
                    -offsetX * 0.04, 0.12, -offsetZ * 0.04);
        }
    }
}
