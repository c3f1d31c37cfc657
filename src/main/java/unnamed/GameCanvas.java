/*
 * A full-screen canvas that runs the game loop. start initialises shared state and opens screen 0.
 * Each tick updates the current screen, handles a pending screen switch (possibly through the wave
 * transition), moves the particles and repaints synchronously. Screens are chosen through the
 * static nextScreen and currentScreen ids in PokerUtil, and input is stored in heldKey and
 * pressedKey for the screen to read on its next tick. Painting calls the screen twice per frame,
 * with the HUD bar drawn in between.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import poker.PokerMidlet;

public final class GameCanvas extends Canvas {
    /**
     * This is the screen that receives every tick, key and paint.
     */
    public static PokerUtil screen;
    /**
     * Each row holds a position and a signed velocity measured along the bar height.
     */
    public static int[][] particles;
    public final void start() {
        this.setFullScreenMode(true);
        PokerUtil.initGame(this);
        initParticles();
        PokerUtil.nextScreen = 0;
        switchScreen();
    }
    private static void switchScreen() {
        PokerUtil.currentScreen = PokerUtil.nextScreen;
        // Resetting nextScreen to -1 means no switch is pending.
        PokerUtil.nextScreen = -1;
        switch (PokerUtil.currentScreen) {
            case 5: {
                // After asking the midlet to end, control falls through to the default case, so a
                // GameScreen2 is still built and entered.
                PokerMidlet.app.notifyDestroyed();
            }
            default: {
                screen = new GameScreen2();
                break;
            }
            case 7: {
                screen = new GameScreen(2);
                break;
            }
            case 22: {
                screen = new GameScreen(0);
                break;
            }
            case 23: {
                screen = new GameScreen(1);
                break;
            }
        }
        GameCanvas.screen.onEnter();
        // Key and tick state are cleared so the new screen starts without a stale press and with
        // tickCount at zero.
        PokerUtil.heldKey = 0;
        PokerUtil.pressedKey = 0;
        PokerUtil.tickCount = 0;
    }
    public final void tick() {
        try {
            ++PokerUtil.tickCount;
            screen.onTick();
            // pressedKey is cleared right after onTick, so a press is seen by exactly one screen
            // tick, while heldKey stays set until release.
            PokerUtil.pressedKey = 0;
            if (PokerUtil.nextScreen >= 0) {
                // Leaving screen 1 for screen 100 while no wave is running calls initWaves instead
                // of switching. While wavePhase is non-negative, each tick advances the waves and
                // switches only once advanceWaves returns true.
                if (PokerUtil.wavePhase < 0 && PokerUtil.nextScreen == 100 && PokerUtil.currentScreen == 1) {
                    PokerUtil.initWaves();
                } else if (PokerUtil.wavePhase >= 0) {
                    if (PokerUtil.advanceWaves()) {
                        switchScreen();
                    }
                } else {
                    switchScreen();
                }
            }
            moveParticles();
            this.repaint();
            this.serviceRepaints();
        }
        catch (Throwable throwable) {}
    }
    public final void paint(Graphics g) {
        try {
            this.render(g);
        }
        catch (Throwable throwable) {}
    }
    private void render(Graphics g) {
        g.setFont(PokerUtil.smallFont);
        g.setColor(0);
        // The screen paints in two passes: frame 0 lies below the wave overlay and the HUD, and
        // frame 1 is drawn on top of them.
        screen.frame = 0;
        screen.onPaint(g);
        if (PokerUtil.wavePhase > 0) {
            PokerUtil.drawWaves(g);
        }
        renderHud(g);
        screen.frame = 1;
        screen.onPaint(g);
    }
    private static void renderHud(Graphics g) {
        // Clips to the bar plus three pixels above it, across the 128-pixel width.
        g.setClip(0, PokerUtil.barY - 3, 128, 128 - PokerUtil.barY + 3);
        if (PokerUtil.currentScreen == 0) {
            g.setColor(16776960);
            g.fillRect(0, PokerUtil.barY, 128, 128 - PokerUtil.barY);
        } else {
            PokerUtil.drawGradient(g, 0, PokerUtil.barY, 128, 128 - PokerUtil.barY + 4, screen instanceof GameScreen ? 0 : 4134151, screen instanceof GameScreen ? 32512 : 13998681);
        }
        g.setFont(PokerUtil.smallFont);
        if (PokerUtil.softKeys != null && PokerUtil.softKeys[0] != -1) {
            // A label index equal to LABEL_VENDOR shows SaveStore.vendor instead of an entry from
            // strings, and -1 hides that side.
            PokerUtil.drawOutlinedText(g, PokerUtil.softKeys[0] == PokerUtil.LABEL_VENDOR ? SaveStore.vendor : PokerUtil.strings[PokerUtil.softKeys[0]], 3, 127, Graphics.BOTTOM | Graphics.LEFT, 16777215, 0);
        }
        if (PokerUtil.softKeys != null && PokerUtil.softKeys[1] != -1) {
            PokerUtil.drawOutlinedText(g, PokerUtil.softKeys[1] == PokerUtil.LABEL_VENDOR ? SaveStore.vendor : PokerUtil.strings[PokerUtil.softKeys[1]], 126, 127, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 0);
        }
    }
    public final int getGameAction(int keyCode) {
        int action = 0;
        try {
            action = super.getGameAction(keyCode);
        }
        catch (Throwable throwable) {}
        switch (keyCode) {
            // The centre key shares the -6 branch and becomes FIRE.
            case KEY_NUM5: {
            }
            case -6: {
                action = FIRE;
                break;
            }
            case KEY_POUND: {
                action = KEY_POUND;
                break;
            }
            case KEY_STAR: {
                action = KEY_STAR;
                break;
            }
            case KEY_NUM2: {
                action = UP;
                break;
            }
            case KEY_NUM6: {
                action = RIGHT;
                break;
            }
            case KEY_NUM4: {
                action = LEFT;
                break;
            }
            case KEY_NUM8: {
                action = DOWN;
                break;
            }
            case KEY_NUM1: 
            case KEY_NUM3: 
            case KEY_NUM7: 
            case KEY_NUM9: {
                action = 0;
                break;
            }
        }
        // Unmapped keys and the 1, 3, 7 and 9 keys return their raw code, so KEY_NUM1 returns 49.
        // -7 is always returned raw, even if the platform mapped it.
        if (action == 0 || keyCode == -7) {
            action = keyCode;
        }
        return action;
    }
    public final void keyPressed(int keyCode) {
        // Keys are ignored while a wave transition is running.
        if (PokerUtil.wavePhase > 0) {
            return;
        }
        // The screen sees the raw key code first, while the stored keys hold the translated
        // action.
        GameCanvas.screen.onKey(keyCode);
        keyCode = this.getGameAction(keyCode);
        PokerUtil.heldKey = keyCode;
        PokerUtil.pressedKey = keyCode;
    }
    public final void pointerPressed(int x, int y) {
    }
    // A tap on the bottom bar acts as the left or right soft key
    public final void pointerReleased(int x, int y) {
        if (y > PokerUtil.barY) {
            // The right half sends -7 and the left half sends -6, which getGameAction turns into
            // FIRE.
            if (x > 64) {
                this.keyPressed(-7);
            } else {
                this.keyPressed(-6);
            }
        }
    }
    public final void keyReleased(int keyCode) {
        PokerUtil.heldKey = 0;
    }
    public final void hideNotify() {
        PokerMidlet.paused = true;
        PokerUtil.heldKey = 0;
    }
    public final void showNotify() {
        PokerMidlet.paused = false;
    }
    private static void initParticles() {
        if (particles != null) {
            return;
        }
        particles = new int[3][2];
        for (int i = 0; i < particles.length; ++i) {
            // Positions are always odd, so their remainder by 2 is 1 or -1. The velocity is -2 ×
            // (1 + randomInt(3)) times that remainder, which gives it the opposite sign to the
            // position.
            particles[i][0] = 1 + 2 * (PokerUtil.random.nextInt() % 2 * PokerUtil.barY + PokerUtil.randomInt(PokerUtil.barY / 3));
            particles[i][1] = (particles[i][0] % 2) * -2 * (1 + PokerUtil.randomInt(3));
        }
    }
    private static void moveParticles() {
        // Particles freeze when the last frame is more than a second old.
        if (System.currentTimeMillis() - PokerUtil.lastFrameTime > 1000) {
            return;
        }
        for (int i = 0; i < particles.length; ++i) {
            particles[i][0] += particles[i][1];
            // A particle is respawned only once it is outside 0..barY and still moving outward,
            // which the same-sign product detects. A particle placed outside the range but moving
            // inward is left alone.
            if ((particles[i][0] <= 0 || particles[i][0] >= PokerUtil.barY) && particles[i][0] * particles[i][1] > 0) {
                particles[i][0] = 1 + 2 * (randomSign() * PokerUtil.barY + PokerUtil.randomInt(PokerUtil.barY / 3));
                particles[i][1] = (particles[i][0] % 2) * -2 * (1 + PokerUtil.randomInt(3));
            }
        }
    }
    private static int randomSign() {
        // Java's remainder here can be -1, 0 or 1, and zero is turned into -1, so the result is
        // never zero.
        int sign = PokerUtil.random.nextInt() % 2;
        if (sign == 0) {
            sign = -1;
        }
        return sign;
    }
}
