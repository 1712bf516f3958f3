/*
 * Drives one shared game Session with scripted commands (spawn, attack, damage, health, move, key,
 * tick) and checks the lines it prints for sounds, particles and screens. The tests cover hit and
 * kill sounds on attacked targets, kill-effect particles, the player's death sound, walking
 * cosmetics, and how long targets are remembered and how many. Before each test, quiet() resets
 * the config and restores full health, so the tests can run in any order on the same world.
 */
package com.ralberio.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Session is static and outlives each test, so anything a test leaves behind, such as spawned
 * targets or an open menu, is seen by the next.
 */
class EffectsTest {
    static Session s;

    @BeforeAll
    static void start() throws Exception {
        s = Session.start(null);
        // KillEffects forgets its targets on the first tick in a world.
        s.run("join", "tick");
    }

    @BeforeEach
    void quiet() throws Exception {
        // After the defaults, hit and kill-effect sounds are switched on and the aura and
        // footsteps switched off, so cosmetic particles never mix into the lines other tests
        // count. Health 20 and a tick start each test alive.
        ElytraxConfig.resetDefaults();
        ElytraxConfig.hitSoundEnabled = true;
        ElytraxConfig.killEffectSound = true;
        ElytraxConfig.playerAuraEnabled = false;
        ElytraxConfig.cosmeticFootstepsEnabled = false;
        s.run("health 20", "tick");
    }

    private static long count(List<String> lines, String part) {
        return lines.stream().filter(l -> l.contains(part)).count();
    }

    /** Attacks a fresh target and kills it: the lines of that tick. */
    private List<String> kill(String name) throws Exception {
        // The target is spawned with 4 health and attacked first, so the 4 damage is a kill on a
        // tracked target within the same tick.
        return s.run("spawn " + name + " 4", "attack " + name, "damage " + name + " 4", "tick");
    }

    /** The particle kinds among the lines. */
    private static Set<String> kinds(List<String> lines) {
        Set<String> kinds = new TreeSet<>();
        // "particles: " is 11 characters long, and the cut ends at the last " x", so "particles:
        // heart x108" gives "heart".
        for (String l : lines) if (l.startsWith("particles: ")) kinds.add(l.substring(11, l.lastIndexOf(" x")));
        return kinds;
    }

    @Test
    void attackedTargetHitSoundThenKillEffect() throws Exception {
        ElytraxConfig.selectedHitSound = "snap";
        ElytraxConfig.selectedKillSound = "triumph";
        ElytraxConfig.selectedKillEffect = "Heart Burst";
        ElytraxConfig.particleDensity = ElytraxConfig.ParticleDensity.HIGH;
        ElytraxConfig.killEffectDuration = 3;
        ElytraxConfig.totemEffectEnabled = true;
        ElytraxConfig.tntEffectEnabled = true;
        // Five ticks after the attack, the first damage is far enough from the attack for its own
        // sound.
        s.run("spawn z 10", "attack z", "tick 5");
        // Non-fatal damage on its own gives only the hit sound.
        assertEquals(List.of("sound: ralberio:hit/snap 0.90 1.00"), s.run("damage z 3", "tick"));
        // 3 + 7 damage uses up the 10 health, so this tick has the hit sound, the kill sound and
        // every enabled effect. The counts drop their fraction, so 24 × 1.8 = 43.2 gives 43.
        List<String> out = s.run("tick 3", "damage z 7", "tick");
        // 60 * 1.8 hearts, 24 * 1.8 totems, 18 * 1.8 smoke.
        assertTrue(out.containsAll(List.of("sound: ralberio:hit/snap 0.90 1.00",
                "sound: ralberio:kill/triumph 0.65 1.00", "particles: heart x108",
                "particles: totem_of_undying x43", "sound: minecraft:item.totem.use 0.65 1.15",
                "particles: explosion_emitter x1", "particles: smoke x32",
                "sound: minecraft:entity.generic.explode 0.50 1.00")), out.toString());
        // With a duration of 3, the effect prints nothing more in the following three ticks.
        assertEquals(List.of(), s.run("tick 3"));
    }

    @Test
    void playerDeathSoundOnce() throws Exception {
        ElytraxConfig.selectedDeathSound = "game_over";
        // Health 0 gives exactly one death sound. Further ticks at 0 health repeat nothing.
        assertEquals(List.of("sound: ralberio:death/game_over 0.90 0.95"), s.run("health 0", "tick"));
        assertEquals(List.of(), s.run("tick 5"));
    }

