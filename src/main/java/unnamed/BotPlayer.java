/*
 * Runs a computer-controlled seat. update() lays out a compact 42-pixel panel with stack text,
 * frame icon, two card slots and a chip pile, and onPaint draws it while pinning each card to its
 * slot. When the seat gets the turn, reset() picks an action with decideMove and hands it to
 * setMode. The score behind that choice comes from chance, from this seat's own hand, or from
 * comparing every seat's hand, as chosen by PokerUtil.saveData[1]. onTick only runs the shared
 * turn timer, and dealt cards arrive through onMessage.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// =============================== BotPlayer ===============================
public class BotPlayer extends Entity {

    // constructor
    public BotPlayer(GameScreen screenState) {
        position = 0;
        this.screenState = screenState;
        // The layout is computed once, at construction.
        update();
    }

    // update layout
    public final void update() {
        speed = 42;
        final int skin = PokerUtil.textFont.height - 2;
        // speedBase is the panel height: the text line, the 24-pixel icon row, and 18 more pixels;
        // the card slots start at 24 + skin + 2.
        speedBase = 24 + skin + 18;

        // center the text horizontally
        phase = speed / 2;

        // text y offset
        timerA = 0;

        // center the icon horizontally
        wait = (speed - 24) / 2;
        // phase is half the width because the text is drawn HCENTER, and wait = (42 - 24) / 2 = 9
        // centres the 24-pixel icon.
        lastTick = skin;

        // narrow layout?
        boolean phaseX = false;

        // chip pile used to measure the layout
        ChipPile tmpChipPile = new ChipPile(9999, null);
        // The layout counts as narrow when 32 plus the width of a 9999 chip pile reaches the
        // 42-pixel width, that is when the pile is at least 10 pixels wide. A narrow panel puts
        // the pile at x 24.
        if (32 + tmpChipPile.width >= speed) {
            phaseX = true;
            lives = 32 - 8;
            score = skin + 24 + 2 + (18) - tmpChipPile.height;
        } else {
            // Otherwise the pile x is (speed - 32 + pile width) / 2. In both layouts the pile's
            // bottom lands 2 pixels below speedBase.
            lives = 0 + ((speed - 32 + tmpChipPile.width) / 2);
            score = skin + 24 + 2 + (18) - tmpChipPile.height;
        }

        // display slots for the cards
        anchors = new int[2][2];
        for (int i = 0; i < 2; i++) {
            // In the narrow layout the two cards overlap, 8 pixels apart; otherwise they sit 16
            // apart. Both go on the row just below the icon.
            anchors[i][0] = phaseX ? i * (16 / 2) : i << 4;
            anchors[i][1] = 24 + skin + 2;
        }
    }

    // paint opponent
    public void onPaint(Graphics g) {
            switch (frame) {
                case 0: { // paint opponent

                    g.setClip(originX, originY, speed, speedBase);
                    g.setColor(0xFFFFFF);

                    // display description
                    String playerScore;
                    playerScore = "$" + PokerUtil.formatScore(remaining);
                    PokerUtil.textFont.drawString(g, playerScore, originX + phase, originY + timerA, Graphics.HCENTER | Graphics.TOP);

                    // display the icon below
                    drawFrameIcon(g, originX + wait, originY + lastTick);

                    // display cards
                    if (parts != null && !parts.isEmpty()) {
                        for (int i = 0; i < parts.size(); i++) {
                            Card p = (Card) parts.elementAt(i);

                            try {
                                // Cards are re-pinned to their slots on every frame. anchors has
                                // two rows, so a third card throws here, the error is caught, and
                                // that card is painted wherever it already was.
                                p.posX = originX + anchors[i][0];
                                p.posY = originY + anchors[i][1];
                            } catch (Throwable t) {
                            }
                            // Bot cards are drawn with their own faceUp, unlike HumanPlayer, which
                            // forces its cards face up.
                            p.onPaint(g);
                        }
                    }

                    // chip pile with fixed amount of money
                    if (model == null || model.amount != position) {
                        // The pile is rebuilt only when the bet in position changes.
                        model = new ChipPile(position, null);
                    }
                    model.x = originX + lives;
                    model.y = originY + score;
                    model.onPaint(g);
                } // end case 0

            } // end switch
        
    }

    // update opponent
    public void onTick() {
        // not my turn?
        if (screenState.selected != mode) {
            return;
        }

        // count down for a timer
        if (timer > 0) {
            timer--;
        }

        // timer expired: advance the game
        if (timer == 1) {
            // This is the same turn timer as HumanPlayer: advanceState fires once, as timer steps
            // from 2 to 1.
            screenState.advanceState();
        }
    }

    public final void paintOverlay(Graphics g) {
    }

    // card added
    public final void onMessage(Card p) {
        // lazy instantiation
        if (parts == null) {
            parts = new Vector<>();
        }

        // mark as dirty
        p.dirty = true;
        parts.addElement(p);

        // next state
        screenState.advanceState();
    }

    // issue move to player
    public void reset() {
        // sub mode 1 or 2: nothing to choose
        if (subMode == 1 || subMode == 2) {
            // next state
            screenState.advanceState();
            return;
        }

        // issue move
        setMode(decideMove());
        // The move is chosen and applied at once; advancing the game is left to the timer check in
        // onTick.
        resetTimer();
        return;
    }

    // issue move
    public void handleInput(int value) {
        // sub mode 1 or 2: nothing to choose
        if (subMode == 1 || subMode == 2) {
            // next state
            screenState.advanceState();
            return;
        }

        // issue move
        setMode(value);
        resetTimer();
    }

    public final int decideMove() {
        // player may raise, call or fold
        if (remaining > 0 && screenState.highestBet() + screenState.betUnit() <= screenState.betCap()) {
            int s;
            // saveData[1] selects the scoring: 0 draws at random, 1 judges this seat's own hand,
            // and any other value compares all hands.
            if (PokerUtil.saveData[1] == 0) {
                s = randomPercent();
            } else if (PokerUtil.saveData[1] == 1) {
                s = scoreSingle();
            } else {
                s = scoreMultiple();
            }
            // call/check below 80
            if (s < 80) {
                // Scores map to actions: below 80 call or check, 80 to 94 bet or raise, 95 and up
                // fold. The scorers return 79, 94 or 96 to pick one of these directly.
                if (screenState.highestBet() == 0 || position >= screenState.highestBet()) {
                    return 5;
                } else {
                    return 2;
                }
            } // bet/raise below 95
            else if (s < 95) {
                if (screenState.highestBet() == 0) {
                    return 4;
                } else {
                    return 3;
                }
            } // fold
            else {
                return 1;
            }

        } // player may call or fold
        else if (remaining > 0) {
            // Without room to raise, a plain random draw decides: below 80 is call or check,
            // anything else is fold.
            int s = PokerUtil.randomInt(100);
            // call/check below 80
            if (s < 80) {
                if (screenState.highestBet() == 0 || position >= screenState.highestBet()) {
                    return 5;
                } else {
                    return 2;
                }
            } // fold
            else {
                return 1;
            }

        } // player may only call / check
        else if (remaining <= 0) {
            // With no chips left, the only move is check.
            return 5;
        }
        return 1;
    }

    public static int randomPercent() {
        // random score 0..99
        return PokerUtil.randomInt(100);
    }

    public final int scoreSingle() {
        // Anything other than exactly two hole cards returns 96, which decideMove treats as fold.
        if (parts == null || (parts != null && parts.size() != 2)) {
            // fold
            return 96;
        }
        // not enough board cards yet: call
        if (screenState.tiles == null || (screenState.tiles != null && screenState.tiles.size() < 3)) {
            // With fewer than three board cards there is nothing to evaluate, and 79 makes the
            // seat call.
            return 79;
        }

        // board cards plus own cards
        Card[] cards = new Card[screenState.tiles.size() + 2];
        PokerHand handScore;
        for (int j = 0; j < screenState.tiles.size(); j++) {
            cards[j] = (Card) screenState.tiles.elementAt(j);
        }
        cards[screenState.tiles.size()] = (Card) parts.elementAt(0);
        cards[screenState.tiles.size() + 1] = (Card) parts.elementAt(1);
        // The hand is evaluated over all board cards plus both hole cards.
        handScore = new PokerHand(cards);

        // strong hand: raise
        int sum = handScore.rank();
        // Rank 3 or higher raises and rank 1 or 2 calls. Rank 0 folds when randomInt(100) exceeds
        // 70 and calls otherwise.
        if (sum >= 3) {
            return 94;
        }
        // medium hand: call
        if (sum >= 1) {
            return 79;
        }
        // weak hand: sometimes fold
        if (PokerUtil.randomInt(100) > 70) {
            return 96;
        }
        // call
        return 79;
    }

    public final int scoreMultiple() {
        if (parts == null || (parts != null && parts.size() != 2)) {
            // fold
            return 96;
        }
        // not enough board cards yet: call
        if (screenState.tiles == null || (screenState.tiles != null && screenState.tiles.size() < 3)) {
            return 79;
        }

        // evaluate the hands of all active players
        PokerHand[] hands = new PokerHand[screenState.countReadyPlayers()];
        // Both arrays are sized by countReadyPlayers(). Only seats with subMode 0 and dealt cards
        // are filled, and p counts them in seat order.
        int[] indices = new int[screenState.countReadyPlayers()];
        Card[] cards = new Card[screenState.tiles.size() + 2];
        for (int j = 0; j < screenState.tiles.size(); j++) {
            cards[j] = (Card) screenState.tiles.elementAt(j);
        }

        // scan for players in entity parts
        int p = 0;
        for (int i = 0; i < 4; i++) {
            if (screenState.players[i] == null || screenState.players[i].subMode != 0) {
                continue;
            }
            if (screenState.players[i].parts == null || screenState.players[i].parts.isEmpty()) {
                continue;
            }

            // The last two slots of cards are overwritten with each seat's hole cards before that
            // seat's PokerHand is built, so every seat's hand is judged against the same board.
            cards[screenState.tiles.size()] = (Card) screenState.players[i].parts.elementAt(0);
            cards[screenState.tiles.size() + 1] = (Card) screenState.players[i].parts.elementAt(1);

            hands[p] = new PokerHand(cards);
            indices[p] = i;
            p++;
        } // end for

        // find best score
        Vector<Integer> winners = new Vector<Integer>();

        // first player is default best ranks
        PokerHand best = hands[0];
        // Seat indices[0] starts as the best. compare returning 1 replaces the winner list, 0 adds
        // a tie to it, and null entries are skipped.
        winners.addElement(new Integer(indices[0]));

        for (int w = 1; w < hands.length; w++) {
            if (hands[w] == null) {
                continue;
            }
            int beat;
            if ((beat = hands[w].compare(best)) == 1) {
                winners.removeAllElements();
                best = hands[w];
                winners.addElement(new Integer(indices[w]));

            } else if (beat == 0) {
                // multiple winners
                winners.addElement(new Integer(indices[w]));
            }
        }

        // is this player among the winners?
        boolean playerWins = false;

        // do for each winner
        Enumeration<Integer> e = winners.elements();
        while (e.hasMoreElements()) {
            int tmp = e.nextElement();

            // mode is this seat's index, so a winning or tied hand returns 94 and decideMove
            // raises.
            if (mode == tmp) {
                playerWins = true;
            }
        }

        // winning hand: raise
        if (playerWins) {
            return 94;
        }
        // sometimes fold
        if (PokerUtil.randomInt(100) > 70) {
            // A losing hand folds when randomInt(100) exceeds 70 and calls otherwise.
            return 96;
        }
        // call
        return 79;
    }
} // end class
