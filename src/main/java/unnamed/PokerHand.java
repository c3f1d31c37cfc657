/*
 * Rates a poker hand held as Card objects and compares two hands. The constructor copies the
 * cards, cuts a hand of more than five down to its strongest five by trying every five-card
 * choice, then builds rankCounts (13 ranks) and suitCounts (4 suits) from the kept cards. rank()
 * classifies the hand from those counts alone, testing categories from strongest to weakest, and
 * compare() orders two hands by rank and then by a tie-break for that category. Rank index 12 is
 * handled as the ace, which can also start a straight below index 0.
 */
package unnamed;

public final class PokerHand
{
    public Card[] cards;
    /**
     * rankCounts[v] counts cards whose value() is v and suitCounts[s] cards whose suit() is s;
     * value() must be 0..12 and suit() 0..3 or countRanks fails.
     */
    public byte rankCounts[], suitCounts[];

    public PokerHand(Card cards[])
    {
        this.cards = new Card[cards.length];
        System.arraycopy(cards, 0, this.cards, 0, cards.length);

        // Five or fewer cards are rated as they stand, judged by the same count tests.
        if (cards.length > 5)
            selectBestFive();

        // Counting runs after the cut so only the kept cards are counted.
        countRanks();
    }

    // Private(implementation) functions
    private void selectBestFive()
    {
        Card origCards[] = new Card[cards.length];

        System.arraycopy(cards, 0, origCards, 0, cards.length);

        {
            Card  five[] = new Card[5];
            System.arraycopy(origCards, 0, five, 0, 5);
            PokerHand bestHand = new PokerHand(five);

            for (int a = 0 ; a < origCards.length ; a++)
                for (int b = a+1 ; b < origCards.length ; b++)
                    for (int c = b+1 ; c < origCards.length ; c++)
                        for (int d = c+1 ; d < origCards.length ; d++)
                            for (int e = d+1 ; e < origCards.length ; e++)
                            {
                                if (a == b || a == c || a == d || a == e ||
                                    b == c || b == d || b == e ||
                                    c == d || c == e ||
                                    d == e)
                                    continue;

                                Card cards[] = new Card[5];
                                cards[0] = origCards[a];
                                cards[1] = origCards[b];
                                cards[2] = origCards[c];
                                cards[3] = origCards[d];
                                cards[4] = origCards[e];

                                PokerHand hand = new PokerHand(cards);

                                if (hand.compare(bestHand) == 1)
                                    bestHand = hand;
                            }
            // The winning five replace the stored cards; the constructor counts ranks afterwards.
            this.cards = bestHand.cards;
        }
    }

    // Public interface functions

    // Hand ranks: 0 high card, 1 pair, 2 two pair, 3 three of a kind,
    // 4 straight, 5 flush, 6 full house, 7 four of a kind,
    // 8 straight flush, 9 royal flush
    public final int rank()
    {
        if (hasRoyalFlush())
            return 9;
        else if (hasStraightFlush())
            return 8;
        else if (hasFourOfKind())
            return 7;
        else if (hasFullHouse())
            return 6;
        else if (hasFlush())
            return 5;
        else if (hasStraight())
            return 4;
        else if (hasThreeOfKind())
            return 3;
        else if (hasTwoPair())
            return 2;
        else if (hasPair())
            return 1;
        else
            return 0;
    }

    /**
     * Looks up the name at strings index 107 to 116, one per rank.
     */
    public final String rankName()
    {
        return PokerUtil.strings[107 + rank()];
    }

    /**
     * Returns 1 when this hand is stronger, -1 when weaker and 0 on a tie; equal ranks go to that
     * category's tie-break, and two royal flushes always tie.
     */
    public final int compare(PokerHand opHand)
    {
        int thisRank = rank();
        int opRank = opHand.rank();

        if (thisRank > opRank)
            return 1;
        else if (thisRank < opRank)
            return -1;
        else
        {
            switch(thisRank)
            {
                case 0 : return compareHighCard(opHand);
                case 1 : return comparePair(opHand);
                case 2 : return compareTwoPair(opHand);
                case 3 : return compareThreeOfKind(opHand);
                case 4 : return compareStraight(opHand);
                case 5 : return compareFlush(opHand);
                case 6 : return compareFullHouse(opHand);
                case 7 : return compareFourOfKind(opHand);
                case 8 : return compareStraightFlush(opHand);
                case 9 : return 0; // Tie
                default: return 0;
            }
        }
    }

    private void countRanks()
    {
        this.rankCounts = new byte[13];
        this.suitCounts = new byte[4];

        for (int i = 0 ; i < cards.length ; i++)
        {
            this.rankCounts[cards[i].value()]++;
            this.suitCounts[cards[i].suit()]++;
        }
    }

