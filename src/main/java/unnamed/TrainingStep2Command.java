/*
 * Moves the training to its third lesson by setting the battle's training step.
 */
package unnamed;

public final class TrainingStep2Command
implements Command {
    public final void execute() {
        BattleScreen.trainingStep = 2;
    }
}
