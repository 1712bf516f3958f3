// Stand-in for the game's ItemStack (class_1799): one item, drawn as a plain square.
package net.minecraft;

public final class class_1799 {
    final class_1792 item;

    public class_1799(class_1792 item) { this.item = item; }
}
