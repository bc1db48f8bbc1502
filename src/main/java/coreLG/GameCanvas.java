package coreLG;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.BulletManager;
import unnamed.Command;
import unnamed.Dialog;
import unnamed.MathUtil;
import unnamed.Menu;
import unnamed.MessageHandler;
import unnamed.Screen;

/**
 * The frame loop. Frames, paints and input events take turns on this canvas's lock, so a key
 * never lands in the middle of a frame.
 */
public final class GameCanvas
extends Canvas
implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    // Indexed 2 up, 4 left, 5 fire, 6 right, 8 down (arrows, FIRE and the number keys), 12 and 13
    // the left and right soft keys.
    public static boolean[] keyHold = new boolean[14];
    public static boolean[] keyPressed = new boolean[14];
    public static boolean pointerDown;
    public static boolean pointerReleased;
    public static int pointerX;
    public static int pointerY;
    public static boolean isTouch;
    public static int frameCount;
    public static Screen currentScreen;
    public static Menu menu = new Menu();
    public static Dialog dialog;
    public static int idleTicks;
    public static boolean messagePending;

    public GameCanvas() {
        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        isTouch = this.hasPointerEvents();
    }

    public final void run() {
        while (true) {
            this.frame();
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException interruptedException) {}
        }
    }

    private synchronized void frame() {
        boolean[] seen = (boolean[])keyPressed.clone();
        if (dialog != null) {
            dialog.update();
        } else if (menu.isShowing) {
            menu.update();
        }
        currentScreen.updateInput();
        currentScreen.tick();
        // The message thread parked in BattleScreen.waitForInput goes on once no bullet has flown
        // for ten frames.
        if (messagePending) {
            idleTicks = BulletManager.active ? 0 : idleTicks + 1;
            if (idleTicks > 10) {
                messagePending = false;
                synchronized (MessageHandler.lock) {
                    MessageHandler.lock.notify();
                }
            }
        }
        // The presses this frame has seen are cleared; one that the screen raised for its next
        // pass (a second tap on an item) stays for that pass.
        for (int i = 0; i < keyPressed.length; ++i) {
            keyPressed[i] &= !seen[i];
        }
        pointerReleased = false;
        ++frameCount;
    }

    protected final synchronized void paint(Graphics graphics) {
        currentScreen.render(graphics);
        if (menu.isShowing) {
            menu.paint(graphics);
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        this.setKey(keyCode, true);
        currentScreen.handleKeyPress(keyCode);
    }

    protected final synchronized void keyReleased(int keyCode) {
        this.setKey(keyCode, false);
    }

    private void setKey(int keyCode, boolean down) {
        int index = -1;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            index = keyCode - KEY_NUM0;
        } else if (keyCode == -6) {
            index = 12;
        } else if (keyCode == -7) {
            index = 13;
        } else if (keyCode < 0) {
            int action = this.getGameAction(keyCode);
            index = action == UP ? 2 : action == LEFT ? 4 : action == FIRE ? 5 : action == RIGHT ? 6 : action == DOWN ? 8 : -1;
        }
        if (index >= 0) {
            keyHold[index] = down;
            keyPressed[index] |= down;
        }
    }

    protected final synchronized void pointerPressed(int x, int y) {
        pointerDown = true;
        pointerX = x;
        pointerY = y;
    }

    protected final synchronized void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    protected final synchronized void pointerReleased(int x, int y) {
        pointerDown = false;
        pointerReleased = true;
        pointerX = x;
        pointerY = y;
    }

    public static boolean isPointerIn(int x, int y, int width, int height) {
        return MathUtil.inRect(pointerX, pointerY, x, y, width, height);
    }

    public static void showInfo(String text) {
        dialog = new Dialog(text, null);
    }

    public static void showConfirm(String text, Command command) {
        dialog = new Dialog(text, command);
    }
}