    // Poker hand testing functions
    private boolean hasPair()
    {
        for (int i = 0 ; i < this.rankCounts.length ; i++)
            if (this.rankCounts[i] == 2)
                return true;

        return false;
    }

    /**
     * Needs exactly two ranks counted exactly 2.
     */
    private boolean hasTwoPair()
    {
        int numPairs = 0;

        for (int i = 0 ; i < this.rankCounts.length ; i++)
            if (this.rankCounts[i] == 2)
                numPairs++;

        if (numPairs == 2)
            return true;
        else
            return false;
    }

    private boolean hasThreeOfKind()
    {
        for (int i = 0 ; i < this.rankCounts.length ; i++)
            if (this.rankCounts[i] == 3)
                return true;

        return false;
    }

    /**
     * Without index 12, finds the lowest rank held exactly once and needs it and the next four
     * ranks to be held once each; a start above index 8 leaves no room. With index 12, it needs
     * indices 0 to 3 or 8 to 11. Example: single cards at 3, 4, 5, 6, 7 pass, and at 0, 1, 2, 3,
     * 12 pass as the low straight.
     */
    private boolean hasStraight()
    {
        boolean hasAce    = (this.rankCounts[12] > 0);
        boolean hasStraight = false;

        if (!hasAce)
        {
            int i;
            int startRank = -1; // unset

            for (i = 0 ; i < this.rankCounts.length ; i++)
            {
                // A rank held twice is passed over as a start, and a five-card hand with a pair
                // has only four distinct ranks, so it cannot pass.
                if (this.rankCounts[i] == 1)
                {
                    startRank = i;
                    break;
                }
            }

            if (startRank == -1 || 12-startRank < 4)
                hasStraight = false;
            else
            {
                if (rankCounts[startRank] == 1 &&
                    rankCounts[startRank+1] == 1 &&
                    rankCounts[startRank+2] == 1 &&
                    rankCounts[startRank+3] == 1 &&
                    rankCounts[startRank+4] == 1)
                    hasStraight = true;
                else
                    hasStraight = false;
            }
        }
        else // hasAce
        {
            if (rankCounts[0] == 1 &&
                rankCounts[1] == 1 &&
                rankCounts[2] == 1 &&
                rankCounts[3] == 1)
                hasStraight = true;
            else if (rankCounts[11] == 1 &&
                     rankCounts[10] == 1 &&
                     rankCounts[9] == 1 &&
                     rankCounts[8] == 1)
                hasStraight = true;
            else
                hasStraight = false;
        }

        return hasStraight;
    }

    /**
     * A flush means every stored card has the same suit, so a hand of fewer than five cards can
     * pass too.
     */
    private boolean hasFlush()
    {
        for (int i = 0 ; i < this.suitCounts.length ; i++)
            if (this.suitCounts[i] == this.cards.length)
                return true;

        return false;
    }

    /**
     * Needs any rank counted 3 together with any rank counted 2.
     */
    private boolean hasFullHouse()
    {
        boolean hasFullHouse = false;
        boolean hasThreeOfKind = false;
        boolean hasPair = false;

        for (int i = 0 ; i < this.rankCounts.length ; i++)
        {
            if (this.rankCounts[i] == 2)
                hasPair = true;
            else if (this.rankCounts[i] == 3)
                hasThreeOfKind = true;
        }

        if (hasThreeOfKind && hasPair)
            hasFullHouse = true;

        return hasFullHouse;
    }

    private boolean hasFourOfKind()
    {
        for (int i = 0 ; i < this.rankCounts.length ; i++)
            if (rankCounts[i] == 4)
                return true;
        return false;
    }

    private boolean hasStraightFlush()
    {
        if (hasFlush() && hasStraight())
            return true;
        else
            return false;
    }

    private boolean hasRoyalFlush()
    {
        // A straight holding both index 8 and index 12 can only be the run 8 to 12, since the low
        // straight uses 0 to 3.
        if (rankCounts[8] == 1 && rankCounts[12] == 1 && hasFlush() && hasStraight())
            return true;
        else
            return false;
    }

    // Poker hand comparison functions

    // high card       - higher cards win
    // pair            - higher pair wins, then higher kickers
    // two pair        - higher high pair, then higher low pair, then higher kickers
    // three of a kind - higher triple, then kickers
    // straight        - the highest card
    // flush           - higher cards win
    // full house      - higher trip, then higher pair
    // four of a kind  - higher 4-of-kind, then kicker
    // straight flush  - compared as a straight
    // royal flush     - always a tie

    private int compareHighCard(PokerHand op)
    {
        for (int i = this.rankCounts.length-1 ; i >= 0 ; i--)
            if (this.rankCounts[i] > 0 && op.rankCounts[i] == 0)
                return 1;
            else if (this.rankCounts[i] == 0 && op.rankCounts[i] > 0)
                return -1;

        return 0;
    }

