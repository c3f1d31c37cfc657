/*
 * Drives the local human seat at the poker table: update() lays out a panel with name and stack,
 * two card slots, a chip pile and a frame icon, and onPaint draws either that panel or a growing
 * thought balloon depending on paintMode. When GameScreen gives this seat the turn, reset() calls
 * buildOptions() to fill items with action ids, starts a countdown in tick and makes the choice
 * visible. onTick() then moves selectedIndex on key codes found in PokerUtil.pressedKey and applies
 * the pick through setMode, sending it to the session when GameScreen.mode is 2. Dealt cards
 * arrive through onMessage, which stores them in parts and advances the game state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// =============================== HumanPlayer ===============================
public final class HumanPlayer extends Entity {

    // action ids available for selection
    public int[] items;
    // which item is selected
    public int selectedIndex;
    // countdown of the human's turn, -1 when off
    public int tick;

    // constructor
    public HumanPlayer(GameScreen screenState) {
        // The selection stays hidden until reset() decides it is this seat's turn.
        visible = false;
        position = 0;
        this.screenState = screenState;

        // A tick of -1 means no countdown. onPaint then shows the frame icon, and the countdown
        // block in onTick does nothing until reset() sets tick.
        tick = -1;
    }

    // update layout
    public final void update() {
        // h, the text line height, drives every vertical offset below.
        final int h = PokerUtil.textFont.height;

        // chip pile used to measure the layout
        ChipPile tmpChipPile = new ChipPile(9999, null);

        // calc dimensions
        speed = 56 + tmpChipPile.width + 13;
        // speed ends up as the panel width, since onPaint clips to speed by speedBase. It is 69
        // pixels plus the width of a 9999 chip pile, widened when the label plus two pile widths
        // is larger.
        if (label != null) {
            speed = Math.max(speed, PokerUtil.textFont.stringWidth(label) + (tmpChipPile.width << 1));
        }
        // speedBase is the panel height: the larger of the text-and-icon column (24 + h - 2) and
        // the pile height.
        speedBase = Math.max(24 + h - 2, tmpChipPile.height);

        // text offset
        phase = timerA = 0;

        // set chipPile position +3px away from dashboard
        lives = speed - tmpChipPile.width;
        // lives and score right-align the pile in the panel: x is the width minus the pile width,
        // and y puts the pile's bottom 3 pixels past speedBase.
        score = speedBase - tmpChipPile.height + 3;

        // display info on the bottom
        wait = 0;
        // The frame icon or countdown sits at (wait, lastTick), just under the text line; the
        // thought balloon is also anchored to this point.
        lastTick = h - 2;

        // display slots for the cards
        anchors = new int[2][2];
        for (int i = 0; i < 2; i++) {
            // Card slots are 16 pixels apart starting at x 27, so x = 27 and 43, four pixels below
            // the icon row.
            anchors[i][0] = 27 + (i << 4);
            anchors[i][1] = lastTick + 4;
        }

        // get maxWidth of item table
        angle = 0;
        // angle collects the widest action label from frameTable in the small font, plus 5 pixels
        // of margin. paintOverlay uses it as the table width.
        for (int i = 0; i < Entity.frameTable.length; i++) {
            angle = Math.max(angle, PokerUtil.smallFont.stringWidth(PokerUtil.strings[Entity.frameTable[i]]));
        }
        angle += 5;
    }

    // -----------------------------------------------------
    // paint
    // -----------------------------------------------------
    public final void onPaint(Graphics g) {
            // Any Throwable raised while painting is caught and ignored, which cuts only this
            // seat's drawing short for the frame.
            try {
                switch (frame) {
                    case 0: { // paint bottom player
                        g.setClip(originX, originY, speed, speedBase);
                        g.setColor(16777215);

                        // display player chipPile at the top
                        String playerScore = label + " $" + PokerUtil.formatScore(remaining);
                        // phase and timerA are both zero after update(), so the label and stack
                        // text start at the panel's top-left corner.
                        PokerUtil.textFont.drawString(g, playerScore, originX + phase, originY + timerA, Graphics.LEFT | Graphics.TOP);

                        // display special cards first (they will be painted behind normal cards)
                        if (parts != null && !parts.isEmpty()) {
                            // There are two passes over parts: special cards first, then the rest,
                            // so that normal cards overlap them. Every card of this seat is forced
                            // face up before it is drawn.
                            for (int i = 0; i < parts.size(); i++) {
                                if (((Card) parts.elementAt(i)).special) {
                                    ((Card) parts.elementAt(i)).faceUp = true;
                                    ((Card) parts.elementAt(i)).onPaint(g);
                                }
                            }
                            for (int i = 0; i < parts.size(); i++) {
                                if (!((Card) parts.elementAt(i)).special) {
                                    ((Card) parts.elementAt(i)).faceUp = true;
                                    ((Card) parts.elementAt(i)).onPaint(g);
                                }
                            }
                        }

                        // chip pile with fixed amount of money
                        if (model == null || model.amount != position) {
                            // A new ChipPile is built only when the bet held in position changes;
                            // otherwise the same pile is reused frame after frame.
                            model = new ChipPile(position, null);
                        }
                        model.x = originX + lives;
                        model.y = originY + score;
                        model.onPaint(g);

                        // frame background
                        if ((tick > 150) || (tick < 0)) {
                            // A countdown replaces the icon while tick is between 0 and 150 and
                            // shows tick / 10, so 150 shows 15. At -1, or above 150, the icon is
                            // drawn.
                            drawFrameIcon(g, originX + wait, originY + lastTick);
                        } else {
                            // draw count down
                            drawCounter(g, originX + wait, originY + lastTick, tick / 10);
                        }


                    } // end case 0

                    break;

                    case 1: { // paint thought balloon

                        // Nothing is drawn once messageTime has run down to zero. Each painted
                        // frame of the balloon decrements it by one.
                        if (messageTime <= 0) {
                            break;
                        }
                        int w = PokerUtil.textFont.stringWidth(message) + 6;
                        int walkLength = PokerUtil.textFont.height;

                        if (w > 64) {
                            // Text wider than 64 pixels wraps into a 64-wide box of 2 * w / 128 +
                            // 1 lines. For w = 100 that is 1 + 1 = 2 lines of lineHeight.
                            int lines = 2 * w / 128 + 1;
                            walkLength *= lines;
                            w = 64;
                        }

                        walkLength += 6;
                        // The balloon may draw anywhere on the 128-wide screen above barY, not
                        // only inside the panel.
                        g.setClip(0, 0, 128, PokerUtil.barY);
                        // anim 1
                        if ((messageDuration - messageTime) > 2) {
                            // Elapsed frames are counted as messageDuration - messageTime. After 2
                            // frames a small dot appears, after 4 a larger dot, and after 6 the
                            // box, giving a rising-bubble effect.
                            PokerUtil.drawTextBox(g, null, originX + wait + 24 - 8, originY + lastTick + 8, 4, 4, 16777142, 0);
                        }

                        // anim 2
                        if ((messageDuration - messageTime) > 4) {
                            // From frame 7 on, the box shows elapsed - 6 characters, one more each
                            // frame. Its x is pulled left to 128 - w whenever it would cross the
                            // right screen edge.
                            PokerUtil.drawTextBox(g, null, originX + wait + 24 - 6, originY + lastTick + 5, 6, 6, 16777142, 0);
                        }

                        // anim 3
                        if ((messageDuration - messageTime) > 6) {
                            // normal
                            PokerUtil.drawTextBox(g, message.substring(0, Math.min(messageDuration - messageTime - 6, message.length())),
                                    (originX + wait + 24 - 2 + w < 128) ? (originX + wait + 24 - 2) : (128 - w),
                                    (originY + lastTick + 2 - walkLength) + 6,
                                    w, walkLength, 16777142, 0);
                        }

                        // text scroll
                        messageTime--;
                    }
                }
            } catch (Throwable t) {
            }
    }

    // update
    public final void onTick() {
            // count down
            if (GameScreen.mode == 2) {
                // In network mode 2 the countdown runs on every update, whatever seat has the
                // turn; reset() starts it at 1800.
                if (tick > 0) {
                    tick--;
                }
                // When tick reaches 0 it is parked at -1, the item with id 1 (fold in
                // buildOptions) is selected, and FIRE is planted in pressedKey. The switch
                // below then applies that choice in this same call if the turn is visible.
                if (tick == 0) {
                    tick = -1;
                    try {
                        for (int i = 0; i < items.length; i++) {
                            if (items[i] == 1) {
                                selectedIndex = i;
                                break;
                            }
                        }
                        PokerUtil.pressedKey = Canvas.FIRE;
                    } catch (Throwable px) {
                    }
                }
            }


            // not my turn?
            if (screenState.selected != mode) {
                // mode holds this seat's index, so when another seat has the turn the selection is
                // hidden.
                visible = false;
                return;
            }

            // count down for a timer
            if (timer > 0) {
                // timer counts down only while it is positive.
                timer--;
            }

            // timer expired: advance the game
            if (timer == 1) {
                // advanceState fires exactly once, when timer steps from 2 to 1. reset() sets
                // timer to -1, so no automatic advance happens while the human is choosing.
                screenState.advanceState();
            }

            // visible turn
            if (visible == false) {
                return;
            }

            // pressedKey carries the key code: UP and DOWN step selectedIndex backward and forward
            // with wrap-around, and FIRE confirms the choice.
            switch (PokerUtil.pressedKey) {
                case Canvas.UP:
                    selectedIndex--;
                    // Adding items.length before the modulo keeps the index non-negative. With 3
                    // items, 0 - 1 + 3 = 2, and going the other way 2 + 1 + 3 = 6 % 3 = 0.
                    selectedIndex += items.length;
                    selectedIndex %= items.length;
                    break;

                case Canvas.DOWN:
                    selectedIndex++;
                    selectedIndex += items.length;
                    selectedIndex %= items.length;
                    break;

                case Canvas.FIRE:
                    // Clearing pressedKey first keeps the same key from being handled again on the
                    // next update.
                    PokerUtil.pressedKey = 0;
                    // remove click effects
                    PokerUtil.setSoftKeys(PokerUtil.LABEL_MENU, -1);

                    // apply the chosen action
                    setMode(items[selectedIndex]);

                    // send order to other players over network
                    if (GameScreen.mode == 2) {

                        // send message to update players
                        MessageDispatcher.session.sendBet(remaining);

                        // player done
                        if (items[selectedIndex] == 1) {
                            // After id 1 in network mode, the turn passes to the next ready player
                            // and the serialized state is sent with that player as the new
                            // selection. The method then returns without calling resetTimer.
                            screenState.selected = screenState.nextReadyPlayer(screenState.selected);

                            // send message to update players
                            MessageDispatcher.stateBytes = screenState.serialize();
                            MessageDispatcher.session.sendMove(MessageDispatcher.gameId, 0,
                                    MessageDispatcher.stateBytes, 0,
                                    MessageDispatcher.stateBytes.length, screenState.selected);

                            // turn not visible
                            visible = false;
                            return;
                        }

                    }

                    // turn not visible
                    visible = false;

                    // restart the timer
                    resetTimer();

                    break;
            }
    }



    // card added
    public final void onMessage(Card card) {
        // lazy instantiation
        if (parts == null) {
            parts = new Vector<>();
        }

        // mark as dirty
        card.dirty = true;
        // Each arriving card is marked dirty, stored, and followed by advanceState, so the deal
        // moves on one card at a time as Card.onTick reports each arrival.
        parts.addElement(card);

        // next state
        screenState.advanceState();
    }

    // issue move to player
    public final void reset() {
        // sub mode 1 or 2: nothing to choose
        if (subMode == 1 || subMode == 2) {
            // next state
            screenState.advanceState();
            // With subMode 1 or 2 this seat has no choice to make, and the game advances
            // immediately.
            return;
        }

        // human player's turn
        if (screenState.selected == GameScreen.humanIndex && screenState.countReadyPlayers() >= 2 && screenState.state >= 3) {
            // Options are offered only on the human's seat, with at least two ready players and
            // state 3 or later. Otherwise reset does nothing.
            buildOptions();

            // show timer for human bettor
            tick = 1800;

            // make items visible and reset timer
            visible = true;
            // A timer of -1 keeps onTick from advancing the game by itself while the choice is
            // pending.
            timer = -1;

            // play sound
            PokerUtil.playMidi(5);
            return;
        }
    }

    // issue move
    public final void handleInput(int value) {
        // sub mode 1 or 2: nothing to choose
        if (subMode == 1 || subMode == 2) {
            // next state
            screenState.advanceState();
            return;
        }

        // issue move
        setMode(value);
        // This applies the given action id directly, bypassing items and selectedIndex.
        resetTimer();
    }

    // -----------------------------------------------------
    // buildOptions
    // -----------------------------------------------------
    private void buildOptions() {
        // Click effects are cleared only when no menu, help screen or text input is active.
        if ((GameScreen.showingMenu == false) && (GameScreen.showingHelp == false)) {
            if (GameScreen.inputActive == false) {
                // remove click effects
                PokerUtil.setSoftKeys(PokerUtil.LABEL_MENU, -1);
            }
        }

        // Three entries are offered when the player has chips and highestBet() plus betUnit()
        // stays within betCap(): fold, bet/raise, call/check. The last entry is preselected.
        if (remaining > 0 && screenState.highestBet() + screenState.betUnit() <= screenState.betCap()) {
            selectedIndex = 2;
            items = new int[3];
            // call or check?
            if (screenState.highestBet() == 0 || position >= screenState.highestBet()) {
                // Check (5) is offered when there is no stack to match or this seat's bet in
                // position already reaches highestBet(); otherwise the entry is call (2).
                items[2] = 5;
            } else {
                items[2] = 2;
            }

            // bet or raise
            if (screenState.highestBet() == 0) {
                // Bet (4) is offered when nobody has put chips in yet; otherwise the entry is
                // raise (3).
                items[1] = 4;
            } else {
                items[1] = 3;
            }

            // fold
            items[0] = 1;
        } else if (remaining > 0) {
            // With chips left but no room to raise, only fold and call/check are offered.
            selectedIndex = 1;
            items = new int[2];
            // call or check?
            if (screenState.highestBet() == 0 || position >= screenState.highestBet()) {
                items[1] = 5;
            } else {
                items[1] = 2;
            }

            // fold
            items[0] = 1;
        } else if (remaining <= 0) {
            // With nothing remaining, the player can only fold or check, and check is preselected.
            selectedIndex = 1;
            items = new int[2];
            items[1] = 5;

            // fold
            items[0] = 1;
        }

    }

    // --------------------------------------------------------------------------
    // draw the item table
    // --------------------------------------------------------------------------
    public final void paintOverlay(Graphics g) {
        // All drawing is shifted down by fontHeight + 1 and shifted back at the end, so the
        // table's bottom sits at barY in the shifted space.
        g.setClip(0, 0, 128, 128);
        g.translate(0, PokerUtil.fontHeight + 1);

        /* next item's Y position */
        int y = PokerUtil.smallFont.getHeight();
        // items must already be filled by buildOptions. h is the row height times the number of
        // entries.
        int h = y * items.length;

        // background
        PokerUtil.drawGradient(g, 0, PokerUtil.barY - h, angle, h, 0x7F00, 0x7F00);

        // table rectangle
        g.setColor(0x000000);
        // The border sits one pixel outside the gradient on every side.
        g.drawRect(-1, PokerUtil.barY - h, angle + 1, h + 1);

        int yy = PokerUtil.barY - h;
        for (int i = 0; i < items.length; i++) {
            // yy is advanced before each draw because labels are anchored at their bottom edge.
            // The selected row is drawn white and the others grey.
            yy += y;

            PokerUtil.drawOutlinedText(g, PokerUtil.strings[Entity.frameTable[items[i]]], 3, yy, Graphics.LEFT | Graphics.BOTTOM, i == selectedIndex ? 0xFFFFFF : 0x7F7F7F, 0x000000);
        }
        g.translate(0, -PokerUtil.fontHeight - 1);
    }
} // end class
