/*
 * Runs the pack maker's image features through clicks at fixed screen coordinates in one shared
 * Session. It covers importing pictures into the Draw or Inventory folder, painting a 16×16 item,
 * saving an edited copy of a pack zip, and the error and duplicate cases. Screen state is read
 * through reflection on private fields, such as loading, category, selected and replacements.
 * Tests wait with s.until while loading is true before clicking rows. The helpers write
 * solid-colour PNGs and small zips, and empty folders first so that the wanted file is the
 * browser's only, first row.
 */
package com.ralberio.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_332;

/** ADD IMAGE, DRAW A 16x16 ITEM and EDIT PACK, through the pack maker's dock. */
class ImagesTest {
    static Session s;
    /**
     * home holds the fake Pictures folder, drawn and packs are folders under the session
     * directory, and the inventory folder sits beside drawn.
     */
    static Path home, pictures, drawn, packs;

    @BeforeAll static void start() throws Exception {
        // A GUI size of 100 fixes the scale, so the hard-coded click coordinates hit the intended
        // buttons.
        s = Session.start("gui.size.percent=100\n");
        home = Files.createTempDirectory("home");
        // user.home points at a temporary folder, and the pictures the browser lists are written
        // under its Pictures folder.
        System.setProperty("user.home", home.toString());
        pictures = Files.createDirectories(home.resolve("Pictures"));
        drawn = s.dir.resolve("config/ralberio/drawn");
        packs = Files.createDirectories(s.dir.resolve("resourcepacks"));
    }

    @Test void importedImagesAreSelectedAndScaled() throws Exception {
        // Emptying Pictures first makes wide.png the only, and so the first, row of the browser.
        png(fresh(pictures).resolve("wide.png"), 600, 300, 0xFF3366CC);
        // PackMaker, ADD IMAGE, CHOOSE IMAGE FILE, the first row
        openPackMaker();
        Object maker = importFirst();
        assertEquals("Draw", get(maker, "category"));
        // The saved name only starts with "imported_wide_". single finds it and also asserts there
        // is exactly one such file.
        String file = single(drawn, "imported_wide_");
        assertTrue(get(maker, "selected").toString().contains("category=Draw, file=" + file));
        BufferedImage saved = ImageIO.read(drawn.resolve(file).toFile());
        // 600×300 has a larger side of 600, so the factor is 256/600: the width becomes 256 and
        // the height 300 × 256/600 = 128. The solid colour survives the scaling.
        assertEquals(256, saved.getWidth());
        assertEquals(128, saved.getHeight());
        assertEquals(0xFF3366CC, saved.getRGB(100, 60));

        // The Inventory category shown when ADD IMAGE opens makes an inventory import
        s.run("click 80 360");
        // Clicking at 80 360 switches the pack maker to the Inventory category, and the import
        // follows that category.
        assertEquals("Inventory", get(maker, "category"));
        maker = importFirst();
        assertEquals("Inventory", get(maker, "category"));
        Path inventory = s.dir.resolve("config/ralberio/inventory");
        file = single(inventory, "imported_wide_");
        assertTrue(get(maker, "selected").toString().contains("category=Inventory, file=" + file));
        saved = ImageIO.read(inventory.resolve(file).toFile());
        // The same 600×300 picture is saved into inventory as 256×256, not 256×128 as in Draw.
        assertEquals(256, saved.getWidth());
        assertEquals(256, saved.getHeight());

        // A small WebP picture goes into Draw at its own size and colours
        Files.copy(ImagesTest.class.getResourceAsStream("/blue.webp"), fresh(pictures).resolve("blue.webp"));
        // Clicking at 80 300 goes back to the Draw category before the WebP import.
        s.run("click 80 300");
        assertEquals("Draw", get(maker, "category"));
        maker = importFirst();
        assertEquals("Draw", get(maker, "category"));
        saved = ImageIO.read(drawn.resolve(single(drawn, "imported_blue_")).toFile());
        // At 20×10 the picture is under the cap, so its size and its sampled colour stay as they
        // were.
        assertEquals(20, saved.getWidth());
        assertEquals(10, saved.getHeight());
        assertEquals(0xFF3366CC, saved.getRGB(13, 7));
    }

