// Stand-in for the game's PositionedSoundInstance (class_1109): a sound to play, not placed in the world.
package net.minecraft;

public final class class_1109 {
    public final class_3414 sound;
    public final float volume;
    public final float pitch;

    private class_1109(class_3414 sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** The game's order: pitch before volume. */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, volume, pitch);
    }
}
