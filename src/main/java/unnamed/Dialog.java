package unnamed;

import coreLG.GameCanvas;

import java.util.Vector;

/**
 * An info dialog, or a confirm dialog when it has a command. Fire, the left soft key or a tap
 * confirms; the right soft key, or a tap on it, closes without running the command.
 */
public final class Dialog {
    final String[] lines;
    final Command command;

    public Dialog(String text, Command command) {
        Vector lines = new Vector();
        int start = 0;
        for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
            lines.addElement(text.substring(start, end));
        }
        lines.addElement(text.substring(start));
        this.lines = new String[lines.size()];
        lines.copyInto(this.lines);
        this.command = command;
    }

    public final void update() {
        if (GameCanvas.keyPressed[13] || GameCanvas.pointerReleased && GameCanvas.isPointerIn(GameCanvas.halfWidth, GameCanvas.screenHeight - Screen.softKeyHeight, GameCanvas.halfWidth, Screen.softKeyHeight)) {
            GameCanvas.dialog = null;
        } else if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.pointerReleased) {
            GameCanvas.dialog = null;
            if (this.command != null) {
                this.command.execute();
            }
        }
        Screen.clearKeys();
        GameCanvas.pointerReleased = false;
    }
}
