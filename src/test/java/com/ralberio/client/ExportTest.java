package com.ralberio.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Create pack: from selected textures through the naming screen to an enabled pack zip. */
class ExportTest {
    static Session s;
    static final String T = "assets/minecraft/textures/";
    // Pack maker at scale 1: category rows from y 108 every 30 px, first gallery card, CREATE PACK.
    static final String CARD0 = "click 260 150", CREATE = "click 751 444", EXPORT = "click 700 438";

    @BeforeAll static void start() throws Exception {
        s = Session.start("gui.size.percent=100\npack.format=46\n");
    }

    static String category(int row) { return "click 90 " + (120 + row * 30); }

    // Naming screen slot fields: x 327..820, from y 152 every 52 px.
    static String slot(int i) { return "click 400 " + (163 + i * 52); }

    static byte[] bundled(String file) throws Exception {
        return ExportTest.class.getResourceAsStream("/assets/ralberio/source-pack/images/" + file).readAllBytes();
    }

    @Test void exportWritesEnablesAndReloadsThePack() throws Exception {
        ElytraxConfig.packSelection.clear();
        s.run("leave", "click 790 460");
        // Sword: diamond_sword, Blocks: oak_planks, Custom Glint and Inventory.
        s.run(category(0), CARD0, category(3), CARD0, category(9), CARD0, category(8), CARD0, CREATE);
        assertEquals("Create ResourcePack", s.screen());
        // The oak planks get crafting_table from the suggestions under the field (row at y 246).
        s.run(slot(1));
        for (int i = 0; i < "oak_planks".length(); i++) s.run("key 259");
        s.run("type craft", "click 400 256");
        // The diamond sword gets a second target after a comma: "sw" lists the diamond, golden
        // and iron swords; Down twice and Enter pick the iron one.
        s.run(slot(0), "type ,sw", "key 264", "key 264", "key 257");
        // The description field (y 90) comes with the default description in full; more is typed.
        s.run("click 400 101", "type , \"pack\" \\ v2");
        s.printed();
        s.run(EXPORT);
        s.until(() -> s.screen().equals("Pack Created"));
        List<String> lines = s.printed();
        assertTrue(lines.contains("pack: enabled [vanilla, file/elytrax_custom_pack.zip]"), lines::toString);
        assertTrue(lines.contains("resources: reloaded"), lines::toString);
        Object done = s.client.field_1755;
        var file = done.getClass().getDeclaredField("file");
        file.setAccessible(true);
        assertEquals("elytrax_custom_pack.zip", file.get(done));

        try (ZipFile zip = new ZipFile(s.dir.resolve("resourcepacks/elytrax_custom_pack.zip").toFile())) {
            Set<String> names = new TreeSet<>();
            zip.stream().forEach(e -> names.add(e.getName()));
            assertEquals(new TreeSet<>(List.of("pack.mcmeta", "elytrax-pack-config.json",
                    T + "misc/enchanted_item_glint.png", T + "misc/enchanted_glint_item.png",
                    T + "item/diamond_sword.png", T + "item/iron_sword.png",
                    T + "block/crafting_table.png", T + "item/crafting_table.png",
                    T + "gui/container/inventory.png")), names);
            String meta = text(zip, "pack.mcmeta");
            assertTrue(meta.contains("\"pack_format\": 46,"), meta);
            assertTrue(meta.contains("\"description\": \"Custom resourcepack made with ElytraX PackMaker, \\\"pack\\\" \\\\ v2\""), meta);
            String config = text(zip, "elytrax-pack-config.json");
            for (String target : List.of("diamond_sword", "iron_sword", "crafting_table", "inventory"))
                assertTrue(config.contains("\"item\": \"" + target + "\""), config);
            assertEntry(bundled("oak_planks.png"), zip, T + "block/crafting_table.png");
            assertEntry(bundled("diamond_sword.png"), zip, T + "item/iron_sword.png");
            assertEntry(bundled("enchanted_item_glint.png"), zip, T + "misc/enchanted_glint_item.png");
            assertEntry(bundled("inventory.png"), zip, T + "gui/container/inventory.png");
        }
    }

