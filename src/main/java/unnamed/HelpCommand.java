/*
 * Opens an info dialog, without a command, showing the help text.
 */
package unnamed;

import coreLG.GameCanvas;

public final class HelpCommand
implements Command {
    public final void execute() {
        GameCanvas.showInfo(Texts.help());
    }
}
