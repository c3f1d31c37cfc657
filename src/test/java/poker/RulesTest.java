/*
 * Checks the game rules through the client's own classes. It covers how five or seven cards are
 * ranked and compared, how the bot scores and picks moves, how an odd pot is split between tied
 * hands, saving and restoring a table, and keeping high scores in order in saveData. Helpers build
 * cards from value and suit, run a two-seat offline game to the right state, and then overwrite
 * the table and hole cards so each case is fixed. The client boots once for the whole class, so
 * the tests share its static state.
 */
package poker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BotPlayer;
import unnamed.Card;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.PokerHand;
import unnamed.PokerUtil;

public class RulesTest {
	@BeforeClass
	public static void boot() {
		Host.start(true);
	}

	/** value 0 is a two, 12 an ace; suit 0..3 */
	static Card c(int value, int suit) {
		// The card code is value * 4 + suit. For example, an ace (12) of suit 2 gives 50.
		return new Card(value * 4 + suit);
	}

	static PokerHand hand(int[][] cards) {
		Card[] cs = new Card[cards.length];
		for (int i = 0; i < cs.length; i++) {
			cs[i] = c(cards[i][0], cards[i][1]);
		}
		return new PokerHand(cs);
	}

	@Test
	public void handsAreRanked() {
		// Ranks run from 0 (high card) to 9 (royal flush). Ace-2-3-4-5 counts as a straight (rank
		// 4).
		assertEquals(0, hand(new int[][] {{0, 0}, {3, 1}, {5, 2}, {8, 3}, {12, 0}}).rank());
		assertEquals(1, hand(new int[][] {{0, 0}, {0, 1}, {5, 2}, {8, 3}, {12, 0}}).rank());
		assertEquals(2, hand(new int[][] {{0, 0}, {0, 1}, {5, 2}, {5, 3}, {12, 0}}).rank());
		assertEquals(3, hand(new int[][] {{0, 0}, {0, 1}, {0, 2}, {8, 3}, {12, 0}}).rank());
		assertEquals(4, hand(new int[][] {{12, 0}, {0, 1}, {1, 2}, {2, 3}, {3, 0}}).rank());
		assertEquals(4, hand(new int[][] {{4, 0}, {5, 1}, {6, 2}, {7, 3}, {8, 0}}).rank());
		assertEquals(5, hand(new int[][] {{0, 2}, {3, 2}, {5, 2}, {8, 2}, {12, 2}}).rank());
		assertEquals(6, hand(new int[][] {{0, 0}, {0, 1}, {0, 2}, {8, 3}, {8, 0}}).rank());
		assertEquals(7, hand(new int[][] {{9, 0}, {9, 1}, {9, 2}, {9, 3}, {12, 0}}).rank());
		assertEquals(8, hand(new int[][] {{7, 1}, {8, 1}, {9, 1}, {10, 1}, {11, 1}}).rank());
		assertEquals(9, hand(new int[][] {{8, 1}, {9, 1}, {10, 1}, {11, 1}, {12, 1}}).rank());
		assertEquals(PokerUtil.strings[116], hand(new int[][] {{8, 1}, {9, 1}, {10, 1}, {11, 1}, {12, 1}}).rankName());
	}

