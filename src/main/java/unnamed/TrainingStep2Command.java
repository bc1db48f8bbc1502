package unnamed;

public final class TrainingStep2Command
implements Command {
    public final void execute() {
        BattleScreen.endPhase = 2;
    }
}
