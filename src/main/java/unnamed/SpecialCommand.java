package unnamed;

/**
 * Chooses the special: the turn player's next shot is the special one.
 */
public final class SpecialCommand
implements Command {
    public final void execute() {
        PlayerManager.getTurnPlayer().specialUsed = true;
    }
}