	@Test
	public void handsOfOneRankCompareByTheirCards() {
		PokerHand broadway = hand(new int[][] {{8, 0}, {9, 1}, {10, 2}, {11, 3}, {12, 0}});
		PokerHand kingHigh = hand(new int[][] {{7, 0}, {8, 1}, {9, 2}, {10, 3}, {11, 0}});
		PokerHand wheel = hand(new int[][] {{12, 0}, {0, 1}, {1, 2}, {2, 3}, {3, 0}});
		PokerHand sixHigh = hand(new int[][] {{0, 0}, {1, 1}, {2, 2}, {3, 3}, {4, 0}});
		// compare returns 1, -1 or 0. The ace-low straight loses to the six-high one, so the ace
		// counts as low there.
		assertEquals(1, broadway.compare(kingHigh));
		assertEquals(-1, wheel.compare(sixHigh));
		assertEquals(1, kingHigh.compare(wheel));
		PokerHand pairKicker3 = hand(new int[][] {{6, 0}, {6, 1}, {12, 2}, {11, 3}, {1, 0}});
		PokerHand pairKicker2 = hand(new int[][] {{6, 2}, {6, 3}, {12, 0}, {11, 1}, {0, 0}});
		// Both pairs of eights tie on the ace and king, so the last kicker decides: a three (value
		// 1) beats a two (value 0).
		assertEquals(1, pairKicker3.compare(pairKicker2));
		assertEquals(-1, pairKicker2.compare(pairKicker3));
		assertEquals(0, pairKicker3.compare(hand(new int[][] {{6, 2}, {6, 3}, {12, 0}, {11, 1}, {1, 2}})));
		assertEquals(1, hand(new int[][] {{5, 0}, {5, 1}, {2, 2}, {2, 3}, {9, 0}}).compare(hand(new int[][] {{5, 2}, {5, 3}, {1, 2}, {1, 3}, {12, 0}})));
		assertEquals(1, hand(new int[][] {{3, 0}, {3, 1}, {3, 2}, {0, 3}, {0, 0}}).compare(hand(new int[][] {{2, 0}, {2, 1}, {2, 2}, {12, 3}, {12, 0}})));
		// seven cards: the best five are kept
		PokerHand seven = hand(new int[][] {{0, 2}, {3, 2}, {5, 2}, {8, 2}, {12, 2}, {12, 0}, {12, 1}});
		assertEquals(5, seven.rank());
		assertEquals(5, seven.cards.length);
	}

	static GameScreen table() {
		// With two players the seats in use are 0 (the bot) and 3 (the human). State 5 is the
		// point the board helpers below start from.
		GameScreen gs = OfflineGameTest.newGame(2);
		assertTrue(OfflineGameTest.playUntil(gs, 5, 2000));
		return gs;
	}

	static void board(GameScreen gs, int[][] board, int[][] bot, int[][] human) {
		// Replaces the table cards and both seats' hole cards, so the scoring sees only these
		// cards.
		gs.tiles = new Vector();
		for (int i = 0; i < board.length; i++) {
			gs.tiles.addElement(c(board[i][0], board[i][1]));
		}
		gs.players[0].parts = new Vector();
		gs.players[3].parts = new Vector();
		for (int i = 0; i < 2; i++) {
			gs.players[0].parts.addElement(c(bot[i][0], bot[i][1]));
			gs.players[3].parts.addElement(c(human[i][0], human[i][1]));
		}
	}

	@Test
	public void theBotChoosesByItsDifficulty() {
		GameScreen gs = table();
		BotPlayer bot = (BotPlayer) gs.players[0];
		int[][] board = {{0, 0}, {5, 1}, {9, 2}};
		board(gs, board, new int[][] {{9, 0}, {9, 1}}, new int[][] {{12, 0}, {12, 1}});
		// own hand: three nines raise
		assertEquals(94, bot.scoreSingle());
		// all hands compared: the aces of the other seat lose to the nines
		assertEquals(94, bot.scoreMultiple());
		board(gs, board, new int[][] {{1, 0}, {3, 1}}, new int[][] {{12, 0}, {12, 1}});
		// A weak hand against the human's aces gives either 79 or 96 over repeated calls, so this
		// score has a random part.
		for (int i = 0; i < 20; i++) {
			int s = bot.scoreMultiple();
			assertTrue(s == 79 || s == 96);
		}
		// saveData[1] sets the difficulty used by decideMove. With no bets out the bot picks move
		// 4, and after the human bets smallBet it picks move 3.
		PokerUtil.saveData[1] = 2;
		board(gs, board, new int[][] {{9, 0}, {9, 1}}, new int[][] {{12, 0}, {12, 1}});
		gs.players[0].position = 0;
		gs.players[3].position = 0;
		assertEquals(4, bot.decideMove());
		gs.players[3].position = gs.smallBet;
		assertEquals(3, bot.decideMove());
		// with fewer than three cards on the table the own-hand bot calls
		gs.tiles = new Vector();
		// With an empty table (fewer than three cards) the own-hand score is 79.
		assertEquals(79, bot.scoreSingle());
		// no chips left: check
		bot.remaining = 0;
		assertEquals(5, bot.decideMove());
	}

