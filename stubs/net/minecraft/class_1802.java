// Stand-in for the game's Items (class_1802): the items the pack maker's dock shows.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8137 = item("nether_star");
    public static final class_1792 field_8857 = item("comparator");
    public static final class_1792 field_8143 = item("item_frame");
    public static final class_1792 field_8529 = item("book");
    public static final class_1792 field_8465 = item("crafting_table");

    private static class_1792 item(String path) {
        return class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", path));
    }
}
