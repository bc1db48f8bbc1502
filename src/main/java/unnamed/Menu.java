package unnamed;

import coreLG.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of items above the soft keys. Up and down move the selection, fire or the left soft key
 * runs the chosen item and closes the menu, the right soft key closes it; a tap on a row runs it.
 */
public final class Menu {
    public boolean isShowing;
    Vector items;
    int selection;

    public final void show(Vector items) {
        this.items = items;
        this.selection = 0;
        this.isShowing = true;
    }

    private int rowHeight() {
        return Fonts.normal.height + 6;
    }

    private int top() {
        return GameCanvas.screenHeight - Screen.softKeyHeight - this.items.size() * this.rowHeight();
    }

    public final void update() {
        int count = this.items.size();
        if (GameCanvas.keyPressed[2]) {
            this.selection = (this.selection + count - 1) % count;
        }
        if (GameCanvas.keyPressed[8]) {
            this.selection = (this.selection + 1) % count;
        }
        if (GameCanvas.pointerReleased && GameCanvas.isPointerIn(0, this.top(), GameCanvas.screenWidth, count * this.rowHeight())) {
            this.selection = (GameCanvas.pointerY - this.top()) / this.rowHeight();
            this.run();
        } else if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12]) {
            this.run();
        } else if (GameCanvas.keyPressed[13]) {
            this.isShowing = false;
        }
        Screen.clearKeys();
        GameCanvas.pointerReleased = false;
    }

    // The menu closes first, so a command may open another one.
    private void run() {
        this.isShowing = false;
        ((MenuItem)this.items.elementAt(this.selection)).command.execute();
    }

    public final void paint(Graphics graphics) {
        int top = this.top();
        int rowHeight = this.rowHeight();
        graphics.setColor(2050906);
        graphics.fillRect(0, top, GameCanvas.screenWidth, this.items.size() * rowHeight + Screen.softKeyHeight);
        graphics.setColor(16762880);
        graphics.fillRect(0, top + this.selection * rowHeight, GameCanvas.screenWidth, rowHeight);
        for (int i = 0; i < this.items.size(); ++i) {
            Fonts.normal.draw(graphics, ((MenuItem)this.items.elementAt(i)).label, 8, top + i * rowHeight + 3, 0);
        }
        Fonts.normal.draw(graphics, Texts.selectKey(), 3, GameCanvas.screenHeight - Screen.softKeyHeight + 2, 0);
        Fonts.normal.draw(graphics, Texts.closeKey(), GameCanvas.screenWidth - 3, GameCanvas.screenHeight - Screen.softKeyHeight + 2, 1);
    }
}
