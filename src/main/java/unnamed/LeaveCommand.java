/*
 * Opens BattleScreen's exit prompt when chosen from a menu.
 */
package unnamed;

public final class LeaveCommand
implements Command {
    public final void execute() {
        BattleScreen.showExitPrompt();
    }
}
