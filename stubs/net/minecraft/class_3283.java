// Stand-in for the game's ResourcePackManager (class_3283): the packs found in resourcepacks and
// the enabled ones, named as the game names them: file/<zip file name>.
// Its members carry the game's runtime names, which the mod looks up: method_14445 scans the
// folder, method_29210 gives the enabled names, method_14447 sets them.
package net.minecraft;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class class_3283 {
    private final class_310 client;
    private final Set<String> available = new LinkedHashSet<>(List.of("vanilla"));
    private final List<String> enabled = new ArrayList<>(List.of("vanilla"));

    class_3283(class_310 client) { this.client = client; }

    public void method_14445() {
        available.retainAll(List.of("vanilla"));
        Path folder = client.field_1697.toPath().resolve("resourcepacks");
        if (!Files.isDirectory(folder)) return;
        try (DirectoryStream<Path> packs = Files.newDirectoryStream(folder, "*.zip")) {
            for (Path pack : packs) available.add("file/" + pack.getFileName());
        } catch (Exception unreadable) {
            client.out.println("pack: cannot scan " + folder);
        }
    }

    public Collection<String> method_29210() { return List.copyOf(enabled); }

    /** Names that the last scan did not find are left out. */
    public void method_14447(Collection<String> names) {
        enabled.clear();
        for (String name : names) if (available.contains(name) && !enabled.contains(name)) enabled.add(name);
        client.out.println("pack: enabled " + enabled);
    }
}
