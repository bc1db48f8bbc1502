package unnamed;

/**
 * On the local turn, fires at full power.
 */
public final class MaxPowerCommand
implements Command {
    public final void execute() {
        Player player = PlayerManager.getTurnPlayer();
        if (PlayerManager.isMyTurn() && !Player.firing && !Player.gameOver && player.state != 5) {
            player.power = 30;
            player.power2 = 0;
            player.fire();
        }
    }
}
