package com.ralberio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The pack maker's gallery, its saved selection and its action dock, at scale 1 on 854x480. */
class PackMakerTest {
    static Session s;
    // Gallery cards of the first row (3 columns of 129 px from x 196), category rows from y 108
    // every 30 px, dock buttons of 154 px from x 26 on the row y 429..459.
    static final String CARD0 = "click 260 150", CARD1 = "click 400 150", CARD2 = "click 540 150";
    static final int SWORD = 0, BLOCKS = 3, INVENTORY = 8, GLINT = 9;

    @BeforeAll static void start() throws Exception { s = Session.start("gui.size.percent=100\n"); }

    /** Opens a fresh pack maker from the title screen's PackMaker button. */
    static void open() throws Exception {
        s.run("leave", "click 790 460");
        assertEquals("ElytraX PackMaker", s.screen());
    }

    static String category(int row) { return "click 90 " + (120 + row * 30); }

    static String dock(int button) { return "click " + (103 + button * 162) + " 444"; }

    @Test void cardsOfEachCategorySelectSaveAndRestore() throws Exception {
        ElytraxConfig.packSelection.clear();
        open();
        // Sword holds the two Swords lines only: a third card is not there.
        s.run(category(SWORD), CARD0, CARD1, CARD2, category(INVENTORY), CARD0, CARD1, category(GLINT), CARD0, CARD1);
        s.reloadConfig();
        assertEquals(List.of("Sword\tdiamond_sword.png", "Sword\tiron_sword.png", "Inventory\tinventory.png",
                "Custom Glint\tenchanted_item_glint.png"), List.copyOf(ElytraxConfig.packSelection));
        // A new screen restores the saved selection: clicking the diamond sword now clears it.
        open();
        s.run(category(SWORD), CARD0);
        s.reloadConfig();
        assertEquals(List.of("Sword\tiron_sword.png", "Inventory\tinventory.png", "Custom Glint\tenchanted_item_glint.png"),
                List.copyOf(ElytraxConfig.packSelection));
    }

    @Test void savedBlocksAndItemsMissingFromTheCatalogAreDropped() throws Exception {
        ElytraxConfig.packSelection.clear();
        ElytraxConfig.packSelection.addAll(List.of("Blocks\tgone.png", "Items\tgone.png", "Items\tstick.png", "Food\tgone.png"));
        open();
        s.reloadConfig();
        // Only Blocks and Items are pruned; other categories keep their entries.
        assertEquals(List.of("Items\tstick.png", "Food\tgone.png"), List.copyOf(ElytraxConfig.packSelection));
    }

    @Test void eachDockButtonOpensItsScreen() throws Exception {
        // The five buttons are drawn where they take clicks: button colour, not the dock panel's.
        open();
        BufferedImage image = s.shot();
        for (int i = 0; i < 5; i++) assertNotEquals(UIKit.PANEL, image.getRGB(30 + i * 162, 444));
        String[] titles = {"ElytraX PackMaker Kill Effect", "ElytraX PackMaker Settings", "Add Image", "Edit Resource Pack"};
        for (int i = 0; i < titles.length; i++) {
            open();
            s.run(dock(i));
            assertEquals(titles[i], s.screen());
        }
        // CREATE PACK does nothing with an empty selection.
        ElytraxConfig.packSelection.clear();
        open();
        s.run(dock(4));
        assertEquals("ElytraX PackMaker", s.screen());
        s.run(category(BLOCKS), CARD0, dock(4));
        assertEquals("Create ResourcePack", s.screen());
    }
}