    static String text(ZipFile zip, String entry) throws Exception {
        return new String(zip.getInputStream(zip.getEntry(entry)).readAllBytes(), StandardCharsets.UTF_8);
    }

    static void assertEntry(byte[] expected, ZipFile zip, String entry) throws Exception {
        assertArrayEquals(expected, zip.getInputStream(zip.getEntry(entry)).readAllBytes(), entry);
    }

    @Test void missingSourceReturnsToNamingWithAMessage() throws Exception {
        Path drawn = s.dir.resolve("config/ralberio/drawn/lost.png");
        Files.createDirectories(drawn.getParent());
        Files.write(drawn, bundled("apple.png"));
        ElytraxConfig.packSelection.clear();
        // In a world, key 345 opens the pack maker; the drawn image is the Draw category's card.
        s.run("join", "key 345", "tick", category(6), CARD0, CREATE);
        assertEquals("Create ResourcePack", s.screen());
        Files.delete(drawn);
        s.printed();
        s.run(EXPORT);
        s.until(() -> s.screen().equals("Create ResourcePack"));
        List<String> lines = s.printed();
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("message: ElytraX PackMaker: ") && l.contains("lost.png")), lines::toString);
        try (Stream<Path> left = Files.list(s.dir.resolve("resourcepacks"))) {
            assertFalse(left.anyMatch(p -> p.toString().endsWith(".tmp")));
        }
        s.run("leave");
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method m : Class.forName("com.ralberio.client.PackMakerScreen$NamingScreen").getDeclaredMethods())
            if (m.getName().equals(name)) { m.setAccessible(true); return m.invoke(null, args); }
        throw new NoSuchMethodException(name);
    }

    /** The score of a registry id for a typed query; lower ranks higher, -1 is no match. */
    static int score(String query, String path) throws Exception {
        Constructor<?> candidate = Class.forName("com.ralberio.client.PackMakerScreen$NamingScreen$SearchCandidate").getDeclaredConstructors()[0];
        candidate.setAccessible(true);
        String words = path.replace('_', ' ');
        Object c = candidate.newInstance(null, "minecraft:" + path, words, words, "minecraft " + words);
        return (int) call("suggestionScore", c, query, call("normalizeItemSearch", query));
    }

    @Test void namingRules() throws Exception {
        // Targets: split on runs of , ; and newline, cleaned, blanks and repeats dropped.
        assertEquals(List.of("diamond_sword", "apple"), call("targetNames", " Diamond Sword ;diamond_sword,,\n\nAPPLE;; "));
        assertEquals(List.of(), call("targetNames", ",; \n"));
        // Pack names: no "..", no leading dot, blank gives the default.
        assertEquals("my_pack_", call("safePackName", "My Pack!"));
        assertEquals("____evil", call("safePackName", "../../evil"));
        assertEquals("hidden", call("safePackName", ".hidden"));
        assertEquals("elytrax_custom_pack", call("safePackName", ""));
        // Suggestions: an exact id first, then prefixes, then word prefixes, then substrings.
        int exact = score("stone", "stone"), prefix = score("stone", "stone_bricks"),
                word = score("stone", "smooth_stone"), inside = score("stone", "cobblestone");
        assertEquals(0, exact);
        assertEquals(0, score("minecraft:stone", "stone"));
        assertTrue(exact < prefix && prefix < word && word < inside, exact + " " + prefix + " " + word + " " + inside);
        assertTrue(score("stone", "stone_bricks") < score("stone", "stone_brick_stairs"));
        assertEquals(30, score("sw dia", "diamond_sword"));
        assertEquals(-1, score("stone", "dirt"));
    }
}
