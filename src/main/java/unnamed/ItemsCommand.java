/*
 * Keeps the battle screen given at construction and passes it to BattleScreen.showItemMenu.
 */
package unnamed;

public final class ItemsCommand
implements Command {
    private final BattleScreen screen;

    public ItemsCommand(BattleScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        BattleScreen.showItemMenu(this.screen);
    }
}
