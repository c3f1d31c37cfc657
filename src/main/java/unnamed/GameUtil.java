/*
 * Static helpers for a fixed 128 by 128 MIDP game screen. Image slots are loaded once and cached,
 * and sprite ids are mapped to clipped frames within strips and grids. Framed bars and text boxes
 * are drawn, along with a rectangle scene read from rect.dat. A 398-byte save buffer is kept in
 * record store "poker", together with the language choice, a 165-entry string table, a running
 * checksum, and sound and vibration. init must run first: it allocates saveData before loadRecord
 * fills it and before detectLanguage and playSound read its bytes, and it needs the strings that
 * detectLanguage loads.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import poker.PokerApp;

public class GameUtil {
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static BitmapFont bitmapFont = new BitmapFont("arial_5");
	/**
	 * Computed once when the class loads; init uses it to place statusY.
	 */
	public static int fontHeight = smallFont.getHeight();

	/**
	 * Set by init to 128 minus the larger of fontHeight and 15, minus 2: a 12-pixel font gives 128
	 * - 15 - 2 = 111.
	 */
	public static int statusY;
	public static int stateFlag;
	public boolean dirty=false;
	public static int modeIndex;
	/**
	 * Allocated by init and overwritten by loadRecord when a record exists. Bytes read or written
	 * in this class are 2 (playSound plays only while it is zero), 4 (language index), 5, 10 and
	 * 28 (strings), 46 (kept at least 2), 379 (zero until the first-run setup in init) and 380.
	 */
	public static byte[] saveData;
	public boolean active;
	public int mgr;
	/**
	 * Read by drawAnimatedRects, which takes it modulo the total rect count; nothing in this class
	 * advances it.
	 */
	public static int tick;
	public static int selectedIndex;
	public static int pageIndex;
	public static int cursorIndex;
	public static int MODE_NONE = 0;
	public static int MODE_ONE = 1;
	public static int MODE_TWO = 2;
	public static int MODE_THREE = 3;
	public static int MODE_FIVE = 5;
	public static int MODE_SIX = 6;
	public static int LIMIT_EIGHTY = 80;
	public static int COUNT_FOUR = 4;
	public static int CODE_101 = 101;
	public static int CODE_17 = 17;
	/**
	 * -1 is the resting value that advanceAnim restores; resetAnim starts a run at 1.
	 */
	public static int animFrame = -1;
	public static void resetAnim(){animFrame = 1;}
	public static Random random = new Random();

	/**
	 * From 1, the calls that see 1 through 10 return false and count up to 11; the next call sees
	 * 11, returns true and rests at -1. From -1 it still counts, so twelve calls return false
	 * before one returns true.
	 */
	public static boolean advanceAnim() {
		if (animFrame > 10) {
			animFrame = -1;
			return true;
		}
		animFrame++;
		return false;
	}

	/**
	 * Fourteen lazily allocated slots, so codes run 0 to 13; any other code throws from the array
	 * access.
	 */
	private static Image[] images;
	/**
	 * A slot is loaded once through PokerApp.getImage and then reused. A null result is not
	 * cached, so the load is tried again on the next call.
	 */
	public static Image getImage(int code) {
		if (images == null)
			images = new Image[14];
		if (images[code] == null)
			images[code] = PokerApp.getImage(code);
		return images[code];
	}

	/**
	 * Clips to one frame cell at (x, y) and shifts the whole image left and up by the frame's
	 * offset, so only the wanted frame shows through the clip. Unknown ids draw nothing, and any
	 * Throwable is swallowed.
	 */
	public static void drawSprite(Graphics g, int spriteId, int x, int y, int anchor) {
		// Save current clip
		int cx = g.getClipX(), cy = g.getClipY();
		int cw = g.getClipWidth(), ch = g.getClipHeight();

		try {
			if (spriteId == 0) {
				// Id 0 draws image 0 whole without changing the clip.
				g.drawImage(getImage(0), x, y, anchor);
			} else if (spriteId == 1) {
				Image img = getImage(2);
				g.setClip(x, y, img.getWidth(), img.getHeight());
				g.drawImage(img, x, y, anchor);
			} else if (spriteId >= 2 && spriteId < 7) {
				Image img = getImage(9);
				int frameW = img.getWidth() / 13;
				g.setClip(x, y, frameW, img.getHeight());
				g.drawImage(img, x - (spriteId - 2) * img.getWidth() / 13, y, anchor);
			} else if (spriteId == 7) {
				Image img = getImage(9);
				g.setClip(x, y, img.getWidth() / 13, img.getHeight());
				g.drawImage(img, x - 5 * img.getWidth() / 13, y, anchor);
			} else if (spriteId == 8) {
				Image img = getImage(9);
				g.setClip(x, y, img.getWidth() / 13, img.getHeight());
				g.drawImage(img, x - 6 * img.getWidth() / 13, y, anchor);
			} else if (spriteId == 9) {
				Image img = getImage(9);
				g.setClip(x, y, img.getWidth() / 13, img.getHeight());
				g.drawImage(img, x - 11 * img.getWidth() / 13, y, anchor);
			} else if (spriteId == 10) {
				Image img = getImage(9);
				g.setClip(x, y, img.getWidth() / 13, img.getHeight());
				g.drawImage(img, x - 12 * img.getWidth() / 13, y, anchor);
			} else if (spriteId >= 11 && spriteId < 63) {
				// grid of 14 columns x 4 rows
				Image img = getImage(8);
				// Ids fill each column top to bottom before moving right: id 20 gives 9 / 4 =
				// column 2 and 9 % 4 = row 1. The 52 ids cover columns 0 to 12 of the 14-column
				// division.
				int col = (spriteId - 11) / 4;
				int row = (spriteId - 11) % 4;
				int frameW = img.getWidth() / 14;
				int frameH = img.getHeight() / 4;
				g.setClip(x, y, frameW, frameH);
				g.drawImage(img, x - col * img.getWidth() / 14, y - row * img.getHeight() / 4, anchor);
			} else if (spriteId >= 63 && spriteId < 67) {
				Image img = getImage(9);
				int frameW = img.getWidth() / 13;
				g.setClip(x, y, frameW, img.getHeight());
				// Ids 63 to 66 map to frames 7 to 10 of image 9.
				g.drawImage(img, x - (7 + spriteId - 63) * frameW, y, anchor);
			} else if (spriteId >= 67 && spriteId < 93) {
				// strip of 26 frames
				Image img = getImage(13);
				int frameW = img.getWidth() / 26;
				g.setClip(x, y, frameW, img.getHeight());
				// Ids 67 to 92 select frames 0 to 25 of image 13.
				g.drawImage(img, x - (spriteId - 67) * frameW, y, anchor);
			} else if (spriteId >= 93 && spriteId < 117) {
				// grid of 6 columns x 4 rows
				Image img = getImage(3);
				int colW = img.getWidth() / 6;
				int rowH = img.getHeight() / 4;
				// Unlike the 14 by 4 grid, this one is filled row by row: id 100 gives 7 % 6 =
				// column 1 and 7 / 6 = row 1.
				int frameCol = (spriteId - 93) % 6;
				int frameRow = (spriteId - 93) / 6;
				g.setClip(x, y, colW, rowH);
				g.drawImage(img, x - frameCol * colW, y - frameRow * rowH, anchor);
			} else if (spriteId >= 117 && spriteId < 132) {
				// strip of 15 frames
				Image img = getImage(7);
				int frameW = img.getWidth() / 15;
				g.setClip(x, y, frameW, img.getHeight());
				// Ids 117 to 131 select frames 0 to 14 of image 7.
				g.drawImage(img, x - (spriteId - 117) * frameW, y, anchor);
			} else if (spriteId == 132) {
				Image img = getImage(4);
				g.setClip(x, y, img.getWidth(), img.getHeight());
				g.drawImage(img, x, y, anchor);
			} else if (spriteId == 133) {
				Image img = getImage(6);
				g.setClip(x, y, img.getWidth(), img.getHeight());
				g.drawImage(img, x, y, anchor);
			} else if (spriteId >= 134 && spriteId < 138) {
				// strip of 4 frames
				Image img = getImage(1);
				int frameW = img.getWidth() / 4;
				g.setClip(x, y, frameW, img.getHeight());
				// Ids 134 to 137 select frames 0 to 3 of image 1.
				g.drawImage(img, x - (spriteId - 134) * frameW, y, anchor);
			} else if (spriteId == 138) {
				Image img = getImage(5);
				g.setClip(x, y, img.getWidth(), img.getHeight());
				g.drawImage(img, x, y, anchor);
			}

			// Restore clip
			g.setClip(cx, cy, cw, ch);
		} catch (Throwable t) {
		}
	}

	/**
	 * Returns the height of one frame for the id, or 0 for an unmapped id or when the lookup
	 * throws, for example on a null image. Ids 7 to 10 and 63 to 66 measure images 10, 11 and 12,
	 * not image 9, which drawSprite draws them from.
	 */
	public static int getSpriteHeight(int spriteId) {
		try {
			if (spriteId == 0)
				return getImage(0).getHeight();
			if (spriteId == 1)
				return getImage(2).getHeight();
			if (spriteId >= 2 && spriteId < 7)
				return getImage(9).getHeight();
			if (spriteId == 7)
				return getImage(10).getHeight();
			if (spriteId == 8)
				return getImage(11).getHeight();
			if (spriteId == 9)
				return getImage(12).getHeight();
			if (spriteId == 10)
				return getImage(12).getHeight();
			if (spriteId >= 11 && spriteId < 63)
				return getImage(8).getHeight() / 4;
			if (spriteId >= 63 && spriteId < 67)
				return getImage(12).getHeight();
			if (spriteId >= 67 && spriteId < 93)
				return getImage(13).getHeight();
			if (spriteId >= 93 && spriteId < 117)
				return getImage(3).getHeight() / 4;
			if (spriteId >= 117 && spriteId < 132)
				return getImage(7).getHeight();
			if (spriteId == 132)
				return getImage(4).getHeight();
			if (spriteId == 133)
				return getImage(6).getHeight();
			if (spriteId >= 134 && spriteId < 138)
				return getImage(1).getHeight();
			if (spriteId == 138)
				return getImage(5).getHeight();
		} catch (Throwable t) {
		}
		return 0;
	}

	/**
	 * Returns the width of one frame, or 0 on an unmapped id or a failure. Ids 7 and 8 measure
	 * images 10 and 11 whole, while ids 9, 10 and 63 to 66 measure one sixth of image 12.
	 */
	public static int getSpriteWidth(int spriteId) {
		try {
			if (spriteId == 0)
				return getImage(0).getWidth();
			if (spriteId == 1)
				return getImage(2).getWidth();
			if (spriteId >= 2 && spriteId < 7)
				return getImage(9).getWidth() / 13;
			if (spriteId == 7)
				return getImage(10).getWidth();
			if (spriteId == 8)
				return getImage(11).getWidth();
			if (spriteId == 9)
				return getImage(12).getWidth() / 6;
			if (spriteId == 10)
				return getImage(12).getWidth() / 6;
			if (spriteId >= 11 && spriteId < 63)
				return getImage(8).getWidth() / 14;
			if (spriteId >= 63 && spriteId < 67)
				return getImage(12).getWidth() / 6;
			if (spriteId >= 67 && spriteId < 93)
				return getImage(13).getWidth() / 26;
			if (spriteId >= 93 && spriteId < 117)
				return getImage(3).getWidth() / 6;
			if (spriteId >= 117 && spriteId < 132)
				return getImage(7).getWidth() / 15;
			if (spriteId == 132)
				return getImage(4).getWidth();
			if (spriteId == 133)
				return getImage(6).getWidth();
			if (spriteId >= 134 && spriteId < 138)
				return getImage(1).getWidth() / 4;
			if (spriteId == 138)
				return getImage(5).getWidth();
		} catch (Throwable t) {
		}
		return 0;
	}

	/**
	 * Empty instance hooks, which a subclass can override.
	 */
	public void onUpdate() {
	}

	public void tick() {
	}

	public void paint(Graphics g) {
	}

	public void onKey(int key) {
	}

	/**
	 * Draws text with a 1px outline in outlineColor; no outline when outlineColor is -1.
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int textColor, int outlineColor) {
		if (text == null)
			return;
		// Four copies are drawn one pixel to the left, right, above and below, without diagonals;
		// the text then goes on top. The graphics color is left at textColor.
		if (outlineColor != -1) {
			g.setColor(outlineColor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Fills the full screen with the given color.
	 */
	public static void fillScreen(Graphics g, int color) {
		// Resets the clip to the whole 128 by 128 area and does not restore it.
		g.setClip(0, 0, 128, 128);
		g.setColor(color);
		g.fillRect(0, 0, 128, 128);
	}

	/**
	 * Draws a horizontal gradient bar.
	 * Height grows from 1px on the left to full height on the right.
	 */
	public static void drawGradientBarH(Graphics g, int x, int y, int w, int h, int color) {
		int oldColor = g.getColor();
		g.setColor(color);
		// Column i gets height h*i/w, centred vertically, so the wedge widens to the right. For
		// w=4 and h=8 the heights are 2, 4, 6 and 8 at y offsets 3, 2, 1 and 0. If w is 0 the loop
		// does not run, so there is no division by zero. The caller's color is restored
		// afterwards.
		for (int i = 1; i <= w; i++) {
			g.fillRect(x + i - 1, y + (h - h * i / w) / 2, 1, h * i / w);
		}
		g.setColor(oldColor);
	}

	/**
	 * Draws a framed bar: border first, then the fill inset inside it.
	 */
	public static void drawBevelBox(Graphics g, int x, int y, int w, int h, int fillColor, int borderColor) {
		// The fill wedge is inset by 1 pixel on each side and 2 pixels at top and bottom, so the
		// border wedge shows as a rim around it.
		drawGradientBarH(g, x, y, w, h, borderColor);
		drawGradientBarH(g, x + 1, y + 2, w - 2, h - 4, fillColor);
	}

	/**
	 * Draws a horizontal gradient bar from right side.
	 */
	public static void drawGradientBarHReverse(Graphics g, int x, int y, int w, int h, int color) {
		int oldColor = g.getColor();
		g.setColor(color);
		for (int i = 1; i <= w; i++) {
			// Column i is placed at x + w - i, so the full-height column lands at x and the wedge
			// narrows to the right.
			g.fillRect((x + w) - i, y + (h - h * i / w) / 2, 1, h * i / w);
		}
		g.setColor(oldColor);
	}

	/**
	 * Draws a framed bar from opposite side.
	 */
	public static void drawBevelBoxInverted(Graphics g, int x, int y, int w, int h, int fillColor, int borderColor) {
		drawGradientBarHReverse(g, x, y, w, h, borderColor);
		drawGradientBarHReverse(g, x + 1, y + 2, w - 2, h - 4, fillColor);
	}

	/**
	 * Draws a vertical gradient bar.
	 * Width grows from 1px at the top to full width at the bottom.
	 */
	public static void drawGradientBarV(Graphics g, int x, int y, int w, int h, int color) {
		int oldColor = g.getColor();
		g.setColor(color);
		for (int i = 1; i <= h; i++) {
			// Row i gets width w*i/h, centred horizontally, so the narrowest row is at y and the
			// full width is at the bottom.
			g.fillRect(x + (w - w * i / h) / 2, y + i - 1, w * i / h, 1);
		}
		g.setColor(oldColor);
	}

	/**
	 * Draws a framed vertical bar.
	 */
	public static void drawInsetBox(Graphics g, int x, int y, int w, int h, int fillColor, int borderColor) {
		drawGradientBarV(g, x, y, w, h, borderColor);
		// Unlike drawBevelBox, the inset is 2 pixels horizontally and 1 pixel vertically, because
		// these wedges grow along the vertical.
		drawGradientBarV(g, x + 2, y + 1, w - 4, h - 2, fillColor);
	}

	/**
	 * Draws a vertical gradient bar from bottom.
	 */
	public static void drawGradientBarVReverse(Graphics g, int x, int y, int w, int h, int color) {
		int oldColor = g.getColor();
		g.setColor(color);
		for (int i = 1; i <= h; i++) {
			// Row i is placed at y + h - i, so the 1-step row is at the bottom and the full width
			// is at y.
			g.fillRect(x + (w - w * i / h) / 2, (y + h) - i, w * i / h, 1);
		}
		g.setColor(oldColor);
	}

	/**
	 * Draws a framed vertical bar from bottom.
	 */
	public static void drawInsetBoxInverted(Graphics g, int x, int y, int w, int h, int fillColor, int borderColor) {
		drawGradientBarVReverse(g, x, y, w, h, borderColor);
		drawGradientBarVReverse(g, x + 2, y + 1, w - 4, h - 2, fillColor);
	}

	// ---- Rectangle-based drawing (rect.dat) ----

	public static byte[] rectOffsets; // cumulative section offsets, in rects
	/**
	 * Indexed by section number, like highlightColors.
	 */
	public static int[] normalColors;
	public static int[] highlightColors;
	public static byte[] rectData; // 4 bytes per rect: x, y, w, h

	/**
	 * Loads rect.dat from JAR resources.
	 * Format: section offsets, normal palette, highlight palette, then rect data.
	 */
	public static void loadRects() {
		try {
			DataInputStream is = new DataInputStream(
				new ByteArrayInputStream(PokerApp.getResource("rect.dat")));

			int secCount = is.readByte();
			rectOffsets = new byte[secCount];
			for (int i = 0; i < secCount; i++) {
				rectOffsets[i] = is.readByte();
			}

			// The last cumulative offset is the total rect count; each rect takes 4 bytes.
			int totalBytes = rectOffsets[secCount - 1] * 4;

			int normalCount = is.readByte();
			normalColors = new int[normalCount];
			for (int i = 0; i < normalCount; i++) {
				int r = is.readByte();
				int g = is.readByte();
				int b = is.readByte();
				// The masks drop the sign extension from readByte: a stored byte of 0xFF reads as
				// -1, and (-1 << 16) & 0xFF0000 leaves just 0xFF0000.
				normalColors[i] = ((r << 16) & 0xFF0000) | ((g << 8) & 0xFF00) | (b & 0xFF);
			}

			int highlightCount = is.readByte();
			highlightColors = new int[highlightCount];
			for (int i = 0; i < highlightCount; i++) {
				int r = is.readByte();
				int g = is.readByte();
				int b = is.readByte();
				highlightColors[i] = ((r << 16) & 0xFF0000) | ((g << 8) & 0xFF00) | (b & 0xFF);
			}

			rectData = new byte[totalBytes];
			for (int i = 0; i < totalBytes; i++) {
				rectData[i] = is.readByte();
			}
			// Any failure is swallowed and leaves whatever fields were already set, so a short
			// file can leave rectData null.
			is.close();
		} catch (Throwable t) {
		}
	}

	/**
	 * Draws all rect sections as filled rectangles; only the first 10 when slotDir is set.
	 */
	public static void drawRects(Graphics g, boolean highlight, boolean slotDir) {
		// Stops one short of the last offset, because each section takes its end from the next
		// entry.
		for (int sec = 0; sec < rectOffsets.length - 1; sec++) {
			if (!slotDir || sec < 10) {
				int start = rectOffsets[sec] * 4;
				int len = (rectOffsets[sec + 1] - rectOffsets[sec]) * 4;
				int baseColor = highlight ? highlightColors[sec] : normalColors[sec];
				fillRects(g, rectData, start, len, baseColor);
			}
		}
	}

	/**
	 * Draws the rect sections animated by tick: sections 0-3 appear once the tick
	 * passes their offset, section 9 grows one rect per tick.
	 */
	public static void drawAnimatedRects(Graphics g) {
		// t cycles from 0 to total - 1 as tick advances.
		int t = tick % rectOffsets[rectOffsets.length - 1];
		for (int sec = 0; sec < rectOffsets.length - 1; sec++) {
			if (sec >= 0 && sec <= 3) {
				// A section among 0 to 3 appears once t reaches its start plus 3: a section
				// starting at rect 6 shows from t = 9 to the end of the cycle.
				if (rectOffsets[sec] + 3 <= t) {
					fillRects(g, rectData, rectOffsets[sec] * 4,
						(rectOffsets[sec + 1] - rectOffsets[sec]) * 4, normalColors[sec]);
				}
			} else if (sec == 9) {
				// Draws the first t rects of section 9, capped at its count: with 5 rects, t = 2
				// draws 2 and any t of 5 or more draws all 5.
				fillRects(g, rectData, rectOffsets[sec] * 4,
					4 * Math.min(t, rectOffsets[sec + 1] - rectOffsets[sec]), normalColors[sec]);
			} else {
				fillRects(g, rectData, rectOffsets[sec] * 4,
					(rectOffsets[sec + 1] - rectOffsets[sec]) * 4, normalColors[sec]);
			}
		}
	}

	public static void fillRects(Graphics g, byte[] data, int offset, int byteLen, int color) {
		g.setColor(color);
		for (int i = offset; i < offset + byteLen; i += 4) {
			// Coordinates are signed bytes, and every rect is drawn 4 pixels above its stored y.
			g.fillRect(data[i + 0], data[i + 1] - 4, data[i + 2], data[i + 3]);
		}
	}

	/**
	 * Draws a text box with border, fill, and wrapped text.
	 */
	public static void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int fillColor, int borderColor) {
		// Three overlapping border rects cut 2-pixel stepped corners, and the two fill rects leave
		// a 1-pixel border inside them. Boxes with w or h of 4 or less use the simpler single-step
		// corner below.
		if (w > 4 && h > 4) {
			g.setColor(borderColor);
			g.fillRect(x + 2, y, w - 4, h);
			g.fillRect(x + 1, y + 1, w - 2, h - 2);
			g.fillRect(x, y + 2, w, h - 4);
			g.setColor(fillColor);
			g.fillRect(x + 2, y + 1, w - 4, h - 2);
			g.fillRect(x + 1, y + 2, w - 2, h - 4);
			if (text != null) {
				// The clip is set to the inner area while the text is drawn, then restored.
				int cx = g.getClipX(), cy = g.getClipY();
				int cw = g.getClipWidth(), ch = g.getClipHeight();
				g.setColor(borderColor);
				g.setClip(x + 2, y + 1, w - 4, h - 2);
				int drawX = x + 3;
				int drawY = y + 3;
				// Characters are drawn one at a time with anchor 20, which is Graphics.TOP |
				// Graphics.LEFT. A line breaks wherever the next character would pass the right
				// edge, even mid-word. The last character has no next one, so charAt(i + 1)
				// throws, the exception is caught, and the loop ends. Lines below the box are cut
				// off by the clip.
				for (int i = 0; i < text.length(); i++) {
					bitmapFont.drawString(g, "" + text.charAt(i), drawX, drawY, 20);
					drawX += bitmapFont.charWidth(text.charAt(i));
					try {
						if (drawX - x > w - bitmapFont.charWidth(text.charAt(i + 1))) {
							drawX = x + 3;
							drawY += bitmapFont.lineHeight;
						}
					} catch (Throwable t) {
					}
				}
				g.setClip(cx, cy, cw, ch);
			}
		} else {
			g.setColor(borderColor);
			g.fillRect(x, y + 1, w, h - 2);
			g.fillRect(x + 1, y, w - 2, h);
			g.setColor(fillColor);
			g.fillRect(x + 1, y + 1, w - 2, h - 2);
		}
	}

	public static void sleep(long ms) {
		try {
			// A zero or negative delay returns at once, and an interruption is swallowed.
			if (ms > 0)
				Thread.sleep(ms);
		} catch (Throwable t) {
		}
	}

	public static int randomInt(int max) {
		// A max of zero or less gives 0; otherwise the result is the absolute random value modulo
		// max.
		if (max <= 0)
			return 0;
		return Math.abs(random.nextInt()) % max;
	}

	public static String formatScore(int score) {
		// Values above 9999 are shown in whole thousands: 12345 becomes "12k", while 9999 stays
		// "9999".
		if (score > 9999)
			return "" + score / 1000 + "k";
		return "" + score;
	}

	public static int maxCharsFor(Font font, int width) {
		// Estimates the character count from the wider of "W" and "@", after 2 pixels of margin:
		// width 62 with a 6-pixel glyph gives 10.
		return (width - 2) / Math.max(font.stringWidth("W"), font.stringWidth("@"));
	}

	public static String truncateText(String text, Font font, int width) {
		// The full text is tried first, then shorter prefixes with "...". Empty text is returned as
		// it is, and "???" when one character plus "..." does not fit.
		if (text.length() == 0)
			return text;
		// For "Player" this tries "Player", then "Playe...", and so on down to "P...".
		for (int i = text.length(); i > 0; i--) {
			String s = i == text.length() ? text : text.substring(0, i) + "...";
			if (font.stringWidth(s) <= width)
				return s;
		}
		return "???";
	}

	public static void saveRecord() {
		byte[] data = saveData;
		RecordStore rs = null;
		try {
			// Opens the store, creating it if needed. An existing record is overwritten, taking
			// getNextRecordID() - 1 as its id; otherwise the first record is added. If the open
			// itself fails, rs is null, and the close in the handler throws and is swallowed.
			rs = RecordStore.openRecordStore("poker", true);
			if (rs.getNumRecords() > 0)
				rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (Throwable t) {
			// A failed write still closes the store.
			try {
				rs.closeRecordStore();
			} catch (Throwable t2) {
			}
		}
	}

	/**
	 * Copies as many bytes as both arrays hold, so a shorter old record fills only a prefix. With
	 * no store the open throws, and saveData keeps its zeros. saveData must already be allocated.
	 */
	private static void loadRecord() {
		try {
			RecordStore rs = null;
			byte[] data = null;
			rs = RecordStore.openRecordStore("poker", false);
			data = rs.getRecord(rs.getNextRecordID() - 1);
			rs.closeRecordStore();

			for (int i = Math.min(saveData.length, data.length) - 1; i >= 0; i--)
				saveData[i] = data[i];
		} catch (Throwable t) {
		}
	}

	public static void init(Screen scr) {
		statusY = 128 - Math.max(fontHeight, 15) - 2;
		saveData = new byte[398];
		loadRecord();
		detectLanguage();
		loadSoundData();
		loadRects();
		// These two bytes are rewritten on every start, whatever the record held.
		saveData[5] = 1;

		if (saveData[46] < 2)
			saveData[46] = 2;

		// Decodes 18 raw bytes from offset 10 with the platform default encoding and trims them.
		Menu.title = (new String(saveData, 10, 18)).trim();

		// First run. Byte 379 was still zero when detectLanguage ran, so the language was taken
		// from the device. Setting byte 2 makes playSound skip playback. The default title is then
		// written at 10 and 28 and the text at 380, the default high scores are built, and
		// everything is saved.
		if (saveData[379] == 0) {
			saveData[379] = 1;
			saveData[2] = 1;
			Menu.title = strings[84].trim();
			writeStringAt(Menu.title, 10);
			writeStringAt(Menu.title, 28);
			writeStringAt(strings[70], 380);
			GameUtil.buildHighScores();
			saveRecord();
		}
	}

	/**
	 * 165 entries for the current language; loading another language overwrites them in place.
	 */
	public static String[] strings;
	public static boolean[] langAvailable;
	public GameUtil() {
	}

	/**
	 * The resource holds two UTF strings: all texts joined together, and a string whose i-th char
	 * is the length of entry i. Lengths 3 and 5 give strings[0] = packed[0..3) and strings[1] =
	 * packed[3..8). A failure partway leaves the earlier entries filled.
	 */
	public static void loadStrings(String resPath) {
		try {
			if (strings == null)
				strings = new String[165];
			DataInputStream is = new DataInputStream(strings.getClass().getResourceAsStream(resPath));
			String packed = is.readUTF();
			String lengths = is.readUTF();
			is.close();
			int offset = 0;
			for (int i = 0; i < 165; i++) {
				int len = lengths.charAt(i) & '\uffff';
				strings[i] = packed.substring(offset, offset + len);
				offset += len;
			}

		} catch (Throwable t) {
		}
	}

	/**
	 * Alternates a name string with an Integer score, giving five pairs in falling order from 1000
	 * down to 200.
	 */
	public static void buildHighScores() {
		Vector items = new Vector();
		items.addElement(strings[18]);
		items.addElement(new Integer(1000));
		items.addElement(strings[19]);
		items.addElement(new Integer(800));
		items.addElement(strings[20]);
		items.addElement(new Integer(600));
		items.addElement(strings[21]);
		items.addElement(new Integer(400));
		items.addElement(strings[22]);
		items.addElement(new Integer(200));
		Menu.setItems(items);
	}

	/**
	 * Two letters per language, so index i covers chars 2i and 2i + 1; getLangCode(3) returns
	 * "it".
	 */
	private static final String LANG_CODES = "enfrdeitesnlplroskru";
	public static int langCount;
	public static void detectLanguage() {
		langCount = 0;
		if (langAvailable == null) {
			// Language files are probed only on the first call; each one found is marked available
			// and counted.
			langAvailable = new boolean[LANG_CODES.length() / 2];
			for (int i = 0; i < langAvailable.length; i++) {
				InputStream probe = PokerApp.app.getClass().getResourceAsStream("/" + getLangCode(i) + ".lng");
				if (probe != null) {
					langAvailable[i] = true;
					langCount++;
					try {
						probe.close();
					} catch (Throwable t) {
					}
				}
			}
		}

		// Only before the first-run setup is the language chosen: the app property, then
		// microedition.locale, then "en". readAppProperty returns " " rather than null, and the
		// length check catches that. "de-DE" becomes "de" and index 2. An unmatched or unavailable
		// code leaves index 0.
		if (saveData[379] == 0) {
			String lang = readAppProperty("Lang");
			if (lang == null || lang.length() < 2)
				lang = System.getProperty("microedition.locale");

			if (lang == null || lang.length() < 2)
				lang = "en";

			String loc = lang.substring(0, 2).toLowerCase();
			saveData[4] = 0;
			for (int i = 0; i < langAvailable.length; i++) {
				if (loc.compareTo(getLangCode(i)) == 0 && langAvailable[i]) {
					saveData[4] = (byte) i;
					break;
				}
			}
		}

		// Runs on every call, so strings always follow saveData[4].
		loadStrings("/" + getLangCode(saveData[4]) + ".lng");
	}

	public static String getLangCode(int idx) {
		return LANG_CODES.substring(idx * 2, idx * 2 + 2);
	}

	/**
	 * Never returns null: a missing property or a failure gives a single space.
	 */
	public static String readAppProperty(String key) {
		String val;
		try {
			val = ((MIDlet) PokerApp.app).getAppProperty(key);
		} catch (Throwable t) {
			val = " ";
		}

		if (val == null)
			val = " ";

		return val;
	}

	public static String readStringAt(int offset, int maxLen) {
		String val = "";
		// Reads a 2-byte length and then that many bytes, limited to the maxLen window. A failure
		// returns "".
		DataInputStream is = new DataInputStream(new ByteArrayInputStream(saveData, offset, maxLen));
		try {
			val = is.readUTF();
			is.close();
		} catch (Throwable t) {
		}

		return val;
	}

	/**
	 * Writes a 2-byte length followed by the encoded text, so "Ann" takes 5 bytes, from offset to
	 * offset + 4. There is no size check, so a value running past byte 397 throws from arraycopy.
	 */
	public static void writeStringAt(String val, int offset) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		try {
			dos.writeUTF(val);
			dos.close();
		} catch (Throwable t) {
		}

		byte[] data = os.toByteArray();
		System.arraycopy(data, 0, saveData, offset, data.length);
	}

	public static int[] lastPoint;
	/**
	 * Stored as y at index 0 and x at index 1. The array is created on first use.
	 */
	public static void setLastPoint(int x, int y) {
		if (lastPoint == null || lastPoint[0] != y || lastPoint[1] != x) {
			if (lastPoint == null)
				lastPoint = new int[2];

			lastPoint[0] = y;
			lastPoint[1] = x;
		}
	}

	public void onEvent(Scene scene) {
	}

	/**
	 * The running register starts with all bits set and is put back to -1 by getCrc.
	 */
	private static int crc = -1;
	private static final int[] crcTable = new int[256];
	private static final byte[] crcShifts = new byte[] { 0, 1, 2, 4, 5, 7, 8, 10, 11, 12, 16, 22, 23, 26 };
	static {
		// Each listed exponent k sets bit 31 - k, giving the polynomial in bit-reversed form.
		int v = 0;
		for (int i = 0; i < 14; ++i) {
			v |= 1 << 31 - crcShifts[i];
		}

		for (int i = 0; i < 256; ++i) {
			int c = i;
			for (int j = 0; j < 8; ++j) {
				// The mask makes >> behave as an unsigned shift. Each table entry is the byte
				// shifted right 8 times, XORed with the polynomial whenever the bit shifted out
				// was 1.
				int shifted = c >> 1 & Integer.MAX_VALUE;
				c = (c & 1) != 0 ? v ^ shifted : shifted;
			}

			crcTable[i] = c;
		}

	}

	public static int getCrc() {
		// The checksum is read once; the next one starts over.
		int value = ~crc;
		crc = -1;
		return value;
	}

	public static void updateCrc(byte b) {
		// The running value starts at -1 and is complemented on read. The & 16777215 clears the
		// bits that >> copies from the sign, and & 255 keeps only the low byte of the
		// sign-extended b. getCrc starts it over, so each checksum covers the bytes fed since the
		// last read.
		crc = crcTable[(crc ^ b) & 255] ^ crc >> 8 & 16777215;
	}

	/**
	 * Feeds data[offset] through data[offset + len - 1] in order; a len of 0 leaves the checksum
	 * unchanged.
	 */
	public static void updateCrcRange(byte[] data, int offset, int len) {
		for (int i = 0; i < len; ++i) {
			updateCrc(data[i + offset]);
		}

	}

	public static Sound sound;
	public static byte[][] soundData;
	public static void loadSoundData() {
		try {
			DataInputStream is = new DataInputStream(
				new ByteArrayInputStream(PokerApp.getResource("ott.dat")));
			// Layout: a count byte, then one size byte per entry, then the bytes of every entry in
			// order.
			int count = is.readByte();
			soundData = new byte[count][];
			for (int i = 0; i < count; i++) {
				int size = is.readByte();
				// The first entry's size is forced to 169; its stored size byte is still read, so
				// the stream stays aligned.
				if (i == 0) size = 169;
				soundData[i] = new byte[size];
			}

			for (int i = 0; i < soundData.length; i++) {
				for (int x = 0; x < soundData[i].length; x++) {
					soundData[i][x] = is.readByte();
				}
			}

			is.close();
		} catch (Throwable t) {
		}
	}

	public static void playSound(int idx) {
		try {
			// The current sound is stopped first, so only one plays at a time.
			if (saveData[2] == 0) {
				stopSound();
				sound = new Sound(soundData[idx], 1);
				sound.play(1);
			}
		} catch (Throwable t) {
		}

	}

	public static void stopSound() {
		try {
			// Before the first playSound, sound is null, and the resulting exception is swallowed.
			sound.stop();
		} catch (Throwable t) {
		}

	}

	public static void vibrate() {
		// Called with 100 and 100 milliseconds.
		DeviceControl.startVibra(100, 100L);
	}
}
