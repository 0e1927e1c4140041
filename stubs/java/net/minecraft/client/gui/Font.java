// Stand-in for Minecraft's Font (not the real library): default-font widths; drawn text goes to a recording BufferSource.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;

public class Font {
    private static final String NARROW_2 = "!,.:;i|'";
    private static final String NARROW_3 = "l`";
    private static final String NARROW_4 = " It[]";
    private static final String NARROW_5 = "\"()*<>fk{}";
    private static final String WIDE_7 = "@~";

    public final int lineHeight = 9;

    /** Width in pixels, with the default font's advances (6 for most characters, 1 of them spacing). */
    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += advance(text.charAt(i));
        }
        return width;
    }

    private static int advance(char c) {
        if (NARROW_2.indexOf(c) >= 0) {
            return 2;
        }
        if (NARROW_3.indexOf(c) >= 0) {
            return 3;
        }
        if (NARROW_4.indexOf(c) >= 0) {
            return 4;
        }
        if (NARROW_5.indexOf(c) >= 0) {
            return 5;
        }
        return WIDE_7.indexOf(c) >= 0 ? 7 : 6;
    }

    /**
     * Draws {@code text} at (x, y) under {@code pose}; the stand-in records it (with its colour) in a
     * MultiBufferSource.BufferSource. Returns the x after the text, plus 1 with a shadow.
     */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLightCoords) {
        if (bufferSource instanceof MultiBufferSource.BufferSource recorder) {
            recorder.addText(new MultiBufferSource.BufferSource.Text(text, x, y, color, new Matrix4f(pose)));
        }
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public enum DisplayMode {
        POLYGON_OFFSET
    }
}
