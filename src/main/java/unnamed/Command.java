package unnamed;

/**
 * What a menu item or a confirm dialog runs.
 */
public interface Command {
    void execute();
}
