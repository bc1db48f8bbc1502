package unnamed;

import coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * A fighter on the terrain. x, y is the point under its feet. direction 0 faces left, 2 right;
 * angle is in degrees with 90 straight up. state 3 charges a shot, 4 celebrates, 5 is dead.
 */
public class Player {
    public static boolean gameOver;
    public static boolean firing;
    // The lowest elevation each fighter type can aim at.
    static final int[] minAngles = new int[]{10, 20, 30, 0};
    public int id;
    public String name;
    int x;
    int y;
    int direction = 2;
    int angle = 45;
    int type;
    int state;
    int power;
    int power2;
    int lastPower;
    int lastPower2;
    int moveUsed;
    int rage;
    int hp = 100;
    int usedItem = -1;
    int[] items = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    boolean doubleShot;
    boolean isRedTeam;
    boolean canUseSpecial;
    boolean specialUsed;
    boolean canSkip = true;
    boolean moving;
    boolean visible = true;
    boolean shooting;
    boolean waiting;
    boolean inactive;
    boolean acted;
    private boolean secondCharge;
    private int fallSpeed;
    private int aimDX;
    private int aimDY;

    public Player(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The local turn's keys: 2 and 8 raise and lower the aim, 4 and 6 turn and walk, 5 held
     * charges the power and its release fires.
     */
    public final void handleAimInput() {
        if (!PlayerManager.isMyTurn() || firing || gameOver || this.state == 5) {
            return;
        }
        // The elevation above the horizon, the same whichever way the player faces.
        int elevation = this.direction == 2 ? this.angle : 180 - this.angle;
        if (GameCanvas.keyHold[2] && elevation < 90) {
            ++elevation;
        }
        if (GameCanvas.keyHold[8] && elevation > minAngles[this.type]) {
            --elevation;
        }
        if (GameCanvas.keyHold[4]) {
            this.walk(0);
        }
        if (GameCanvas.keyHold[6]) {
            this.walk(2);
        }
        this.angle = this.direction == 2 ? elevation : 180 - elevation;
        this.updateAim();
        if (GameCanvas.keyHold[5]) {
            if (this.state != 3) {
                this.state = 3;
                this.power = 0;
                this.power2 = 0;
                this.secondCharge = false;
            }
            if (this.secondCharge) {
                this.power2 = Math.min(30, this.power2 + 1);
            } else {
                this.power = Math.min(30, this.power + 1);
            }
        } else if (this.state == 3) {
            // With doubleShot the first release only ends the first charge, and the release of a
            // second charge fires both.
            if (this.doubleShot && this.power2 == 0) {
                this.secondCharge = true;
            } else {
                this.fire();
            }
        }
    }

    // Steps of up to four pixels are climbed; a steeper slope, or the map's edge, stops the walk.
    private void walk(int direction) {
        this.direction = direction;
        int nextX = this.x + direction - 1;
        if (this.moveUsed >= 60 || this.moving || nextX < 0 || nextX >= Terrain.width) {
            return;
        }
        int nextY = this.y;
        while (nextY > this.y - 5 && Terrain.isSolid(nextX, nextY)) {
            --nextY;
        }
        if (!Terrain.isSolid(nextX, nextY)) {
            this.x = nextX;
            this.y = nextY;
            ++this.moveUsed;
        }
    }

    /**
     * Fires the charged shot, the special one once it is chosen and the rage is full, and sends
     * it to the server outside training.
     */
    final void fire() {
        this.state = 0;
        this.lastPower = this.power;
        this.lastPower2 = this.power2;
        byte bulletType = (byte)(this.specialUsed && this.canUseSpecial ? 1 : 0);
        this.shoot(this.angle, this.power, this.power2, bulletType);
        if (!BattleScreen.computerPlaying) {
            GameService.getInstance().sendShot(this.x, this.y, this.angle, this.power, this.power2, bulletType);
        }
    }

    /**
     * Launches the shot, and a second one when power2 is set; a local shot and another player's
     * shot from the server both go through here.
     */
    final void shoot(int angle, int power, int power2, byte bulletType) {
        this.angle = angle;
        this.updateAim();
        firing = true;
        this.shooting = true;
        this.doubleShot = false;
        if (bulletType == 1) {
            this.rage = 0;
        }
        this.launch(power, bulletType);
        if (power2 > 0) {
            this.launch(power2, bulletType);
        }
    }

    private void launch(int power, byte bulletType) {
        Bullet bullet = new Bullet(this, power, bulletType);
        BattleScreen.bulletManager.bullets.addElement(bullet);
        BulletManager.active = true;
        BattleScreen.camera.followObject(bullet);
    }

    // The crosshair sits 30 pixels out along the aim.
    public final void updateAim() {
        this.aimDX = (int)(Math.cos(Math.toRadians(this.angle)) * 30.0);
        this.aimDY = -(int)(Math.sin(Math.toRadians(this.angle)) * 30.0);
    }

    final void startTurn() {
        this.moveUsed = 0;
        this.usedItem = -1;
        this.power = 0;
        this.power2 = 0;
        if (this.state != 5) {
            this.state = 0;
        }
    }

    /**
     * Falls while there is no ground underfoot; dies below the map or at no hp.
     */
    public void update() {
        this.canUseSpecial = this.rage >= 100;
        if (this.state == 5) {
            return;
        }
        if (Terrain.isSolid(this.x, this.y + 1)) {
            this.moving = false;
            this.fallSpeed = 0;
        } else {
            this.moving = true;
            int[] ground = Bullet.findHit(this.x, this.y + 1, this.x, this.y + ++this.fallSpeed);
            this.y = ground != null ? ground[1] - 1 : this.y + this.fallSpeed;
        }
        if (this.y > Terrain.height || this.hp <= 0) {
            this.state = 5;
            this.visible = false;
            this.moving = false;
            if (this.y > Terrain.height) {
                BattleScreen.smokeActive = true;
                BattleScreen.smokeX = this.x;
                BattleScreen.smokeY = Terrain.height;
            } else {
                BattleScreen.explosionActive = true;
                BattleScreen.explosionX = this.x;
                BattleScreen.explosionY = this.y;
            }
        }
    }

    public void paint(Graphics graphics) {
        if (!this.visible) {
            return;
        }
        // A celebrating player jumps with the blink wave.
        int top = this.y - 20 - (this.state == 4 ? PlayerManager.blinkOffset * 2 : 0);
        graphics.setColor(this.inactive ? 8421504 : this.isRedTeam ? 13643824 : 3170512);
        graphics.fillRect(this.x - 6, top, 12, 20);
        Fonts.small.draw(graphics, this.name, this.x, top - 2 * Fonts.small.height, 2);
        Fonts.small.draw(graphics, String.valueOf(this.hp), this.x, top - Fonts.small.height, 2);
        if (this.waiting) {
            Fonts.small.draw(graphics, "...", this.x + 8, top, 0);
        }
        if (this.acted) {
            Fonts.small.draw(graphics, "\u2713", this.x + 8, top + Fonts.small.height, 0);
        }
        if (PlayerManager.getTurnPlayer() == this) {
            graphics.drawImage(BattleScreen.hongTamImage, this.x + this.aimDX, this.y - 10 + this.aimDY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    // A won result makes the winners jump.
    public final void celebrate() {
        this.state = 4;
    }

    /**
     * Item 1 gives a second shot. Outside training an item is used once a turn: the slot is used
     * up and the server is told.
     */
    final void useItem(int item, boolean training, int slot) {
        if (item == 1) {
            this.doubleShot = true;
        }
        if (!training) {
            this.usedItem = item;
            this.items[slot] = -1;
            GameService.getInstance().sendItem(item);
        }
    }
}
