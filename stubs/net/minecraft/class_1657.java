// Stand-in for the game's PlayerEntity (class_1657).
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    public boolean spectator;

    protected class_1657() { super(20.0f, 20.0f); }

    public abstract void method_7353(class_2561 message, boolean overlay);

    /**
     * Spectator is a plain field here; the game derives it from the game mode.
     */
    public boolean method_7325() { return spectator; }
}
