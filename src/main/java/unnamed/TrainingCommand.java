package unnamed;

import coreLG.TerrainMidlet;

/**
 * Starts training from the room: the local player at index 0 against the computer's target at 1,
 * on the training map 0, with the heal and double-shot items.
 */
public final class TrainingCommand
implements Command {
    public final void execute() {
        BattleScreen.computerPlaying = true;
        BattleScreen.trainingStep = 0;
        BattleScreen.gameMode = 0;
        BattleScreen.terrain = new Terrain(0);
        MapBackground.theme = 0;
        BattleScreen.localPlayerIndex = 0;
        BattleScreen.setWind(0, 0);
        PlayerManager.maxPlayers = 2;
        PlayerManager.turnIndex = 0;
        short id = (short)TerrainMidlet.localPlayer.id;
        BattleScreen.instance.startMatch((byte)0, new short[]{id, (short)(id + 1)}, new short[]{80, 340}, new short[]{400, 440}, 0);
        Player player = PlayerManager.players[0];
        player.items = new int[]{0, 1, -1, -1, -1, -1, -1, -1};
        // The third lesson heals this back to 100.
        player.hp = 70;
        BattleScreen.instance.setNextScreen(RoomScreen.instance);
    }
}