	@Test
	public void aTiedPotIsSplit() {
		GameScreen gs = table();
		assertTrue(OfflineGameTest.playUntil(gs, 12, 3000));
		int[][] royal = {{8, 1}, {9, 1}, {10, 1}, {11, 1}, {12, 1}};
		// Overwrites the five table cards with a royal flush. The board then beats any hole cards,
		// so both seats tie.
		for (int i = 0; i < 5; i++) {
			((Card) gs.tiles.elementAt(i)).code = royal[i][0] * 4 + royal[i][1];
		}
		// Setting the pot to 101 makes it odd, so it cannot be split evenly.
		gs.pot.setAmount(101);
		int bot = gs.players[0].remaining, human = gs.players[3].remaining;
		assertTrue(OfflineGameTest.playUntil(gs, 13, 500));
		Host.key(Host.FIRE);
		// The chips both seats gained plus their current bets add up to the whole pot of 101. The
		// two gains differ by at most 1 plus smallBet.
		assertEquals(101, gs.players[0].remaining - bot + gs.players[3].remaining - human + gs.players[0].position + gs.players[3].position);
		assertTrue(Math.abs((gs.players[0].remaining - bot) - (gs.players[3].remaining - human)) <= 1 + gs.smallBet);
	}

	@Test
	public void aTableSurvivesSerializeAndRestore() {
		GameScreen gs = table();
		// The snapshot is checked two ways: the restored table must render the same through
		// GameMenuTest.table and serialize to identical bytes.
		byte[] state = gs.serialize();
		String before = GameMenuTest.table(gs);
		gs.players[0].remaining = 1;
		gs.tiles = null;
		gs.restore(state);
		assertEquals(before, GameMenuTest.table(gs));
		assertArrayEquals(state, gs.serialize());
		// a state that is not well formed is ignored
		gs.restore(new byte[10]);
		assertEquals(before, GameMenuTest.table(gs));
	}

	@Test
	public void highScoresStayInOrder() {
		MenuTest.mainMenu(true);
		// addScore returns whether the score entered the table. 400 is refused but 401 enters, and
		// D's 5000 then pushes C's 401 back out.
		assertTrue(GameScreen2.addScore("A", 700));
		assertFalse(GameScreen2.addScore("B", 400));
		assertTrue(GameScreen2.addScore("C", 401));
		assertTrue(GameScreen2.addScore("D", 5000));
		String[] names = {"D", PokerUtil.strings[18], PokerUtil.strings[19], "A", PokerUtil.strings[20]};
		int offset = 72;
		for (int i = 0; i < 5; i++) {
			String name = PokerUtil.readString(offset, 20);
			assertEquals(names[i], name);
			// Each entry is a 2-byte length, the name's bytes and a 4-byte score. For example, "D"
			// takes 2 + 1 + 4 = 7 bytes, so the second entry starts at 79.
			offset += 2 + name.length() + 4;
		}
		// After the loop, offset - 4 points at the last entry's score, which must be 600.
		assertEquals(i(offset - 4), 600);
	}

	@Test
	public void drawingKeepsTheClipAndTheFontTakesAnyNumberOfColours() {
		Graphics g = Image.createImage(128, 128).getGraphics();
		PokerUtil.drawTextBox(g, "hello", 10, 10, 40, 20, 0xFFFFB6, 0);
		// drawTextBox must leave the clip at the full 128 by 128 image.
		assertEquals(128, g.getClipWidth());
		assertEquals(128, g.getClipHeight());
		for (int colour = 1; colour <= 6; colour++) {
			// Drawing a digit in colours 1 to 6 checks that the font draws in any colour without
			// failing.
			g.setColor(colour);
			PokerUtil.textFont.drawString(g, "9", 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	static int i(int offset) {
		byte[] d = PokerUtil.saveData;
		// Reads a big-endian int from four bytes of saveData, masking each byte to 0–255 so it is
		// not sign-extended.
		return (d[offset] & 255) << 24 | (d[offset + 1] & 255) << 16 | (d[offset + 2] & 255) << 8 | d[offset + 3] & 255;
	}
}
