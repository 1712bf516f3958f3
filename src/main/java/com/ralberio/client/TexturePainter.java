package com.ralberio.client;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Prepares texture bytes for an exported pack.
 */
public final class TexturePainter {
    private static final int MAX_SIDE = 256;

    private TexturePainter() {}

    /**
     * An image whose larger side is over 256 px is scaled down to 256 on that side, aspect kept,
     * and written back as PNG. For example, 512×256 becomes 256×128. Anything else, including
     * bytes that are not an image, is returned as it came.
     */
    public static byte[] capResolution(byte[] png) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(png));
        if (source == null) return png;
        int largest = Math.max(source.getWidth(), source.getHeight());
        if (largest <= MAX_SIDE) return png;
        int w = Math.max(1, Math.round(source.getWidth() * (float) MAX_SIDE / largest));
        int h = Math.max(1, Math.round(source.getHeight() * (float) MAX_SIDE / largest));
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics.drawImage(source, 0, 0, w, h, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(scaled, "png", out)) throw new IOException("PNG encoding is unavailable");
        return out.toByteArray();
    }
}
