// Stand-in for the game's World (class_1937): counts the particles added and prints the sounds
// played in it.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class class_1937 {
    private final class_310 client;
    private final Map<String, Integer> particles = new LinkedHashMap<>();
    public long time;

    public class_1937(class_310 client) { this.client = client; }

    public synchronized void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        particles.merge(particle.toString(), 1, Integer::sum);
    }

    public long method_75260() { return time; }

    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        client.out.println(String.format(Locale.ROOT, "sound: %s %.2f %.2f", sound.id(), volume, pitch));
    }

    public void method_60511(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(source, x, y, z, sound, category, volume, pitch);
    }

    /** Prints a line per particle kind added since the last call. */
    public synchronized void printParticles() {
        particles.forEach((name, count) -> client.out.println("particles: " + name + " x" + count));
        particles.clear();
    }
}
