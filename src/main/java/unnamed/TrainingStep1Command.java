/*
 * Moves the training to its second lesson by setting the battle's training step.
 */
package unnamed;

public final class TrainingStep1Command
implements Command {
    public final void execute() {
        BattleScreen.trainingStep = 1;
    }
}
