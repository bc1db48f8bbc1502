package unnamed;

import coreLG.GameCanvas;

import java.util.Vector;

/**
 * A menu with one switch: the dark tint over the world (BattleScreen.showTrajectory).
 */
public final class ModMenuCommand
implements Command {
    public final void execute() {
        Vector items = new Vector();
        items.addElement(new MenuItem(Texts.trajectoryTint(BattleScreen.showTrajectory), new Command() {
            public final void execute() {
                BattleScreen.showTrajectory = !BattleScreen.showTrajectory;
            }
        }));
        GameCanvas.menu.show(items);
    }
}
