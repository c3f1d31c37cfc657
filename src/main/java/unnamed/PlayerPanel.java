/*
 * Draws one player's seat and drives its turn timer. Paint frame 0 shows the name (scrolling if
 * too wide), a status icon, the held cards and a chip pile for the player's amount. Frame 1 shows
 * a speech bubble that types out the current message. onTick counts down only while this seat is
 * the selected one. reset and handleInput either advance the shared screen state at once or start
 * a timed turn, and reset also sends the serialized state to the network session in mode 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerPanel extends BotPlayer {
    public PlayerPanel(GameScreen screen) {
        super(screen);
    }
    public final void onPaint(Graphics g) {
        try {
            switch (this.frame) {
                case 0: {
                    // Everything in frame 0 is clipped to the panel box at the origin, with size
                    // speed by speedBase.
                    g.setClip(this.originX, this.originY, this.speed, this.speedBase);
                    g.setColor(16777215);
                    if (!this.active) {
                        int textWidth = PokerUtil.textFont.stringWidth(this.label);
                        // A name narrower than the panel is centred at the phase offset. A wider
                        // one scrolls: with a panel width of 40 and text width of 60, the left
                        // edge runs from originX+40 down to originX-59 and repeats every 100
                        // ticks.
                        if (textWidth < this.speed) {
                            PokerUtil.textFont.drawString(g, this.label, this.originX + this.phase, this.originY + this.timerA, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            // Subtracts current animation phase from width for marquee scrolling
                            PokerUtil.textFont.drawString(g, this.label, this.originX + this.speed - PokerUtil.tickCount % (textWidth + this.speed), this.originY + this.timerA, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (this.active) {
                        drawStatusIcon(g, this.originX + this.wait, this.originY + this.lastTick);
                    } else {
                        drawFrameIcon(g, this.originX + this.wait, this.originY + this.lastTick);
                    }
                    if (this.parts != null && !this.parts.isEmpty()) {
                        // Each card is repositioned from its anchor offset on every paint.
                        for (int j = 0; j < this.parts.size(); ++j) {
                            ((Card) this.parts.elementAt(j)).posX = this.originX + this.anchors[j][0];
                            ((Card) this.parts.elementAt(j)).posY = this.originY + this.anchors[j][1];
                            ((Card) this.parts.elementAt(j)).onPaint(g);
                        }
                    }
                    // position holds the chip amount, and the pile is rebuilt only when that
                    // amount changes. It sits at the same offset that ChipPile.onTick targets for
                    // the active player.
                    if (this.model == null || this.model.amount != this.position) {
                        this.model = new ChipPile(this.position, null);
                    }
                    this.model.x = this.originX + this.lives;
                    this.model.y = this.originY + this.score;
                    this.model.onPaint(g);
                    break;
                }
                case 1: {
                    if (this.messageTime <= 0) break;
                    int bubbleWidth = PokerUtil.textFont.stringWidth(this.message) + 6;
                    int bubbleHeight = PokerUtil.textFont.height;
                    // Wide text is capped at 64 pixels and the height grows in lines instead: a
                    // 106-pixel bubble gives 1 + 212/128 = 2 lines before the 6-pixel padding is
                    // added.
                    if (bubbleWidth > 64) {
                        bubbleHeight *= 1 + 2 * bubbleWidth / 128;
                        bubbleWidth = 64;
                    }
                    bubbleHeight += 6;
                    g.setClip(0, 0, 128, PokerUtil.barY);
                    // Elapsed ticks are messageDuration minus messageTime. After 2 a small box
                    // appears, after 4 a larger one, and after 6 the bubble with one more
                    // character per tick, so 10 elapsed ticks show the first 4 characters.
                    if (this.messageDuration - this.messageTime > 2) {
                        PokerUtil.drawTextBox(g, null, this.originX + this.wait + 24 - 8, this.originY + this.lastTick + 24 - 8, 4, 4, 16777142, 0);
                    }
                    if (this.messageDuration - this.messageTime > 4) {
                        PokerUtil.drawTextBox(g, null, this.originX + this.wait + 24 - 6, this.originY + this.lastTick + 24 - 5, 6, 6, 16777142, 0);
                    }
                    if (this.messageDuration - this.messageTime > 6) {
                        // The bubble starts beside the icon when it fits within 128 pixels;
                        // otherwise it is right-aligned to the screen edge.
                        PokerUtil.drawTextBox(g, this.message.substring(0, Math.min(this.messageDuration - this.messageTime - 6, this.message.length())), this.originX + this.wait + 24 - 2 + bubbleWidth < 128 ? this.originX + this.wait + 24 - 3 : 128 - bubbleWidth, this.originY + this.lastTick + 24 - 1, bubbleWidth, bubbleHeight, 16777142, 0);
                    }
                    // The countdown runs once per frame-1 paint, and nothing is drawn once
                    // messageTime reaches 0.
                    --this.messageTime;
                    break;
                }
            }
        }
        catch (Throwable throwable) {}
    }
    public final void onTick() {
        // Only the seat whose mode matches the selected seat counts down.
        if (this.screenState.selected != this.mode) {
            return;
        }
        if (this.timer > 0) {
            --this.timer;
        }
        // A timer of 3 reaches 1 two ticks later and advances the state once. It then drops to 0
        // and stops there, and a timer of -1 stays idle.
        if (this.timer == 1) {
            this.screenState.advanceState();
        }
    }
    public final void reset() {
        // Sub-modes 1 and 2 skip the turn and advance the state at once.
        if (this.subMode != 1 && this.subMode != 2) {
            this.timer = -1;
            if (GameScreen.mode == 2) {
                // In mode 2 the serialized state is kept in MessageDispatcher.stateBytes and
                // queued as a type-0 move for the selected seat.
                MessageDispatcher.stateBytes = this.screenState.serialize();
                MessageDispatcher.session.sendMove(MessageDispatcher.gameId, 0, MessageDispatcher.stateBytes, 0, MessageDispatcher.stateBytes.length, this.screenState.selected);
            }
            return;
        }
        this.screenState.advanceState();
    }
    public final void handleInput(int mode) {
        if (this.subMode != 1 && this.subMode != 2) {
            this.setMode(mode);
            this.resetTimer();
            return;
        }
        this.screenState.advanceState();
    }
}
