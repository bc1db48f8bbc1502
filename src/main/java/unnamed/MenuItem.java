/*
 * Pairs the label that Menu paints with the Command it runs.
 */
package unnamed;

public final class MenuItem {
    final String label;
    final Command command;

    public MenuItem(String label, Command command) {
        this.label = label;
        this.command = command;
    }
}
