package poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import unnamed.BotPlayer;
import unnamed.Card;
import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.HumanPlayer;
import unnamed.ListMenu;
import unnamed.PokerUtil;

public class OfflineGameTest {
	/** Boots to the main menu and starts Play > New game with the given players; the name is typed as "B". */
	static GameScreen newGame(int players) {
		Host.start(true);
		assertTrue(Host.until(100, 200));
		PokerUtil.saveData[46] = (byte) players;
		Host.choose(0);
		Host.choose(12);
		assertEquals(28, PokerUtil.currentScreen);
		Host.keys(Host.SOFT_RIGHT, 6);
		Host.key('2');
		Host.key('2');
		Host.frames(10);
		Host.key(Host.FIRE);
		assertTrue(Host.until(22, 50));
		return (GameScreen) GameCanvas.screen;
	}

	static HumanPlayer human(GameScreen gs) {
		return (HumanPlayer) gs.players[GameScreen.humanIndex];
	}

	/** Plays on, calling or checking whenever the human is asked, until the state is reached. */
	static boolean playUntil(GameScreen gs, int state, int limit) {
		for (int i = 0; i < limit; i++) {
			if (gs.state == state) {
				return true;
			}
			Host.frame();
			if (human(gs) != null && human(gs).visible) {
				Host.key(Host.FIRE);
			}
		}
		return false;
	}

	static int chips(GameScreen gs) {
		int sum = gs.pot.amount;
		for (int i = 0; i < 4; i++) {
			if (gs.players[i] != null) {
				sum += gs.players[i].remaining + gs.players[i].position;
			}
		}
		return sum;
	}

	@Test
	public void newGameSeatsDealsAndPlaysHandsToShowdown() {
		GameScreen gs = newGame(4);
		assertEquals("B", PokerUtil.readString(28, 18));
		assertEquals("B", human(gs).label);
		boolean[] portrait = new boolean[15];
		portrait[PokerUtil.saveData[9]] = true;
		for (int i = 0; i < 3; i++) {
			assertTrue(gs.players[i] instanceof BotPlayer);
			assertEquals(PokerUtil.strings[18 + gs.players[i].frames], gs.players[i].label);
			assertFalse(portrait[gs.players[i].frames]);
			portrait[gs.players[i].frames] = true;
		}
		// small and big blind of SIZE_TABLE[saveData[6]]
		assertTrue(playUntil(gs, 3, 100));
		int blinds = 0;
		for (int i = 0; i < 4; i++) {
			blinds += gs.players[i].position;
		}
		assertEquals(gs.smallBlind + gs.bigBlind, blinds);
		assertEquals(4000, chips(gs));
		// the human's turn: fold, bet or raise, call or check, with its countdown
		assertTrue(playUntil(gs, 4, 400));
		for (int i = 0; i < 400 && !human(gs).visible; i++) {
			Host.frame();
		}
		assertEquals(2, human(gs).parts.size());
		assertEquals(3, human(gs).items.length);
		assertEquals(1, human(gs).items[0]);
		assertTrue(human(gs).tick > 0);
		// on to a showdown: the best hand is named, the winning cards marked and the pot paid
		String shown = null;
		for (int hand = 0; hand < 20 && shown == null; hand++) {
			assertTrue(playUntil(gs, 13, 3000));
			shown = gs.message;
			if (shown == null) {
				assertTrue(playUntil(gs, 3, 3000));
			}
		}
		assertNotNull(shown);
		assertTrue(java.util.Arrays.asList(PokerUtil.strings).subList(107, 117).contains(shown));
		assertEquals(5, gs.tiles.size());
		boolean marked = false;
		for (int i = 0; i < 5; i++) {
			marked |= ((Card) gs.tiles.elementAt(i)).marked;
		}
		assertTrue(marked);
		Host.key(Host.FIRE);
		assertEquals(0, gs.pot.amount);
		assertEquals(4000, chips(gs));
	}

	@Test
	public void aFoldedSeatsCardsFlyOff() {
		GameScreen gs = newGame(2);
		assertTrue(playUntil(gs, 4, 400));
		for (int i = 0; i < 400 && !human(gs).visible; i++) {
			Host.frame();
		}
		human(gs).selectedIndex = 0;
		Vector before = new Vector(gs.sprites);
		Host.key(Host.FIRE);
		assertEquals(1, human(gs).subMode);
		int flying = 0;
		for (int i = 0; i < gs.sprites.size(); i++) {
			Object o = gs.sprites.elementAt(i);
			if (o instanceof Card && !before.contains(o) && ((Card) o).targetY == -20) {
				flying++;
			}
		}
		assertEquals(2, flying);
	}

	@Test
	public void theLastPlayerLeftWinsTheTableAndEntersTheHighScores() {
		GameScreen gs = newGame(2);
		assertTrue(playUntil(gs, 13, 3000));
		// the bot has lost every chip: it leaves when the next hand starts
		gs.players[0].remaining = 0;
		gs.pot.setAmount(0);
		human(gs).remaining = 5000;
		Host.key(Host.FIRE);
		assertEquals(null, gs.players[0]);
		assertEquals(PokerUtil.strings[130], GameScreen2.dialog.title);
		Host.key(Host.FIRE);
		assertTrue(Host.until(21, 60));
		assertTrue(GameScreen2.dialog.hasColumns);
		// 5000 - 1000 beats every default score: first place
		assertEquals("B", PokerUtil.readString(72, 20));
	}
}
