/*
 * Runs one battle match: a static block loads the shared images once, the constructor places the
 * touch buttons, and startMatch builds a new set of per-match managers before any tick or render.
 * Each frame, updateInput turns keys and touches into held-key flags, camera moves, aiming and
 * menu actions. tick then advances the camera, bullets, terrain, players, mines, sprites and
 * message timers, and render draws the world in camera space and the HUD in screen space. Most
 * state is static so other classes and message handlers can reach it. The static event methods end
 * in waitForInput, which can block the calling thread on MessageHandler.lock until endMatch
 * notifies it.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A single screen object holds the per-screen fields (menus, messages, effect timers), while the
 * match objects are static and are replaced by each startMatch.
 */
public final class BattleScreen
extends Screen {
    /**
     * Compared with GameCanvas.currentScreen in waitForInput, and used by static or shared code
     * paths to reach controlsShown and floatingTexts.
     */
    public static BattleScreen instance;
    /**
     * The value 2 switches startMatch to MapBackground.init instead of terrain.load, and switches
     * render to a flat colour fill instead of painting Terrain.background.
     */
    public static byte gameMode;
    /**
     * A strip of 53x12 frames cut from bar.png. render uses frames 0 to 5 as the moves, power and
     * rage bars and their empty backgrounds.
     */
    public static FrameStrip hudBars;
    public static Image fighterImage;
    public static Image modeImage;
    public static Image lock2Image;
    public static Image lockImage;
    public static Image hongTamImage;
    public static Image itemImage;
    public static Image logoGameImage;
    public static Image logo2Image;
    public static Image quanhamImage;
    public static Image menuBgImage;
    public static Image statImage;
    public static Image trsImage;
    public static Image iconImage;
    public static Image chatImage;
    public static Image transparentImage;
    public static Image arrowMenuImage;
    private static Image windImage;
    private static Image wind2Image;
    private static Image keypadBtnImage;
    private static Image keypadBtn2Image;
    private static Image fireBtn1Image;
    private static Image fireBtn2Image;
    private static Image arrowBtnImage;
    public static Image[] buttonImages;
    public static Image[] messageImages;
    private static Image angleImage;
    private static Image arrowImage;
    private static Image iconMenuImage;
    private static Image iconCamImage;
    /**
     * Created in the static block and created again by every startMatch, so mines never carry over
     * from one match to the next.
     */
    public static Vector mines;
    public static Terrain terrain;
    public static PlayerManager playerManager;
    public static Camera camera;
    public static BulletManager bulletManager;
    public static Vector sprites;
    public static ParticleSystem particles;
    public static TurnInfo turnState;
    /**
     * Raw wind vector. setWind stores it and derives windAngle and windPower from it for the HUD.
     */
    public static int windX;
    public static int windY;
    public static boolean computerPlaying;
    /**
     * One counter shared by the flash, blast, smoke and spark effects in render. Each effect ends
     * when the counter reaches its own limit (10, 30, 60 and 60) and then resets it to 0.
     */
    private int effectTimer;
    /**
     * Wraps to 0 once it passes 10000. render reads tickCounter / 2 % 2 to blink the red border
     * two ticks on and two ticks off.
     */
    public static int tickCounter;
    public static boolean smokeActive;
    public static int smokeX;
    public static int smokeY;
    public static boolean sparkActive;
    public static int sparkX;
    public static int sparkY;
    /**
     * When true and fog is off, render lays a ScreenTint over the whole view after the terrain and
     * floating texts are drawn.
     */
    public static boolean showTrajectory;
    /**
     * Together with explosionX and explosionY, starts the growing white disk in render. When the
     * disk finishes, seven sprites are spawned at blastPattern around that point.
     */
    public static boolean explosionActive;
    private int explosionSize;
    private int explosionOffset;
    public static int explosionX;
    public static int explosionY;
    public static boolean flashActive;
    public static int flashX;
    public static int flashY;
    public static boolean blastActive;
    public static int blastX;
    public static int blastY;
    /**
     * Entries start one at a time, every 10 ticks. A started entry rises 2 pixels per tick and is
     * removed when its age reaches 80.
     */
    public Vector floatingTexts;
    /**
     * Empty while the match runs. Once showStatus fills it, render shows the result, and a tap or
     * a confirm key calls endMatch.
     */
    public static String statusText;
    private int statusValue;
    /**
     * Y of the reward line. tick moves it up one pixel per tick while statusVisible is set.
     */
    private int statusY;
    private boolean statusVisible;
    /**
     * startMatch resets this to 3. openMenu offers skip-turn only while it is above 0, and other
     * classes change it through getActionsLeft and setActionsLeft.
     */
    private int actionsLeft;
    private boolean itemMenuOpen;
    /**
     * Index into the local player's items, laid out four per row. Keys and taps keep it inside the
     * item count or inside 0..7.
     */
    private static int itemSelection;
    public static byte localPlayerIndex;
    /**
     * The head of this queue is the message on screen. messageTimer counts down messageDuration
     * ticks for each entry, so messages show in order and one at a time.
     */
    private Vector messageQueue;
    private int messageTimer;
    private int messageDuration;
    private WeatherEffect hazard;
    /**
     * Counts down once per tick. A chat send is allowed only when it is 0.
     */
    private int chatDelay;
    /**
     * Set when chat is opened by a touch, so the next updateInput call with non-empty chat text
     * sends it without a key press.
     */
    private boolean chatPending;
    private int floatTimer;
    private boolean controlsShown = true;
    public static boolean inGame;
    /**
     * Walks the training prompts in tick. -1 means no prompt is waiting to be checked.
     */
    public static int trainingStep;
    /**
     * windAngle and windPower are derived only in setWind and are read only by the wind dial in
     * render.
     */
    private static int windAngle;
    private static int windPower;
    /**
     * The touch button positions below are computed once in the constructor from the screen size
     * and the button image sizes.
     */
    private static int keypadX;
    private static int keypadY;
    private static int arrowLeftX;
    private static int arrowLeftY;
    private static int arrowRightX;
    private static int arrowRightY;
    private static int arrowUpX;
    private static int arrowUpY;
    private static int arrowDownX;
    private static int arrowDownY;
    private static int fireBtnX;
    private static int fireBtnY;
    /**
     * When true, render replaces the background, terrain and overlay with a white fill, but still
     * draws mines, players, bullets and the HUD.
     */
    public static boolean fogOfWar;
    /**
     * Together with pulseDown, bounces between -1 and 6 one step per frame. The wind arc's size is
     * 30 - 2 * pulseOffset, so it ranges from 32 down to 18 pixels.
     */
    private int pulseOffset;
    private boolean pulseDown;
    /**
     * Eight slot flags. In game type 7, a slot whose flag is 0 cannot be used, and the array is
     * handed to ItemGrid so it can draw the lock.
     */
    public static byte[] itemLocked;

    /**
     * Drops the per-match managers so they can be collected. particles, mines and hazard are left
     * as they are.
     */
    public static void clearReferences() {
        if (playerManager != null) {
            playerManager = null;
        }
        if (camera != null) {
            camera = null;
        }
        if (bulletManager != null) {
            bulletManager = null;
        }
        if (sprites != null) {
            sprites = null;
        }
        if (turnState != null) {
            turnState = null;
        }
    }

    /**
     * Empties the shared terrain piece list and asks the VM to run garbage collection.
     */
    public static void clearEffects() {
        Terrain.pieces.removeAllElements();
        System.gc();
    }

    /**
     * Needs the static block to have loaded every button image. If any createImage call failed,
     * that image is null and the getWidth calls here throw NullPointerException.
     */
    public BattleScreen() {
        this.effectTimer = 0;
        this.floatingTexts = new Vector();
        this.statusY = -100;
        this.messageQueue = new Vector();
        this.messageDuration = 40;
        this.chatDelay = 0;
        // The keypad toggle sits 5 pixels in from the bottom-right corner. Its height also pushes
        // the arrow pad up above it.
        keypadX = GameCanvas.screenWidth - 5 - keypadBtnImage.getWidth();
        keypadY = GameCanvas.screenHeight - 5 - keypadBtnImage.getHeight();
        // centre of the on-screen arrow pad
        int padX = 15 + arrowBtnImage.getWidth() + arrowBtnImage.getHeight() / 2;
        int padY = GameCanvas.screenHeight - 20 - keypadBtnImage.getHeight() - arrowBtnImage.getWidth() - arrowBtnImage.getHeight() / 2;
        // The arrow image is drawn rotated, so its width runs along the arrow and its height
        // across it. For a 20x16 arrow, a 20x20 keypad button and a 240x320 screen: padX = 43,
        // padY = 252, left arrow at (10, 244), right at (56, 244), up at (35, 219), down at (35,
        // 265).
        arrowLeftX = padX - 5 - arrowBtnImage.getHeight() / 2 - arrowBtnImage.getWidth();
        arrowLeftY = padY - arrowBtnImage.getHeight() / 2;
        arrowRightX = padX + 5 + arrowBtnImage.getHeight() / 2;
        arrowRightY = arrowLeftY;
        arrowUpX = padX - arrowBtnImage.getHeight() / 2;
        arrowUpY = padY - 5 - arrowBtnImage.getHeight() / 2 - arrowBtnImage.getWidth();
        arrowDownX = arrowUpX;
        arrowDownY = padY + 5 + arrowBtnImage.getHeight() / 2;
        // The fire button is 10 pixels in from the right edge and is centred vertically on padY
        // using its width.
        fireBtnX = GameCanvas.screenWidth - 10 - fireBtn1Image.getWidth();
        fireBtnY = padY - fireBtn1Image.getWidth() / 2;
    }

    /**
     * The player arrays are sized to maxPlayers before playerManager.setup fills them. Setup also
     * needs the terrain or the map background loaded first.
     */
    public final void startMatch(byte matchType, short[] playerIds, short[] startXs, short[] startYs, int errorCode) {
        // Clears the previous match's result text and trajectory tint, so updateInput does not
        // treat the new match as finished.
        showTrajectory = false;
        statusVisible = false;
        statusText = "";
        actionsLeft = 3;
        inGame = true;
        if (gameMode != 2) {
            // Both branches load the map before playerManager.setup runs further down.
            terrain.load();
        } else {
            MapBackground.init();
        }
        playerManager = new PlayerManager();
        // The player arrays are rebuilt at maxPlayers, so maxPlayers must already be set for this
        // match. Every slot starts null until setup fills it.
        PlayerManager.players = new Player[PlayerManager.maxPlayers];
        PlayerManager.visibleIndices = new int[PlayerManager.maxPlayers];
        PlayerManager.startX = new short[PlayerManager.maxPlayers];
        PlayerManager.startY = new short[PlayerManager.maxPlayers];
        // Cleared before any player updates run, so a finished earlier match does not end this
        // one.
        Player.gameOver = false;
        bulletManager = new BulletManager();
        sprites = new Vector();
        particles = new ParticleSystem();
        mines = new Vector();
        turnState = new TurnInfo();
        camera = new Camera();
        turnState.type = matchType;
        // hazard stays null unless the map theme asks for weather. tick and render skip it when it
        // is null.
        this.hazard = null;
        if (gameMode != 2) {
            if (MapBackground.theme == 2) {
                this.hazard = new WeatherEffect();
                this.hazard.start(0);
            }
            // For theme 10 the map id picks the hazard level before start(1) is called: maps 34,
            // 35, 38 and 39 get 35, 30, 80 and 0. Any other map keeps the WeatherEffect default.
            if (MapBackground.theme == 10) {
                this.hazard = new WeatherEffect();
                if (terrain.mapId == 34) {
                    this.hazard.level = 35;
                }
                if (terrain.mapId == 35) {
                    this.hazard.level = 30;
                }
                if (terrain.mapId == 38) {
                    this.hazard.level = 80;
                }
                if (terrain.mapId == 39) {
                    this.hazard.level = 0;
                }
                this.hazard.start(1);
            }
        }
        // setup needs the arrays sized above, and camera.followPlayer just after needs the local
        // player's slot filled.
        playerManager.setup(playerIds, startXs, startYs);
        camera.followPlayer(localPlayerIndex);
        fogOfWar = false;
        // Reset at the start of every match.
        Bullet.timeLimit = 200;
    }

    /**
     * Called each frame. The touch block reads the pointer first, then a chain of else-if branches
     * picks one mode: free camera, chat, result screen, item menu, menu key, or normal play.
     */
    public final void updateInput() {
        // A break out of this labelled block skips the rest of the touch handling but still runs
        // the mode branches below.
        touchInput : {
            if (PlayerManager.isMyTurn() || computerPlaying) {
                if (GameCanvas.pointerReleased) {
                    // Lifting the finger clears all five held-key flags set by the on-screen
                    // buttons, so movement and firing stop when the touch ends.
                    GameCanvas.keyHold[2] = false;
                    GameCanvas.keyHold[4] = false;
                    GameCanvas.keyHold[6] = false;
                    GameCanvas.keyHold[8] = false;
                    GameCanvas.keyHold[5] = false;
                } else if (!GameCanvas.menu.isShowing && GameCanvas.isTouch && GameCanvas.pointerDown) {
                    // The toggle reacts only on frames divisible by 3, so a held finger flips the
                    // controls at most once every three frames.
                    if (GameCanvas.isPointerIn(keypadX, keypadY, 20, 20) && GameCanvas.frameCount % 3 == 0) {
                        instance.controlsShown = !instance.controlsShown;
                    } else {
                        if (instance.controlsShown) {
                            // Each arrow's hit box reaches 5 pixels past the button on every side
                            // (30x30). The first box that contains the pointer wins.
                            if (GameCanvas.isPointerIn(arrowLeftX - 5, arrowLeftY - 5, 30, 30)) {
                                GameCanvas.keyHold[4] = true;
                                break touchInput;
                            }
                            if (GameCanvas.isPointerIn(arrowRightX - 5, arrowRightY - 5, 30, 30)) {
                                GameCanvas.keyHold[6] = true;
                                break touchInput;
                            }
                            if (GameCanvas.isPointerIn(arrowUpX - 5, arrowUpY - 5, 30, 30)) {
                                GameCanvas.keyHold[2] = true;
                                break touchInput;
                            }
                            if (GameCanvas.isPointerIn(arrowDownX - 5, arrowDownY - 5, 30, 30)) {
                                GameCanvas.keyHold[8] = true;
                                break touchInput;
                            }
                            if (GameCanvas.isPointerIn(fireBtnX, fireBtnY, 50, 50)) {
                                GameCanvas.keyHold[5] = true;
                                break touchInput;
                            }
                        }
                        // Touch aiming applies only above the two soft-key rows and only while the
                        // camera follows the player (mode 1).
                        if (GameCanvas.isPointerIn(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 2 * Screen.softKeyHeight) && Camera.mode == 1) {
                            Player aiming = PlayerManager.players[localPlayerIndex];
                            // The player faces left (direction 0) when the pointer is at or left
                            // of the player's screen x, and faces right (2) otherwise.
                            if (GameCanvas.pointerX <= aiming.x - Camera.x) {
                                aiming.direction = 0;
                            } else {
                                aiming.direction = 2;
                            }
                            // The y difference is negated because screen y grows downward, so
                            // pointing above the player gives a positive angle.
                            aiming.angle = MathUtil.angleOf(- aiming.x + GameCanvas.pointerX + Camera.x, aiming.y - GameCanvas.pointerY - Camera.y);
                            // Facing right, angles above 270 are wrapped below zero; for example,
                            // 300 becomes -60 and is then raised to the type's minimum angle.
                            if (aiming.direction == 2) {
                                if (aiming.angle > 270) {
                                    aiming.angle -= 360;
                                }
                                if (aiming.angle < Player.minAngles[aiming.type]) {
                                    aiming.angle = Player.minAngles[aiming.type];
                                }
                            }
                            // Facing left mirrors the limit. With a minimum of 10 the angle is
                            // capped at 170.
                            if (aiming.direction == 0 && aiming.angle > 180 - Player.minAngles[aiming.type]) {
                                aiming.angle = 180 - Player.minAngles[aiming.type];
                            }
                            aiming.updateAim();
                        }
                    }
                }
            }
        }
        // Tapping the top-left corner while the item list is open closes it and opens the main
        // menu instead.
        if (GameCanvas.pointerReleased && this.itemMenuOpen && GameCanvas.isPointerIn(0, 0, 50, 50)) {
            this.itemMenuOpen = false;
            this.openMenu();
        }
        // Free camera mode. Each held direction sets a 20-pixel step that tick applies once and
        // then zeroes.
        if (Camera.mode == 0) {
            // cameraLocked blocks only the key steps. The touch edge zones below still scroll.
            if (!Screen.cameraLocked) {
                if (GameCanvas.keyHold[2]) {
                    Camera.dy = -20;
                }
                if (GameCanvas.keyHold[8]) {
                    Camera.dy = 20;
                }
                if (GameCanvas.keyHold[4]) {
                    Camera.dx = -20;
                }
                if (GameCanvas.keyHold[6]) {
                    Camera.dx = 20;
                }
            }
            if (GameCanvas.isTouch && GameCanvas.pointerDown) {
                // The edge zones are 50x50 boxes at the middle of the left and right edges, and
                // 60x60 boxes at the centre of the top and bottom edges.
                if (GameCanvas.isPointerIn(0, GameCanvas.screenHeight / 2 - 25, 50, 50)) {
                    Camera.dx = -20;
                }
                if (GameCanvas.isPointerIn(GameCanvas.screenWidth - 50, GameCanvas.screenHeight / 2 - 25, 50, 50)) {
                    Camera.dx = 20;
                }
                if (GameCanvas.isPointerIn(GameCanvas.screenWidth / 2 - 30, 0, 60, 60)) {
                    Camera.dy = -20;
                }
                if (GameCanvas.isPointerIn(GameCanvas.screenWidth / 2 - 30, GameCanvas.screenHeight - 60, 60, 60)) {
                    Camera.dy = 20;
                }
            }
            // Leaving free mode follows the first live bullet if one is flying, and otherwise
            // follows the turn player.
            if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.keyPressed[13]) {
                if (BulletManager.active && bulletManager.bullets.size() > 0) {
                    camera.followObject((Bullet)bulletManager.bullets.elementAt(0));
                } else {
                    camera.followPlayer(PlayerManager.turnIndex);
                }
                Screen.clearKeys();
            }
            if (GameCanvas.isTouch && GameCanvas.pointerReleased && GameCanvas.isPointerIn(GameCanvas.screenWidth - 50, 0, 50, 50)) {
                if (Camera.mode == 0) {
                    if (BulletManager.active && bulletManager.bullets.size() > 0) {
                        camera.followObject((Bullet)bulletManager.bullets.elementAt(0));
                    } else {
                        camera.followPlayer(PlayerManager.turnIndex);
                    }
                }
                Screen.clearKeys();
            }
        } else if (!RoomScreen.chatBox.text.equals("")) {
            if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || this.chatPending) {
                this.chatPending = false;
                // While chatDelay is still counting down from the previous send, new chat text
                // is thrown away instead of sent. This limits sends to one per message display
                // time.
                if (this.chatDelay == 0) {
                    String chatText = RoomScreen.chatBox.text;
                    GameService.getInstance().sendChat(chatText);
                    // The box is emptied on both paths, so text typed during the delay is lost
                    // rather than kept for later.
                    RoomScreen.chatBox.setText("");
                    this.addMessage(TerrainMidlet.localPlayer.id, chatText);
                    // The delay equals the time left on the message now showing, which is at least
                    // one full messageDuration if the queue was idle.
                    this.chatDelay = this.messageTimer;
                } else {
                    RoomScreen.chatBox.setText("");
                }
                Screen.clearKeys();
            }
            if (GameCanvas.keyPressed[13]) {
                RoomScreen.chatBox.close();
                Screen.clearKeys();
            }
        } else if (GameCanvas.isTouch && GameCanvas.pointerReleased && !statusText.equals("") && GameCanvas.isPointerIn(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - Screen.bottomBarHeight)) {
            BattleScreen.endMatch();
            Screen.clearKeys();
        } else if (!statusText.equals("") && (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.keyPressed[13])) {
            BattleScreen.endMatch();
            Screen.clearKeys();
        } else if (this.itemMenuOpen) {
            // Up and down move by a whole row of four and stop at the ends. Left and right move by
            // one and wrap around.
            int itemCount = PlayerManager.players[localPlayerIndex].items.length;
            if (GameCanvas.keyPressed[2]) {
                // For example, with 8 items, selection 1 minus 4 gives -3 and is clamped to 0, and
                // selection 6 plus 4 gives 10 and is clamped to 7.
                if ((itemSelection = itemSelection - 4) < 0) {
                    itemSelection = 0;
                }
                Screen.clearKeys();
            }
            if (GameCanvas.keyPressed[8]) {
                if ((itemSelection = itemSelection + 4) > itemCount - 1) {
                    itemSelection = itemCount - 1;
                }
                Screen.clearKeys();
            }
            if (GameCanvas.keyPressed[4]) {
                if (--itemSelection < 0) {
                    itemSelection = itemCount - 1;
                }
                Screen.clearKeys();
            }
            if (GameCanvas.keyPressed[6]) {
                if (++itemSelection > itemCount - 1) {
                    itemSelection = 0;
                }
                Screen.clearKeys();
            }
            if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12]) {
                int[] items = PlayerManager.players[localPlayerIndex].items;
                // In training, the item is used with the true flag, and item id 0 also adds 30 hp
                // to player 0. The method then returns, skipping the rest of this frame's input.
                if (computerPlaying) {
                    Screen.clearKeys();
                    PlayerManager.players[localPlayerIndex].useItem(items[itemSelection], true, itemSelection);
                    if (items[itemSelection] == 0) {
                        PlayerManager.players[0].hp += 30;
                    }
                    this.itemMenuOpen = false;
                    return;
                }
                // A real use needs: nothing used yet this turn (usedItem -1), a non-negative item
                // id in the slot, and the local player's turn.
                if (PlayerManager.players[localPlayerIndex].usedItem == -1 && items[itemSelection] >= 0 && items[itemSelection] != PlayerManager.players[localPlayerIndex].usedItem && PlayerManager.isMyTurn()) {
                    // In game type 7, a slot whose lock flag is 0 is refused without any message,
                    // and the keys are still cleared below.
                    if (!(RoomScreen.gameType == 7 && itemLocked[itemSelection] == 0)) {
                        PlayerManager.players[localPlayerIndex].useItem(items[itemSelection], false, itemSelection);
                        this.itemMenuOpen = false;
                    }
                }
                Screen.clearKeys();
            }
            if (GameCanvas.pointerReleased) {
                // The touch grid's top-left corner. It is 170x90, so a touch can land in a fifth
                // column or a third row.
                int gridX = GameCanvas.halfWidth - 80;
                int gridY = GameCanvas.halfHeight - 33;
                if (GameCanvas.isPointerIn(gridX, gridY, 170, 90)) {
                    // four items per row, 40 pixels per cell
                    int row = (GameCanvas.pointerY - gridY) / 40;
                    int column = GameCanvas.pointerX - gridX;
                    // For example, a touch 45 pixels right and 50 pixels down gives row 1 and
                    // column 1, so index 5. A touch 85 pixels down gives row 2, whose indices of 8
                    // and above are clamped to 7.
                    int touched = (row << 2) + column / 40;
                    if (touched != itemSelection) {
                        itemSelection = touched;
                    } else {
                        // Tapping the selected cell again counts as confirm, but the confirm check
                        // has already run in this call, so it takes effect on a later pass.
                        GameCanvas.keyPressed[5] = true;
                    }
                    if (itemSelection < 0) {
                        itemSelection = 0;
                    }
                    if (itemSelection > 7) {
                        itemSelection = 7;
                    }
                }
            }
            if (GameCanvas.keyPressed[13]) {
                this.itemMenuOpen = false;
                Screen.clearKeys();
            }
        } else if (GameCanvas.keyPressed[12]) {
            this.openMenu();
            Screen.clearKeys();
        } else {
            // Top-bar touch targets: the first 50 pixels open the menu and the next 50 open chat,
            // each returning at once.
            if (GameCanvas.pointerReleased) {
                if (GameCanvas.isPointerIn(0, 0, 50, 50)) {
                    this.openMenu();
                    return;
                }
                if (GameCanvas.isPointerIn(50, 0, 50, 50)) {
                    this.chatPending = true;
                    RoomScreen.chatBox.open();
                    return;
                }
            }
            // Key 13 or a tap on the top-right corner switches to free camera (mode 0).
            if (GameCanvas.keyPressed[13]) {
                Camera.mode = 0;
                Screen.clearKeys();
            }
            if (GameCanvas.isTouch && GameCanvas.pointerReleased && GameCanvas.isPointerIn(GameCanvas.screenWidth - 50, 0, 50, 50)) {
                Camera.mode = 0;
                Screen.clearKeys();
            }
            // Key-driven aiming runs only while the camera follows the player.
            if (Camera.mode == 1) {
                PlayerManager.players[localPlayerIndex].handleAimInput();
            }
        }
    }

    /**
     * Builds a fresh entry list each time it is called, so entries always match the current turn
     * state. Conditional entries appear only when their checks pass at that moment.
     */
    private void openMenu() {
        Vector vector = new Vector();
        vector.addElement(new MenuItem(Texts.menuContinue(), new ContinueCommand()));
        vector.addElement(new MenuItem("L\u1ef0C MAX", new MaxPowerCommand()));
        vector.addElement(new MenuItem("V9 MENU", new ModMenuCommand()));
        if (PlayerManager.isMyTurn()) {
            vector.addElement(new MenuItem(Texts.menuItems(), new ItemsCommand(this)));
        }
        if (PlayerManager.isMyTurn() && PlayerManager.getTurnPlayer().canUseSpecial && !PlayerManager.getTurnPlayer().specialUsed) {
            vector.addElement(new MenuItem(Texts.menuSpecial(), new SpecialCommand()));
        }
        vector.addElement(new MenuItem(Texts.menuSettings(), new SettingsCommand()));
        vector.addElement(new MenuItem(Texts.menuHelp(), new HelpCommand()));
        vector.addElement(new MenuItem(Texts.menuChat(), new ChatCommand(this)));
        // Skip turn needs all of these: the local player's turn, no training, no bullet in flight,
        // the player's canSkip flag, and actions left.
        if (PlayerManager.isMyTurn() && !computerPlaying && !BulletManager.active && PlayerManager.players[localPlayerIndex].canSkip && this.actionsLeft > 0) {
            vector.addElement(new MenuItem(Texts.menuSkipTurn(), new SkipTurnCommand(this)));
        }
        vector.addElement(new MenuItem(Texts.menuLeave(), new LeaveCommand()));
        GameCanvas.menu.show(vector);
    }

    /**
     * Adds the mine to the shared list, which tick moves and render draws. The call may block in
     * waitForInput.
     */
    public static void addMine(Mine mine) {
        mines.addElement(mine);
        BattleScreen.waitForInput();
    }

    /**
     * Marks the first mine with a matching id as exploding and carves terrain at its position;
     * tick removes it and spawns the blast. When a mine matches, the method returns at once; only
     * when none matches does it reach waitForInput.
     */
    public static void detonateMine(int id) {
        for (int i = 0; i < mines.size(); ++i) {
            Mine mine;
            if ((mine = (Mine)mines.elementAt(i)).id != id) continue;
            mine.exploding = true;
            Terrain.explode(mine.x, mine.y, (byte)57);
            return;
        }
        BattleScreen.waitForInput();
    }

    // While this screen is shown, the calling thread waits until endMatch releases it.
    public static void waitForInput() {
        // Adds 2 to the turn's pending count, resets idle time and flags a pending message before
        // blocking. When another screen is current it returns at once. An interrupt ends the wait
        // without any other effect.
        BattleScreen.turnState.pending += 2;
        GameCanvas.idleTicks = 0;
        GameCanvas.messagePending = true;
        if (GameCanvas.currentScreen == instance) {
            synchronized (MessageHandler.lock) {
                try {
                    MessageHandler.lock.wait();
                }
                catch (InterruptedException interruptedException) {}
            }
        }
    }

    /**
     * Clears every player slot, hands control back to the room screen, then wakes one thread
     * waiting on MessageHandler.lock.
     */
    private static void endMatch() {
        for (int i = 0; i < PlayerManager.maxPlayers; ++i) {
            if (PlayerManager.players[i] == null) continue;
            PlayerManager.players[i] = null;
        }
        RoomScreen.instance.returnToRoom();
        synchronized (MessageHandler.lock) {
            // notify wakes at most one thread, so each endMatch releases a single waiter from
            // waitForInput.
            MessageHandler.lock.notify();
        }
    }

    public final void tick() {
        // Each training step waits for its condition: player 0 stops moving, more than 20 moves
        // are used, player 1 drops below y 514, or the local player's hp is 100 or a player falls
        // past the terrain height.
        if (computerPlaying) {
            // Each training step shows its prompt once, because trainingStep is set to -1 first.
            // The confirm commands presumably move it on to the next step.
            switch (trainingStep) {
                case 0: {
                    if (PlayerManager.players[0].moving) break;
                    trainingStep = -1;
                    GameCanvas.showConfirm(Texts.trainingStep1(), new TrainingStep1Command());
                    break;
                }
                case 1: {
                    if (PlayerManager.players[0].moveUsed <= 20) break;
                    trainingStep = -1;
                    // Held left and right keys are cleared so the player stops walking while the
                    // step 2 prompt is up.
                    GameCanvas.keyHold[4] = false;
                    GameCanvas.keyHold[6] = false;
                    GameCanvas.showConfirm(Texts.trainingStep2(), new TrainingStep2Command());
                    break;
                }
                case 2: {
                    if (PlayerManager.players[1].y <= 514) break;
                    trainingStep = -1;
                    GameCanvas.showConfirm(Texts.trainingStep3(), new TrainingStep3Command());
                    break;
                }
                case 3: {
                    if (PlayerManager.players[localPlayerIndex].hp != 100 && PlayerManager.players[1].y <= Terrain.height && PlayerManager.players[localPlayerIndex].y <= Terrain.height) break;
                    trainingStep = -1;
                    GameCanvas.showConfirm(Texts.trainingStep4(), new TrainingStep4Command());
                }
            }
        }
        if (this.chatDelay > 0) {
            --this.chatDelay;
        }
        RoomScreen.chatBox.update();
        // When the head message's time runs out it is dropped. The next one, if any, gets a full
        // duration; for example, two queued messages with duration 40 show for 40 ticks each.
        if (this.messageTimer > 0) {
            --this.messageTimer;
            if (this.messageTimer == 0) {
                if (this.messageQueue.size() > 0) {
                    this.messageQueue.removeElementAt(0);
                }
                if (this.messageQueue.size() > 0) {
                    this.messageTimer = this.messageDuration;
                }
            }
        }
        // The previous camera position is saved before any move or shake, so callers can compare
        // the two positions for this tick.
        Camera.prevX = Camera.x;
        Camera.prevY = Camera.y;
        int targetX = 0;
        switch (Camera.mode) {
            case 0: {
                // Free mode applies the step set by updateInput once, then zeroes it so the camera
                // stops unless a key is still held.
                Camera.x += Camera.dx;
                if (Camera.dx != 0) {
                    Camera.dx = 0;
                }
                Camera.y += Camera.dy;
                if (Camera.dy != 0) {
                    Camera.dy = 0;
                    break;
                }
                break;
            }
            case 1: {
                if (PlayerManager.players[camera.followIndex] != null) {
                    if (PlayerManager.players[camera.followIndex].direction == 0) {
                        // The view leads the followed player by 40 pixels in the facing direction,
                        // sits 12 pixels above centre, and passes 3 as the moveTo rate.
                        targetX = PlayerManager.players[camera.followIndex].x - 40 - GameCanvas.screenWidth / 2;
                    } else if (PlayerManager.players[camera.followIndex].direction == 2) {
                        targetX = PlayerManager.players[camera.followIndex].x + 40 - GameCanvas.screenWidth / 2;
                    }
                    Camera.moveTo(targetX, PlayerManager.players[camera.followIndex].y - GameCanvas.screenHeight / 2 - 12, 3);
                    break;
                }
                break;
            }
            case 2: {
                // A type 37 bullet fired straight up (angle -90 or 270) stops being followed once
                // its path is at or above y -300.
                if (camera.bullet.type == 37 && (camera.bullet.angle == -90 || camera.bullet.angle == 270) && camera.bullet.pathY[camera.bullet.step] <= -300) break;
                Camera.moveTo(camera.bullet.pathX[camera.bullet.step] - GameCanvas.screenWidth / 2, camera.bullet.pathY[camera.bullet.step] - GameCanvas.screenHeight / 2, camera.bullet.type != 37 ? 2 : 1);
                break;
            }
            case 3: {
                // The focus point is placed a quarter of the way across the screen rather than at
                // the centre.
                Camera.moveTo(BulletManager.focusX - GameCanvas.screenWidth / 4, BulletManager.focusY - GameCanvas.screenHeight / 2, 2);
                break;
            }
            case 4: {
                Camera.moveTo(camera.targetX, camera.targetY, 2);
                break;
            }
            case 5: {
                Camera.moveTo(camera.targetX, camera.targetY, 3);
                break;
            }
            case 6: {
                Camera.moveTo(camera.bullet.pathX[camera.bullet.step] - GameCanvas.screenWidth / 2, camera.bullet.pathY[camera.bullet.step] - GameCanvas.screenHeight / 3, 1);
                break;
            }
            case 7: {
                Camera.moveTo(camera.bullet.pathX[camera.bullet.step] - GameCanvas.screenWidth / 2, camera.bullet.pathY[camera.bullet.step] - GameCanvas.screenHeight / 3, 1);
                break;
            }
            case 8: {
                // Mode 8 tracks the turn player's x and the bullet's current y.
                Camera.moveTo(PlayerManager.getTurnPlayer().x - GameCanvas.screenWidth / 2, camera.bullet.pathY[camera.bullet.step] - GameCanvas.screenHeight / 2, 2);
            }
        }
        if (Camera.shakeType != 0) {
            // Shake type 1 jitters the view by up to 5 pixels, type 2 by up to 20, and type 3 bobs
            // it vertically by shakeAmount, which drops by one every second tick.
            if (Camera.shakeType == 1) {
                Camera.x += MathUtil.random(-5, 5);
                Camera.y += MathUtil.random(-5, 5);
            } else if (Camera.shakeType == 2) {
                Camera.x += MathUtil.random(-20, 20);
                Camera.y += MathUtil.random(-20, 20);
            } else if (Camera.shakeType == 3) {
                if (GameCanvas.frameCount % 3 == 0) {
                    Camera.y += camera.shakeAmount;
                } else {
                    Camera.y -= camera.shakeAmount;
                }
                if (camera.shakeTick % 2 == 0) {
                    camera.shakeAmount--;
                }
                if (camera.shakeAmount < 0) {
                    camera.shakeAmount = 0;
                }
            }
            camera.shakeTick++;
            // A shake lasts 11 ticks, or 31 for type 3. Then shakeAmount goes back to 20 ready for
            // the next type 3 shake.
            if (camera.shakeTick > (Camera.shakeType == 3 ? 30 : 10)) {
                camera.shakeAmount = 20;
                Camera.shakeType = 0;
                camera.shakeTick = 0;
            }
        }
        // Outside mode 5 the camera is kept inside the terrain horizontally and at the bottom, but
        // may rise up to 1000 pixels above the map top.
        if (Camera.mode != 5) {
            if (Camera.y < -1000) {
                Camera.y = -1000;
            }
            if (Camera.y > Terrain.height - GameCanvas.screenHeight) {
                Camera.y = Terrain.height - GameCanvas.screenHeight;
                // prevY is clamped as well, so a bottom clamp does not show up as camera motion.
                Camera.prevY = Camera.y;
            }
            if (Camera.x < 0) {
                Camera.x = 0;
            }
            if (Camera.x > Terrain.width - GameCanvas.screenWidth) {
                Camera.x = Terrain.width - GameCanvas.screenWidth;
            }
        }
        // Bullets and terrain update before players, so players react to this tick's hits and
        // terrain changes.
        bulletManager.update();
        Terrain.update();
        Player player = null;
        boolean anyMoving = false;
        int visibleCount = 0;
        int index = 0;
        while (index < PlayerManager.players.length) {
            if ((player = PlayerManager.players[index]) != null) {
                player.update();
                if (player.visible) {
                    // Builds a packed list of the indices of visible players, starting at slot 0.
                    PlayerManager.visibleIndices[visibleCount] = index;
                    ++visibleCount;
                }
                // Players moving in state 5 do not count, so they do not hold back the end of the
                // turn.
                if (player.moving && player.state != 5) {
                    anyMoving = true;
                }
            }
            ++index;
        }
        // Every second frame the blink counter steps. The offset rises for ticks 1 to 5 and falls
        // after that, and at tick 10 both counters go back to 0, so the offset cycles roughly 1 to
        // 5 and back.
        if (GameCanvas.frameCount % 2 == 0) {
            if (++PlayerManager.blinkTick == 10) {
                PlayerManager.blinkOffset = 0;
                PlayerManager.blinkTick = 0;
            }
            if (PlayerManager.blinkTick <= 5) {
                ++PlayerManager.blinkOffset;
            } else {
                --PlayerManager.blinkOffset;
            }
        }
        // A turn ends only after every player has stopped moving. Outside training, a message of
        // type 23 is then sent to the server, and the shooting flags are cleared.
        if (BulletManager.turnEnding) {
            if (!anyMoving) {
                if (!computerPlaying) {
                    Message message = new Message((byte)23);
                    GameService.getInstance().connection.send(message);
                    message.cleanup();
                }
                PlayerManager.getTurnPlayer().shooting = false;
                Player.firing = false;
                BulletManager.turnEnding = false;
            }
        }
        particles.update();
        if (this.hazard != null) {
            this.hazard.update();
        }
        int mineIndex = 0;
        while (mineIndex < mines.size()) {
            Mine mine;
            if ((mine = (Mine)mines.elementAt(mineIndex)) != null) {
                // An exploding mine triggers the strong shake and seven sprites at the blast
                // pattern, and is removed from the list.
                if (mine.exploding) {
                    Camera.shakeType = 2;
                    int[][] pattern = BattleScreen.blastPattern(mine.x, mine.y);
                    int k = 0;
                    while (k < 7) {
                        new EffectSprite(pattern[0][k], pattern[1][k], (byte)7);
                        ++k;
                    }
                    mines.removeElement(mine);
                }
                // Checks a 14-pixel row from x-7 to x+6 at the mine's y. Any solid pixel keeps the
                // mine resting; otherwise it starts falling.
                if (mine.needsGroundCheck) {
                    mine.falling = true;
                    int k = 0;
                    while (k < 14) {
                        if (Terrain.isSolid(mine.x - 7 + k, mine.y)) {
                            mine.falling = false;
                            mine.fallSpeed = 0;
                            break;
                        }
                        ++k;
                    }
                    mine.needsGroundCheck = false;
                }
                if (mine.falling) {
                    int oldX = mine.x;
                    int oldY = mine.y;
                    // Fall speed grows by 1 each tick, so the mine drops 1, 2, 3 pixels in turn.
                    // On landing, findHit between the old and new points snaps y to the hit row
                    // when it finds one.
                    mine.fallSpeed++;
                    mine.y += mine.fallSpeed;
                    int k = 0;
                    while (k < 14) {
                        if (Terrain.isSolid(mine.x - 7 + k, mine.y)) {
                            mine.falling = false;
                            mine.fallSpeed = 0;
                            int[] hit = Bullet.findHit(oldX, oldY, mine.x, mine.y);
                            if (hit != null) {
                                mine.y = hit[1];
                            }
                            break;
                        }
                        ++k;
                    }
                }
            }
            ++mineIndex;
        }
        int spriteIndex = 0;
        while (spriteIndex < sprites.size()) {
            ((EffectSprite)sprites.elementAt(spriteIndex)).update();
            ++spriteIndex;
        }
        turnState.update();
        // Wraps the shared counter so it never overflows.
        if (++tickCounter > 10000) {
            tickCounter = 0;
        }
        // The reward line rises one pixel per tick from mid-screen. Once it goes above y 50 it is
        // hidden and parked 15 pixels above the middle, where render keeps drawing it while a
        // result is shown.
        if (this.statusVisible && --this.statusY < 50) {
            this.statusVisible = false;
            this.statusY = GameCanvas.screenHeight / 2 - 15;
        }
        if (this.floatingTexts.size() != 0) {
            ++this.floatTimer;
            // Every 10 ticks, the first floating text not yet started begins, so several texts
            // added at once rise one after another.
            if (this.floatTimer == 10) {
                int k = 0;
                while (k < this.floatingTexts.size()) {
                    FloatingText text;
                    if (!(text = (FloatingText)this.floatingTexts.elementAt(k)).started) {
                        text.started = true;
                        break;
                    }
                    ++k;
                }
                this.floatTimer = 0;
            }
        }
        int textIndex = 0;
        while (textIndex < this.floatingTexts.size()) {
            FloatingText text;
            if ((text = (FloatingText)this.floatingTexts.elementAt(textIndex)).started) {
                text.age++;
                text.y -= 2;
                if (text.age == 80) {
                    text.age = 0;
                    instance.floatingTexts.removeElement(text);
                }
            }
            ++textIndex;
        }
    }

    /**
     * Scans the first 8 room slots for the player id and queues a money message only while players
     * exist. A positive amount shows " +N"; zero or below shows " -" followed by the magnitude.
     */
    public final void showMoneyText(int amount, int playerId) {
        int slot = 0;
        while (slot < 8) {
            if (((RoomSlot) RoomScreen.instance.slots.elementAt(slot)).playerId == playerId) {
                if (PlayerManager.players != null) {
                    if (amount > 0) {
                        this.addMessage(playerId, new StringBuffer().append(" +").append(amount).append(Texts.currencyUnit()).toString());
                        return;
                    }
                    this.addMessage(playerId, new StringBuffer().append(" -").append(-amount).append(Texts.currencyUnit()).toString());
                }
                return;
            }
            ++slot;
        }
    }

    /**
     * Clears the message queue, stops the turn timer and starts the reward line at mid-screen.
     * Result 0 is a draw: every player loses canSkip and nobody celebrates.
     */
    public final void showStatus(byte result, int value) {
        this.messageQueue.removeAllElements();
        this.statusValue = value;
        this.statusY = GameCanvas.screenHeight / 2;
        this.statusVisible = true;
        turnState.active = false;
        if (result == 0) {
            statusText = Texts.drawResult();
            int i = 0;
            while (i < PlayerManager.players.length) {
                if (PlayerManager.players[i] != null) {
                    PlayerManager.players[i].canSkip = false;
                }
                ++i;
            }
            return;
        }
        if (PlayerManager.players[localPlayerIndex] == null) {
            return;
        }
        boolean sameTeam = true;
        if (result == 1) {
            statusText = Texts.teamOneWin();
            if (!PlayerManager.players[localPlayerIndex].isRedTeam) {
                sameTeam = false;
            }
        } else {
            statusText = Texts.teamTwoWin();
            if (PlayerManager.players[localPlayerIndex].isRedTeam) {
                sameTeam = false;
            }
        }
        // Tracing both checks, the method continues past this point only when result is 1; any
        // other non-zero result returns here.
        if (sameTeam != PlayerManager.players[localPlayerIndex].isRedTeam) {
            return;
        }
        // Disables skipping for every player, and every living red-team player celebrates.
        int i = 0;
        while (i < PlayerManager.players.length) {
            if (PlayerManager.players[i] != null) {
                PlayerManager.players[i].canSkip = false;
                if (PlayerManager.players[i].hp > 0) {
                    if (PlayerManager.players[i].isRedTeam && result != 0) {
                        PlayerManager.players[i].celebrate();
                    } else if (!PlayerManager.players[i].isRedTeam && result == 0) {
                        PlayerManager.players[i].celebrate();
                    }
                }
            }
            ++i;
        }
    }

    /**
     * Returns seven points around the blast. Row 0 holds the x values (offsets 0, +30, -30, 0, 0,
     * +10, -10) and row 1 the matching y values (-85, -70, -70, -70, -35, 0, 0).
     */
    private static int[][] blastPattern(int x, int y) {
        return new int[][]{new int[]{x, x + 30, x - 30, x, x, x + 10, x - 10}, new int[]{y - 85, y - 70, y - 70, y - 70, y - 35, y, y}};
    }

    /**
     * Changes fogOfWar only when the index is the local player's. For other players only the wait
     * happens.
     */
    public static void setVisibilityFor(byte playerIndex, byte canSee) {
        if (canSee == 1) {
            if (playerIndex == localPlayerIndex) {
                fogOfWar = false;
            }
        } else {
            if (playerIndex == localPlayerIndex) {
                fogOfWar = true;
            }
        }
        BattleScreen.waitForInput();
    }

    /**
     * Clears the player's waiting flag before the camera follows them.
     */
    public static void focusOnPlayer(byte playerIndex) {
        PlayerManager.players[playerIndex].waiting = false;
        camera.followPlayer(playerIndex);
        BattleScreen.waitForInput();
    }

    public static void centerCameraOn(byte playerIndex) {
        BattleScreen.camera.followPlayer(playerIndex);
        BattleScreen.waitForInput();
    }

    /**
     * Any value other than 1 marks the player inactive.
     */
    public static void setPlayerActive(byte playerIndex, byte active) {
        if (active == 1) {
            PlayerManager.players[playerIndex].inactive = false;
        } else {
            PlayerManager.players[playerIndex].inactive = true;
        }
        BattleScreen.waitForInput();
    }

    public static void markPlayerActed(byte playerIndex) {
        PlayerManager.players[playerIndex].acted = true;
        BattleScreen.waitForInput();
    }

    /**
     * World layers are drawn in camera space first. Then the translation is reset and the HUD,
     * menus, messages and dialog are drawn in screen space. Effect timers advance here, so they
     * count painted frames, not ticks.
     */
    public final void render(Graphics graphics) {
        Camera.apply(graphics);
        if (!fogOfWar) {
            if (gameMode != 2) {
                if (Terrain.background != null) {
                    Terrain.background.paint(graphics);
                }
            } else {
                graphics.setColor(6483442);
                graphics.fillRect(Camera.x, Camera.y, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            if (this.hazard != null) {
                this.hazard.paintBack(graphics);
            }
            int i = 0;
            while (i < Terrain.pieces.size()) {
                TerrainPiece piece;
                if ((piece = (TerrainPiece)Terrain.pieces.elementAt(i)) != null) {
                    piece.paint(graphics);
                }
                ++i;
            }
            for (int k = 0; k < this.floatingTexts.size(); ++k) {
                ((FloatingText)this.floatingTexts.elementAt(k)).paint(graphics);
            }
            if (showTrajectory) {
                ScreenTint.paint(graphics, Camera.x, Camera.y, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
        } else {
            graphics.setColor(16777215);
            graphics.fillRect(Camera.x, Camera.y, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        int mineIndex = 0;
        while (mineIndex < mines.size()) {
            Mine mine;
            // Mines are drawn only when they fall within 10 pixels of the view. Frames divisible
            // by 3 show the top 28x15 sheet frame and all other frames show the one below it.
            if ((mine = (Mine)mines.elementAt(mineIndex)) != null && MathUtil.inRect(mine.x, mine.y, Camera.x - 10, Camera.y - 10, GameCanvas.screenWidth + 20, GameCanvas.screenHeight + 20)) {
                graphics.drawRegion(EffectSprite.sheet, 0, (GameCanvas.frameCount % 3 != 0 ? 1 : 0) * 15, 28, 15, Sprite.TRANS_NONE, mine.x, mine.y, Graphics.BOTTOM | Graphics.HCENTER);
            }
            ++mineIndex;
        }
        int playerIndex = 0;
        while (playerIndex < PlayerManager.players.length) {
            Player player;
            if ((player = PlayerManager.players[playerIndex]) != null) {
                player.paint(graphics);
            }
            ++playerIndex;
        }
        particles.paint(graphics);
        bulletManager.paint(graphics);
        if (!fogOfWar && Terrain.overlayVisible) {
            MapBackground.drawOverlay(Terrain.overlay, graphics);
        }
        int spriteIndex = 0;
        while (spriteIndex < sprites.size()) {
            ((EffectSprite)sprites.elementAt(spriteIndex)).paint(graphics);
            ++spriteIndex;
        }
        if (this.hazard != null) {
            this.hazard.paintFront(graphics);
        }
        if (explosionActive) {
            graphics.setColor(16777215);
            // The disk grows by 60 each frame while its corner moves by 30, so it stays centred on
            // the screen centre. On a 240-pixel-wide screen it ends on the 12th frame, when the
            // offset reaches 360 and passes 340.
            graphics.fillArc(Camera.x + GameCanvas.screenWidth / 2 - this.explosionOffset, Camera.y + GameCanvas.screenHeight / 2 - this.explosionOffset, this.explosionSize, this.explosionSize, 0, 360);
            this.explosionOffset += 30;
            this.explosionSize += 60;
            if (this.explosionOffset > GameCanvas.screenWidth + 100) {
                this.explosionOffset = 0;
                this.explosionSize = 0;
                int[][] pattern = BattleScreen.blastPattern(explosionX, explosionY);
                int k = 0;
                while (k < 7) {
                    new EffectSprite(pattern[0][k], pattern[1][k], (byte)7);
                    ++k;
                }
                explosionActive = false;
            }
        }
        if (flashActive) {
            // Over its 10 frames the flash spawns 5 sprites within 20 pixels. The blast, smoke and
            // spark effects below spawn 15, 30 and 30 sprites within 50 pixels.
            this.effectTimer++;
            if (this.effectTimer % 2 == 0) {
                new EffectSprite(flashX + MathUtil.random(-20, 20), flashY + MathUtil.random(-20, 20), (byte)8);
            }
            if (this.effectTimer == 10) {
                this.effectTimer = 0;
                flashActive = false;
            }
        }
        if (blastActive) {
            this.effectTimer++;
            if (this.effectTimer % 2 == 0) {
                new EffectSprite(blastX + MathUtil.random(-50, 50), blastY + MathUtil.random(-50, 50), (byte)14);
            }
            if (this.effectTimer == 30) {
                this.effectTimer = 0;
                blastActive = false;
            }
        }
        if (smokeActive) {
            this.effectTimer++;
            if (this.effectTimer % 2 == 0) {
                new EffectSprite(smokeX + MathUtil.random(-50, 50), smokeY + MathUtil.random(-50, 50), (byte)0);
            }
            if (this.effectTimer == 60) {
                this.effectTimer = 0;
                smokeActive = false;
            }
        }
        if (sparkActive) {
            this.effectTimer++;
            if (this.effectTimer % 2 == 0) {
                new EffectSprite(sparkX + MathUtil.random(-50, 50), sparkY + MathUtil.random(-50, 50), (byte)15);
            }
            if (this.effectTimer == 60) {
                this.effectTimer = 0;
                sparkActive = false;
            }
        }
        // Undoes the camera translation so everything from here on is placed in screen
        // coordinates.
        graphics.translate(- graphics.getTranslateX(), - graphics.getTranslateY());
        // During a strong shake, a 10-pixel red frame around the screen blinks with tickCounter.
        if (Camera.shakeType == 2 && tickCounter / 2 % 2 == 0) {
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, 10);
            graphics.fillRect(0, GameCanvas.screenHeight - 10, GameCanvas.screenWidth, 10);
            graphics.fillRect(0, 0, 10, GameCanvas.screenHeight);
            graphics.fillRect(GameCanvas.screenWidth - 10, 0, 10, GameCanvas.screenHeight);
        }
        if (!computerPlaying) {
            turnState.paint(graphics);
        }
        graphics.drawImage(windImage, GameCanvas.screenWidth / 2, 20, Graphics.HCENTER | Graphics.VCENTER);
        if (BattleScreen.windPower != 0) {
            graphics.setColor(1403067);
            // A 40-degree arc centred on the wind angle, drawn between the two dial images. It is
            // skipped when there is no wind.
            graphics.fillArc(GameCanvas.screenWidth / 2 - 15 + pulseOffset, 5 + pulseOffset, 30 - 2 * pulseOffset, 30 - 2 * pulseOffset, BattleScreen.windAngle - 20, 40);
        }
        if (!pulseDown) {
            ++pulseOffset;
        } else {
            --pulseOffset;
        }
        if (pulseOffset > 5) {
            pulseDown = true;
        }
        if (pulseOffset < 0) {
            pulseDown = false;
        }
        graphics.drawImage(wind2Image, GameCanvas.screenWidth / 2, 20, Graphics.HCENTER | Graphics.VCENTER);
        Fonts.normal.draw(graphics, String.valueOf(BattleScreen.windPower), GameCanvas.screenWidth / 2, 12, 3);
        Fonts.normal.draw(graphics, new StringBuffer().append("G\u00f3c: ").append(BattleScreen.windAngle).toString(), GameCanvas.screenWidth / 2, 35, 3);
        // The touch layout adds a title box and a menu icon and moves the grid up. Without touch,
        // the panel is drawn just right of centre.
        if (this.itemMenuOpen) {
            if (GameCanvas.isTouch) {
                Screen.drawTitleBox(graphics, GameCanvas.halfWidth - 65, 4, 130, Texts.itemsTitle());
                BattleScreen.drawItemPanel(graphics, GameCanvas.halfWidth - 67, GameCanvas.halfHeight - 20);
                graphics.drawImage(iconMenuImage, 25, 5, 0);
            } else {
                BattleScreen.drawItemPanel(graphics, GameCanvas.halfWidth - 27, GameCanvas.halfHeight);
            }
        }
        // Corner icons show only when no menu, dialog or item list is open. The camera icon blinks
        // while in free mode.
        if (!GameCanvas.menu.isShowing && GameCanvas.dialog == null && !this.itemMenuOpen) {
            if (!GameCanvas.isTouch) {
                graphics.drawImage(iconMenuImage, 2, GameCanvas.screenHeight - 10, 0);
                if (Camera.mode == 0) {
                    if (GameCanvas.frameCount % 10 > 5) {
                        graphics.drawImage(iconCamImage, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 18, 0);
                    }
                } else {
                    graphics.drawImage(iconCamImage, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 18, 0);
                }
            } else {
                graphics.drawImage(iconMenuImage, 25, 5, 0);
                graphics.drawImage(RoomScreen.chatIcon, 65, 5, 0);
                if (Camera.mode != 0 || GameCanvas.frameCount % 10 > 5) {
                    graphics.drawImage(iconCamImage, GameCanvas.screenWidth - 20, 5, 0);
                }
            }
        }
        if (PlayerManager.isMyTurn() && PlayerManager.getTurnPlayer() != null) {
            int centerX = GameCanvas.screenWidth >> 1;
            int barY = GameCanvas.screenHeight - 20;
            int lastPower = PlayerManager.players[localPlayerIndex].lastPower;
            // The power bar shows only while the player is in state 3; otherwise it is drawn
            // empty.
            byte power = PlayerManager.players[localPlayerIndex].state == 3 ? (byte)PlayerManager.players[localPlayerIndex].power : 0;
            hudBars.drawFrame(1, centerX - 63, barY + 5, Sprite.TRANS_NONE, 0, graphics);
            hudBars.drawFrame(3, centerX + 10, barY + 5, Sprite.TRANS_NONE, 0, graphics);
            // The moves bar is clipped to the moves left, so moveUsed 0 shows all 49 pixels and 30
            // shows 24. Power is scaled out of 30 (15 gives 24 pixels) and rage out of 100.
            graphics.setClip(centerX - 61, barY + 5, (60 - PlayerManager.players[localPlayerIndex].moveUsed) * 49 / 60, 13);
            hudBars.drawFrame(0, centerX - 63, barY + 5, Sprite.TRANS_NONE, 0, graphics);
            graphics.setClip(centerX + 2 + 10, barY + 5, power * 49 / 30, 13);
            hudBars.drawFrame(2, centerX + 10, barY + 5, Sprite.TRANS_NONE, 0, graphics);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            hudBars.drawFrame(5, centerX - 63, barY - 7, Sprite.TRANS_NONE, 0, graphics);
            graphics.setClip(centerX - 61, barY - 7, PlayerManager.players[localPlayerIndex].rage * 49 / 100, 13);
            hudBars.drawFrame(4, centerX - 63, barY - 7, Sprite.TRANS_NONE, 0, graphics);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The marker line sits where the previous shot's power fell on the same 49-pixel
            // scale.
            if (lastPower > 0) {
                graphics.setColor(16482175);
                graphics.drawLine(centerX + 12 + lastPower * 49 / 30, barY + 7, centerX + 12 + lastPower * 49 / 30, barY + 14);
            }
            // A second power bar and marker are drawn 15 pixels higher for double shots.
            if (PlayerManager.players[localPlayerIndex].doubleShot) {
                int secondBarY = GameCanvas.screenHeight - 35;
                int lastPower2 = PlayerManager.players[localPlayerIndex].lastPower2;
                byte power2 = PlayerManager.players[localPlayerIndex].state == 3 ? (byte)PlayerManager.players[localPlayerIndex].power2 : 0;
                hudBars.drawFrame(3, centerX + 10, secondBarY + 8, Sprite.TRANS_NONE, 0, graphics);
                graphics.setClip(centerX + 12, secondBarY + 8, power2 * 49 / 30, 13);
                hudBars.drawFrame(2, centerX + 10, secondBarY + 8, Sprite.TRANS_NONE, 0, graphics);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (lastPower2 > 0) {
                    graphics.setColor(16482175);
                    graphics.drawLine(centerX + 12 + lastPower2 * 49 / 30, secondBarY + 10, centerX + 12 + lastPower2 * 49 / 30, secondBarY + 17);
                }
            }
            int angleY = GameCanvas.screenHeight - 17;
            int angle = PlayerManager.players[localPlayerIndex].angle;
            graphics.drawImage(angleImage, centerX, angleY + 2, Graphics.TOP | Graphics.HCENTER);
            // Angles of 90 and above are mirrored, so 120 shows as 60 and the value is the same
            // for both facings.
            Fonts.blue.draw(graphics, String.valueOf(angle < 90 ? angle : 180 - angle), centerX, angleY + 4, 2);
            if (GameCanvas.isTouch) {
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (!this.controlsShown) {
                    graphics.drawImage(keypadBtnImage, keypadX, keypadY, 0);
                } else {
                    graphics.drawImage(keypadBtn2Image, keypadX, keypadY, 0);
                }
                if (this.controlsShown) {
                    graphics.drawImage(arrowBtnImage, arrowRightX, arrowRightY, 0);
                    graphics.drawRegion(arrowBtnImage, 0, 0, arrowBtnImage.getWidth(), arrowBtnImage.getHeight(), Sprite.TRANS_ROT180, arrowLeftX, arrowLeftY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawRegion(arrowBtnImage, 0, 0, arrowBtnImage.getWidth(), arrowBtnImage.getHeight(), Sprite.TRANS_ROT270, arrowUpX, arrowUpY, 0);
                    graphics.drawRegion(arrowBtnImage, 0, 0, arrowBtnImage.getWidth(), arrowBtnImage.getHeight(), Sprite.TRANS_ROT90, arrowDownX, arrowDownY, 0);
                    // The pressed fire image is drawn first, then the normal one on top of it.
                    if (GameCanvas.keyHold[5]) {
                        graphics.drawImage(fireBtn2Image, fireBtnX, fireBtnY, 0);
                    }
                    graphics.drawImage(fireBtn1Image, fireBtnX, fireBtnY, 0);
                }
            }
        }
        if (!statusText.equals("")) {
            Fonts.title.draw(graphics, statusText, GameCanvas.screenWidth / 2, 80, 3);
            Fonts.normal.draw(graphics, new StringBuffer().append(Texts.rewardLabel()).append(": ").append(this.statusValue).append(Texts.currencyUnit()).toString(), GameCanvas.screenWidth / 2, this.statusY, 3);
        }
        String turnName;
        // The turn player's name is drawn in their team colour, and not for AiPlayer turns. Touch
        // layouts move it down 25 pixels to clear the icons.
        if (PlayerManager.getTurnPlayer() != null && (turnName = PlayerManager.getTurnPlayer().name) != null && !(PlayerManager.getTurnPlayer() instanceof AiPlayer)) {
            (PlayerManager.getTurnPlayer().isRedTeam ? Fonts.red : Fonts.blue).draw(graphics, turnName, GameCanvas.screenWidth - 16, (GameCanvas.isTouch ? 25 : 0) + 22, 2);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // In free camera mode, a hint and four edge arrows are drawn; the arrows shift 2 pixels
        // inward on half of every 10 frames.
        if (Camera.mode == 0) {
            Fonts.normal.draw(graphics, Texts.cameraHint(), GameCanvas.halfWidth, GameCanvas.halfHeight - 15, 2);
            int bounce = GameCanvas.frameCount % 10 > 4 ? 2 : 0;
            graphics.drawImage(arrowImage, bounce, GameCanvas.halfHeight, Graphics.LEFT | Graphics.VCENTER);
            graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR, GameCanvas.screenWidth - bounce, GameCanvas.halfHeight, Graphics.RIGHT | Graphics.VCENTER);
            graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_ROT90, GameCanvas.halfWidth, bounce + 25, Graphics.TOP | Graphics.HCENTER);
            graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_ROT270, GameCanvas.halfWidth, GameCanvas.screenHeight - 30 - bounce, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (!RoomScreen.chatBox.getText().equals("")) {
            RoomScreen.chatBox.paint(graphics);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (this.messageQueue.size() != 0) {
            String message = (String)this.messageQueue.elementAt(0);
            // the message slides in from the right while it is new
            int shift = this.messageDuration - this.messageTimer;
            if (shift > 10) {
                shift = 10;
            }
            // Width shifted right by the ticks shown so far, capped at 10. On a 240-pixel screen
            // the text starts at x 240, 120, 60, 30 and reaches 0 by the tenth tick.
            int textX = GameCanvas.screenWidth >> shift;
            Fonts.normal.draw(graphics, message, textX + 3, GameCanvas.screenHeight - 14, 0);
        }
        // The dialog is painted last so it covers everything else.
        if (GameCanvas.dialog != null) {
            Screen.paintDialog(graphics);
        }
    }

    /**
     * Keys go to the chat box only with no dialog open, outside free camera mode, and on devices
     * without touch.
     */
    public final void handleKeyPress(int keyCode) {
        if (GameCanvas.dialog == null && Camera.mode != 0 && !GameCanvas.isTouch) {
            RoomScreen.chatBox.keyPressed(keyCode);
        }
    }

    /**
     * The angle uses (x, -y) so that a positive y points down on screen. Power is the vector
     * length; for example, wind (3, 4) gives power 5.
     */
    public static void setWind(int x, int y) {
        BattleScreen.windX = x;
        BattleScreen.windY = y;
        BattleScreen.windAngle = MathUtil.normalizeAngle(MathUtil.angleOf(BattleScreen.windX, - BattleScreen.windY));
        BattleScreen.windPower = MathUtil.sqrt(BattleScreen.windX * BattleScreen.windX + BattleScreen.windY * BattleScreen.windY);
    }

    public final void setNextScreen(Screen screen) {
        // The next screen is stored before activate runs.
        this.nextScreen = screen;
        super.activate();
    }

    /**
     * The yellow strip behind the grid is drawn only without touch, so its height is always 36.
     * The lock flags are passed to ItemGrid only in game type 7.
     */
    private static void drawItemPanel(Graphics graphics, int x, int y) {
        if (!GameCanvas.isTouch) {
            graphics.setColor(16767817);
            graphics.fillRect(0, y - 1, GameCanvas.screenWidth, GameCanvas.isTouch ? 43 : 36);
        }
        ItemGrid.paint(graphics, PlayerManager.players[localPlayerIndex].items, itemSelection, x, y, GameCanvas.isTouch, RoomScreen.gameType != 7 ? null : itemLocked);
        Fonts.normal.draw(graphics, Texts.selectKey(), 5, GameCanvas.screenHeight - Fonts.small.height - 4, 0);
        Fonts.normal.draw(graphics, Texts.closeKey(), GameCanvas.screenWidth - 5, GameCanvas.screenHeight - Fonts.small.height - 4, 1);
    }

    /**
     * Type 7 matches take names from PlayerManager, and all other types from the room. The timer
     * starts only when idle, so new messages wait their turn behind the one showing.
     */
    public final void addMessage(int playerId, String text) {
        if (RoomScreen.gameType != 7) {
            this.messageQueue.addElement(new StringBuffer().append(RoomScreen.instance.getPlayerName(playerId)).append(": ").append(text).toString());
        } else {
            this.messageQueue.addElement(new StringBuffer().append(PlayerManager.getName(playerId)).append(": ").append(text).toString());
        }
        if (this.messageTimer == 0) {
            this.messageTimer = this.messageDuration;
        }
    }

    /**
     * Static helpers that let other classes in the package open the item list and read or change
     * actionsLeft without direct access to the private fields.
     */
    static void showItemMenu(BattleScreen battleScreen) {
        battleScreen.itemMenuOpen = true;
    }

    static int getActionsLeft(BattleScreen battleScreen) {
        return battleScreen.actionsLeft;
    }

    static void setActionsLeft(BattleScreen battleScreen, int actionsLeft) {
        battleScreen.actionsLeft = actionsLeft;
    }

    /**
     * Acts only while a match with a local player exists. It tells the server the player is
     * leaving, shows a notice, and asks for fresh room info.
     */
    static void showExitPrompt() {
        if (playerManager != null && PlayerManager.players != null && PlayerManager.players[localPlayerIndex] != null) {
            GameService.getInstance().leaveBattle();
            GameCanvas.showInfo(Texts.leavingMessage());
            GameService.getInstance().requestRoomInfo();
        }
    }

    static {
        // Runs once when the class loads, so these images are shared by every match.
        gameMode = 0;
        mines = new Vector();
        ImagePack pack = new ImagePack("/gui/gui");
        // Only slots 0 to 4 are filled; slots 5 to 8 stay null.
        BattleScreen.buttonImages = new Image[9];
        BattleScreen.buttonImages[0] = pack.get("on.png");
        BattleScreen.buttonImages[1] = pack.get("off.png");
        BattleScreen.buttonImages[2] = pack.get("r2.png");
        BattleScreen.buttonImages[3] = pack.get("arrowup.png");
        BattleScreen.buttonImages[4] = pack.get("tile1.png");
        messageImages = new Image[2];
        messageImages[0] = pack.get("msg0.png");
        messageImages[1] = pack.get("msg1.png");
        fighterImage = pack.get("fighter.png");
        modeImage = pack.get("mode.png");
        lock2Image = pack.get("lock2.png");
        lockImage = pack.get("lock.png");
        hongTamImage = pack.get("hongTam.png");
        itemImage = pack.get("item.png");
        logoGameImage = pack.get("logoGame.png");
        quanhamImage = pack.get("quanham.png");
        menuBgImage = pack.get("menubg.png");
        statImage = pack.get("stat.png");
        trsImage = pack.get("trs.png");
        iconImage = pack.get("icon.png");
        angleImage = pack.get("angle.png");
        BattleScreen.hudBars = new FrameStrip(pack.get("bar.png"), 53, 12);
        BattleScreen.chatImage = pack.get("chat.png");
        transparentImage = pack.get("transparent.png");
        logo2Image = pack.get("logo_2.png");
        arrowMenuImage = pack.get("arrowMenu.png");
        // These images come straight from resources. One IOException skips every load after the
        // failing one and leaves those fields null, which the constructor then uses.
        try {
            iconMenuImage = Image.createImage("/iconmenu.png");
            iconCamImage = Image.createImage("/iconcam.png");
            windImage = Image.createImage("/wind.png");
            wind2Image = Image.createImage("/wind2.png");
            arrowImage = Image.createImage("/arrow.png");
            keypadBtnImage = Image.createImage("/gui/keypad_btn.png");
            keypadBtn2Image = Image.createImage("/gui/keypad_btn2.png");
            fireBtn1Image = Image.createImage("/gui/fire_btn1.png");
            fireBtn2Image = Image.createImage("/gui/fire_btn2.png");
            arrowBtnImage = Image.createImage("/gui/arrow_btn1.png");
        }
        catch (IOException iOException) {
        }
        tickCounter = 0;
        showTrajectory = false;
        statusText = "";
        itemLocked = new byte[8];
    }
}
