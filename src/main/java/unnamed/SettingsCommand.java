package unnamed;

import coreLG.GameCanvas;

import java.util.Vector;

/**
 * A menu with one switch: the camera lock, which keeps free look from panning with the arrows.
 */
public final class SettingsCommand
implements Command {
    public final void execute() {
        Vector items = new Vector();
        items.addElement(new MenuItem(Texts.cameraLock(Screen.cameraLocked), new Command() {
            public final void execute() {
                Screen.cameraLocked = !Screen.cameraLocked;
            }
        }));
        GameCanvas.menu.show(items);
    }
}