    @Test void drawnItemKeepsItsPixels() throws Exception {
        openPackMaker();
        // Opens ADD IMAGE, then the drawing option, which leads to the "Draw Image-Item" editor.
        s.run("click 427 444", "click 427 305");
        assertEquals("Draw Image-Item", s.screen());
        // Hue strip top (red), saturation and value 1, alpha half, then paint pixel 2,3
        s.run("click 260 78", "click 247 78", "click 154 218", "click 339 168");
        // Full alpha, brush width 2, then paint pixel 10,10 (covers 9..10)
        s.run("click 264 218", "click 117 267", "click 467 280");
        // Saving closes the editor and returns to the pack maker with the new drawn_ file.
        s.run("click 710 438");
        assertEquals("ElytraX PackMaker", s.screen());
        String file = single(drawn, "drawn_");
        BufferedImage saved = ImageIO.read(drawn.resolve(file).toFile());
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++) {
                // At (2,3) is red at half alpha (0x7F). A width-2 brush at pixel 10,10 fills the
                // 2×2 block 9..10. Every other pixel must be fully transparent, so only its alpha
                // byte is compared.
                int want = x == 2 && y == 3 ? 0x7FFF0000 : (x >= 9 && x <= 10 && y >= 9 && y <= 10 ? 0xFFFF0000 : 0);
                int got = saved.getRGB(x, y);
                assertEquals(want, want == 0 ? got & 0xFF000000 : got, x + "," + y);
            }
        // The pack maker now on screen lists the new file under Draw.
        assertTrue(draw(s.client.field_1755).contains(file));
    }

    @Test void editedCopyReplacesOnlyChosenEntries() throws Exception {
        fresh(packs);
        // pngBytes makes 16×16 images. wool.png reuses the apple bytes, so it can be shown to stay
        // as it was.
        byte[] meta = "{\"pack\":{}}".getBytes(), apple = pngBytes(0xFF00FF00), stick = pngBytes(0xFF0000FF);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("pack.mcmeta", meta);
        entries.put("assets/minecraft/textures/item/apple.png", apple);
        entries.put("assets/minecraft/textures/item/stick.png", stick);
        entries.put("assets/minecraft/textures/item/wool.png", apple);
        Path source = zip(packs.resolve("Cool.zip"), entries);
        // The source zip is read before editing, to prove later that the edit leaves it byte for
        // byte unchanged.
        byte[] before = Files.readAllBytes(source);
        png(fresh(pictures).resolve("red.png"), 8, 8, 0xFFFF0000);

        openPackMaker();
        s.run("click 589 444");
        assertEquals("Edit Resource Pack", s.screen());
        s.until(() -> !(boolean) get(s.client.field_1755, "loading"));
        // Cool.zip is the only pack, so the first row opens it in the Pack Editor.
        s.run("click 100 132");
        assertEquals("Pack Editor", s.screen());
        Object editor = s.client.field_1755;
        s.until(() -> !(boolean) get(editor, "loading"));
        // apple.png (row 0, selected): CHOOSE MOD TEXTURE, search "totem", the first card
        s.run("click 630 297", "click 100 93", "type totem", "click 129 168");
        assertEquals("Pack Editor", s.screen());
        // The editor is ready for the next row only once the totem replacement is recorded and
        // loading is over.
        s.until(() -> ((Map<?, ?>) get(editor, "replacements")).size() == 1 && !(boolean) get(editor, "loading"));
        // stick.png (row 1): BROWSE FILE, the first image
        s.run("click 100 138", "click 780 297");
        assertEquals("Browse Images", s.screen());
        s.until(() -> !(boolean) get(s.client.field_1755, "loading"));
        s.run("click 100 131");
        s.until(() -> ((Map<?, ?>) get(editor, "replacements")).size() == 2);
        // Back in the editor the replaced row stays selected and ends in MODIFIED, left of the panel
        assertEquals(1, get(editor, "selectedIndex"));
        assertTrue(shows("MODIFIED", 468, 135, UIKit.GOLD));
        // wool.png (row 2): a file that is not an image leaves the red status
        Files.writeString(fresh(pictures).resolve("notes.png"), "just some notes");
        s.run("click 100 162", "click 780 297");
        s.until(() -> !(boolean) get(s.client.field_1755, "loading"));
        s.run("click 100 131");
        // The failed import shows a red status line, and the selection stays on wool.png, row 2.
        s.until(() -> shows("Could not replace texture: This image format is unsupported.", 44, 402, 0xFFFF5B5B));
        assertEquals(2, get(editor, "selectedIndex"));
        s.run("click 702 438");
        s.until(() -> s.screen().equals("Pack Created"));

        // The copy goes to a new file, so the source is left exactly as it was read.
        assertArrayEquals(before, Files.readAllBytes(source));
        byte[] totem = ImagesTest.class.getResourceAsStream("/assets/ralberio/source-pack/images/totem_of_undying.png").readAllBytes();
        // The copy's name is the pack name in lower case with "_edited" added.
        try (ZipFile out = new ZipFile(packs.resolve("cool_edited.zip").toFile())) {
            // All four entries are still there. Only apple and stick changed, and wool kept its
            // bytes after the failed replacement.
            assertEquals(4, out.size());
            assertArrayEquals(meta, read(out, "pack.mcmeta"));
            assertArrayEquals(apple, read(out, "assets/minecraft/textures/item/wool.png"));
            assertArrayEquals(totem, read(out, "assets/minecraft/textures/item/apple.png"));
            BufferedImage image = ImageIO.read(out.getInputStream(out.getEntry("assets/minecraft/textures/item/stick.png")));
            // The 8×8 red picture replaces stick.png at its own size, not scaled to the old 16×16.
            assertEquals(8, image.getWidth());
            assertEquals(0xFFFF0000, image.getRGB(3, 3));
        }
    }

    @Test void errorPathsAndDuplicates() throws Exception {
        // A file that is not an image: the red "Could not import image" status
        Files.writeString(fresh(pictures).resolve("notes.png"), "just some notes");
        openPackMaker();
        // ADD IMAGE, then CHOOSE IMAGE FILE, then the first row, which is notes.png.
        s.run("click 427 444", "click 427 260");
        s.until(() -> !(boolean) get(s.client.field_1755, "loading"));
        s.run("click 100 131");
        String message = "Could not import image: This image format is unsupported.";
        // The x is 427 minus half the text's width at 6 px a character, so the line is centred on
        // 427.
        s.until(() -> shows(message, 427 - message.length() * 3, 236, 0xFFFF7373));
        // After a failed import, the Add Image screen stays open.
        assertEquals("Add Image", s.screen());

        // A zip with no textures says so
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("pack.mcmeta", "{}".getBytes());
        entries.put("assets/minecraft/lang/en_us.json", "{}".getBytes());
        // This zip holds a pack.mcmeta and a lang file but no textures.
        zip(fresh(packs).resolve("plain.zip"), entries);
        openPackMaker();
        s.run("click 589 444");
        s.until(() -> !(boolean) get(s.client.field_1755, "loading"));
        s.run("click 100 132");
        // The "nothing to edit" message is drawn in the muted colour, not in red.
        s.until(() -> shows("No editable texture files found.", 44, 402, UIKit.MUTED));

        // Identical custom images are listed once, also across drawn and inventory
        Files.createDirectories(drawn);
        png(drawn.resolve("dupe_a.png"), 4, 4, 0xFF123456);
        png(drawn.resolve("dupe_b.png"), 4, 4, 0xFF123456);
        png(drawn.resolve("other.png"), 4, 4, 0xFF654321);
        png(s.dir.resolve("config/ralberio/inventory/dupe_c.png"), 4, 4, 0xFF123456);
        openPackMaker();
        String listed = get(s.client.field_1755, "assetsByCategory").toString();
        assertTrue(listed.contains("file=dupe_a.png") && listed.contains("file=other.png"), listed);
        // Only dupe_a of the three identical images is listed. other.png, with different pixels,
        // is listed too.
        assertFalse(listed.contains("file=dupe_b.png") || listed.contains("file=dupe_c.png"), listed);
    }

    // ADD IMAGE, CHOOSE IMAGE FILE, then the first row of the browser; returns the new pack maker
    private static Object importFirst() throws Exception {
        // Clicking a row sends the import back to a new pack maker, so the caller must use the
        // returned screen and not an older reference.
        s.run("click 427 444", "click 427 260");
        assertEquals("Browse Images", s.screen());
        s.until(() -> !(boolean) get(s.client.field_1755, "loading"));
        s.run("click 100 131");
        s.until(() -> s.screen().equals("ElytraX PackMaker"));
        return s.client.field_1755;
    }

    // The title screen's PackMaker button
    private static void openPackMaker() throws Exception {
        // The pack maker is always opened from the screen that method_1507(null) leaves, whatever
        // the previous step had open.
        s.client.method_1507(null);
        s.run("click 798 461");
        assertEquals("ElytraX PackMaker", s.screen());
    }

    private static String draw(Object maker) {
        // String.valueOf gives "null" when there is no Draw entry, so contains on it is false and
        // does not throw.
        return String.valueOf(((Map<?, ?>) get(maker, "assetsByCategory")).get("Draw"));
    }

    // True when the current frame has the text drawn there in that colour (the glyphs' upper rows:
    // a button may cover the lowest)
    private static boolean shows(String text, int x, int y, int colour) {
        try {
            // want is the expected text alone, drawn in the same colour on a transparent 854×480
            // canvas.
            BufferedImage got = s.shot(), want = new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB);
            new class_332(s.client, want).method_51433(s.client.field_1772, text, x, y, colour, false);
            // Only rows above y + 5 are compared. Every pixel the text covers there must have
            // exactly that colour in the frame. Other pixels are not checked.
            for (int py = 0; py < y + 5; py++)
                for (int px = 0; px < 854; px++)
                    if (want.getRGB(px, py) != 0 && got.getRGB(px, py) != colour) return false;
            return true;
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static Object get(Object target, String name) {
        try {
            // getDeclaredField looks only at the object's own runtime class, not at its
            // superclasses.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    // Empties a folder of its files
    private static Path fresh(Path dir) throws Exception {
        // Only files are removed. A subfolder that is not empty would make Files.delete throw.
        try (Stream<Path> files = Files.list(dir)) { for (Path f : files.toList()) Files.delete(f); }
        return dir;
    }

    private static String single(Path dir, String prefix) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            // The file name must start with the prefix, and exactly one match is allowed, so the
            // name is chosen without ambiguity.
            var names = files.map(p -> p.getFileName().toString()).filter(n -> n.startsWith(prefix)).toList();
            assertEquals(1, names.size(), names.toString());
            return names.get(0);
        }
    }

    private static void png(Path file, int w, int h, int argb) throws Exception {
        Files.createDirectories(file.getParent());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Every pixel gets the same ARGB value, so any sampled pixel must show it.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, argb);
        ImageIO.write(image, "png", file.toFile());
    }

    private static byte[] pngBytes(int argb) throws Exception {
        // The image goes through a temporary file and comes back as the PNG bytes of a 16×16 solid
        // image.
        Path temp = Files.createTempFile("tex", ".png");
        png(temp, 16, 16, argb);
        return Files.readAllBytes(temp);
    }

    private static Path zip(Path file, Map<String, byte[]> entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Entries are written in the map's order, with the callers' LinkedHashMap keeping
        // insertion order. The zip is built in memory, then written to the path that is returned.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (var e : entries.entrySet()) { out.putNextEntry(new ZipEntry(e.getKey())); out.write(e.getValue()); out.closeEntry(); }
        }
        return Files.write(file, bytes.toByteArray());
    }

    private static byte[] read(ZipFile zip, String name) throws Exception {
        // Reads one entry's bytes in full.
        return zip.getInputStream(zip.getEntry(name)).readAllBytes();
    }
}
