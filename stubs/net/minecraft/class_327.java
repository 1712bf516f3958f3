// Stand-in for the game's TextRenderer (class_327): a small monospaced font, 6 px a character.
package net.minecraft;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_327 {
    static final int ADVANCE = 6, HEIGHT = 9;
    private final Map<Integer, boolean[][]> glyphs = new ConcurrentHashMap<>();

    public int method_1727(String text) { return text.codePointCount(0, text.length()) * ADVANCE; }

    /** The pixels of one character in a 6 x 9 cell, made once from the system's monospaced font. */
    boolean[][] glyph(int codepoint) {
        return glyphs.computeIfAbsent(codepoint, c -> {
            boolean[][] cell = new boolean[HEIGHT][ADVANCE];
            try {
                BufferedImage image = new BufferedImage(ADVANCE, HEIGHT, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
                g.drawString(new String(Character.toChars(c)), 0, 7);
                g.dispose();
                for (int y = 0; y < HEIGHT; y++)
                    for (int x = 0; x < ADVANCE - 1; x++) cell[y][x] = (image.getRGB(x, y) >>> 24) > 96;
            } catch (Throwable noFont) {
                // Without a usable font each visible character is a plain box.
                for (int y = 1; y < 8 && !Character.isWhitespace(c); y++) for (int x = 0; x < ADVANCE - 1; x++) cell[y][x] = true;
            }
            return cell;
        });
    }
}
