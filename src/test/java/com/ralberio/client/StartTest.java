package com.ralberio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void hostStartsTheModThroughItsEntrypoint() throws Exception {
        Session s = Session.start(null);
        assertEquals("Title Screen", s.screen());
        // The PackMaker button sits at the title screen's bottom right: x 746..850, y 450..472.
        assertTrue(s.run("click 780 460").contains("screen: ElytraX PackMaker"));

        s.run("join", "tick");
        assertEquals("none", s.screen());
        // The mod's key binding opens the pack maker on the next tick when no screen is showing.
        s.run("key 345", "tick");
        assertEquals("ElytraX PackMaker", s.screen());

        // A press still queued when a menu opens does not replace the menu.
        s.run("key 256", "key 345", "key 256", "tick");
        assertEquals("Game Menu", s.screen());
        // The pause menu has the PackMaker button at its top right: y 8..30.
        assertTrue(s.run("click 780 15").contains("screen: ElytraX PackMaker"));
    }
}
