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
                    g.setClip(this.x, this.y, this.width, this.height);
                    g.setColor(16777215);
                    if (!this.faceUp) {
                        int textWidth = PokerUtil.textFont.stringWidth(this.text);
                        if (textWidth < this.width) {
                            PokerUtil.textFont.drawString(g, this.text, this.x + this.textScroll, this.y + this.textY + 0, 17);
                        } else {
                            // Subtracts current animation phase from width for marquee scrolling
                            PokerUtil.textFont.drawString(g, this.text, this.x + this.width - PokerUtil.sessionA % (textWidth + this.width), this.y + this.textY + 0, 20);
                        }
                    }
                    if (this.faceUp) {
                        drawFront(g, this.x + this.contentX, this.y + this.contentY);
                    } else {
                        drawBack(g, this.x + this.contentX, this.y + this.contentY);
                    }
                    if (this.cards != null && !this.cards.isEmpty()) {
                        for (int j = 0; j < this.cards.size(); ++j) {
                            ((Card) this.cards.elementAt(j)).x = this.x + this.cardOffsets[j][0];
                            ((Card) this.cards.elementAt(j)).y = this.y + this.cardOffsets[j][1];
                            ((Card) this.cards.elementAt(j)).onPaint(g);
                        }
                    }
                    if (this.chipPile == null || this.chipPile.amount != this.chipAmount) {
                        this.chipPile = new ChipPile(this.chipAmount, null);
                    }
                    this.chipPile.x = this.x + this.chipX;
                    this.chipPile.y = this.y + this.chipY;
                    this.chipPile.onPaint(g);
                    break;
                }
                case 1: {
                    if (this.messageTime <= 0) break;
                    int bubbleWidth = PokerUtil.textFont.stringWidth(this.message) + 6;
                    int bubbleHeight = PokerUtil.textFont.lineHeight;
                    if (bubbleWidth > 64) {
                        bubbleHeight *= 1 + 2 * bubbleWidth / 128;
                        bubbleWidth = 64;
                    }
                    bubbleHeight += 6;
                    g.setClip(0, 0, 128, PokerUtil.barY);
                    if (this.messageDuration - this.messageTime > 2) {
                        PokerUtil.drawTextBox(g, null, this.x + this.contentX + 24 - 8, this.y + this.contentY + 24 - 8, 4, 4, 16777142, 0);
                    }
                    if (this.messageDuration - this.messageTime > 4) {
                        PokerUtil.drawTextBox(g, null, this.x + this.contentX + 24 - 6, this.y + this.contentY + 24 - 5, 6, 6, 16777142, 0);
                    }
                    if (this.messageDuration - this.messageTime > 6) {
                        PokerUtil.drawTextBox(g, this.message.substring(0, Math.min(this.messageDuration - this.messageTime - 6, this.message.length())), this.x + this.contentX + 24 - 2 + bubbleWidth < 128 ? this.x + this.contentX + 24 - 3 : 128 - bubbleWidth, this.y + this.contentY + 24 - 1, bubbleWidth, bubbleHeight, 16777142, 0);
                    }
                    --this.messageTime;
                    break;
                }
            }
        }
        catch (Throwable throwable) {}
    }
    public final void onExit() {
        if (this.gameScreen.selected != this.seat) {
            return;
        }
        if (this.timer > 0) {
            --this.timer;
        }
        if (this.timer == 1) {
            this.gameScreen.advanceState();
        }
    }
    public final void settle() {
        if (this.subMode != 1 && this.subMode != 2) {
            this.timer = -1;
            if (GameScreen.mode == 2) {
                MessageDispatcher.stateBytes = this.gameScreen.serialize();
                MessageDispatcher.session.sendMove(MessageDispatcher.gameId, 0, MessageDispatcher.stateBytes, 0, MessageDispatcher.stateBytes.length, this.gameScreen.selected);
            }
            return;
        }
        this.gameScreen.advanceState();
    }
    public final void act(int mode) {
        if (this.subMode != 1 && this.subMode != 2) {
            this.setMode(mode);
            this.resetTimer();
            return;
        }
        this.gameScreen.advanceState();
    }
}
