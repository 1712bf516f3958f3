// Stand-in for the game's Registries (class_7923). The item registry holds a small list: air, the
// items the pack maker's dock shows, and the items the bundled catalog's names point at.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    public static final class_7922<class_1792> field_41178 = new class_7922<>("air");

    static {
        for (String item : new String[] {"air", "nether_star", "comparator", "item_frame", "book",
                "diamond_sword", "iron_sword", "golden_sword", "apple", "bread", "diamond_pickaxe",
                "stick", "totem_of_undying"}) {
            field_41178.register(item, new class_1792());
        }
        for (String block : new String[] {"crafting_table", "stone", "oak_planks"}) {
            field_41178.register(block, new class_1747());
        }
    }
}
