// Stand-in for the game's DrawContext (class_332): paints into a picture at the window size, with
// the matrix stack applied to every position and scissor rectangles honoured.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private final class_310 client;
    private final BufferedImage target;
    private final Graphics2D graphics;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public class_332(class_310 client, BufferedImage target) {
        this.client = client;
        this.target = target;
        this.graphics = target.createGraphics();
        this.graphics.setComposite(AlphaComposite.SrcOver);
    }

    public int method_51421() { return target.getWidth(); }

    public int method_51443() { return target.getHeight(); }

    public Matrix3x2fStack method_51448() { return matrices; }

    /** The rectangle between two corners, through the current matrix, in picture pixels. */
    private Rectangle device(float x1, float y1, float x2, float y2) {
        Vector2f a = matrices.transformPosition(new Vector2f(x1, y1));
        Vector2f b = matrices.transformPosition(new Vector2f(x2, y2));
        int left = Math.round(Math.min(a.x, b.x)), top = Math.round(Math.min(a.y, b.y));
        return new Rectangle(left, top, Math.round(Math.max(a.x, b.x)) - left, Math.round(Math.max(a.y, b.y)) - top);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        Rectangle area = device(x1, y1, x2, y2);
        graphics.setColor(new Color(argb, true));
        graphics.fill(area);
    }

    public void method_51433(class_327 font, String text, int x, int y, int argb, boolean shadow) {
        if (shadow) drawGlyphs(font, text, x + 1, y + 1, (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2));
        drawGlyphs(font, text, x, y, argb);
    }

    private void drawGlyphs(class_327 font, String text, int x, int y, int argb) {
        int[] codepoints = text.codePoints().toArray();
        for (int i = 0; i < codepoints.length; i++) {
            boolean[][] cell = font.glyph(codepoints[i]);
            for (int row = 0; row < cell.length; row++)
                for (int column = 0; column < cell[row].length; column++)
                    if (cell[row][column]) {
                        int px = x + i * class_327.ADVANCE + column;
                        method_25294(px, y + row - 1, px + 1, y + row, argb);
                    }
        }
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle area = device(x1, y1, x2, y2);
        if (!scissors.isEmpty()) area = area.intersection(scissors.peek());
        scissors.push(area);
        graphics.setClip(area);
    }

    public void method_44380() {
        scissors.pop();
        graphics.setClip(scissors.peek());
    }

    /** An item is a plain small square in a colour of its own. */
    public void method_51427(class_1799 stack, int x, int y) {
        int shade = class_7923.field_41178.method_10221(stack.item).hashCode() & 0x7F7F7F;
        method_25294(x + 1, y + 1, x + 15, y + 15, 0xFF404040 + shade);
    }

    /** Draws the texture registered under the id, fitted into the w x h rectangle. */
    public void method_25290(Object pipeline, class_2960 id, int x, int y, float u, float v, int w, int h, int textureW, int textureH) {
        // The pipeline is ignored, and the textureW x textureH area at u, v is scaled into w x h,
        // whereas the game copies the w x h area at u, v, unscaled, from a texture that is
        // textureW x textureH in size.
        class_1043 texture = client.method_1531().get(id);
        if (texture == null) return;
        Rectangle area = device(x, y, x + w, y + h);
        BufferedImage image = texture.image.image;
        graphics.drawImage(image, area.x, area.y, area.x + area.width, area.y + area.height,
                Math.round(u), Math.round(v), Math.min(image.getWidth(), Math.round(u) + textureW), Math.min(image.getHeight(), Math.round(v) + textureH), null);
    }
}
