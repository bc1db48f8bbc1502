package unnamed;

/**
 * The computer's side in training: a target that stands where it is put.
 */
public final class AiPlayer
extends Player {
    AiPlayer(int id, String name) {
        super(id, name);
    }
}
