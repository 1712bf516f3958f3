// Stand-in for the game's Resource (class_3298): one file that the resource manager found.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class class_3298 {
    private final URL url;

    class_3298(URL url) { this.url = url; }

    public InputStream method_14482() throws IOException { return url.openStream(); }
}
