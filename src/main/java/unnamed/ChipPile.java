/*
 * Keeps a chip stack for a bet amount. layout sizes the box and rebuilds the chip list whenever
 * the amount changes, onPaint draws the stack with an optional label and dollar text, and onTick
 * slides the pile toward the active player's chip spot. Chips are stored as indexes into
 * CHIP_VALUES rather than as values. The per-instance phase picks which of four sprite rows each
 * layer uses.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChipPile extends PokerUtil {
    private static final int[] CHIP_VALUES = new int[]{1, 5, 10, 25, 50, 100};
    private String label;
    public int x;
    public int y;
    public int width;
    public int height;
    public int targetX;
    public int targetY;
    public boolean moving;
    public int delayFrames;
    public int amount;
    private Vector chips;
    private boolean compact;
    private static int instanceCount;
    private int phase;

    public ChipPile(int amount) {
        ++ChipPile.instanceCount;
        // Consecutive piles get phases 0, 1, 2, 3 in turn, so neighbouring stacks start their
        // sprite rows at different offsets.
        this.phase = ChipPile.instanceCount % 4;
        this.amount = amount;
        // Only this constructor sets compact, which suppresses both the label and the amount text
        // in onPaint.
        this.compact = true;
        this.layout();
    }

    public ChipPile(int amount, String label) {
        ++ChipPile.instanceCount;
        this.phase = ChipPile.instanceCount % 4;
        this.amount = amount;
        this.label = label;
        this.layout();
    }

    private void layout() {
        this.width = PokerUtil.spriteWidth(93);
        this.height = PokerUtil.spriteHeight(93) + 8;
        this.height += PokerUtil.textFont.height;
        if (this.label != null) {
            this.width = Math.max(PokerUtil.spriteWidth(93), PokerUtil.textFont.stringWidth(this.label));
            this.height += PokerUtil.textFont.height + 1;
        }
        // The box is at least as wide as the text "$9999", so a four-digit amount fits without
        // changing the width.
        this.width = Math.max(this.width, PokerUtil.textFont.stringWidth("$9999"));
        if (this.chips == null) this.chips = new Vector();
        this.computeChips();
    }

    // Greedy split of the amount into at most five chips, largest value first
    private void computeChips() {
        this.chips.removeAllElements();
        int remaining = this.amount;
        int i = ChipPile.CHIP_VALUES.length - 1;
        while (i >= 0) {
            if (remaining - ChipPile.CHIP_VALUES[i] >= 0) {
                remaining -= ChipPile.CHIP_VALUES[i];
                this.chips.addElement(new Integer(i));
                if (this.chips.size() == 5) {
                    return;
                }
                // Undoing the coming decrement makes the same chip value be tried again. For 37
                // the list becomes indexes 3, 2, 0, 0 (25+10+1+1), and for 600 it stops at five
                // 100 chips.
                ++i;
            }
            --i;
        }
    }

    public final void setAmount(int amount) {
        this.amount = amount;
        this.layout();
    }

    public final void onPaint(Graphics g) {
        // An empty pile draws nothing, not even its label.
        if (this.amount == 0) return;
        g.setClip(this.x, this.y, this.width, this.height);
        String str = "$" + PokerUtil.formatScore(this.amount);
        if (this.label != null && !this.compact) {
            PokerUtil.textFont.drawString(g, this.label, this.x + this.width / 2, this.y, Graphics.TOP | Graphics.HCENTER);
        }
        if (!this.compact) {
            PokerUtil.textFont.drawString(g, str, this.x + this.width / 2, this.y + this.height, Graphics.BOTTOM | Graphics.HCENTER);
        }
        for (int i = 0; i < this.chips.size(); ++i) {
            // Each layer sits two pixels above the previous one. The sprite is 93 plus (chip index
            // + 6 × (layer + phase)) mod 24, so index 3 on layer 1 with phase 2 gives 93 + 21 =
            // 114.
            PokerUtil.drawSprite(g, 93 + (((Integer) this.chips.elementAt(i)).intValue() + (i + this.phase) * 6) % 24, this.x + (this.width - PokerUtil.spriteWidth(93)) / 2, this.y + this.height - PokerUtil.textFont.height - PokerUtil.spriteHeight(93) - i * 2 - 2, 0);
        }
    }

    public final void onTick() {
        if (!this.moving) return;
        // While a player is active, the target follows that player's chip offset, the same spot
        // where PlayerPanel draws its own pile.
        if (GameScreen.activePlayer != null) {
            this.targetX = GameScreen.activePlayer.originX + GameScreen.activePlayer.lives;
            this.targetY = GameScreen.activePlayer.originY + GameScreen.activePlayer.score;
        }
        // A set loaded flag skips both the delay and the easing and finishes the move on this
        // tick.
        if (this.loaded) {
            this.x = this.targetX;
            this.y = this.targetY;
            this.delayFrames = -1;
        }
        if (this.delayFrames > 0) {
            --this.delayFrames;
            return;
        }
        // Each tick covers a third of the remaining gap, truncated toward zero, then snaps once
        // the step rounds to zero. From 0 toward 30, x goes 10, 16, 20, 23, 25, 26, 27, 28, 30.
        int dx = (this.targetX - this.x) / 3;
        if (dx != 0) {
            this.x += dx;
        } else {
            this.x = this.targetX;
        }
        int dy = (this.targetY - this.y) / 3;
        if (dy != 0) {
            this.y += dy;
        } else {
            this.y = this.targetY;
        }
        if (this.x == this.targetX && this.y == this.targetY) {
            PokerUtil.playMidi(3);
            this.loaded = false;
            this.moving = false;
            this.dirty = true;
        }
    }
}
