/*
 * Tests the in-game menu of an offline three-player game through Host's simulated keys: resume,
 * help, the sound toggle and the absence of row 28, saving then continuing, continuing after the
 * program is closed, and quitting. Each test reaches the human's turn through inGame, and table
 * compares whole tables as text.
 */
package poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Card;
import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.ListMenu;
import unnamed.PokerUtil;

public class GameMenuTest {
	static GameScreen inGame() {
		// Plays until playUntil reaches 6, then waits at most 3000 frames for a state above 3 with
		// the human visible and no sprites left.
		GameScreen gs = OfflineGameTest.newGame(3);
		assertTrue(OfflineGameTest.playUntil(gs, 6, 2000));
		// the human's turn: nothing moves, and a continued game waits for the human again
		for (int i = 0; i < 3000 && !(gs.state > 3 && OfflineGameTest.human(gs).visible && gs.sprites.isEmpty()); i++) {
			Host.frame();
		}
		assertTrue(OfflineGameTest.human(gs).visible);
		return gs;
	}

	/**
	 * Text fingerprint of the table: each occupied seat's index, label, remaining/position and
	 * card codes, then the pot amount and the turn. Equal strings mean the same table.
	 */
	static String table(GameScreen gs) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			if (gs.players[i] != null) {
				b.append(i).append(gs.players[i].label).append(' ').append(gs.players[i].remaining).append('/').append(gs.players[i].position);
				for (int c = 0; gs.players[i].parts != null && c < gs.players[i].parts.size(); c++) {
					b.append(' ').append(((Card) gs.players[i].parts.elementAt(c)).code);
				}
				b.append(';');
			}
		}
		return b.append(" pot ").append(gs.pot.amount).append(" turn ").append(gs.turn).toString();
	}

	@Test
	public void theMenuResumesShowsHelpSwitchesSoundAndHidesChatOffline() {
		GameScreen gs = inGame();
		Host.key(Host.SOFT_RIGHT);
		assertTrue(GameScreen.showingMenu);
		assertSame(ListMenu.alt_menu, ListMenu.rows);
		// Six steps down the menu never land on row 28.
		for (int i = 0; i < 6; i++) {
			assertFalse(ListMenu.rows[ListMenu.selected][0] == 28);
			Host.key(Host.DOWN);
		}
		Host.choose(3);
		Host.choose(11);
		assertTrue(GameScreen.showingHelp);
		assertEquals(PokerUtil.strings[40], GameScreen2.dialog.title);
		Host.key(Host.SOFT_RIGHT);
		assertFalse(GameScreen.showingHelp);
		Host.key(Host.SOFT_RIGHT);
		Host.choose(2);
		byte sound = PokerUtil.saveData[2];
		Host.choose(5);
		// Row 5 flips saveData[2] between 0 and 1.
		assertEquals(1 - sound, PokerUtil.saveData[2]);
		Host.key(Host.SOFT_RIGHT);
		Host.choose(29);
		assertFalse(GameScreen.showingMenu);
		assertSame(gs, GameCanvas.screen);
	}

	@Test
	public void saveAndQuitThenContinueResumesTheSameTable() {
		GameScreen gs = inGame();
		Host.key(Host.SOFT_RIGHT);
		assertTrue(GameScreen.showingMenu);
		Host.choose(33);
		String saved = table(gs);
		assertTrue(Host.until(100, 100));
		// After row 33 the program reaches screen 100 with saveData[374] at 1, while quitting in
		// quitGoesBackToTheMainMenu leaves it at 0.
		assertEquals(1, PokerUtil.saveData[374]);
		Host.choose(0);
		Host.choose(12);
		assertEquals(31, ListMenu.rows[ListMenu.selected][0]);
		Host.choose(31);
		assertTrue(Host.until(23, 50));
		assertEquals(saved, table((GameScreen) GameCanvas.screen));
	}

	@Test
	public void aGameRunningWhenTheProgramClosesContinuesAtTheNextStart() throws Exception {
		GameScreen gs = inGame();
		String saved = table(gs);
		// destroyApp followed by start(false) keeps the in-memory record stores, so the table must
		// have been stored when the program closed.
		Host.midlet.destroyApp(true);
		Host.start(false);
		assertTrue(Host.until(100, 200));
		Host.choose(0);
		Host.choose(12);
		Host.choose(31);
		assertTrue(Host.until(23, 50));
		assertEquals(saved, table((GameScreen) GameCanvas.screen));
	}

	@Test
	public void quitGoesBackToTheMainMenu() {
		inGame();
		Host.key(Host.SOFT_RIGHT);
		Host.choose(34);
		Host.choose(35);
		// Either screen 100 or screen 21 counts as having left the game.
		assertTrue(Host.until(100, 100) || PokerUtil.currentScreen == 21);
		assertEquals(0, PokerUtil.saveData[374]);
	}
}
