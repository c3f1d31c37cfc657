/*
 * Boots the client and follows it from screen 0 through screen 1 to the main menu (screen 100),
 * then checks the menu's selected row and both soft-key labels.
 */
package poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.GameScreen2;
import unnamed.ListMenu;
import unnamed.PokerUtil;

public class StartTest {
	@Test
	public void bootsThroughSplashAndIntroToTheMainMenu() {
		Host.start(true);
		assertEquals(0, PokerUtil.currentScreen);
		assertTrue(Host.until(1, 40));
		assertTrue(Host.until(100, 60));
		assertTrue(GameCanvas.screen instanceof GameScreen2);
		// The main menu is shown when ListMenu.rows is the same array as main_menu.
		assertSame(ListMenu.main_menu, ListMenu.rows);
		assertEquals("Play", PokerUtil.strings[ListMenu.row_labels[ListMenu.rows[ListMenu.selected][0]]]);
		assertEquals("OK", PokerUtil.strings[PokerUtil.softKeys[0]]);
		assertEquals("Exit", PokerUtil.strings[PokerUtil.softKeys[1]]);
	}
}
