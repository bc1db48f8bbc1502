/*
 * Holds the chat text that both input paths share. keyPressed edits the text in place, while open
 * hands it to a system TextBox of at most 60 characters. commandAction copies the edited string
 * back and returns the display to the game canvas. update advances a blink counter that paint uses
 * for the cursor, and close empties the text. open must run before commandAction, which reads the
 * textBox that open sets.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The chat line being written. A keyboard types into it directly; by touch or from the menu a
 * TextBox takes the text. BattleScreen sends it and empties it.
 */
public final class ChatBox
implements CommandListener {
    public String text = "";
    private TextBox textBox;
    /**
     * Counts frames through update; paint appends the cursor bar while blink % 10 < 5, so it shows
     * for five frames and hides for five.
     */
    private int blink;

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void open() {
        this.textBox = new TextBox(Texts.menuChat(), this.text, 60, TextField.ANY);
        this.textBox.addCommand(new javax.microedition.lcdui.Command(Texts.ok(), javax.microedition.lcdui.Command.OK, 1));
        this.textBox.setCommandListener(this);
        Display.getDisplay(TerrainMidlet.instance).setCurrent(this.textBox);
    }

    /**
     * Only the OK command is added, so any command accepts the TextBox string as the new text.
     */
    public final void commandAction(javax.microedition.lcdui.Command command, Displayable displayable) {
        this.text = this.textBox.getString();
        Display.getDisplay(TerrainMidlet.instance).setCurrent(TerrainMidlet.canvas);
    }

    public final void close() {
        this.text = "";
    }

    public final void update() {
        ++this.blink;
    }

    public final void paint(Graphics graphics) {
        // The bar ends 2 pixels above the bottom bar; e.g. screenHeight 320, bottomBarHeight 20
        // and font height 16 give y 276, filled down to 298.
        int y = GameCanvas.screenHeight - Screen.bottomBarHeight - Fonts.normal.height - 8;
        graphics.setColor(0);
        graphics.fillRect(0, y, GameCanvas.screenWidth, Fonts.normal.height + 6);
        graphics.drawImage(RoomScreen.chatIcon, 2, y + 3, 0);
        Fonts.normal.draw(graphics, this.blink % 10 < 5 ? new StringBuffer().append(this.text).append('|').toString() : this.text, 22, y + 3, 0);
    }

    /**
     * Backspace deletes; a printable character is added. The keypad's digits, * and # stay game
     * keys until a letter has started the text.
     */
    public final void keyPressed(int keyCode) {
        // Both -8 and 8 count as backspace; on empty text nothing happens.
        if (keyCode == -8 || keyCode == 8) {
            if (this.text.length() > 0) {
                this.text = this.text.substring(0, this.text.length() - 1);
            }
        } else if (keyCode >= 32 && keyCode <= 65535 && !(this.text.length() == 0 && (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND))) {
            // A digit, * or # gets here only when the text is non-empty; e.g. KEY_NUM5 (53) on
            // empty text is left to the game, but after "a" it appends '5'.
            this.text = new StringBuffer().append(this.text).append((char)keyCode).toString();
        }
    }
}
