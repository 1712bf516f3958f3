// Stand-in for the game's SoundManager (class_1144): plays a sound that its namespace's sounds.json
// declares, which here means printing it.
package net.minecraft;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Pattern;

public final class class_1144 {
    private final class_310 client;

    class_1144(class_310 client) { this.client = client; }

    public void method_4873(class_1109 instance) {
        class_2960 id = instance.sound.id();
        if (!declared(id)) {
            client.out.println("sound: unknown " + id);
            return;
        }
        client.out.println(String.format(Locale.ROOT, "sound: %s %.2f %.2f", id, instance.volume, instance.pitch));
    }

    private boolean declared(class_2960 id) {
        // Reads sounds.json from the classpath on every call, unlike the game, which loads sound
        // definitions through its resource manager on reload.
        try (InputStream in = class_1144.class.getClassLoader().getResourceAsStream("assets/" + id.method_12836() + "/sounds.json")) {
            if (in == null) return false;
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Pattern.compile("\"" + Pattern.quote(id.method_12832()) + "\"\\s*:").matcher(json).find();
        } catch (Exception unreadable) {
            return false;
        }
    }
}
