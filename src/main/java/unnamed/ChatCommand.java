package unnamed;

/**
 * Opens the chat box's TextBox; the battle sends what it brings back.
 */
public final class ChatCommand
implements Command {
    public ChatCommand(BattleScreen screen) {
    }

    public final void execute() {
        RoomScreen.chatBox.open();
    }
}
