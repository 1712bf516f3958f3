// Stand-in for the game client's start (the host's part, with Fabric Loader's): reads each
// fabric.mod.json on the classpath, creates the client entrypoints and initialises them, shows the
// title screen at 854x480, then takes commands from standard input, one a line.
package net.minecraft.client.main;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_433;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public final class Main {
    private static final Pattern CLIENT_ENTRYPOINTS = Pattern.compile("\"client\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]+)\"");
    public final class_310 client;
    private final Map<String, class_1309> entities = new LinkedHashMap<>();
    private int mouseX = -1, mouseY = -1;

    private Main(class_310 client) { this.client = client; }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Main host = start(new File(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            try {
                host.command(line);
            } catch (Exception failed) {
                host.client.out.println("error: " + failed);
            }
        }
    }

    /** Starts the client on a game directory: the mods' client entrypoints, then the title screen. */
    public static Main start(File gameDirectory, PrintStream out) throws Exception {
        class_310 client = new class_310(gameDirectory.getAbsoluteFile(), out);
        Enumeration<URL> mods = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            String json;
            try (InputStream in = mods.nextElement().openStream()) { json = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            Matcher entrypoints = CLIENT_ENTRYPOINTS.matcher(json);
            if (!entrypoints.find()) continue;
            // Unlike Fabric Loader, which parses the JSON, a regex takes each quoted string inside
            // the first "client" array as a class name.
            Matcher name = QUOTED.matcher(entrypoints.group(1));
            while (name.find()) {
                ClientModInitializer initializer = (ClientModInitializer) Class.forName(name.group(1)).getDeclaredConstructor().newInstance();
                initializer.onInitializeClient();
            }
        }
        client.method_1507(null);
        return new Main(client);
    }

    /** Runs one command line; blank lines and # lines are skipped. */
    public void command(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) return;
        switch (words[0]) {
            case "size" -> {
                client.width = Integer.parseInt(words[1]);
                client.height = Integer.parseInt(words[2]);
                if (client.field_1755 != null) client.method_1507(client.field_1755);
            }
            case "key" -> key(Integer.parseInt(words[1]));
            case "type" -> {
                frame();
                String text = line.trim().substring(4).stripLeading();
                text.codePoints().forEach(c -> { if (client.field_1755 != null) client.field_1755.method_25400(new class_11905(c)); });
            }
            case "click" -> {
                class_11909 click = pointer(words[1], words[2], words.length > 3 ? Integer.parseInt(words[3]) : 0);
                if (client.field_1755 != null) client.field_1755.method_25402(click, false);
                if (client.field_1755 != null) client.field_1755.method_25406(click);
            }
            case "drag" -> {
                class_11909 press = pointer(words[1], words[2], 0);
                if (client.field_1755 != null) client.field_1755.method_25402(press, false);
                class_11909 end = pointer(words[3], words[4], 0);
                // One drag call carries the whole offset from press to end, where the game sends
                // one per pointer move with small deltas.
                if (client.field_1755 != null) client.field_1755.method_25403(end, end.comp_4798() - press.comp_4798(), end.comp_4799() - press.comp_4799());
                if (client.field_1755 != null) client.field_1755.method_25406(end);
            }
            case "scroll" -> {
                class_11909 at = pointer(words[1], words[2], 0);
                if (client.field_1755 != null) client.field_1755.method_25401(at.comp_4798(), at.comp_4799(), 0.0, Double.parseDouble(words[3]));
            }
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) tick();
            }
            case "wait" -> {
                Thread.sleep(Long.parseLong(words[1]));
                client.runTasks();
            }
            case "shot" -> ImageIO.write(frame(), "png", new File(words[1]));
            case "screen" -> client.printScreen();
            case "join" -> {
                client.field_1687 = new class_1937(client);
                client.field_1724 = new class_746(client);
                client.method_1507(null);
            }
            case "leave" -> {
                client.field_1687 = null;
                client.field_1724 = null;
                entities.clear();
                client.method_1507(null);
            }
            case "spawn" -> {
                class_1309 entity = new class_1309(Float.parseFloat(words[2]), Float.parseFloat(words[2]));
                entity.x = client.field_1724.x + 2.0;
                entity.y = client.field_1724.y;
                entity.z = client.field_1724.z;
                entities.put(words[1], entity);
            }
            case "attack" -> AttackEntityCallback.EVENT.invoker().interact(client.field_1724, client.field_1687, class_1268.field_5808, entities.get(words[1]), null);
            case "damage" -> entities.get(words[1]).health -= Float.parseFloat(words[2]);
            case "health" -> client.field_1724.health = Float.parseFloat(words[1]);
            case "move" -> {
                client.field_1724.x += Double.parseDouble(words[1]);
                client.field_1724.z += Double.parseDouble(words[2]);
            }
            default -> client.out.println("unknown command: " + words[0]);
        }
        if (client.field_1687 != null) client.field_1687.printParticles();
    }

    private void key(int code) {
        frame();
        if (client.field_1755 != null) client.field_1755.method_25404(new class_11908(code));
        else if (code == 256 && client.field_1687 != null) client.method_1507(new class_433());
        else class_304.press(code);
    }

    /** Moves the pointer there and draws a frame first, as the game draws before input arrives. */
    private class_11909 pointer(String x, String y, int button) {
        mouseX = Integer.parseInt(x);
        mouseY = Integer.parseInt(y);
        frame();
        return new class_11909(mouseX, mouseY, button);
    }

    /** Queued tasks, the screen's tick, END_CLIENT_TICK listeners, then world time + 1. */
    private void tick() {
        client.runTasks();
        if (client.field_1755 != null) client.field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        if (client.field_1687 != null) {
            client.field_1687.time++;
            client.field_1687.printParticles();
        }
        frame();
    }

    /** Draws the HUD (in a world) and the open screen at the window size. */
    private BufferedImage frame() {
        // Each frame is drawn into a fresh image in memory rather than to a window.
        BufferedImage image = new BufferedImage(client.width, client.height, BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(client, image);
        // The backdrop stands for the world or the menu background behind the HUD and screens.
        context.method_25294(0, 0, client.width, client.height, 0xFF303840);
        if (client.field_1687 != null && client.field_1724 != null) HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779() {});
        if (client.field_1755 != null) client.field_1755.method_25394(context, mouseX, mouseY, 0.0f);
        return image;
    }
}
