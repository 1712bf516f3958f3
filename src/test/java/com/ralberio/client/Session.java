package com.ralberio.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/**
 * The stand-in client started the way the game starts the mod, driven by its commands. One per
 * test JVM: the mod registers its listeners once.
 */
final class Session {
    private static Session current;
    final Path dir;
    final Main host;
    final class_310 client;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private int read;

    private Session(Path dir, String config) throws Exception {
        this.dir = dir;
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/ralberio.properties"), config);
        }
        host = Main.start(dir.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8));
        client = host.client;
    }

    /** Starts the client once per JVM; the config text, when given, is written first. */
    static Session start(String config) throws Exception {
        if (current == null) current = new Session(Files.createTempDirectory("ralberio"), config);
        return current;
    }

    /** Runs the commands and returns the lines they printed. */
    List<String> run(String... commands) throws Exception {
        for (String command : commands) host.command(command);
        return printed();
    }

    /** The lines printed since the last call. */
    List<String> printed() {
        String all = printed.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(fresh.split("\n")));
    }

    /** Waits for background work (imports, exports, saves) until the condition holds. */
    void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) return;
            host.command("wait 20");
        }
        fail("timed out waiting for background work");
    }

    /** The picture the host draws: HUD (in a world), then the open screen. */
    BufferedImage shot() throws Exception {
        File file = dir.resolve("shot.png").toFile();
        host.command("shot " + file);
        return ImageIO.read(file);
    }

    String screen() { return client.field_1755 == null ? "none" : client.field_1755.method_25440().getString(); }

    /** Waits for the pending config save, then reads the file back through a fresh load. */
    void reloadConfig() throws Exception {
        Path file = dir.resolve("config/ralberio.properties");
        Thread.sleep(400);
        until(() -> Files.exists(file));
        Field loaded = ElytraxConfig.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        ElytraxConfig.resetDefaults();
        ElytraxConfig.packSelection.clear();
        ElytraxConfig.recentItems.clear();
        ElytraxConfig.load(client);
    }
}
