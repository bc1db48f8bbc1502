/*
 * Five shared fonts are built once at class load, each pairing a system face, style and size with
 * an RGB colour. draw sets both font and colour on the Graphics before every string, so callers
 * never restore them between draws.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A system font in one colour.
 */
public final class Fonts {
    public static final Fonts normal = new Fonts(16777215, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Fonts blue = new Fonts(6737151, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Fonts red = new Fonts(16729156, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Fonts title = new Fonts(16772710, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Fonts small = new Fonts(16777215, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public final int height;
    private final int color;
    private final Font font;

    private Fonts(int color, int style, int size) {
        this.color = color;
        this.font = Font.getFont(Font.FACE_SYSTEM, style, size);
        // Read once from the font; draw's vertical centring and callers' layout use it.
        this.height = this.font.getHeight();
    }

    /**
     * Align 0 is left, 1 right, 2 centred on x, 3 centred on x and y.
     */
    public final void draw(Graphics graphics, String text, int x, int y, int align) {
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        // Align 3 moves the top up by half the height, e.g. height 16 at y 100 draws from 92. Any
        // align other than 0 or 1 is centred horizontally.
        graphics.drawString(text, x, align == 3 ? y - this.height / 2 : y, Graphics.TOP | (align == 0 ? Graphics.LEFT : align == 1 ? Graphics.RIGHT : Graphics.HCENTER));
    }
}
