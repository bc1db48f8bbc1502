package unnamed;

/**
 * The end of training: back to the room.
 */
public final class TrainingStep4Command
implements Command {
    public final void execute() {
        RoomScreen.instance.returnToRoom();
    }
}
