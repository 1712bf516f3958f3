// Stand-in for the game's KeyBinding (class_304): counts the presses of its key until they are read.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();
    private final int code;
    private int timesPressed;

    public class_304(String translationKey, int code, class_11900 category) { this.code = code; }

    public static void register(class_304 binding) { REGISTERED.add(binding); }

    /** Queues a press for each registered binding on the key; false when none uses it. */
    public static boolean press(int code) {
        boolean used = false;
        for (class_304 binding : REGISTERED) {
            if (binding.code == code) { binding.timesPressed++; used = true; }
        }
        return used;
    }

    /** True once per queued press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}