    private int comparePair(PokerHand op)
    {
        return compareGroups(op, 2);
    }

    /**
     * Compares the highest pair, then the next pair below it, then the single kicker. Example:
     * pairs at 10 and 4 against pairs at 10 and 2 agree at 10, then at index 4 only this hand has
     * a pair, returning 1.
     */
    private int compareTwoPair(PokerHand op)
    {
        for (int hi = this.rankCounts.length-1 ; hi >= 0 ; hi--)
            if (this.rankCounts[hi] == 2 && op.rankCounts[hi] != 2)
                return 1;
            else if (this.rankCounts[hi] != 2 && op.rankCounts[hi] == 2)
                return -1;
            else if (this.rankCounts[hi] == 2 && op.rankCounts[hi] == 2)
            {
                for (int lo = hi-1 ; lo >= 0 ; lo--)
                    if (this.rankCounts[lo] == 2 && op.rankCounts[lo] != 2)
                        return 1;
                    else if (this.rankCounts[lo] != 2 && op.rankCounts[lo] == 2)
                        return -1;
                    else if (this.rankCounts[lo] == 2 && op.rankCounts[lo] == 2)
                    {
                        for (int k = this.rankCounts.length-1 ; k >= 0 ; k--)
                            if (this.rankCounts[k] == 1 &&
                                (op.rankCounts[k] == 0 || op.rankCounts[k] == 2))
                                return 1;
                            else if ((this.rankCounts[k] == 0 || this.rankCounts[k] == 2) &&
                                     op.rankCounts[k] == 1)
                                return -1;
                    }
            }

        return 0;
    }

    private int compareThreeOfKind(PokerHand op)
    {
        return compareGroups(op, 3);
    }

    /**
     * The product of the counts at 12 and 0 is 1 only for the low straight, which holds both.
     * compareHighCard alone would treat it as ace high, so it is ranked below every other straight
     * first. Two low straights tie, and otherwise the highest card decides.
     */
    private int compareStraight(PokerHand op)
    {
        if (this.rankCounts[12] * this.rankCounts[0] == 1 && op.rankCounts[12] * op.rankCounts[0] == 1)
            return 0;
        else if (this.rankCounts[12] * this.rankCounts[0] == 0 && op.rankCounts[12] * op.rankCounts[0] == 1)
            return 1;
        else if (this.rankCounts[12] * this.rankCounts[0] == 1 && op.rankCounts[12] * op.rankCounts[0] == 0)
            return -1;
        else
            return compareHighCard(op);
    }

    private int compareFlush(PokerHand op)
    {
        return compareHighCard(op);
    }

    /**
     * Decides first by the higher rank counted 3 and only then by the higher pair. Example: a
     * triple at index 7 against one at index 5 returns 1 before pairs are looked at.
     */
    private int compareFullHouse(PokerHand op)
    {
        for (int i = this.rankCounts.length-1 ; i >= 0 ; i--)
            if (this.rankCounts[i] == 3 && op.rankCounts[i] < 3)
                return 1;
            else if (this.rankCounts[i] < 3 && op.rankCounts[i] == 3)
                return -1;
        for (int i = this.rankCounts.length-1 ; i >= 0 ; i--)
            if (this.rankCounts[i] == 2 && op.rankCounts[i] == 0)
                return 1;
            else if (this.rankCounts[i] == 0 && op.rankCounts[i] == 2)
                return -1;

        return 0;
    }

    private int compareFourOfKind(PokerHand op)
    {
        return compareGroups(op, 4);
    }

    private int compareStraightFlush(PokerHand op)
    {
        return compareStraight(op);
    }

    /**
     * Finds the highest rank where either hand has a group of the given size, and a hand that
     * alone has it there wins. If both do, the kicker scan from the top decides at the first rank
     * held once by one hand and absent or grouped in the other. If no kicker differs, the scan
     * goes on down and ends at 0. Used for pair, three and four of a kind.
     */
    private int compareGroups(PokerHand op, int size)
    {
        for (int k_a = this.rankCounts.length-1 ; k_a >= 0 ; k_a--)
        {
            if (this.rankCounts[k_a] == size && op.rankCounts[k_a] != size)
                return 1;
            else if (this.rankCounts[k_a] != size && op.rankCounts[k_a] == size)
                return -1;
            else if (this.rankCounts[k_a] == size && op.rankCounts[k_a] == size)
            {
                for (int k_b = this.rankCounts.length-1 ; k_b >= 0 ; k_b--)
                {
                    if (this.rankCounts[k_b] == 1 &&
                        (op.rankCounts[k_b] == 0 || op.rankCounts[k_b] == size))
                        return 1;
                    else if ((this.rankCounts[k_b] == 0 || this.rankCounts[k_b] == size) &&
                             op.rankCounts[k_b] == 1)
                        return -1;
                }
            }
        }

        return 0;
    }
}
