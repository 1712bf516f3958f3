// Stand-in for the game's ParticleEffect (class_2394): a particle kind, known by its name.
package net.minecraft;

public final class class_2394 {
    private final String name;

    class_2394(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
