/*
 * Holds a shuffled 14-card stack that is drawn from the top. toBytes and fromBytes turn the
 * remaining cards into one byte per card code and back, so a deck can be stored or sent and then
 * rebuilt.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Deck extends PokerUtil {
    public int x;
    public int y;
    private Vector cards;

    public Deck() {
        this.shuffle();
    }

    // Builds a shuffled deck and keeps only the top 14 cards
    private void shuffle() {
        this.cards = new Vector();
        for (int i = 0; i < 52; i++) {
            this.cards.addElement(new Card(i));
        }
        for (int n = 0; n < 500; n++) {
            // Each of the 500 passes lifts the card at position n mod 52 and reinserts it at a
            // random index, so every position is visited several times.
            Card card = (Card) this.cards.elementAt(n % this.cards.size());
            this.cards.removeElementAt(n % this.cards.size());
            this.cards.insertElementAt(card, Math.abs(PokerUtil.random.nextInt()) % this.cards.size());
        }
        for (int n = 0; n < 38; n++) {
            this.cards.removeElementAt(0);
        }
    }

    public final Card draw() {
        if (!this.cards.isEmpty()) {
            Card c = (Card) this.cards.elementAt(0);
            this.cards.removeElementAt(0);
            // A drawn card starts at the deck's position.
            c.posX = this.x;
            c.posY = this.y;
            return c;
        }
        return null;
    }

    public final void onPaint(Graphics g) {
        // Two copies of sprite 8, offset by one pixel, give the stack a slight depth.
        PokerUtil.drawSprite(g, 8, this.x + 2, this.y + 2, 0);
        PokerUtil.drawSprite(g, 8, this.x + 1, this.y + 1, 0);
    }

    public final byte[] toBytes() {
        byte[] values = new byte[this.cards.size()];
        for (int i = 0; i < values.length; i++) {
            // Each card contributes only its code, and fromBytes builds a new Card from each byte
            // in the same order.
            values[i] = (byte) ((Card) this.cards.elementAt(i)).code;
        }
        return values;
    }

    public final void fromBytes(byte[] values) {
        this.cards = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.cards.addElement(new Card(values[i]));
        }
    }
}
