// Stand-in for the game's NativeImage (class_1011): a decoded image.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class class_1011 {
    final BufferedImage image;

    private class_1011(BufferedImage image) { this.image = image; }

    /** Reads PNG bytes. */
    public static class_1011 method_49277(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) throw new IOException("Bad PNG");
        return new class_1011(image);
    }
}
