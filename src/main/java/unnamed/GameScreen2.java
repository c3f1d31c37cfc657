/*
 * Runs every screen of the program from one class: the current screen selects which screen's
 * setup, per-frame update and drawing run, and onKeyUpdate, onShow and paint each dispatch on that
 * same number. A screen asks for the next one by storing its mode number in nextScreen, and the
 * matching setup method then builds the widgets the update and draw methods read. Screens share
 * static widgets (dialog, the text fields, menu) and persist choices in the saveData byte
 * array at fixed offsets. The credentials, connecting, confirm, info, waiting and loading screens
 * form a chain that opens MessageDispatcher.session and then sends requests through it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import poker.PokerMidlet;

public final class GameScreen2 extends PokerUtil implements CommandListener {
	public static String playerName;

	/**
	 * ListMenu built on entering mode 100; the volume, name-entry and credentials screens read
	 * menu.width while drawing, so it must already exist when they are shown.
	 */
	public static ListMenu menu;

	/**
	 * Single dialog shared by every dialog-style screen; each setup method replaces it, so it
	 * always belongs to the most recently entered screen.
	 */
	public static TextPanel dialog;

	/**
	 * Volume level kept between 0 and 14 by updateVolumeSetting and written to saveData[9] only
	 * when the change is confirmed.
	 */
	public static int sliderValue;

	public static TextBox nameField;

	public TextBox secondField;

	/**
	 * Which credential field has focus: false edits nameField, true edits secondField.
	 */
	public boolean secondFocused;

	/**
	 * Step of the connecting screen; enterConnecting resets it to 0 and updateConnecting acts
	 * differently for 0, 1 and 2.
	 */
	public static int connectStep;

	/**
	 * Ensures the PokerConnection is created once per visit to the connecting screen; cleared again in
	 * enterConnecting.
	 */
	public static boolean urlRequested;

	/**
	 * Compared with 5 to pick the choice menu's text, and reset to -1 when that menu is left.
	 */
	public static int selectedMode = -1;

	private static final int RESULT_MODE1 = 0;

	private static final int RESULT_MODE2 = 1;

	private static final int RESULT_MODE3 = 2;

	/**
	 * One of the RESULT_MODE constants; it tells the waiting screen which request to start once
	 * its delay runs out.
	 */
	public static int resultKind;

	/**
	 * Frames spent on the waiting screen; reset to 0 on entry and counted up to 80.
	 */
	public static int frameCounter2;

	public static TextBox scoreNameField;

	/**
	 * String index of the table-name field's soft-key hint: OK.
	 */
	private static final int ICON_SEND = 3;

	/**
	 * Setup step: runs the entry method for the current screen, once per screen change;
	 * vibration is always stopped first. Modes 11, 17, 19, 24, 25 and 29 only act and pick another
	 * screen, so they have no update or draw branch.
	 */
	public final void onEnter() {
		cancelVibration();
		switch (currentScreen) {
		case 0:
			enterSplash();
			return;
		case 1:
			enterIntro();
			return;
		case 3:
		case 4:
		case 8:
		case 9:
		case 26:
		case 30:
		case 33:
			enterDialog();
			return;
		case 11:
			enterTitleChoice();
			return;
		case 12:
			enterCredentials();
			return;
		case 13:
			enterConnecting();
			return;
		case 14:
			enterConfirm();
			return;
		case 15:
			enterChoiceMenu();
			return;
		case 16:
			enterInfo();
			return;
		case 17:
			chooseFirstMode();
			return;
		case 18:
			chooseThirdMode();
			return;
		case 19:
			chooseSecondMode();
			return;
		case 21:
			enterHighScores();
			return;
		case 24:
			resetGame();
			return;
		case 25:
			exitToMenu();
			return;
		case 27:
			enterVolumeSetting();
			return;
		case 28:
			enterNameEntry();
			return;
		case 29:
			loadLanguage2();
			return;
		case 31:
			enterNotice();
			return;
		case 34:
			enterWaiting();
			break;
		case 100:
			enterMenu();
			return;
		default:
			break;
		}
	}

	/**
	 * Per-frame update step for the current screen. Mode 18 is the score-name screen here,
	 * while its setup in onKeyUpdate is chooseThirdMode.
	 */
	public final void onTick() {
		switch (currentScreen) {
		case 0:
			updateSplash();
			return;
		case 1:
			updateIntro();
			return;
		case 3:
		case 4:
		case 8:
		case 9:
		case 26:
		case 30:
		case 33:
			updateDialog();
			return;
		case 12:
			updateCredentials();
			return;
		case 13:
			updateConnecting();
			return;
		case 14:
			updateConfirm();
			return;
		case 15:
			updateChoiceMenu();
			return;
		case 16:
			updateInfo();
			return;
		case 18:
			updateScoreName();
			return;
		case 21:
			updateHighScores();
			return;
		case 27:
			updateVolumeSetting();
			return;
		case 28:
			updateNameEntry();
			return;
		case 31:
			updateNotice();
			return;
		case 34:
			updateWaiting();
			break;
		case 100:
			updateMenu();
			return;
		default:
			break;
		}
	}

	public final void onPaint(Graphics g) {
		// While tick is 1 nothing at all is drawn.
		if (frame == 1)
			return;
		switch (currentScreen) {
		case 0:
			drawSplash(g);
			return;
		case 1:
			drawIntro(g);
			return;
		case 3:
		case 4:
		case 8:
		case 9:
		case 26:
		case 30:
		case 33:
			drawDialog(g);
			return;
		case 12:
			drawCredentials(g);
			return;
		case 13:
			drawConnecting(g);
			return;
		case 14:
			drawConfirm(g);
			return;
		case 15:
			drawChoiceMenu(g);
			return;
		case 16:
			drawInfo(g);
			return;
		case 18:
			drawScoreName(g);
			return;
		case 21:
			drawHighScores(g);
			return;
		case 27:
			drawVolumeSetting(g);
			return;
		case 28:
			drawNameEntry(g);
			return;
		case 31:
			drawNotice(g);
			return;
		case 34:
			drawWaiting(g);
			break;
		case 100:
			drawMenu(g);
			return;
		default:
			break;
		}
	}

	private static void enterSplash() {
		setSoftKeys(LABEL_EXIT, LABEL_START);
	}

	private static void drawSplash(Graphics g) {
		g.setColor(16776960);
		// Fills the screen with yellow and centres sprite 133 on a 128 by 128 area.
		g.fillRect(0, 0, 128, barY);
		drawSprite(g, 133, (128 - spriteWidth(133)) / 2, (128 - spriteHeight(133)) / 2,
				0);
	}

	private static void updateSplash() {
		// tickCount and heldKey drive the splash: at tickCount 10 the sprite sheets load, past 20 (or
		// heldKey FIRE) it moves to mode 1, and heldKey -7 moves to mode 5.
		if (tickCount == 10)
			loadImages();
		if (tickCount > 20 || heldKey == Canvas.FIRE)
			nextScreen = 1;
		if (heldKey == -7)
			nextScreen = 5;
	}

	static private void loadImages() {
		// Loads sprite sheets 0 to 9; each failure is ignored so the remaining sheets are still
		// tried.
		for (int i = 0; i < 10; i++)
			try {getImage ( i );} catch (Throwable t) {};
	}

	private static void enterIntro() {
		setSoftKeys(LABEL_EXIT, LABEL_START);
		playMidi(0);
	}

	private static void drawIntro(Graphics g) {
		paintBackground(g);
		drawSprite(g, 138, (128 - spriteWidth(138)) / 2, 4, 0);
		g.setFont(largeFont);
	}

	public static void paintBackground(Graphics g) {
		drawSprite(g, 132, 0, 0, 0);
	}

	private static void updateIntro() {
		if (tickCount > 20 || heldKey == Canvas.FIRE)
			nextScreen = 100;
		if (heldKey == -7)
			nextScreen = 5;
	}

	private static void enterMenu() {
		// Creates a fresh ListMenu on each entry, so any menu state held in the previous one is
		// dropped.
		menu = new ListMenu();
		menu.setup( 0, 0, 0, 128, barY );
	}

	private static void drawMenu(Graphics g) {
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		menu.onPaint(g);
	}

	private static void updateMenu() {
		menu.onTick();
	}

	private static void enterDialog() {
		dialog = new TextPanel();
		// Title and text both come from the current screen through the two lookup methods
		// below; any mode they don't list gets a single space.
		dialog.configure(getDialogTitle(currentScreen), getDialogMessage(currentScreen), null,
				0, 0, 128, barY);
		dialog.hasFrame = true;
		dialog.useBigFont = true;
		setSoftKeys(LABEL_BACK, -1);
	}

	/**
	 * Maps a dialog mode to its title string; modes 33 and 24 share one title.
	 */
	public static String getDialogTitle(int menuMode) {
		if (menuMode == 3)
			return strings[16];
		if (menuMode == 9)
			return strings[40];
		if (menuMode == 8)
			return strings[39];
		if (menuMode == 30)
			return strings[136];
		if (menuMode == 4)
			return strings[41];
		if (menuMode == 26)
			return strings[125];
		if (menuMode == 33)
			return strings[153];
		if (menuMode == 24)
			return strings[153];
		return " ";
	}

	public static String getDialogMessage(int menuMode) {
		// Mode 3 builds a three-line text in which the second line ends with the MIDlet-Version
		// property from the application descriptor.
		if (menuMode == 3)
			return strings[33] + "\n" + strings[34] + " "
					+ getAppProperty("MIDlet-Version") + "\n"
					+ strings[35];
		if (menuMode == 9)
			return strings[36];
		if (menuMode == 8)
			return strings[103];
		if (menuMode == 30)
			return strings[137];
		if (menuMode == 4)
			return strings[104];
		if (menuMode == 26)
			return strings[126];
		if (menuMode == 33)
			return strings[154];
		if (menuMode == 24)
			return strings[154];
		return " ";
	}

	private static void drawDialog(Graphics g) {
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		if (dialog != null)
			dialog.onPaint(g);
	}

	private static void updateDialog() {
		if (dialog != null)
			dialog.onTick();
	}

	private static void enterVolumeSetting() {
		sliderValue = saveData[9];
		setSoftKeys(LABEL_BACK, LABEL_OK);
	}

	private static void drawVolumeSetting(Graphics g) {
		g.setFont(largeFont);
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		drawSplitGradient(g, 0, ListMenu.viewTop - 3, 128, ListMenu.viewBottom - ListMenu.viewTop + 6, 4134151,
				13998681, 4134151 );
		// The slider icon is treated as square, so its width is taken from the sprite's height.
		int iconHeight = spriteHeight(134);
		int iconWidth = iconHeight;
		int xc = 0;
		drawSplitGradient(g, 0, ListMenu.headerTop, menu.width, ListMenu.headerBottom + 6, 4134151,
				13998681, 4134151 );
		drawOutlinedText(g, strings[81], 128 / 2, 0, Graphics.TOP
				| Graphics.HCENTER, 16711680, 0);
		// Vertically centres a block of two text lines, the icon and a 5-pixel gap.
		int y = (barY - 2 * largeFont.getHeight() - iconHeight - 5) / 2;
		g.setColor(16766976);
		// The highlight bar and touch area are moved here during painting, so they always follow
		// the layout of the frame just drawn.
		ListMenu.viewTop = y;
		ListMenu.targetTop = y;
		ListMenu.targetBottom = y + largeFont.getHeight() + iconHeight;
		drawOutlinedText(g, strings[82], 128 / 2, y, Graphics.TOP
				| Graphics.HCENTER, 16766976, 0);
		y += largeFont.getHeight() + 5;
		drawSprite(g, 134, (128 - iconWidth) / 2, y, 0);
		// level sprites follow each other, one per slider step
		drawSprite(g, 117 + sliderValue, (128 - iconWidth) / 2, y, 0);
		// Arrows appear only in a direction the value can still move: none to the left at 0 and
		// none to the right at 14.
		if (sliderValue > 0)
			drawLeftArrow(g, 128 / 2 - iconWidth / 2 - 8 - 7, y + iconHeight / 2 - 7, 7, 13, 16766976, 0);
		if (sliderValue < 14)
			drawRightArrow(g, 128 / 2 + iconWidth / 2 + 8, y + iconHeight / 2 - 7, 7, 13, 16766976, 0);
	}

	private static void updateVolumeSetting() {
		ListMenu.easeBounds();
		// pressedKey FIRE stores and saves the level, -7 leaves without saving, and LEFT and RIGHT
		// step the level down and up, each clamped to the 0 to 14 range.
		if (pressedKey == Canvas.FIRE) {
			saveData[9] = (byte) sliderValue;
			saveGame();
			nextScreen = 100;
		} else if (pressedKey == -7)
			nextScreen = 100;
		else if (pressedKey == Canvas.LEFT) {
			if (sliderValue > 0)
				sliderValue--;
		} else if (pressedKey == Canvas.RIGHT)
			if (sliderValue < 14)
				sliderValue++;
	}

	private static void enterNameEntry() {
		nameField = new TextBox();
		// The field starts with the name saved at offset 28 (up to 18 bytes) and is limited to 8
		// characters.
		nameField.setup(readString(28, 18), 8, LABEL_OK);
		nameField.focused = true;
		nameField.setColors(16766976, 16766976, 0, 0);
		nameField.refresh();
	}

	private static void drawNameEntry(Graphics g) {
		g.setFont(largeFont);
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		drawSplitGradient(g, 0, ListMenu.viewTop - 3, 128, ListMenu.viewBottom - ListMenu.viewTop + 6, 4134151,
				13998681, 4134151 );
		int lineH = largeFont.getHeight();
		int xc = 0;
		drawSplitGradient(g, 0, ListMenu.headerTop, menu.width, ListMenu.headerBottom + 6, 4134151,
				13998681, 4134151 );
		drawOutlinedText(g, strings[81], 128 / 2, 0, Graphics.TOP
				| Graphics.HCENTER, 16711680, 0);
		int y = (barY - 2 * lineH - 5) / 2;
		drawOutlinedText(g, strings[83], 128 / 2, y, Graphics.TOP
				| Graphics.HCENTER, 16766976, 0);
		ListMenu.viewBottom = y + 2 * largeFont.getHeight();
		ListMenu.targetTop = y;
		ListMenu.targetBottom = y + 2 * largeFont.getHeight();
		y += lineH + 5;
		// The field is re-centred on every frame, so it stays centred as text is typed.
		int x = (128 - largeFont.stringWidth(nameField.text)) / 2;
		nameField.drawX = x;
		nameField.drawY = y;
		nameField.onPaint(g);
	}

	private static void updateNameEntry() {
		ListMenu.easeBounds();
		// pressedKey -7 leaves only when the cursor is at 0, so the same input can still edit a
		// non-empty field.
		if (pressedKey == -7 && nameField.cursor == 0)
			nextScreen = 100;
		if (pressedKey == Canvas.FIRE) {
			// The name is stored only if it is not empty and the last raw key code is not KEY_NUM5;
			// success moves to mode 22.
			if (lastKeyCode != Canvas.KEY_NUM5)
				if (nameField.text.compareTo("") != 0) {
					writeString(nameField.text, 28);
					saveGame();
					nextScreen = 22;
				}
		}
		nameField.onTick();
	}

	public final void onKey(int keyCode) {
		// Keeps the last raw key code; several update methods compare it to decide whether a
		// commit or focus switch counts.
		lastKeyCode = keyCode;
	}

	/**
	 * Splits text into lines no wider than width in smallFont, breaking at '\n', else at the last
	 * space that fits, else inside a word. Example: "one two\nthree" whose first line fits gives k
	 * at the '\n', line "one two"; then i is 8, no '\n' remains, k is the last character and the
	 * line is "three". Empty text leaves the loop unrun and returns null.
	 */
	public static String[] wrapText ( String text, int width ) {
		String[] data = null;
		Font f = smallFont;

		// i = // begin of text line
		// j = next space begin search from this pos
		// k = // line break pos (position where to end substring)

		int i = 0;
		int k = 0;
		while ( i < text.length() ) {

			// find end of line
			k = text.indexOf ( '\n', i );
			// With no line break left, the line runs to the last character, so k is an inclusive
			// end index.
			if ( k < 0 ) // if there no line break position then
				k = text.length() - 1; // last line

			if ( f.stringWidth ( text.substring ( i, k + 1 ) ) > width ) {
				// go back to space
				int j = i;
				// Moves j from space to space while the text up to j still fits; j becomes -1 if
				// no further space exists.
				while ( f.stringWidth( text.substring ( i, j + 1 ) ) <= width )
					if ( ( j = text.indexOf ( ' ', j + 1 ) ) < 0 )
						break;
				if ( j < 0 )
					// find last space
					k = text.lastIndexOf ( ' ' );
				else
					k = text.lastIndexOf ( ' ', j - 1 );
				// No usable space after the line start, so the line is cut by width alone, growing
				// k while one more character still fits.
				if ( k <= i ) {
					// if first space locate lower than beginning of string
					// find first space position before end of string
					k = i + 1;
					while ( f.stringWidth ( text.substring ( i, k + 2 ) ) < width )
						k++;
				}
			}

			// Add line to array of strings
			if ( data == null )
				data = new String[1];
			else {
				// The result array grows by exactly one slot per line, copying the earlier lines
				// across.
				String[] tmp = data;
				data = new String[data.length + 1];
				for ( int q = 0; q < tmp.length; q++ )
					data[q] = tmp[q];
			}

			// Put substring before space to string
			if ( text.charAt ( k ) == '\n' )
				data[data.length - 1] = text.substring ( i, k );
			else
				data[data.length - 1] = text.substring ( i, k + 1 );

			// Replace 0xD with spaces
			data[data.length - 1] = data[data.length - 1].replace ( '\r', ' ' )
					.trim ();

			// The next line starts after k, which skips the '\n' or space the line was broken on.
			i = k + 1;
		}

		return data;
	}

	private static void enterTitleChoice() {
		// saveData[53] is 0 until a connection has been accepted (updateConnecting sets it to 1);
		// before that credentials are asked for, afterwards the board opens at ListMenu entry 21.
		if (saveData[53] == 0)
			nextScreen = 12;
		else {
			nextScreen = 100;
			ListMenu.selectById( 21 );
		}
	}

	private void enterCredentials() {
		secondFocused = false;
		nameField = new TextBox();
		secondField = new TextBox();
		secondField.keyMode = 2;
		secondField.masked = true;
		// The name is loaded from offset 10 and the numeric-only value from offset 54, each up to
		// 18 bytes and limited to 8 characters.
		nameField.setup(readString(10, 18), 8, LABEL_OK);
		secondField.setup(readString(54, 18), 8, LABEL_OK);
		nameField.focused = secondFocused ? false : true;
		// Both fields are dimmed while either one is empty; updateCredentials keeps this rule on
		// every frame.
		if (secondField.text.length() == 0 || nameField.text.length() == 0) {
			secondField.noHint = true;
			nameField.noHint = true;
		}
		nameField.refresh();
	}

	private void drawCredentials(Graphics g) {
		g.setFont(largeFont);
		int xc = 0;
		int yc = 0;
		// Splits the height left after five text lines into three equal gaps.
		int padding = (barY - yc - 5 * largeFont.getHeight()) / 3;
		yc = 0;
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		drawSplitGradient(g, 0, ListMenu.viewTop - 3, 128, ListMenu.viewBottom - ListMenu.viewTop + 6, 4134151,
				13998681, 4134151 );
		drawSplitGradient(g, 0, ListMenu.headerTop, menu.width, ListMenu.headerBottom + 6, 4134151,
				13998681, 4134151 );
		drawOutlinedText(g, strings[85], xc + 128 / 2, 0, Graphics.TOP
				| Graphics.HCENTER, 16711680, 0);
		yc += largeFont.getHeight() + padding;
		if (!secondFocused)
			g.setColor(16766976);
		else
			g.setColor(11431473);
		// Only the focused field moves the touch area, so touches always target the field being
		// edited.
		if (!secondFocused) {
			ListMenu.viewTop = yc;
			ListMenu.targetTop = yc;
			ListMenu.targetBottom = yc + 2 * largeFont.getHeight();
		}
		drawOutlinedText(g, strings[48], xc + 128 / 2, yc,
				Graphics.TOP | Graphics.HCENTER,
				(!secondFocused) ? 16766976 : 11431473, 0);
		yc += largeFont.getHeight();
		int x = (128 - largeFont.stringWidth(nameField.text)) / 2;
		nameField.drawX = x;
		nameField.drawY = yc;
		nameField.onPaint(g);
		yc += largeFont.getHeight() + padding;
		if (secondFocused)
			g.setColor(16766976);
		else
			g.setColor(11431473);
		if (secondFocused) {
			ListMenu.viewBottom = yc + 2 * largeFont.getHeight();
			ListMenu.targetTop = yc;
			ListMenu.targetBottom = yc + 2 * largeFont.getHeight();
		}
		drawOutlinedText(g, strings[49], xc + 128 / 2, yc,
				Graphics.TOP | Graphics.HCENTER,
				secondFocused ? 16766976 : 11431473, 0);
		yc += largeFont.getHeight();
		// The numeric field is centred by the width of TextBox.maskString for its length, not by
		// its raw text.
		x = (128 - largeFont.stringWidth(TextBox
				.maskString(secondField.text.length()))) / 2;
		secondField.drawX = x;
		secondField.drawY = yc;
		secondField.onPaint(g);
	}

	private void updateCredentials() {
		ListMenu.easeBounds();
		// The focus flags are re-synced from secondFocused on each frame before the input is handled.
		nameField.focused = secondFocused ? false : true;
		secondField.focused = secondFocused;
		if (!secondFocused) {
			switch (pressedKey) {
			case Canvas.DOWN:
				if (lastKeyCode != Canvas.KEY_NUM8) {
					secondField.refresh();
					secondFocused = secondFocused ? false : true;
				}
				break;
			case Canvas.FIRE:
				// A commit needs both fields filled and a last raw key code other than KEY_NUM5; it
				// saves both and moves to the connecting screen (mode 13).
				if (lastKeyCode != Canvas.KEY_NUM5 && nameField.text.length() != 0
						&& secondField.text.length() != 0) {
					saveCredentials();
					nextScreen = 13;
				}
				break;
			case -7:
				if (nameField.cursor == 0)
					nextScreen = 100;
				break;
			}
			nameField.onTick();
		} else {
			switch (pressedKey) {
			case Canvas.UP:
				if (lastKeyCode != Canvas.KEY_NUM2) {
					nameField.refresh();
					secondFocused = secondFocused ? false : true;
				}
				break;
			case Canvas.FIRE:
				if (lastKeyCode != Canvas.KEY_NUM5 && nameField.text.length() != 0
						&& secondField.text.length() != 0) {
					saveCredentials();
					nextScreen = 13;
				}
				break;
			case -7:
				if (secondField.cursor == 0)
					nextScreen = 100;
				break;
			}
			secondField.onTick();
		}
		if (secondField.text.length() == 0 || nameField.text.length() == 0) {
			secondField.noHint = true;
			nameField.noHint = true;
		} else {
			secondField.noHint = false;
			nameField.noHint = false;
		}
	}

	/**
	 * Empty values are never written, so a blank field keeps the value already saved.
	 */
	private void saveCredentials() {
		if (nameField.text.compareTo("") != 0) {
			writeString(nameField.text, 10);
		}
		if (secondField.text.compareTo("") != 0) {
			writeString(secondField.text, 54);
		}
		saveGame();
	}

	private static void enterConnecting() {
		// Any earlier connection is reset and closed before a new one is opened in connectStep 0.
		MessageDispatcher.reset();
		MessageDispatcher.disconnect();
		connectStep = 0;
		setSoftKeys(LABEL_CANCEL, -1);
		dialog = new TextPanel();
		dialog.configure(strings[127], strings[131], null, 0,
				0, 128, barY);
		dialog.useBigFont = true;
		dialog.hasFrame = true;
		urlRequested = false;
	}

	private static void drawConnecting(Graphics g) {
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		dialog.onPaint(g);
	}

	private static void updateConnecting() {
		switch (connectStep) {
		case 2:
			if (pressedKey == Canvas.FIRE) {
				// In connectStep 2 pressedKey FIRE accepts: the loader is cancelled, the accepted flag
				// saved once, and the board opens at ListMenu entry 23.
				MessageDispatcher.session.sendQuit();
				if (saveData[53] != 1) {
					saveData[53] = 1;
					saveGame();
				}
				nextScreen = 100;
				ListMenu.selectById( 23 );
			}
			break;
		case 1:
			if (pressedKey == -7) {
				nextScreen = 100;
				break;
			}
			break;
		case 0:
			// open the connection only once per visit of this screen
			if (!urlRequested) {
				urlRequested = true;
				MessageDispatcher.session = new PokerConnection(getAppProperty("URL"),
						PokerMidlet.app);
			}
			// Leaving during connectStep 0 closes the connection; leaving during connectStep 1 does not.
			if (pressedKey == -7) {
				MessageDispatcher.disconnect();
				nextScreen = 100;
				break;
			}
			break;
		}
	}

	private static void enterChoiceMenu() {
		setSoftKeys(LABEL_BACK, -1);

		dialog = new TextPanel();
		dialog.configure(strings[55],
				selectedMode == 5 ? strings[132] : strings[56],
				null, 0, 0, 128, barY);
		dialog.hasFrame = true;
		dialog.useBigFont = true;

		// setSoftKeys is called twice with the same arguments, before and after the dialog is
		// built.
		setSoftKeys(LABEL_BACK, -1);
	}

	private static void drawChoiceMenu(Graphics g) {
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		dialog.onPaint(g);
	}

	private static void updateChoiceMenu() {
		if (pressedKey == -7) {
			selectedMode = -1;
			nextScreen = 100;
			ListMenu.selectById( 0 );
		}
		dialog.onTick();
	}

	private static void enterConfirm() {
		dialog = new TextPanel();
		dialog.configure(strings[53], strings[131],
				null, 0, 0, 128, barY);
		dialog.hasFrame = true;
		dialog.useBigFont = true;
		dialog.hasColumns = true;
		setSoftKeys(LABEL_BACK, -1);
		// Sends request 10 as soon as the dialog exists, so MessageDispatcher.session must already have
		// been created on the connecting screen.
		MessageDispatcher.session.sendChoice(10);
	}

	private static void drawConfirm(Graphics g) {
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		dialog.onPaint(g);
	}

	private static void updateConfirm() {
		dialog.onTick();
	}

	private static void enterInfo() {
		dialog = new TextPanel();
		dialog.configure(strings[54], strings[131],
				null, 0, 0, 128, barY);
		dialog.hasFrame = true;
		dialog.useBigFont = true;
		setSoftKeys(LABEL_BACK, -1);
		// Like enterConfirm, relies on MessageDispatcher.session created earlier and starts a fetch on
		// entry.
		MessageDispatcher.session.sendIdentity();
	}

	private static void drawInfo(Graphics g) {
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		dialog.onPaint(g);
	}

	private static void updateInfo() {
		dialog.onTick();
	}

	private static void enterWaiting() {
		dialog = new TextPanel();
		// Picks the title for the pending request: string 50, 52 or 51 for modes 1, 2 and 3.
		String title = strings
				[resultKind == RESULT_MODE1 ? 50
				: resultKind == RESULT_MODE2 ? 52 : 51];
		dialog.configure( title, strings [  131 ], null, 0, 0, 128, barY );
		frameCounter2 = 0;
		// Passes -1 for both values, unlike the other dialogs.
		setSoftKeys(-1, -1);
	}

	private static void drawWaiting(Graphics g) {
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		if (dialog != null)
			dialog.onPaint(g);
	}

	private void updateWaiting() {
		frameCounter2++;
		// start the request after a short delay so the waiting dialog is shown
		if (frameCounter2 == 80) {
			if (resultKind == RESULT_MODE1)
				startFirstMode();
			else if (resultKind == RESULT_MODE2)
				startSecondMode();
			else if (resultKind == RESULT_MODE3)
				startThirdMode();

		}
	}

	private static void chooseFirstMode() {
		// Only records the request and shows the waiting screen (mode 34), which later calls
		// startFirstMode.
		nextScreen = 34;
		resultKind = RESULT_MODE1;
	}

	/**
	 * Switches to mode 7 with a GameScreen(2) and sends request 3; any failure, such as no
	 * connection, falls back to the choice menu (mode 15).
	 */
	private static void startFirstMode() {
		try {
			GameScreen.headline = strings[50];
			currentScreen = 7;
			nextScreen = -1;
			GameCanvas.screen = new GameScreen( 2 );
			MessageDispatcher.session.sendStatus( 3, null );
		} catch (Throwable t) {
			nextScreen = 15;
		}
	}

	private static void chooseSecondMode() {
		nextScreen = 34;
		resultKind = RESULT_MODE2;
	}

	private static void startSecondMode() {
		try {
			GameScreen.headline = strings[52];
			currentScreen = 7;
			nextScreen = -1;
			GameCanvas.screen = new GameScreen( 2 );
			// Same flow as startFirstMode, but the request id is the byte stored at saveData[1].
			MessageDispatcher.session.sendStatus( saveData[1],
					null );
		} catch (Throwable t) {
			nextScreen = 15;
		}
	}

	/**
	 * Unlike the other two modes, the request does not start yet: a name is asked for first,
	 * starting from the value at offset 380 (up to 18 bytes).
	 */
	private static void chooseThirdMode() {
		GameScreen.headline = strings[51];
		scoreNameField = new TextBox();
		scoreNameField.setup( readString(380,
				18), 8, ICON_SEND);
		scoreNameField.focused = true;
		scoreNameField.refresh();
	}

	private static void drawScoreName(Graphics g) {
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		g.setFont(largeFont);
		drawOutlinedText(g, strings[51], 128 / 2, 0, Graphics.TOP
				| Graphics.HCENTER, 16711680, 0);
		g.setFont(smallFont);
		smallFont.getHeight();
		int y = (barY - smallFont.getHeight()) / 2;
		int x = (128 - smallFont.stringWidth(scoreNameField.text)) / 2;
		scoreNameField.drawX = x;
		scoreNameField.drawY = y;
		scoreNameField.onPaint(g);
	}

	private static void updateScoreName() {
		try {
			// pressedKey -7 leaves only with the cursor at 0; a non-empty name confirmed with a
			// last raw key code other than KEY_NUM5 is saved and queues mode 3 on the waiting screen.
			if (pressedKey == -7 && scoreNameField.cursor == 0)
				nextScreen = 100;
			if (pressedKey == Canvas.FIRE) {
				if (lastKeyCode != Canvas.KEY_NUM5)
					if (scoreNameField.text.compareTo("") != 0) {
						writeString(scoreNameField.text,
								380);
						saveGame();
						nextScreen = 34;
						resultKind = RESULT_MODE3;
					}
			}
			scoreNameField.onTick();
		} catch (Throwable t) {
			nextScreen = 15;
		}
	}

	private static void startThirdMode() {
		try {
			currentScreen = 7;
			nextScreen = -1;
			GameCanvas.screen = new GameScreen( 2 );
			// Sends request 4 carrying the name typed on the score-name screen.
			MessageDispatcher.session.sendStatus( 4,
					scoreNameField.text );
		} catch (Throwable t) {
			nextScreen = 15;
		}
	}

	private static void enterHighScores() {
		setSoftKeys(LABEL_BACK, -1);
		Vector vec = loadHighScores();
		String text = "";
		// Walks the ten name and score entries in pairs, building lines like "1. name score" with
		// one newline per entry.
		for (int i = 0; i < 2 * 5; ++i)
			if (i % 2 == 0)
				text += (i / 2 + 1) + ". "
						+ (String) vec.elementAt(i) + " ";
			else
				text += ((Integer) vec.elementAt(i)).toString() + '\n';
		dialog = new TextPanel();
		dialog.hasColumns = true;
		dialog.hasFrame = true;
		dialog.useBigFont = true;
		// The dialog is 4 pixels narrower and offset 2 pixels to the right.
		dialog.configure(strings[119], text, null,
				2, 0, 128 - 4, barY);
	}

	private static void drawHighScores(Graphics g) {
		g.getFont().getHeight();
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		if (dialog != null)
			dialog.onPaint(g);
	}

	private static void updateHighScores() {
		if (dialog != null)
			dialog.onTick();
	}

	/**
	 * Inserts a score only if it beats the lowest of the five stored ones, dropping that lowest
	 * pair. Example with 50, 40, 30, 20, 10 and value 35: 10 is removed, k runs 8, 6, 4, and 35 is
	 * inserted at index 4, giving 50, 40, 35, 30, 20. An equal score does not enter and an equal
	 * stored score stays ahead.
	 */
	public static boolean addScore(String name, int value) {
		Vector v = loadHighScores();
		if (((Integer) v.elementAt(v.size() - 1)).intValue() < value) {
			v.removeElementAt(v.size() - 1);
			v.removeElementAt(v.size() - 1);

			int k = v.size();
			// Counting down leaves k at the first pair whose score is lower than value, which is
			// the place that keeps the list in descending order.
			for (int i = v.size() - 1; i >= 0; --i) {
				if (i % 2 == 1) {
					if (((Integer) v.elementAt(i)).intValue() < value)
						k = i - 1;
				}
			}

			v.insertElementAt(new String(name), k);
			v.insertElementAt(new Integer(value), k + 1);

			saveScores(v);
			return true;
		}
		return false;
	}

	private static Vector loadHighScores() {
		try {
			// The table has room for five entries of 22 bytes each (a 4-byte score plus 18 bytes
			// for the name), 110 bytes taken from offset 72 of saveData.
			byte[] highScore = new byte[5 * (4 + 18)];
			System.arraycopy(saveData,
					72, highScore,
					0, highScore.length);
			ByteArrayInputStream bais = new ByteArrayInputStream(highScore);
			DataInputStream dis = new DataInputStream(bais);
			Vector v = new Vector();
			for (int i = 0; i < 5; ++i) {
				// Entries are read as alternating name and score, so the Vector always holds ten
				// elements with a String at even indexes and an Integer at odd ones.
				v.addElement(new String(dis.readUTF()));
				v.addElement(new Integer(dis.readInt()));
			}
			return v;
		} catch (Throwable t) {
		}
		// Any read failure returns null instead of a list.
		return null;
	}

	public static void saveScores(Vector v) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			int i = 0;
			while (i < 2 * 5) {
				// Writes pairs in the same name then score order that loadHighScores reads;
				// writeUTF adds a two-byte length before each name.
				dos.writeUTF((String) v.elementAt(i));
				i++;
				dos.writeInt(((Integer) v.elementAt(i)).intValue());
				i++;
			}
			byte[] highScore = baos.toByteArray();
			// Copies the bytes back at offset 72 and persists them; any failure skips the save
			// without reporting it.
			System.arraycopy(highScore, 0, saveData,
					72, highScore.length);
			saveGame();
		} catch (Throwable t) {
		}
	}

	private static void exitToMenu() {
		MessageDispatcher.disconnect();
		nextScreen = 100;
		ListMenu.selectById( 13 );
	}

	private static void resetGame() {
		nextScreen = 100;
		ListMenu.selected = 0;
		ListMenu.scroll = 0;
	}

	private static void loadLanguage2() {
		// The first value of the selected rows row minus 40 gives the language index, used
		// both for the file name passed to langCode and for saveData[4].
		loadStrings("/"
				+ langCode(ListMenu.rows[ListMenu.selected][0]
						- 40) + ".lng");
		saveData[4] = (byte) (ListMenu.rows[ListMenu.selected][0] - 40);
		saveGame();
		ListMenu.selectById( 37 );
		nextScreen = 100;
	}

	private static void enterNotice() {
		SaveStore.recordLaunch();

		// Empty or null title and body are replaced by a single space, so the dialog always gets
		// some text.
		if (SaveStore.title == null || SaveStore.title.compareTo("") == 0)
			SaveStore.title = " ";
		if (SaveStore.body == null || SaveStore.body.compareTo("") == 0)
			SaveStore.body = " ";

		Image img = null;
		// The image is decoded only when bytes are present; otherwise the dialog is built without
		// one.
		if (SaveStore.imageData != null && SaveStore.imageData.length != 0)
			img = Image.createImage(
					SaveStore.imageData, 0, SaveStore.imageData.length);

		dialog = new TextPanel();
		dialog.configure(SaveStore.title,
				SaveStore.body,
				img, 0, 0, 128, barY);

		// With no store link the left soft key stays empty, otherwise it shows the vendor's
		// label; both are set before playback starts.
		if (SaveStore.storeUrl == null)
			noticeKey = -1;
		else
			noticeKey = LABEL_VENDOR;
		setSoftKeys(LABEL_BACK, noticeKey);
		playBackgroundMidi();
	}

	private static void drawNotice(Graphics g) {
		paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 4134151, 4134151 );
		if (dialog != null)
			dialog.onPaint(g);
	}

	private static void updateNotice() {
		// pressedKey FIRE passes the notice's OK to SaveStore, -7 stops the music, and the dialog updates
		// on every frame in either case.
		if (pressedKey == Canvas.FIRE) {
			SaveStore.openStoreLink();
		}
		if (pressedKey == -7)
			stopMusic();
		if (dialog != null)
			dialog.onTick();
	}

	public final void commandAction(Command command, Displayable displayable) {
	}
}
