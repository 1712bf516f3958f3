// Stand-in for the game's MinecraftClient (class_310): one instance that holds the game directory,
// the world and player, the open screen, and the managers the mod reaches. What it plays, sends or
// enables is printed to `out`.
package net.minecraft;

import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
    private static class_310 instance;
    public final File field_1697;
    public class_746 field_1724;
    public class_1937 field_1687;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public PrintStream out;
    public int width = 854, height = 480;
    private final class_3300 resources = new class_3300() {};
    private final class_1144 sounds = new class_1144(this);
    private final class_1060 textures = new class_1060();
    private final class_3283 packs = new class_3283(this);
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(File gameDirectory, PrintStream out) {
        this.field_1697 = gameDirectory;
        this.out = out;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    /** Null outside a world shows the title screen. The screen is initialised, then AFTER_INIT fires. */
    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, width, height);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, width, height);
        }
        printScreen();
    }

    /** Prints the open screen's title. */
    public void printScreen() {
        out.println("screen: " + (field_1755 == null ? "none" : field_1755.method_25440().getString()));
    }

    public class_3300 method_1478() { return resources; }

    public class_1144 method_1483() { return sounds; }

    public class_1060 method_1531() { return textures; }

    public class_3283 method_1520() { return packs; }

    public CompletableFuture<Void> method_1521() {
        out.println("resources: reloaded");
        return CompletableFuture.completedFuture(null);
    }

    /** Queues a task for the client thread. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
