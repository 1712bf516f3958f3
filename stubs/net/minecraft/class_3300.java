// Stand-in for the game's ResourceManager (class_3300): serves assets/<namespace>/<path> from the
// classpath, so the mod's own resources are what it finds.
package net.minecraft;

import java.net.URL;
import java.util.Optional;

public interface class_3300 {
    default Optional<class_3298> method_14486(class_2960 id) {
        URL url = class_3300.class.getClassLoader().getResource("assets/" + id.method_12836() + "/" + id.method_12832());
        return url == null ? Optional.empty() : Optional.of(new class_3298(url));
    }
}
