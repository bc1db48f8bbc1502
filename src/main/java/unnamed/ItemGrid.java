package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The item slots, four a row: 40-pixel cells by touch, 18 by keys. x, y is the first item's
 * mark; a locked slot gets the lock image.
 */
public final class ItemGrid {
    public static void paint(Graphics graphics, int[] items, int selection, int x, int y, boolean touch, byte[] locked) {
        int cell = touch ? 40 : 18;
        int margin = touch ? 13 : 2;
        for (int i = 0; i < items.length; ++i) {
            int cellX = x + i % 4 * cell - margin;
            int cellY = y + i / 4 * cell - margin;
            graphics.setColor(i == selection ? 16711680 : 4210752);
            graphics.drawRect(cellX, cellY, cell - 2, cell - 2);
            if (items[i] >= 0) {
                Fonts.blue.draw(graphics, String.valueOf(items[i]), cellX + cell / 2, cellY + cell / 2, 3);
            }
            if (locked != null && locked[i] == 0) {
                graphics.drawImage(BattleScreen.lockImage, cellX + cell - 2, cellY, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
}
