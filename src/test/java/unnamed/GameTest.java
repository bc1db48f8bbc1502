/*
 * Drives the real game from JUnit. start launches the MIDlet and the server handshake once for the
 * whole class, and backToRoom resets shared screen state before each test. send and read use one
 * framing, a command byte, an unsigned-short payload length, then the payload, so the test plays
 * the server's side. The key, pointer and frame helpers count the game loop's frameCount, so input
 * is seen by the game's own frames. Every test shares the static socket streams and the game's
 * static fields, so each one has to leave behind anything it changes that backToRoom doesn't
 * reset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator as a run does, with a socket on this machine standing for
 * the server, and plays through the emulator's key and pointer events while the game's own frame
 * loop runs.
 */
public class GameTest {
    /**
     * INDEX maps these codes by negation: LEFT, -3, reads INDEX[3], which is 4. Only UP through
     * FIRE fit that table, so hold must not be given the soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    // GameCanvas's key index of the arrows and FIRE, by -keyCode
    static final int[] INDEX = {0, 2, 8, 4, 6, 5};
    /**
     * Set once in start, then shared by every test. This end writes as the server and reads what
     * the client sends.
     */
    static DataInputStream fromClient;
    static DataOutputStream toClient;
    static Socket client;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // If the MIDlet never connects, accept throws SocketTimeoutException after 10 seconds, and
        // the whole class fails.
        server.setSoTimeout(10000);
        // Must be set before Headless.main, because that call starts the MIDlet.
        System.setProperty("server.address", "localhost:" + server.getLocalPort());
        // With the system class loader, the game's classes are the same ones the test loads, so
        // asserts on GameCanvas and the other statics see the running game's values.
        Headless.main(new String[]{"--appclassloader", "system", "coreLG.TerrainMidlet"});
        client = server.accept();
        fromClient = new DataInputStream(client.getInputStream());
        toClient = new DataOutputStream(client.getOutputStream());
        // Gives the local player id 5 and the name "An", which the first test waits for.
        send(1, 5, "An");
        room(0);
    }

    // Each test starts in the room, with nothing open and nothing unread from the client.
    @Before
    public void backToRoom() throws Exception {
        // A test that ended in battle is sent a fresh room, and backToRoom waits until that room
        // is shown.
        if (GameCanvas.currentScreen != RoomScreen.instance) {
            room(0);
            await(() -> GameCanvas.currentScreen == RoomScreen.instance);
        }
        // Two frames let any screen change still pending take effect before the fields below are
        // reset.
        frames(2);
        GameCanvas.dialog = null;
        GameCanvas.menu.isShowing = false;
        // Touch is on by default; tests that need key-only behaviour turn it off themselves.
        GameCanvas.isTouch = true;
        RoomScreen.chatBox.close();
        // Drains what the client sent earlier, stopping after 200 ms of silence, so expect and
        // sent in this test only see this test's messages.
        sent(200);
    }

    /**
     * Each field's width comes from its boxed type: Byte is 1 byte, Short is 2, Integer is 4, and
     * anything else is cast to String and written as UTF. A plain literal such as 5 is therefore 4
     * bytes, and narrower fields need a cast. For example, send(1, 5, "An") gives a payload of 4 +
     * 2 + 2 = 8 bytes.
     */
    static void send(int command, Object... fields) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The payload is built in a buffer first because its length has to be written before it.
        DataOutputStream payload = new DataOutputStream(buffer);
        for (Object field : fields) {
            if (field instanceof Byte) {
                payload.writeByte((Byte)field);
            } else if (field instanceof Short) {
                payload.writeShort((Short)field);
            } else if (field instanceof Integer) {
                payload.writeInt((Integer)field);
            } else {
                payload.writeUTF((String)field);
            }
        }
        toClient.writeByte(command);
        toClient.writeShort(buffer.size());
        buffer.writeTo(toClient);
        toClient.flush();
    }

    // The room: An (id 5, team 0) and Binh (id 9, team 1), six empty slots.
    static void room(int gameType) throws IOException {
        // Holds the game type plus 8 slots of 4 fields each: 1 + 32 = 33.
        Object[] fields = new Object[33];
        fields[0] = (byte)gameType;
        for (int i = 0; i < 8; ++i) {
            // Slots without a player get id -1 and an empty name.
            fields[1 + i * 4] = i == 0 ? 5 : i == 1 ? 9 : -1;
            fields[2 + i * 4] = i == 0 ? "An" : i == 1 ? "Binh" : "";
            fields[3 + i * 4] = (byte)0;
            // Each slot's team byte is its index, which puts An in team 0 and Binh in team 1.
            fields[4 + i * 4] = (byte)i;
        }
        send(2, fields);
    }

    /**
     * The server starts a match on map 1 (ground from y 380): An, the local player, at x 100 and
     * Binh at binhX, both dropped from y 100; items 0..7 in slots 0..7, locked as given.
     */
    static void startMatch(int gameMode, int theme, int binhX, int... locked) throws Exception {
        // Holds 12 header fields, 8 item bytes and 8 lock bytes: 28 in all.
        Object[] fields = new Object[28];
        Object[] head = {(byte)gameMode, (short)1, (byte)theme, (byte)0, (byte)0, (byte)2, (short)5, (short)100, (short)100, (short)9, (short)binhX, (short)100};
        System.arraycopy(head, 0, fields, 0, head.length);
        for (int i = 0; i < 8; ++i) {
            fields[12 + i] = (byte)i;
            // Slots beyond the values given in locked get 1.
            fields[20 + i] = (byte)(locked.length > i ? locked[i] : 1);
        }
        send(3, fields);
        await(() -> GameCanvas.currentScreen == BattleScreen.instance);
        // Not moving alone could also hold before the fall starts, so y past the drop height of
        // 100 shows that both players have landed.
        await(() -> !PlayerManager.players[0].moving && !PlayerManager.players[1].moving && PlayerManager.players[0].y > 100 && PlayerManager.players[1].y > 100);
    }

    static void turn(int index) throws Exception {
        send(4, (byte)index);
        // Waiting for moveUsed to reset to 0 and the clock to be active makes sure the keys that
        // follow act in the new turn.
        await(() -> PlayerManager.turnIndex == index && BattleScreen.turnState.active && PlayerManager.players[index].moveUsed == 0);
    }

    // The next message from the client: its command byte, then its payload.
    static DataInputStream read(int millis) throws IOException {
        // Applies to each of the three reads below, so a quiet socket ends the call with
        // SocketTimeoutException.
        client.setSoTimeout(millis);
        int command = fromClient.readUnsignedByte();
        // One extra byte puts the command ahead of the payload, so callers read the command first
        // and then the fields in order.
        byte[] message = new byte[fromClient.readUnsignedShort() + 1];
        message[0] = (byte)command;
        fromClient.readFully(message, 1, message.length - 1);
        return new DataInputStream(new ByteArrayInputStream(message));
    }

    // How many messages the client sent within the time.
    static int sent(int millis) throws IOException {
        int count = 0;
        try {
            // This loop ends only on a timeout, so the call takes at least millis after the last
            // message.
            for (; true; ++count) {
                read(millis);
            }
        }
        catch (SocketTimeoutException timeout) {
            return count;
        }
    }

    static DataInputStream expect(int command) throws IOException {
        while (true) {
            // Messages with other commands are read and dropped. If no match arrives within 5 s of
            // the previous message, this throws SocketTimeoutException.
            DataInputStream message = read(5000);
            if (message.readUnsignedByte() == command) {
                // The returned stream stands just past the command byte, at the first payload
                // field.
                return message;
            }
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void frames(int count) throws InterruptedException {
        int end = GameCanvas.frameCount + count;
        // Has no time limit, so this hangs if the game loop stops.
        while (GameCanvas.frameCount < end) {
            Thread.sleep(1);
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails the test after 8 s.
        for (long end = System.currentTimeMillis() + 8000; !condition.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    // Holds an arrow or FIRE for that many frames, counted from the frame that first sees it.
    static void hold(int keyCode, int frames) throws InterruptedException {
        display().keyPressed(keyCode);
        // Counting starts only once the game has recorded the press, so frames is measured from
        // the first frame that sees the key.
        await(() -> GameCanvas.keyHold[INDEX[-keyCode]]);
        frames(frames);
        display().keyReleased(keyCode);
        // After release, this waits for the game to clear the key and then gives two more frames
        // for the release to be handled.
        await(() -> !GameCanvas.keyHold[INDEX[-keyCode]]);
        frames(2);
    }

    /**
     * Unlike hold, this waits on frames rather than keyHold, so it also works for soft keys and
     * character keys, which INDEX does not cover.
     */
    static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        frames(2);
        display().keyReleased(keyCode);
        frames(1);
    }

    static void touch(int x, int y, int frames) throws InterruptedException {
        display().pointerPressed(x, y);
        frames(frames);
        display().pointerReleased(x, y);
        frames(2);
    }

    // Runs the menu item of that label with the arrow keys and FIRE.
    static void choose(String label) throws InterruptedException {
        // Counts DOWN presses from the first item, so the menu's selection must be at 0 when this
        // is called.
        assertTrue(GameCanvas.menu.isShowing);
        int index = labels().indexOf(label);
        assertTrue(label, index >= 0);
        for (int i = 0; i < index; ++i) {
            press(DOWN);
        }
        press(FIRE);
    }

    static Vector labels() {
        Vector labels = new Vector();
        for (int i = 0; i < GameCanvas.menu.items.size(); ++i) {
            labels.addElement(((MenuItem)GameCanvas.menu.items.elementAt(i)).label);
        }
        return labels;
    }

    static int pixel(int x, int y) {
        // Paints the whole display into an offscreen image the size of the screen, so every read
        // is a fresh paint of the current state.
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        display().paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Keeps the low 24 bits, the RGB, so comparisons ignore alpha.
        return rgb[0] & 16777215;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so the field must be declared
        // there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void startShowsTheRoomThatTheServerFills() throws Exception {
        // The handshake sent by start may still be in flight, so this waits for both the id and
        // Binh's slot.
        await(() -> TerrainMidlet.localPlayer.id == 5 && "Binh".equals(RoomScreen.instance.getPlayerName(9)));
        assertEquals("An", TerrainMidlet.localPlayer.name);
        assertSame(RoomScreen.instance, GameCanvas.currentScreen);
        assertEquals(1, RoomScreen.instance.getSlot(9).team);
    }

    @Test
    public void keysAndPointerReachTheCanvas() throws Exception {
        // Each pair is a key code and the keyHold index the game should set. The digit keys land
        // on the same indexes as the arrows.
        int[][] keys = {{UP, 2}, {LEFT, 4}, {FIRE, 5}, {RIGHT, 6}, {DOWN, 8}, {'2', 2}, {'4', 4}, {'5', 5}, {'6', 6}, {'8', 8}, {SOFT_RIGHT, 13}};
        for (int[] key : keys) {
            display().keyPressed(key[0]);
            await(() -> GameCanvas.keyHold[key[1]]);
            display().keyReleased(key[0]);
            await(() -> !GameCanvas.keyHold[key[1]]);
        }
        display().pointerPressed(30, 40);
        await(() -> GameCanvas.pointerDown && GameCanvas.pointerX == 30 && GameCanvas.pointerY == 40);
        display().pointerReleased(30, 40);
        await(() -> !GameCanvas.pointerDown);
        // The left soft key's press opens the room's menu; a tap on its row runs the item.
        press(SOFT_LEFT);
        assertTrue(GameCanvas.menu.isShowing);
        // The tap sits 5 pixels above the soft-key bar. computerPlaying then shows that the tapped
        // item started training, because TrainingCommand sets it.
        touch(10, GameCanvas.screenHeight - Screen.softKeyHeight - 5, 1);
        await(() -> GameCanvas.currentScreen == BattleScreen.instance && BattleScreen.computerPlaying);
    }

    @Test
    public void menuMovesRunsAndCloses() throws Exception {
        startMatch(0, 0, 300);
        press(SOFT_LEFT);
        assertEquals(labels().indexOf("V9 MENU"), 2);
        press(DOWN);
        press(DOWN);
        press(UP);
        // The selection moves 0→1→2→1→2, so the assert below expects 2.
        press(DOWN);
        assertEquals(2, GameCanvas.menu.selection);
        press(FIRE);
        assertEquals(Texts.trajectoryTint(false), labels().elementAt(0));
        // Sampled before the toggle, so the darker value afterwards shows the effect of turning
        // the trajectory on.
        int sky = pixel(10, 100);
        press(FIRE);
        assertTrue(BattleScreen.showTrajectory);
        assertTrue(pixel(10, 100) < sky);
        assertFalse(GameCanvas.menu.isShowing);
        // A tap in the top-left corner opens the menu too; the right soft key closes it.
        touch(10, 10, 1);
        assertTrue(GameCanvas.menu.isShowing);
        press(SOFT_RIGHT);
        assertFalse(GameCanvas.menu.isShowing);
        assertEquals(1, Camera.mode);
    }

    @Test
    public void infoAndConfirmDialogs() throws Exception {
        startMatch(0, 0, 300);
        press(SOFT_LEFT);
        choose(Texts.menuHelp());
        assertNotNull(GameCanvas.dialog);
        assertEquals(5, GameCanvas.dialog.lines.length);
        // Only paints with the dialog open; the value is not checked.
        pixel(0, 0);
        press(FIRE);
        assertEquals(null, GameCanvas.dialog);
        // The training's first prompt is a confirm: the right soft key closes it without its step.
        room(0);
        await(() -> GameCanvas.currentScreen == RoomScreen.instance);
        press(SOFT_LEFT);
        choose(Texts.menuTraining());
        await(() -> GameCanvas.dialog != null);
        press(SOFT_RIGHT);
        assertEquals(null, GameCanvas.dialog);
        assertEquals(-1, BattleScreen.trainingStep);
    }

    @Test
    public void matchStartsOnTheGroundWithTheThemesHazard() throws Exception {
        startMatch(0, 10, 300);
        Player an = PlayerManager.players[0];
        Player binh = PlayerManager.players[1];
        assertEquals("An", an.name);
        // Both players rest one pixel above the ground line of y 380.
        assertEquals(379, an.y);
        assertEquals(379, binh.y);
        assertTrue(an.isRedTeam && !binh.isRedTeam);
        assertEquals(1, Camera.mode);
        assertEquals(0, BattleScreen.camera.followIndex);
        // Theme 10 raises a band of water to 50 pixels over the map's bottom (y 430).
        frames(60);
        assertEquals(3050463, pixel(GameCanvas.screenWidth - 2, 440 - Camera.y));
        assertTrue(3050463 != pixel(GameCanvas.screenWidth - 2, 420 - Camera.y));
        // Game mode 2 has no terrain: the players stand on the world's bottom edge.
        room(0);
        await(() -> GameCanvas.currentScreen == RoomScreen.instance);
        startMatch(2, 0, 300);
        assertEquals(0, Terrain.pieces.size());
        // With no terrain pieces, a player falls to the last pixel row of the screen.
        assertEquals(GameCanvas.screenHeight - 1, PlayerManager.players[0].y);
    }

    @Test
    public void localTurnAimsWalksAndFires() throws Exception {
        startMatch(0, 0, 600);
        send(5, (short)0, (short)0);
        turn(0);
        Player an = PlayerManager.players[0];
        hold(UP, 10);
        // Ten frames of UP raise the angle only part of the way, so it stays above 50 and at most
        // 90.
        assertTrue(an.angle > 50 && an.angle <= 90);
        hold(DOWN, 80);
        assertEquals(Player.minAngles[an.type], an.angle);
        // Walking left turns the player and mirrors the aim, until the move bar is empty.
        hold(LEFT, 75);
        assertEquals(0, an.direction);
        assertEquals(180 - Player.minAngles[an.type], an.angle);
        // The move bar caps at 60, and x drops from 100 to 40, one pixel per unit used. The last
        // 15 of the 75 frames move nothing.
        assertEquals(60, an.moveUsed);
        assertEquals(40, an.x);
        hold(RIGHT, 1);
        hold(UP, 35);
        hold(FIRE, 20);
        assertEquals(2, Camera.mode);
        // The last point of the bullet's path is taken now, so it can be checked after the
        // explosion.
        Bullet bullet = BattleScreen.camera.bullet;
        int x = bullet.pathX[bullet.length - 1];
        int y = bullet.pathY[bullet.length - 1];
        DataInputStream shot = expect(27);
        assertEquals(40, shot.readShort());
        assertEquals(379, shot.readShort());
        assertEquals(an.angle, shot.readShort());
        assertEquals(an.lastPower, shot.readByte());
        assertTrue(an.lastPower >= 19);
        await(() -> !BulletManager.active);
        // The shot's end point is no longer solid, which shows that the hit cut a hole there.
        assertFalse(Terrain.isSolid(x, y));
        // Command 23 carries no payload.
        assertEquals(0, expect(23).available());
        await(() -> !Player.firing);
        assertEquals(1, Camera.mode);
    }

    @Test
    public void touchButtonsAndTapsAim() throws Exception {
        startMatch(0, 0, 600);
        turn(0);
        Player an = PlayerManager.players[0];
        // Waits for the camera to stop, so the screen coordinates worked out from Camera.x and
        // Camera.y below still hold when the tap lands.
        await(() -> Camera.prevX == Camera.x && Camera.prevY == Camera.y);
        // A tap up and to the right of the player aims there.
        touch(an.x - Camera.x + 52, an.y - Camera.y - 30, 1);
        assertEquals(30, an.angle);
        // The on-screen up arrow raises it while held; the fire button charges and fires.
        touch(40, 120, 10);
        assertTrue(an.angle > 35);
        touch(130, 140, 10);
        assertTrue(BulletManager.active);
        // Ten frames on the fire button give a power from 8 to 12, against 19 or more for 20
        // frames of FIRE.
        assertTrue(an.lastPower >= 8 && an.lastPower <= 12);
    }

    @Test
    public void freeLookPansUnlessTheCameraIsLocked() throws Exception {
        startMatch(0, 0, 300);
        turn(0);
        press(SOFT_RIGHT);
        assertEquals(0, Camera.mode);
        int x = Camera.x;
        hold(RIGHT, 3);
        // Three frames of panning move the camera at least 40 pixels.
        assertTrue(Camera.x >= x + 40);
        press(FIRE);
        assertEquals(1, Camera.mode);
        press(SOFT_LEFT);
        choose(Texts.menuSettings());
        choose(Texts.cameraLock(false));
        assertTrue(Screen.cameraLocked);
        press(SOFT_RIGHT);
        x = Camera.x;
        hold(RIGHT, 3);
        assertEquals(x, Camera.x);
        // cameraLocked is static and would otherwise carry into later tests.
        Screen.cameraLocked = false;
        // By touch the top-right corner frees the camera and the screen's edges pan it.
        touch(GameCanvas.screenWidth - 10, 10, 1);
        assertEquals(1, Camera.mode);
        touch(GameCanvas.screenWidth - 10, 10, 1);
        assertEquals(0, Camera.mode);
        x = Camera.x;
        touch(GameCanvas.screenWidth - 10, GameCanvas.halfHeight, 3);
        assertTrue(Camera.x > x);
    }

    @Test
    public void mineFallsAndBlowsAHoleUnderAPlayer() throws Exception {
        startMatch(0, 0, 300);
        Player binh = PlayerManager.players[1];
        send(8, 7, (short)300, (short)200);
        // The mine must land on the ground at y 380 before it is set off, so the explosion happens
        // at the surface.
        await(() -> BattleScreen.mines.size() == 1 && !((Mine)BattleScreen.mines.elementAt(0)).falling && ((Mine)BattleScreen.mines.elementAt(0)).y == 380);
        send(9, 7);
        await(() -> Camera.shakeType == 2);
        await(() -> pixel(2, GameCanvas.halfHeight) == 16711680);
        assertTrue(binh.hp < 100);
        assertTrue(BattleScreen.sprites.size() > 0);
        assertEquals(1, BattleScreen.instance.floatingTexts.size());
        assertEquals(0, BattleScreen.mines.size());
        // Ten pixels below the surface at x 300 is cleared, which leaves Binh, standing at x 300,
        // over the hole.
        assertFalse(Terrain.isSolid(300, 390));
        await(() -> binh.y > 379 && !binh.moving);
    }

    @Test
    public void hudShowsTheClockAndTheLastShotsMarkers() throws Exception {
        startMatch(0, 0, 300);
        turn(0);
        Player an = PlayerManager.players[0];
        an.lastPower = 15;
        an.lastPower2 = 30;
        an.doubleShot = true;
        int centerX = GameCanvas.screenWidth >> 1;
        // The marker's offset is power × 49 / 30, so lastPower 15 gives 735 / 30, which is 24 in
        // integer division. lastPower2 of 30 reaches the full 49 in the next assert.
        assertEquals(16482175, pixel(centerX + 12 + 15 * 49 / 30, GameCanvas.screenHeight - 20 + 10));
        assertEquals(16482175, pixel(centerX + 12 + 49, GameCanvas.screenHeight - 35 + 12));
        // The clock runs 30 seconds; seconds granted by a wait are spent first.
        frames(45);
        // A second passes every 20 frames. Forty-five frames make two ticks but not three, so 30
        // becomes 28.
        assertEquals(28, field(BattleScreen.turnState, "seconds"));
        BattleScreen.turnState.pending = 1;
        frames(21);
        // The single tick in these 21 frames spends the pending second, so the turn's own count
        // stays at 28.
        assertEquals(28, field(BattleScreen.turnState, "seconds"));
    }

    @Test
    public void itemGridUsesOneItemATurn() throws Exception {
        room(7);
        // Slot 5 is the only one given 0. The later taps on it leave item 5 in place, while item 6
        // next to it is used.
        startMatch(0, 0, 300, 1, 1, 1, 1, 1, 0, 1, 1);
        turn(0);
        Player an = PlayerManager.players[0];
        press(SOFT_LEFT);
        choose(Texts.menuItems());
        // By keys the panel is drawn in screen space, wherever the camera stands.
        GameCanvas.isTouch = false;
        assertEquals(16767817, pixel(1, GameCanvas.halfHeight + 2));
        GameCanvas.isTouch = true;
        press(UP);
        press(UP);
        press(DOWN);
        press(LEFT);
        // From the starting cell, UP, UP, DOWN, LEFT lands on slot 3, the item that command 28
        // then reports.
        press(FIRE);
        assertEquals(3, expect(28).readByte());
        assertEquals(-1, an.items[3]);
        // One item a turn: the next is refused.
        press(SOFT_LEFT);
        choose(Texts.menuItems());
        press(UP);
        press(FIRE);
        assertEquals(0, an.items[0]);
        press(SOFT_RIGHT);
        // In game type 7 a locked slot is refused; by touch a tap selects and a second tap uses.
        turn(0);
        BattleScreen.showItemMenu(BattleScreen.instance);
        int gridX = GameCanvas.halfWidth - 80;
        int gridY = GameCanvas.halfHeight - 33;
        // Each cell is tapped twice, once to select and once to use. Cells 40 pixels apart in x
        // hold slots 5 and 6.
        touch(gridX + 45, gridY + 45, 1);
        touch(gridX + 45, gridY + 45, 1);
        assertEquals(5, an.items[5]);
        touch(gridX + 85, gridY + 45, 1);
        touch(gridX + 85, gridY + 45, 1);
        assertEquals(6, expect(28).readByte());
    }

    @Test
    public void resultWaitsForATapThenReturnsToTheRoom() throws Exception {
        startMatch(0, 0, 300);
        send(11, (byte)2, 120);
        await(() -> Texts.teamTwoWin().equals(BattleScreen.statusText));
        // Five frames on, the battle screen is still shown, so leaving waits for the tap.
        frames(5);
        assertSame(BattleScreen.instance, GameCanvas.currentScreen);
        touch(50, 50, 1);
        assertSame(RoomScreen.instance, GameCanvas.currentScreen);
        room(0);
        // A later command 1 renames the local player while in the room.
        send(1, 5, "An B");
        await(() -> "An B".equals(TerrainMidlet.localPlayer.name));
    }

    @Test
    public void resultCelebratesOnlyRedWinners() throws Exception {
        startMatch(0, 0, 300);
        PlayerManager.players[0].isRedTeam = true;
        send(11, (byte)1, 50);
        await(() -> PlayerManager.players[0].state == 4);
        // The losing player keeps state 0 and cannot skip.
        assertEquals(0, PlayerManager.players[1].state);
        assertFalse(PlayerManager.players[1].canSkip);
        GameCanvas.isTouch = false;
        press(FIRE);
        assertSame(RoomScreen.instance, GameCanvas.currentScreen);
    }

    @Test
    public void serverEventsReachTheBattleOneAfterAnother() throws Exception {
        startMatch(0, 0, 300);
        Player binh = PlayerManager.players[1];
        send(12, (byte)0, (byte)0);
        send(13, (byte)1);
        send(14, (byte)0);
        send(15, (byte)1, (byte)0);
        send(16, (byte)1);
        send(10, 9, -40);
        send(6, (byte)1, (short)300, (short)379, (short)135, (byte)20, (byte)0, (byte)0);
        send(7, 9, "chao");
        // The commands sent above are handled one after another, so each await below waits for the
        // next one's effect.
        await(() -> BattleScreen.fogOfWar && Camera.mode == 1 && BattleScreen.camera.followIndex == 1);
        await(() -> BattleScreen.camera.followIndex == 0 && binh.inactive && binh.acted);
        // messageQueue is private, so it is read by reflection. The test keeps the Vector itself,
        // so later awaits see it change.
        Vector queue = (Vector)field(BattleScreen.instance, "messageQueue");
        await(() -> queue.contains("Binh:  -40 xu"));
        // Binh's shot at 135 degrees points left, which turns him to direction 0.
        await(() -> BulletManager.active && binh.direction == 0);
        await(() -> queue.contains("Binh: chao"));
        assertEquals(0, expect(23).available());
    }

    @Test
    public void chatIsSentShownThrottledAndClosed() throws Exception {
        startMatch(0, 0, 300);
        turn(1);
        GameCanvas.isTouch = false;
        Vector queue = (Vector)field(BattleScreen.instance, "messageQueue");
        display().keyPressed('5');
        display().keyPressed('h');
        display().keyPressed('i');
        await(() -> "hi".equals(RoomScreen.chatBox.getText()));
        press(FIRE);
        // Chat is open on the other player's turn too. Command 24 carries the text as UTF.
        assertEquals("hi", expect(24).readUTF());
        assertTrue(queue.contains("An: hi"));
        display().keyPressed('x');
        await(() -> "x".equals(RoomScreen.chatBox.getText()));
        press(FIRE);
        // A second message sent right after the first is cleared but not sent. sent(300) below
        // confirms that neither it nor the cancelled one reached the server.
        assertEquals("", RoomScreen.chatBox.getText());
        display().keyPressed('y');
        await(() -> "y".equals(RoomScreen.chatBox.getText()));
        press(SOFT_RIGHT);
        assertEquals("", RoomScreen.chatBox.getText());
        assertEquals(0, sent(300));
        // From the menu, the TextBox's OK brings the text back; fire sends it.
        frames(40);
        press(SOFT_LEFT);
        choose(Texts.menuChat());
        TextBox box = (TextBox)display().getCurrent();
        box.setString("xin chao");
        // Sends the OK command to the TextBox itself, so the game's command handler takes the text
        // back.
        display().commandAction(new javax.microedition.lcdui.Command(Texts.ok(), javax.microedition.lcdui.Command.OK, 1), box);
        await(() -> display().getCurrent() == TerrainMidlet.canvas);
        press(FIRE);
        assertEquals("xin chao", expect(24).readUTF());
    }

    @Test
    public void leavingAsksForTheRoom() throws Exception {
        startMatch(0, 0, 300);
        press(SOFT_LEFT);
        choose(Texts.menuLeave());
        expect(25);
        expect(26);
        assertEquals(Texts.leavingMessage(), GameCanvas.dialog.lines[0]);
        room(0);
        await(() -> GameCanvas.currentScreen == RoomScreen.instance);
    }

    @Test
    public void menuOffersWhatTheTurnAllows() throws Exception {
        startMatch(0, 0, 300);
        turn(1);
        press(SOFT_LEFT);
        // On the other player's turn, neither items nor skipping is offered.
        assertFalse(labels().contains(Texts.menuItems()) || labels().contains(Texts.menuSkipTurn()));
        press(SOFT_RIGHT);
        turn(0);
        PlayerManager.players[0].rage = 100;
        frames(2);
        // Skipping is offered three times, each sending command 29, and is gone from the menu
        // after that.
        for (int skip = 0; skip < 3; ++skip) {
            press(SOFT_LEFT);
            assertTrue(labels().contains(Texts.menuSpecial()));
            choose(Texts.menuSkipTurn());
            expect(29);
        }
        press(SOFT_LEFT);
        assertFalse(labels().contains(Texts.menuSkipTurn()));
        press(SOFT_RIGHT);
    }

    @Test
    public void maxPowerAndSpecialShots() throws Exception {
        startMatch(0, 0, 300);
        turn(0);
        Player an = PlayerManager.players[0];
        an.rage = 100;
        frames(2);
        press(SOFT_LEFT);
        choose(Texts.menuSpecial());
        press(SOFT_LEFT);
        choose("L\u1ef0C MAX");
        DataInputStream shot = expect(27);
        // Skips the three shorts for x, y and angle, so the next byte read is the power.
        shot.skipBytes(6);
        // The special shot fires at power 30, the top of the 49-pixel marker scale.
        assertEquals(30, shot.readByte());
        assertEquals(0, shot.readByte());
        assertEquals(1, shot.readByte());
        assertEquals(0, an.rage);
        await(() -> !Player.firing);
        press(SOFT_LEFT);
        assertFalse(labels().contains(Texts.menuSpecial()));
        press(SOFT_RIGHT);
    }

    @Test
    public void doubleShotFiresTwoBullets() throws Exception {
        startMatch(0, 0, 600);
        turn(0);
        Player an = PlayerManager.players[0];
        an.useItem(1, false, 1);
        hold(FIRE, 10);
        // After the first charge nothing has been fired yet; only the second hold fires both
        // bullets.
        assertFalse(BulletManager.active);
        hold(FIRE, 5);
        assertEquals(2, BattleScreen.bulletManager.bullets.size());
        // The two holds, 10 and 5 frames, give two different nonzero powers, and the double-shot
        // flag is spent by firing.
        assertTrue(an.lastPower > an.lastPower2 && an.lastPower2 > 0);
        assertFalse(an.doubleShot);
    }

    @Test
    public void trainingPlaysItsFourSteps() throws Exception {
        // A second round shows that the training starts again cleanly after returning to the room.
        for (int round = 0; round < 2; ++round) {
            press(SOFT_LEFT);
            choose(Texts.menuTraining());
            await(() -> GameCanvas.dialog != null && GameCanvas.dialog.command instanceof TrainingStep1Command);
            press(FIRE);
            hold(RIGHT, 25);
            await(() -> GameCanvas.dialog != null && GameCanvas.dialog.command instanceof TrainingStep2Command);
            press(FIRE);
            Player an = PlayerManager.players[0];
            an.x = 101;
            hold(FIRE, 20);
            await(() -> GameCanvas.dialog != null && GameCanvas.dialog.command instanceof TrainingStep3Command);
            // Binh, hit by the lesson's shot, has fallen to below y 514.
            assertTrue(PlayerManager.players[1].y > 514);
            press(FIRE);
            press(SOFT_LEFT);
            choose(Texts.menuItems());
            press(UP);
            press(UP);
            press(FIRE);
            await(() -> GameCanvas.dialog != null && GameCanvas.dialog.command instanceof TrainingStep4Command);
            // TrainingCommand set hp to 70, so 100 shows the heal in slot 0 was used.
            assertEquals(100, an.hp);
            press(FIRE);
            assertSame(RoomScreen.instance, GameCanvas.currentScreen);
        }
        // No message reaches the server during either round.
        assertEquals(0, sent(300));
    }

    @Test
    public void bulletsDriftWithTheWindAndStopAtTheGround() throws Exception {
        startMatch(0, 0, 600);
        Player an = PlayerManager.players[0];
        BattleScreen.setWind(0, 0);
        // Each Bullet computes its whole path when built, so the wind set just before it is what
        // shapes that path.
        Bullet still = new Bullet(an, 20, (byte)0);
        BattleScreen.setWind(200, 0);
        Bullet windy = new Bullet(an, 20, (byte)0);
        // The wind is reset because it is static and would otherwise carry into later tests.
        BattleScreen.setWind(0, 0);
        assertTrue(windy.pathX[windy.length - 1] > still.pathX[still.length - 1]);
        assertTrue(still.hit);
        assertEquals(380, still.pathY[still.length - 1]);
        // A line that stays at y 379 or above never meets the ground at 380, so findHit returns
        // null.
        assertEquals(null, Bullet.findHit(0, 0, 719, 379));
        assertEquals(380, Bullet.findHit(50, 0, 50, 479)[1]);
    }

    @Test
    public void chatBoxKeepsKeypadKeysForTheGame() {
        ChatBox box = new ChatBox();
        box.keyPressed('2');
        box.keyPressed('*');
        box.keyPressed(-1);
        // Digits, '*' and negative key codes add nothing to the text.
        assertEquals("", box.getText());
        box.keyPressed('a');
        box.keyPressed('2');
        box.keyPressed(-8);
        box.keyPressed('b');
        // '2' and -8 change nothing even after text is typed, so only 'a' and 'b' remain.
        assertEquals("ab", box.getText());
    }
}
