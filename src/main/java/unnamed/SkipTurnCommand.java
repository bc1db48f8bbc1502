package unnamed;

/**
 * Skips the local turn, one of the match's three skips.
 */
public final class SkipTurnCommand
implements Command {
    private final BattleScreen screen;

    public SkipTurnCommand(BattleScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        BattleScreen.setActionsLeft(this.screen, BattleScreen.getActionsLeft(this.screen) - 1);
        GameService.getInstance().skipTurn();
    }
}