    @Test
    void auraAndFootstepsWhileWalkingNotInMenus() throws Exception {
        ElytraxConfig.playerAuraEnabled = true;
        ElytraxConfig.cosmeticFootstepsEnabled = true;
        ElytraxConfig.playerAuraStyle = ElytraxConfig.CosmeticStyle.FLAME;
        ElytraxConfig.cosmeticFootstepsStyle = ElytraxConfig.CosmeticStyle.SNOW;
        List<String> all = new ArrayList<>();
        // Footsteps every 10 ticks and the aura every 12 meet in tick 60: one particle a tick.
        for (int i = 0; i < 60; i++) {
            // Each tick prints at most one line, and that line is a single particle, so the two
            // cosmetics never fire in the same tick.
            List<String> tick = s.run("move 0.3 0", "tick");
            assertTrue(tick.size() <= 1 && count(tick, " x1") == tick.size(), tick.toString());
            all.addAll(tick);
        }
        assertTrue(all.contains("particles: flame x1") && all.contains("particles: snowflake x1"), all.toString());
        // Key 256, the GLFW code for Escape, opens the game menu.
        assertEquals(List.of("screen: Game Menu"), s.run("key 256"));
        // While the menu is open, walking produces no particles. The second Escape below closes it
        // for later tests.
        for (int i = 0; i < 30; i++) assertEquals(List.of(), s.run("move 0.3 0", "tick"));
        s.run("key 256");
    }

    @Test
    void hitSoundSpacingExpiryAndCap() throws Exception {
        s.run("spawn a 20", "attack a", "tick");
        // A hit one tick after another shares its sound; two ticks after, it plays.
        assertEquals(1, count(s.run("damage a 1", "tick", "damage a 1", "tick"), "hit/"));
        assertEquals(1, count(s.run("damage a 1", "tick"), "hit/"));
        // Kept while ticks run up to 100 after the attack (a drop in the next tick still
        // sounds, as health is tested before expiry), then forgotten.
        s.run("attack a", "tick 101");
        assertEquals(1, count(s.run("damage a 1", "tick"), "hit/"));
        // The tick after the 101 ticks still sounded. From the next tick on, the target is
        // forgotten and damage is silent.
        assertEquals(0, count(s.run("damage a 1", "tick"), "hit/"));
        // Seventeen targets: the first attacked is dropped, the second still kills.
        for (int i = 0; i <= 16; i++) s.run("spawn t" + i + " 4", "attack t" + i);
        // t0 was attacked first and has been dropped, so its death plays no kill sound. t1 is
        // still tracked.
        assertEquals(0, count(s.run("damage t0 4", "tick"), "kill/"));
        assertEquals(1, count(s.run("damage t1 4", "tick"), "kill/"));
    }

    @Test
    void randomAndUnknownEffectsComeFromCatalog() throws Exception {
        // Each catalog effect has its own set of particle kinds.
        Map<Set<String>, String> byKinds = new HashMap<>();
        for (String effect : KillEffectCatalog.EFFECTS) {
            ElytraxConfig.selectedKillEffect = effect;
            // Sets are map keys, so effects with equal particle kinds would share one entry.
            // Fourteen entries means no two effects collide.
            byKinds.put(kinds(kill("r")), effect);
        }
        assertEquals(14, byKinds.size());
        ElytraxConfig.selectedKillEffect = "No Such Effect";
        // An unknown name falls back to the effect whose kinds match Totem Requiem, and so does
        // null below.
        assertEquals("Totem Requiem", byKinds.get(kinds(kill("r"))));
        ElytraxConfig.selectedKillEffect = null;
        assertEquals("Totem Requiem", byKinds.get(kinds(kill("r"))));
        ElytraxConfig.randomizeKillEffect = true;
        Set<String> seen = new HashSet<>();
        // Each of 200 random kills must match a known effect, and every effect must show up at
        // least once.
        for (int i = 0; i < 200; i++) {
            String effect = byKinds.get(kinds(kill("r")));
            assertNotNull(effect);
            seen.add(effect);
        }
        assertEquals(byKinds.size(), seen.size());
    }
}
