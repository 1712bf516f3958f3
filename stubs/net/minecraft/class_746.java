// Stand-in for the game's ClientPlayerEntity (class_746): messages to the player are printed.
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_310 client;

    public class_746(class_310 client) { this.client = client; }

    @Override public void method_7353(class_2561 message, boolean overlay) {
        client.out.println("message: " + message.getString());
    }
}
