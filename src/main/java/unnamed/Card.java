/*
 * Represents a playing card that animates toward a target position, flips itself near its
 * destination for some owners, and reports its arrival to its owner. onTick eases posX/posY by a
 * third of the remaining distance on each update and starts a five-frame flip once within 8
 * pixels. On arrival it clears moving and calls owner.onMessage. onPaint draws either a flip
 * frame, the face built from sprites selected by code, or the back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// =============================== Card ===============================
public final class Card extends PokerUtil {

    // position x and y
    public int posX, posY;
    // target x/y for animation
    public int targetX, targetY;

    // is card moving
    public boolean moving;
    // do a delay, before move 
    public int delay;

    // card owner, notified when the move is done
    public PokerUtil owner;
    // is card visible?
    public boolean faceUp;

    // special card (other face sprite, painted first)
    public boolean special;
    // for paint effect
    public boolean marked;
    // flip animation 
    private int flipTimer = -1;

    // ------------------------------------------------------------------------------
    // card code: code / 4 and code % 4 select the sprites
    // ------------------------------------------------------------------------------
    public int code;

    // constructor
    public Card(int code) {
        this.code = code;
    }

    // parameterized constructor
    public Card(int code, int posX1, int posY1) {
        this.code = code;
        posX = posX1;
        posY = posY1;
    }

    public final int value() {
        // value and suit split code: code 22 gives value 5 and suit 2.
        return code / 4;
    }

    public final int suit() {
        return code % 4;
    }

    // start flip
    public final void flip() {
        faceUp = !faceUp;
        // faceUp toggles at once; onPaint then spends 5 frames on transition sprites before
        // drawing the new side.
        flipTimer = 5;
    }

    // ----------------------------------------------------------------------------------------
    // 	onPaint card object
    // ----------------------------------------------------------------------------------------
    public final void onPaint(Graphics g) {
        if (flipTimer > 0) {
            if (faceUp) {
                // Turning face up shows sprites 2 + (5 - flipTimer), that is 2 to 6; turning face
                // down shows 2 + flipTimer, that is 7 down to 3. flipTimer stops at 0, not -1, so
                // the flip check in onTick never fires again for this card.
                PokerUtil.drawSprite(g, 2 + (5 - flipTimer), posX, posY, 0);
                flipTimer--;
                return;
            } else {
                PokerUtil.drawSprite(g, 2 + flipTimer, posX, posY, 0);
                flipTimer--;
                return;
            }
        }

        if (faceUp) {
            // special card?
            PokerUtil.drawSprite(g, special ? 9 : 10, posX, posY, 0);
            // middle icon
            int s = suit();
            // The suit picks one of the middle icon sprites 63 to 66.
            PokerUtil.drawSprite(g, 63 + s, posX, posY, 0);
            // number
            if (s == 2 || s == 3) {
                // Suits 2 and 3 use number sprites 13 further on, a second set of numbers for
                // those suits.
                PokerUtil.drawSprite(g, 67 + value() + 13, posX + 1, posY + 1, 0);
            } else {
                PokerUtil.drawSprite(g, 67 + value(), posX + 1, posY + 1, 0);
            }
        } else {
            // back side card
            PokerUtil.drawSprite(g, 7, posX, posY, 0);
        }
        // marked? paint the marker sprite
        if (marked) {
            PokerUtil.drawSprite(g, 1, posX - 1, posY - 1, 0);
        }
    }

    // ----------------------------------------------------------------------------------------
    // 	update a card object between possible states, if needed move it
    // ----------------------------------------------------------------------------------------
    public final void onTick() {
        if (moving == false) {
            return;
        }

        // instant?
        if (loaded) {
            // loaded makes the move instant: the card jumps to its target, the delay is cancelled,
            // and the arrival check below fires in this same call.
            posX = targetX;
            posY = targetY;

            // no update
            delay = -1;
        }

        // do a delay, before move
        if (delay > 0) {
            delay--;
            return;
        }

        int dx, dy;

        // Each step covers a third of the remaining distance and snaps to the target when that
        // third rounds to 0. Going from 0 toward 30, x runs 10, 16, 20, 23, 25, 26, 27, 28, then
        // 30.
        if ((dx = (targetX - posX) / 3) != 0) {
            posX += dx;
        } else {
            posX = targetX;
        }

        if ((dy = (targetY - posY) / 3) != 0) {
            posY += dy;
        } else {
            posY = targetY;
        }

        // invisible?
        if (posX < -10 || posX > 128 + 10 || posY < -10 || posY > 128 + 10) {
            // A card more than 10 pixels outside the 128 by 128 area is marked dirty.
            dirty = true;
        }

        // flip it near the target
        if (Math.max(Math.abs(posX - targetX), Math.abs(posY - targetY)) < 8 && flipTimer == -1) {
            // Only cards owned by GameScreen or HumanPlayer flip themselves, so BotPlayer cards
            // arrive showing the side they started with.
            if (owner instanceof GameScreen || owner instanceof HumanPlayer) {
                flip();
            }
        }

        // done yet?
        if (posX == targetX && posY == targetY) {
            PokerUtil.vibrateShort();
            loaded = false;
            dirty = true;
            moving = false;

            // notify owner
            if (owner != null) {
                // The owner's onMessage stores the card and advances the game, so each arrival
                // drives the next step of the deal.
                owner.onMessage(this);
            }
        }	// end if
    }
} // end class
