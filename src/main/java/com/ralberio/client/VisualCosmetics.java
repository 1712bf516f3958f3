/*
 * Spawns at most one cosmetic particle per client tick around the local player: either a footstep
 * behind them as they walk, or a point on a rotating, rising ring, chosen from the ElytraxConfig
 * flags and styles. register hooks tick to the end of every client tick. tick reloads the config,
 * resets its tracking whenever field_1687 or the player's UUID changes, and decides using static
 * timestamps and the last footstep position kept between ticks. particle turns a style into a
 * particle type, and spawn passes it to field_1687.method_8406.
 */
package com.ralberio.client;

import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_310;
import net.minecraft.class_746;

public final class VisualCosmetics {
    private static final long AURA_INTERVAL_TICKS = 12L;
    private static final long FOOTSTEP_COOLDOWN_TICKS = 10L;
    /**
     * Squared horizontal distance, so a footstep needs about 0.8 blocks of movement.
     */
    private static final double FOOTSTEP_DISTANCE_SQUARED = 0.64D;

    /**
     * Compared by reference, so any new field_1687 instance counts as a change.
     */
    private static Object trackedWorld;
    private static UUID trackedPlayer;
    private static long lastAuraTick;
    private static long lastFootstepTick;
    /**
     * Starts at Long.MIN_VALUE so the first tick never looks as if it already emitted.
     */
    private static long lastParticleTick = Long.MIN_VALUE;
    private static double lastFootstepX;
    private static double lastFootstepZ;

    private VisualCosmetics() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(VisualCosmetics::tick);
    }

    private static void tick(class_310 client) {
        // Clearing the tracking here makes the next valid tick re-seed all timers.
        if (client.field_1687 == null || client.field_1724 == null) {
            trackedWorld = null;
            trackedPlayer = null;
            return;
        }

        ElytraxConfig.load(client);

        class_746 player = client.field_1724;
        long now = client.field_1687.method_75260();
        UUID playerId = player.method_5667();
        // A null trackedPlayer never equals playerId, so the first tick always seeds; timers start
        // at now so nothing fires at once.
        if (trackedWorld != client.field_1687 || !playerId.equals(trackedPlayer)) {
            trackedWorld = client.field_1687;
            trackedPlayer = playerId;
            lastAuraTick = now;
            lastFootstepTick = now;
            lastFootstepX = player.method_23317();
            lastFootstepZ = player.method_23321();
        }

        // Resetting the timers here makes both cooldowns count from when this state ends.
        if (client.field_1755 != null || player.method_7325()) {
            resetPosition(player, now);
            return;
        }

        if (!ElytraxConfig.playerAuraEnabled && !ElytraxConfig.cosmeticFootstepsEnabled) {
            resetPosition(player, now);
            return;
        }

        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();
        double dx = x - lastFootstepX;
        double dz = z - lastFootstepZ;
        boolean stepSurface = player.method_24828() && !player.method_5799() && !player.method_5771();
        // At most one cosmetic particle is spawned per tick.
        boolean emitted = now == lastParticleTick;

        // Stepping needs about 0.8 blocks moved since the last anchor and at least 10 ticks since
        // the last footstep.
        if (ElytraxConfig.cosmeticFootstepsEnabled && stepSurface
                && dx * dx + dz * dz >= FOOTSTEP_DISTANCE_SQUARED
                && now - lastFootstepTick >= FOOTSTEP_COOLDOWN_TICKS
                && !emitted) {
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Place the footstep slightly behind the player along the movement direction.
            double back = 0.20D / Math.max(distance, 0.001D);
            spawn(client, particle(ElytraxConfig.cosmeticFootstepsStyle),
                    x - dx * back, y - 0.015D, z - dz * back, 0.0D, 0.008D, 0.0D);
            lastFootstepX = x;
            lastFootstepZ = z;
            lastFootstepTick = now;
            lastParticleTick = now;
            emitted = true;
        } else if (!stepSurface || !ElytraxConfig.cosmeticFootstepsEnabled) {
            lastFootstepX = x;
            lastFootstepZ = z;
            lastFootstepTick = now;
        }

        // If a footstep used this tick, lastAuraTick stays unchanged, so the aura tries again next
        // tick.
        if (ElytraxConfig.playerAuraEnabled && now - lastAuraTick >= AURA_INTERVAL_TICKS && !emitted) {
            lastAuraTick = now;
            // The angle moves 7.5 degrees per tick over a 48-tick cycle; for now 60, it is 12
            // times 7.5, or 90 degrees.
            double angle = (now % 48L) * (Math.PI * 2.0D / 48.0D);
            // rise goes from 0 to 1 over each 36-tick cycle.
            double rise = (now % 36L) / 35.0D;
            double radius = 0.42D;
            double auraY = y + 0.18D + Math.min(1.45D, player.method_17682() * 0.76D) * rise;
            // The velocity is tangent to the circle, which makes the particle drift around the
            // player.
            spawn(client, particle(ElytraxConfig.playerAuraStyle),
                    x + Math.cos(angle) * radius, auraY, z + Math.sin(angle) * radius,
                    -Math.sin(angle) * 0.012D, 0.012D, Math.cos(angle) * 0.012D);
            lastParticleTick = now;
        } else if (!ElytraxConfig.playerAuraEnabled) {
            lastAuraTick = now;
        }
    }

    private static void resetPosition(class_1657 player, long now) {
        lastAuraTick = now;
        lastFootstepTick = now;
        lastParticleTick = now;
        lastFootstepX = player.method_23317();
        lastFootstepZ = player.method_23321();
    }

    /**
     * Styles without a case use field_11207.
     */
    private static class_2394 particle(ElytraxConfig.CosmeticStyle style) {
        return switch (style) {
            case HEARTS -> class_2398.field_11201;
            case SOUL -> class_2398.field_23114;
            case SNOW -> class_2398.field_28013;
            case FLAME -> class_2398.field_11240;
            case NOTES -> class_2398.field_11224;
            case CRITICAL -> class_2398.field_11205;
            case ENCHANT -> class_2398.field_11215;
            case PORTAL -> class_2398.field_11214;
            case WITCH -> class_2398.field_11249;
            case TOTEM -> class_2398.field_11220;
            case CLOUD -> class_2398.field_11204;
            default -> class_2398.field_11207;
        };
    }

    private static void spawn(class_310 client, class_2394 type, double x, double y, double z,
                              double velocityX, double velocityY, double velocityZ) {
        // field_1687 is non-null here, because tick returns earlier when it is null.
        client.field_1687.method_8406(type, x, y, z, velocityX, velocityY, velocityZ);
    }
}
