/*
 * Holds the eight room slots that MessageHandler overwrites by position, draws them in team
 * colours, and on the left soft key opens a menu whose only entry starts training. returnToRoom
 * ends any match and makes this the current screen. It is called from the message thread, so it
 * holds the canvas lock while it resets the battle state.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The room: its eight slots as the server last sent them, and a menu that starts training.
 */
public final class RoomScreen
extends Screen {
    public static RoomScreen instance;
    public static ChatBox chatBox = new ChatBox();
    /**
     * Copied once, when this class is initialised, so it holds whatever BattleScreen.chatImage was
     * at that moment.
     */
    public static Image chatIcon = BattleScreen.chatImage;
    public static byte gameType;
    public Vector slots = new Vector();

    public RoomScreen() {
        for (int i = 0; i < 8; ++i) {
            this.slots.addElement(new RoomSlot());
        }
    }

    final RoomSlot getSlot(int playerId) {
        for (int i = 0; i < this.slots.size(); ++i) {
            RoomSlot slot = (RoomSlot)this.slots.elementAt(i);
            // Empty slots hold -1, so a lookup of -1 returns the first empty slot; an id that is
            // not present gives null.
            if (slot.playerId == playerId) {
                return slot;
            }
        }
        return null;
    }

    public final String getPlayerName(int playerId) {
        RoomSlot slot = this.getSlot(playerId);
        return slot == null ? "" : slot.name;
    }

    /**
     * Ends the battle's match, if one is on, and shows the room. The frame thread may be in the
     * battle, so the switch waits for the end of its frame.
     */
    public final void returnToRoom() {
        synchronized (TerrainMidlet.canvas) {
            BattleScreen.inGame = false;
            BattleScreen.computerPlaying = false;
            BulletManager.active = false;
            Player.firing = false;
            BattleScreen.clearReferences();
            BattleScreen.clearEffects();
            this.activate();
        }
    }

    public final void updateInput() {
        // Key 12, or a released tap inside the 50-pixel-wide band at the bottom left, opens the
        // menu.
        if (GameCanvas.keyPressed[12] || GameCanvas.pointerReleased && GameCanvas.isPointerIn(0, GameCanvas.screenHeight - Screen.softKeyHeight, 50, Screen.softKeyHeight)) {
            Vector items = new Vector();
            items.addElement(new MenuItem(Texts.menuTraining(), new TrainingCommand()));
            GameCanvas.menu.show(items);
            Screen.clearKeys();
        }
    }

    /**
     * Nothing to animate here: the slots change only when the server sends them.
     */
    public final void tick() {
    }

    public final void render(Graphics graphics) {
        graphics.setColor(1319967);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Screen.drawTitleBox(graphics, 10, 4, GameCanvas.screenWidth - 20, Texts.roomTitle());
        for (int i = 0; i < 8; ++i) {
            RoomSlot slot = (RoomSlot)this.slots.elementAt(i);
            (slot.team == 0 ? Fonts.red : Fonts.blue).draw(graphics, slot.playerId == -1 ? "-" : slot.name, 15, 35 + i * (Fonts.normal.height + 4), 0);
        }
        Fonts.normal.draw(graphics, "Menu", 3, GameCanvas.screenHeight - Screen.softKeyHeight + 2, 0);
        // The dialog is painted last so that it covers the list.
        if (GameCanvas.dialog != null) {
            Screen.paintDialog(graphics);
        }
    }
}
