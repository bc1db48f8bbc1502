package coreLG;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BattleScreen;
import unnamed.MessageHandler;
import unnamed.Player;
import unnamed.RoomScreen;

public final class TerrainMidlet
extends MIDlet {
    public static TerrainMidlet instance;
    public static GameCanvas canvas;
    // Filled by the server's welcome message; until then the local player has id 0.
    public static Player localPlayer;

    /**
     * Builds the canvas and both screens, shows the room, then starts the frame loop and the
     * message thread, which connects to the server.
     */
    protected final void startApp() {
        if (canvas == null) {
            instance = this;
            localPlayer = new Player(0, "");
            canvas = new GameCanvas();
            RoomScreen.instance = new RoomScreen();
            BattleScreen.instance = new BattleScreen();
            RoomScreen.instance.activate();
            new Thread(canvas).start();
            new Thread(new MessageHandler()).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
