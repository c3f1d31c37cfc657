/*
 * Drives the main menu through Host. Options set by key presses must land in saveData, survive a
 * restart and act on the next game. The high-score, about and help screens open and close, exit
 * asks for confirmation before destroying the MIDlet, and the language switch replaces the string
 * table and keeps it after a restart.
 */
package poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.ListMenu;
import unnamed.PokerUtil;
import unnamed.SaveStore;

public class MenuTest {
	/**
	 * fresh means empty record stores; the menu counts as reached at screen 100 within 200 frames.
	 */
	static void mainMenu(boolean fresh) {
		Host.start(fresh);
		assertTrue(Host.until(100, 200));
	}

	@Test
	public void optionsAreSavedAndSurviveARestart() {
		mainMenu(true);
		byte sound = PokerUtil.saveData[2], vibration = PokerUtil.saveData[3];
		Host.choose(2);
		Host.choose(16);
		Host.choose(5);
		Host.choose(7);
		Host.key(Host.SOFT_RIGHT);
		Host.choose(17);
		Host.moveTo(20);
		// RIGHT changes the value of the row just moved to: rows 20 and 19 once, row 14 twice.
		Host.key(Host.RIGHT);
		Host.moveTo(19);
		Host.key(Host.RIGHT);
		Host.moveTo(14);
		Host.key(Host.RIGHT);
		Host.key(Host.RIGHT);
		Host.key(Host.SOFT_RIGHT);
		Host.choose(18);
		assertEquals(27, PokerUtil.currentScreen);
		// Three RIGHT presses and FIRE on screen 27 set the value read back as saveData[9] of 3.
		Host.keys(Host.RIGHT, 3);
		Host.key(Host.FIRE);
		assertTrue(Host.until(100, 50));

		// A restart without fresh keeps the record stores, so every changed option must read back.
		mainMenu(false);
		assertEquals(1 - sound, PokerUtil.saveData[2]);
		assertEquals(1 - vibration, PokerUtil.saveData[3]);
		assertEquals(3, PokerUtil.saveData[46]);
		assertEquals(1, PokerUtil.saveData[6]);
		assertEquals(2, PokerUtil.saveData[1]);
		assertEquals(3, PokerUtil.saveData[9]);
		// A game started right away must use the options: human frames 3, smallBet from SIZE_TABLE
		// row 1, and three players.
		Host.choose(0);
		Host.choose(12);
		Host.key(Host.FIRE);
		assertTrue(Host.until(22, 50));
		GameScreen gs = (GameScreen) GameCanvas.screen;
		assertEquals(3, gs.players[GameScreen.humanIndex].frames);
		assertEquals(GameScreen.SIZE_TABLE[1][0], gs.smallBet);
		assertEquals(3, gs.countPlayers());
	}

	@Test
	public void highScoresAboutHelpAndExitWithItsConfirmation() {
		mainMenu(true);
		Host.choose(32);
		assertEquals(21, PokerUtil.currentScreen);
		assertEquals(PokerUtil.strings[119], GameScreen2.dialog.title);
		assertEquals(3, GameScreen2.dialog.columnWidths.length);
		Host.key(Host.SOFT_RIGHT);
		assertTrue(Host.until(100, 50));
		Host.choose(4);
		assertEquals(3, PokerUtil.currentScreen);
		assertEquals(PokerUtil.strings[16], GameScreen2.dialog.title);
		assertTrue(GameScreen2.getDialogMessage(3).indexOf("1.0.0") > 0);
		Host.key(Host.SOFT_RIGHT);
		assertTrue(Host.until(100, 50));
		Host.choose(3);
		Host.choose(38);
		assertEquals(30, PokerUtil.currentScreen);
		assertEquals(PokerUtil.strings[136], GameScreen2.dialog.title);
		Host.key(Host.SOFT_RIGHT);
		assertTrue(Host.until(100, 50));
		Host.key(Host.SOFT_RIGHT);
		Host.key(Host.SOFT_RIGHT);
		Host.choose(36);
		assertEquals(9, ListMenu.rows[ListMenu.selected][0]);
		// destroyed is cleared so that only this exit's notifyDestroyed call can set it.
		Host.destroyed = false;
		Host.key(Host.SOFT_RIGHT);
		// Row 36 leaves row 9 selected; the program ends only after SOFT_RIGHT and row 35.
		Host.choose(35);
		Host.frames(2);
		assertTrue(Host.destroyed);
	}

	@Test
	public void switchingToRussianReloadsTheTextsKeepsThemAndShowsTheNews() {
		mainMenu(true);
		assertEquals("Play", PokerUtil.strings[9]);
		Host.key(Host.DOWN);
		Host.key(Host.DOWN);
		Host.key(Host.DOWN);
		Host.key(Host.DOWN);
		Host.key(Host.DOWN);
		// Five steps down before the language change never reach row 39.
		assertFalse(ListMenu.rows[ListMenu.selected][0] == 39);
		Host.choose(2);
		Host.choose(16);
		Host.choose(37);
		Host.choose(49);
		// Row 49 sets saveData[4] to 9 and reloads the strings at once.
		assertEquals(9, PokerUtil.saveData[4]);
		assertEquals("Играть", PokerUtil.strings[9]);
		assertTrue(Host.until(100, 50));

		mainMenu(false);
		assertEquals("Играть", PokerUtil.strings[9]);
		// Row 39 opens screen 31 with the SaveStore title, an icon and the LABEL_VENDOR soft key;
		// FIRE leaves the screen in place and does not end the program.
		Host.choose(39);
		assertEquals(31, PokerUtil.currentScreen);
		assertEquals(SaveStore.title, GameScreen2.dialog.title);
		assertNotNull(GameScreen2.dialog.icon);
		assertEquals(PokerUtil.LABEL_VENDOR, PokerUtil.softKeys[0]);
		Host.key(Host.FIRE);
		Host.frames(3);
		assertEquals(31, PokerUtil.currentScreen);
		assertFalse(Host.destroyed);
	}
}
