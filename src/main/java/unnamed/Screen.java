/*
 * Base of every screen: activate makes a screen the one GameCanvas shows, and subclasses supply
 * key handling, a per-frame step and drawing. The static helpers clear the key arrays and paint
 * the shared title box and the dialog box with its soft-key labels.
 */
package unnamed;

import coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public static int softKeyHeight = 20;
    public static int bottomBarHeight = 20;
    // While set, free look does not pan with the arrow keys.
    public static boolean cameraLocked;
    public Screen nextScreen;

    public void activate() {
        GameCanvas.currentScreen = this;
    }

    public abstract void updateInput();

    public abstract void tick();

    public abstract void render(Graphics graphics);

    public void handleKeyPress(int keyCode) {
    }

    public static void clearKeys() {
        // keyHold is cleared at the same index, so it must be at least as long as keyPressed.
        for (int i = 0; i < GameCanvas.keyPressed.length; ++i) {
            GameCanvas.keyPressed[i] = false;
            GameCanvas.keyHold[i] = false;
        }
    }

    public static void drawTitleBox(Graphics graphics, int x, int y, int width, String title) {
        graphics.setColor(2050906);
        // The box is the title font's height plus six, which leaves three pixels of padding above
        // and below the text.
        graphics.fillRect(x, y, width, Fonts.title.height + 6);
        graphics.setColor(16777215);
        graphics.drawRect(x, y, width, Fonts.title.height + 6);
        Fonts.title.draw(graphics, title, x + width / 2, y + 3, 2);
    }

    /**
     * A box in mid-screen with the dialog's lines, and the soft-key labels below: OK on the left,
     * and Cancel on the right when the dialog asks for a confirmation.
     */
    public static void paintDialog(Graphics graphics) {
        Dialog dialog = GameCanvas.dialog;
        int lineHeight = Fonts.normal.height + 2;
        // The height grows with the line count: three lines in a 12-pixel font give 14-pixel lines
        // and a 52-pixel box that starts 26 pixels above the middle.
        int height = dialog.lines.length * lineHeight + 10;
        int y = GameCanvas.halfHeight - height / 2;
        graphics.setColor(2050906);
        graphics.fillRect(5, y, GameCanvas.screenWidth - 10, height);
        graphics.setColor(16777215);
        graphics.drawRect(5, y, GameCanvas.screenWidth - 10, height);
        for (int i = 0; i < dialog.lines.length; ++i) {
            Fonts.normal.draw(graphics, dialog.lines[i], GameCanvas.halfWidth, y + 5 + i * lineHeight, 2);
        }
        int labelY = GameCanvas.screenHeight - softKeyHeight + 2;
        Fonts.normal.draw(graphics, Texts.ok(), 3, labelY, 0);
        if (dialog.command != null) {
            Fonts.normal.draw(graphics, Texts.cancel(), GameCanvas.screenWidth - 3, labelY, 1);
        }
    }
}
