package unnamed;

/**
 * Back to the battle: the menu has closed already.
 */
public final class ContinueCommand
implements Command {
    public final void execute() {
    }
}
