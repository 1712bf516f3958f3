// Stand-in for the game's DefaultedRegistry (class_7922): ids to entries, with a default entry for
// unknown ids.
package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Two-way id map with a default; a repeated id overwrites here, where the game's registry throws.
 */
public final class class_7922<T> implements Iterable<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();
    private final class_2960 defaultId;

    class_7922(String defaultPath) { this.defaultId = class_2960.method_60655("minecraft", defaultPath); }

    void register(String path, T entry) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        byId.put(id, entry);
        ids.put(entry, id);
    }

    public class_2960 method_10221(T entry) { return ids.getOrDefault(entry, defaultId); }

    public T method_63535(class_2960 id) {
        T entry = id == null ? null : byId.get(id);
        return entry != null ? entry : byId.get(defaultId);
    }

    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
