package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The destructible ground. The map of an id is the PNG /map/<id>.png: opaque pixels are ground.
 */
public final class Terrain {
    public static Vector pieces = new Vector();
    public static int width;
    public static int height;
    public static MapBackground background;
    // An optional front layer /map/<id>f.png, drawn over the players.
    public static Image overlay;
    public static boolean overlayVisible;
    // The map's ARGB pixels, row by row; null in game mode 2, which has no terrain.
    static int[] pixels;
    private static final int PIECE_SIZE = 64;
    public final int mapId;

    public Terrain(int mapId) {
        this.mapId = mapId;
    }

    public final void load() {
        ImagePack maps = new ImagePack("/map");
        Image map = maps.get(new StringBuffer().append(this.mapId).append(".png").toString());
        width = map.getWidth();
        height = map.getHeight();
        pixels = new int[width * height];
        map.getRGB(pixels, 0, width, 0, 0, width, height);
        pieces.removeAllElements();
        for (int y = 0; y < height; y += PIECE_SIZE) {
            for (int x = 0; x < width; x += PIECE_SIZE) {
                pieces.addElement(new TerrainPiece(x, y, Math.min(PIECE_SIZE, width - x), Math.min(PIECE_SIZE, height - y)));
            }
        }
        background = new MapBackground();
        overlay = maps.get(new StringBuffer().append(this.mapId).append("f.png").toString());
        overlayVisible = overlay != null;
    }

    /**
     * Without terrain (game mode 2) the bottom edge of the world is the floor.
     */
    public static boolean isSolid(int x, int y) {
        if (pixels == null) {
            return y >= height;
        }
        return x >= 0 && x < width && y >= 0 && y < height && pixels[y * width + x] >>> 24 != 0;
    }

    /**
     * Cuts a round hole, 20 pixels in radius for a plain shot and 30 for every other type, and
     * hurts each living player whose body centre is within radius + 10: the closer, the more.
     */
    public static void explode(int x, int y, byte type) {
        int radius = type == 0 ? 20 : 30;
        if (pixels != null) {
            for (int j = Math.max(0, y - radius); j < Math.min(height, y + radius); ++j) {
                for (int i = Math.max(0, x - radius); i < Math.min(width, x + radius); ++i) {
                    if ((i - x) * (i - x) + (j - y) * (j - y) < radius * radius) {
                        pixels[j * width + i] = 0;
                    }
                }
            }
            for (int k = 0; k < pieces.size(); ++k) {
                TerrainPiece piece = (TerrainPiece)pieces.elementAt(k);
                if (piece.x < x + radius && piece.x + piece.width > x - radius && piece.y < y + radius && piece.y + piece.height > y - radius) {
                    piece.dirty = true;
                }
            }
        }
        BattleScreen.particles.burst(x, y);
        for (int k = 0; k < PlayerManager.players.length; ++k) {
            Player player = PlayerManager.players[k];
            if (player == null || player.hp <= 0) continue;
            int distance = MathUtil.sqrt((player.x - x) * (player.x - x) + (player.y - 10 - y) * (player.y - 10 - y));
            if (distance >= radius + 10) continue;
            int damage = radius + 10 - distance;
            player.hp -= damage;
            player.rage = Math.min(100, player.rage + damage);
            BattleScreen.instance.floatingTexts.addElement(new FloatingText(player.x, player.y - 40, new StringBuffer().append('-').append(damage).toString()));
            BattleScreen.sparkActive = true;
            BattleScreen.sparkX = player.x;
            BattleScreen.sparkY = player.y - 10;
        }
    }

    /**
     * Rebuilds the pieces that explosions changed, on the frame thread, since a mine may
     * explode from the message thread.
     */
    public static void update() {
        for (int k = 0; k < pieces.size(); ++k) {
            TerrainPiece piece = (TerrainPiece)pieces.elementAt(k);
            if (piece.dirty) {
                piece.rebuild();
            }
        }
    }
}
