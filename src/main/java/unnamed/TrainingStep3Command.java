/*
 * Moves the training to its fourth lesson by setting the battle's training step.
 */
package unnamed;

public final class TrainingStep3Command
implements Command {
    public final void execute() {
        BattleScreen.trainingStep = 3;
    }
}
