/*
 * Holds the shared static state and helpers behind the game screens: a fixed-size save buffer kept
 * in a record store, language strings loaded from resource files, cached images cut into sprite
 * frames, gradient and triangle drawing on a 208x208 screen, MIDI playback and vibration, and a
 * table-driven CRC. init must run first: it allocates saveData and waveHeights, loads the saved
 * record over the zeroed buffer, then loads audio, language and music, and seeds defaults on first
 * start. Drawing reads waveHeights, which initWaves and advanceWaves animate, and the save bytes
 * decide language, sound and vibration.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import poker.AppHolder;

public class Game {
   public static Font smallFont = Font.getFont(0, 0, 0);
   public static Font largeFont = Font.getFont(0, 0, 16);
   public static BitmapFont arialFont = new BitmapFont("arial_6");
   public static int fontHeight = smallFont.getHeight();
   public static Random random = new Random();
   public static int panelY;
   public static int layoutMode;
   public static int flags;
   public static byte[] saveData;
   public static int scrollX;
   public static int scrollY;
   public static int frameCounter;
   public static int timer;
   public static int STATE_IDLE = 0;
   public static int STATE_PLAY = 1;
   public static int STATE_PAUSE = 2;
   public static int ICON_FLAG = 3;
   public static int ICON_HEART = 5;
   public static int ICON_STAR = 6;
   public static int MENU_WIDTH = 80;
   public static int MENU_GAP = 4;
   public static int SCREEN_MARGIN = 101;
   public static int ROW_HEIGHT = 17;
   public static int BOARD_HEIGHT = 151;
   public static int MAX_SCORE = 9999;
   public static int[] lastTouch;
   public boolean dirty = false;
   public boolean active;
   public static boolean[] langAvailable;
   public static String[] strings;
   public static int langCount;
   private static Image[] images;
   public int tick;
   public static int phase = -1;
   public static int[] waveHeights;
   public static long lastFrameTime;
   /**
    * Running CRC register; it starts with all bits set and getCrc returns its complement.
    */
   private static int crc = -1;
   private static final int[] crcTable = new int[256];
   /**
    * Each entry k sets bit 31-k of the polynomial in the static block, so the bits land in
    * reversed order for the right-shifting table.
    */
   private static final byte[] bitShifts = new byte[]{0, 1, 2, 4, 5, 7, 8, 10, 11, 12, 16, 22, 23, 26};
   private static byte[][] midiTracks;
   public static Player player;

   // Builds the reflected CRC-32 lookup table from the polynomial's bit positions.
   static {
      int polynomial = 0;

      for(int i = 0; i < 14; ++i) {
         polynomial |= 1 << 31 - bitShifts[i];
      }

      for(int i = 0; i < 256; ++i) {
         int value = i;

         for(int bit = 0; bit < 8; ++bit) {
            // Masking after the signed shift clears the copied sign bit, giving a logical shift
            // right by one.
            int shifted = value >> 1 & 0x7fffffff;
            value = (value & 1) != 0 ? polynomial ^ shifted : shifted;
         }

         crcTable[i] = value;
      }

   }

   public static void init(GameCanvas canvas) {
      // The panel top sits above a bottom bar at least 15 pixels tall plus 2 pixels, so a taller
      // font raises it.
      panelY = 208 - Math.max(fontHeight, 15) - 2;
      waveHeights = new int[106];
      // The buffer is allocated before loadGame, which copies the stored record over it; if
      // nothing is stored, every byte stays zero and the first-start branch below runs.
      saveData = new byte[398];
      loadGame();
      Audio.init();
      // Must follow loadGame, because loadLanguage reads the first-start flag and the language
      // index from saveData, and must precede the first-start branch, which reads strings.
      loadLanguage();
      loadMusic();
      saveData[5] = 1;
      // Keeps byte 46 at a minimum of 2, even when an older record stored a smaller value.
      if(saveData[46] < 2) {
         saveData[46] = 2;
      }

      ScreenController.message = new String(saveData, 10, 18).trim();
      // First start: set defaults and persist them.
      if(saveData[379] == 0) {
         // Marking byte 379 means later starts skip this branch and loadLanguage keeps the stored
         // language index. Byte 2 set to 1 makes playMidi and playBackgroundMusic return without
         // playing.
         saveData[379] = 1;
         saveData[2] = 1;
         ScreenController.message = strings[84].trim();
         writeSaveString(ScreenController.message, 10);
         writeSaveString(ScreenController.message, 28);
         writeSaveString(strings[70], 380);
         setupScores();
         saveGame();
      }

   }

   // Reads a language file: all texts concatenated, followed by a string of per-entry lengths.
   public static void loadStrings(String path) {
      try {
         if(strings == null) {
            strings = new String[165];
         }

         InputStream input;
         // Both strings are modified UTF-8 blocks from DataOutputStream format, so each is limited
         // to 65535 encoded bytes.
         DataInputStream data = new DataInputStream(input = strings.getClass().getResourceAsStream(path));
         String text = data.readUTF();
         String lengths = data.readUTF();
         data.close();
         int offset = 0;

         for(int i = 0; i < 165; ++i) {
            // Each char of the second string is the length of one entry. For example, lengths 3
            // and 5 give strings[0] = text[0..3) and strings[1] = text[3..8).
            int length = lengths.charAt(i) & '\uffff';
            strings[i] = text.substring(offset, offset + length);
            offset += length;
         }

      } catch (Throwable e) {
         // A missing file or short data is swallowed, leaving entries not yet filled as they were.
         ;
      }
   }

   /**
    * Builds five name and score pairs, alternating String and Integer, with scores falling from
    * 1000 in steps of 200.
    */
   public static void setupScores() {
      Vector scores = new Vector();
      scores.addElement(strings[18]);
      scores.addElement(new Integer(1000));
      scores.addElement(strings[19]);
      scores.addElement(new Integer(800));
      scores.addElement(strings[20]);
      scores.addElement(new Integer(600));
      scores.addElement(strings[21]);
      scores.addElement(new Integer(400));
      scores.addElement(strings[22]);
      scores.addElement(new Integer(200));
      ScreenController.saveHighScores(scores);
   }

   public static void loadLanguage() {
      langCount = 0;
      if(langAvailable == null) {
         // The code string holds two letters per language, so its length over two gives the
         // language count.
         langAvailable = new boolean["enfrdeitesnlplroskru".length() / 2];

         // Availability is scanned only once, on the first call, by probing for each "/xx.lng"
         // resource.
         for(int i = 0; i < langAvailable.length; ++i) {
            InputStream probe;
            if((probe = AppHolder.app.getClass().getResourceAsStream("/" + langCode(i) + ".lng")) != null) {
               langAvailable[i] = true;
               ++langCount;
               try {
                  probe.close();
               } catch (Throwable e) {
                  ;
               }
            }
         }
      }

      // The language is chosen only on first start; afterwards byte 4 keeps the stored choice.
      if(saveData[379] == 0) {
         String locale;
         // readAppProperty returns " " when the property is missing, and that length of 1 sends
         // the code on to the device locale.
         if((locale = readAppProperty("Lang")) == null || locale.length() < 2) {
            locale = System.getProperty("microedition.locale");
         }

         if(locale == null || locale.length() < 2) {
            locale = "en";
         }

         // Only the first two letters count. For example, "fr-FR" becomes "fr", which matches
         // index 1 if "/fr.lng" exists; otherwise index 0 stays.
         String code = locale.substring(0, 2).toLowerCase();
         saveData[4] = 0;

         for(int i = 0; i < langAvailable.length; ++i) {
            if(code.compareTo(langCode(i)) == 0 && langAvailable[i]) {
               saveData[4] = (byte)i;
               break;
            }
         }
      }

      loadStrings("/" + langCode(saveData[4]) + ".lng");
   }

   public static String langCode(int index) {
      // Index i selects characters 2i and 2i+1, so langCode(2) returns "de".
      return "enfrdeitesnlplroskru".substring(index * 2, index * 2 + 2);
   }

   public static String readAppProperty(String key) {
      String value;
      try {
         // Any failure, and a null result, both come back as a single space, so callers never
         // receive null.
         value = ((MIDlet)AppHolder.app).getAppProperty(key);
      } catch (Throwable e) {
         value = " ";
      }

      if(value == null) {
         value = " ";
      }

      return value;
   }

   public static String readSaveString(int offset, int length) {
      String result = "";
      // The window limits how far readUTF may read; it first reads the 2-byte length prefix, then
      // that many bytes. On failure the result is "".
      DataInputStream data = new DataInputStream(new ByteArrayInputStream(saveData, offset, length));

      try {
         result = data.readUTF();
         data.close();
      } catch (Throwable e) {
         ;
      }

      return result;
   }

   /**
    * Writes a 2-byte length prefix followed by the modified UTF-8 bytes, so the slot at offset
    * needs the encoded length plus 2 bytes inside the 398-byte buffer.
    */
   public static void writeSaveString(String text, int offset) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(bytes);

      try {
         data.writeUTF(text);
         data.close();
      } catch (Throwable e) {
         ;
      }

      byte[] encoded;
      System.arraycopy(encoded = bytes.toByteArray(), 0, saveData, offset, encoded.length);
   }

   /**
    * Stores first in slot 0 and second in slot 1, allocating the array on first use; when both
    * values are unchanged, nothing is written.
    */
   public static void rememberTouch(int second, int first) {
      if(lastTouch == null || lastTouch[0] != first || lastTouch[1] != second) {
         if(lastTouch == null) {
            lastTouch = new int[2];
         }

         lastTouch[0] = first;
         lastTouch[1] = second;
      }
   }

   /**
    * Lazy cache of up to 10 images by index; each is fetched from AppHolder at most once while it
    * is non-null.
    */
   public static Image loadImage(int index) {
      if(images == null) {
         images = new Image[10];
      }

      if(images[index] == null) {
         images[index] = AppHolder.getImage(index);
      }

      return images[index];
   }

   public void onKeyUpdate() {
   }

   public void paint(Graphics g) {
   }

   public void onShow() {
   }

   public void onKey(int key) {
   }

   public static void initWaves() {
      phase = 1;

      for(int i = 0; i < waveHeights.length; ++i) {
         // Even slots start at -2i and odd slots at 2(i-104). For example, slot 0 gets 0, slot 1
         // gets -206 and slot 105 gets 2. Negative widths draw nothing until advanceWaves grows
         // them.
         waveHeights[i] = (i % 2 == 0?-i:i - 104) * 2;
      }

   }

   public static void drawBackdrop(Graphics g) {
      // Draws only while the wave animation is running, that is, while phase is positive.
      if(phase > 0) {
         drawBevelLeft(g, 0, 0, 208, panelY, 4134151, 4134151);
      }

   }

   // Advances the wave animation; returns true once it has finished.
   public static boolean advanceWaves() {
      // Starting from phase 1, ten calls grow the waves and the eleventh resets phase to -1 and
      // returns true.
      if(phase > 10) {
         phase = -1;
         return true;
      } else {
         ++phase;

         for(int i = 0; i < waveHeights.length; ++i) {
            // Each step adds 83 to 87, so over ten steps a row grows by roughly 830 to 870 pixels,
            // enough to span the 208-pixel width from any starting value.
            waveHeights[i] += 83 + nextRandom(5);
         }

         return false;
      }
   }

   /**
    * Draws one frame of a sprite sheet: the clip is set to a frame-sized window at x,y and the
    * whole sheet is shifted so that only the chosen frame shows. setClip replaces the caller's
    * clip rather than intersecting it, and the saved clip is restored at the end.
    */
   public static void drawSprite(Graphics g, int sprite, int x, int y, int anchor) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();

      try {
         Image image;
         int frameWidth;
         int frameHeight;
         if(sprite == 0) {
            g.drawImage(loadImage(0), x, y, anchor);
         } else if(sprite == 1) {
            image = loadImage(2);
            g.setClip(x, y, image.getWidth(), image.getHeight());
            g.drawImage(image, x, y, anchor);
         } else if(sprite >= 2 && sprite < 7) {
            image = loadImage(9);
            g.setClip(x, y, image.getWidth() / 5, image.getHeight());
            // Sheet 9 holds five frames side by side; sprite 2 is frame 0 and sprite 6 is frame 4.
            g.drawImage(image, x - (sprite - 2) * image.getWidth() / 5, y, anchor);
         } else if(sprite == 7) {
            image = loadImage(8);
            g.setClip(x, y, image.getWidth() / 14, image.getHeight() / 4);
            // Sprites 7 to 10 all use column 13 of the 14-by-4 grid in sheet 8, at rows 1, 0, 2
            // and 3 in that order.
            g.drawImage(image, x - 13 * image.getWidth() / 14, y - 1 * image.getHeight() / 4, anchor);
         } else if(sprite == 8) {
            image = loadImage(8);
            g.setClip(x, y, image.getWidth() / 14, image.getHeight() / 4);
            g.drawImage(image, x - 13 * image.getWidth() / 14, y - 0 * image.getHeight() / 4, anchor);
         } else if(sprite == 9) {
            image = loadImage(8);
            g.setClip(x, y, image.getWidth() / 14, image.getHeight() / 4);
            g.drawImage(image, x - 13 * image.getWidth() / 14, y - 2 * image.getHeight() / 4, anchor);
         } else if(sprite == 10) {
            image = loadImage(8);
            g.setClip(x, y, image.getWidth() / 14, image.getHeight() / 4);
            g.drawImage(image, x - 13 * image.getWidth() / 14, y - 3 * image.getHeight() / 4, anchor);
         } else if(sprite >= 11 && sprite < 63) {
            image = loadImage(8);
            g.setClip(x, y, image.getWidth() / 14, image.getHeight() / 4);
            // Frames run down each column first. For example, sprite 20 gives (20-11)/4 = column 2
            // and (20-11)%4 = row 1.
            g.drawImage(image, x - (sprite - 11) / 4 * image.getWidth() / 14, y - (sprite - 11) % 4 * image.getHeight() / 4, anchor);
         } else if((sprite < 63 || sprite >= 67) && (sprite < 67 || sprite >= 93)) {
            if(sprite >= 93 && sprite < 117) {
               image = loadImage(3);
               frameWidth = image.getWidth() / 6;
               frameHeight = image.getHeight() / 4;
               g.setClip(x, y, frameWidth, frameHeight);
               // This grid runs along each row first, six across. For example, sprite 100 gives
               // (100-93)%6 = column 1 and (100-93)/6 = row 1.
               g.drawImage(image, x - (sprite - 93) % 6 * frameWidth, y - (sprite - 93) / 6 * frameHeight, anchor);
            } else if(sprite >= 117 && sprite < 132) {
               image = loadImage(7);
               frameWidth = image.getWidth() / 15;
               g.setClip(x, y, frameWidth, image.getHeight());
               g.drawImage(image, x - (sprite - 117) * frameWidth, y, anchor);
            } else if(sprite == 132) {
               image = loadImage(4);
               g.setClip(x, y, image.getWidth(), image.getHeight());
               g.drawImage(image, x, y, anchor);
            } else if(sprite == 133) {
               image = loadImage(6);
               g.setClip(x, y, image.getWidth(), image.getHeight());
               g.drawImage(image, x, y, anchor);
            } else if(sprite >= 134 && sprite < 138) {
               image = loadImage(1);
               frameWidth = image.getWidth() / 4;
               g.setClip(x, y, frameWidth, image.getHeight());
               g.drawImage(image, x - (sprite - 134) * frameWidth, y, anchor);
            } else if(sprite == 138) {
               image = loadImage(5);
               g.setClip(x, y, image.getWidth(), image.getHeight());
               g.drawImage(image, x, y, anchor);
            }
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
      } catch (Throwable e) {
         ;
      }

   }

   /**
    * Uses the same number-to-sheet mapping as drawSprite and returns one frame's height; unmapped
    * numbers or a failed image load give 0.
    */
   public static int getSpriteHeight(int sprite) {
      try {
         if(sprite == 0) {
            return loadImage(0).getHeight();
         } else if(sprite == 1) {
            return loadImage(2).getHeight();
         } else if(sprite >= 2 && sprite < 7) {
            return loadImage(9).getHeight();
         } else if(sprite == 7) {
            return loadImage(8).getHeight() / 4;
         } else if(sprite == 8) {
            return loadImage(8).getHeight() / 4;
         } else if(sprite == 9) {
            return loadImage(8).getHeight() / 4;
         } else if(sprite == 10) {
            return loadImage(8).getHeight() / 4;
         } else if(sprite >= 11 && sprite < 63) {
            return loadImage(8).getHeight() / 4;
         } else if((sprite < 63 || sprite >= 67) && (sprite < 67 || sprite >= 93)) {
            if(sprite >= 93 && sprite < 117) {
               return loadImage(3).getHeight() / 4;
            } else if(sprite >= 117 && sprite < 132) {
               return loadImage(7).getHeight();
            } else if(sprite == 132) {
               return loadImage(4).getHeight();
            } else if(sprite == 133) {
               return loadImage(6).getHeight();
            } else if(sprite >= 134 && sprite < 138) {
               return loadImage(1).getHeight();
            } else {
               return sprite == 138?loadImage(5).getHeight():0;
            }
         } else {
            return 0;
         }
      } catch (Throwable e) {
         return 0;
      }
   }

   /**
    * The width counterpart of getSpriteHeight: sheet width divided by the frame count per row, and
    * 0 for unmapped numbers or errors.
    */
   public static int getSpriteWidth(int sprite) {
      try {
         if(sprite == 0) {
            return loadImage(0).getWidth();
         } else if(sprite == 1) {
            return loadImage(2).getWidth();
         } else if(sprite >= 2 && sprite < 7) {
            return loadImage(9).getWidth() / 5;
         } else if(sprite == 7) {
            return loadImage(8).getWidth() / 14;
         } else if(sprite == 8) {
            return loadImage(8).getWidth() / 14;
         } else if(sprite == 9) {
            return loadImage(8).getWidth() / 14;
         } else if(sprite == 10) {
            return loadImage(8).getWidth() / 14;
         } else if(sprite >= 11 && sprite < 63) {
            return loadImage(8).getWidth() / 14;
         } else if((sprite < 63 || sprite >= 67) && (sprite < 67 || sprite >= 93)) {
            if(sprite >= 93 && sprite < 117) {
               return loadImage(3).getWidth() / 6;
            } else if(sprite >= 117 && sprite < 132) {
               return loadImage(7).getWidth() / 15;
            } else if(sprite == 132) {
               return loadImage(4).getWidth();
            } else if(sprite == 133) {
               return loadImage(6).getWidth();
            } else if(sprite >= 134 && sprite < 138) {
               return loadImage(1).getWidth() / 4;
            } else {
               return sprite == 138?loadImage(5).getWidth():0;
            }
         } else {
            return 0;
         }
      } catch (Throwable e) {
         return 0;
      }
   }

   public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
      if(text != null) {
         // Passing -1 skips the outline; otherwise the text is stamped one pixel left, right, up
         // and down before the main colour is drawn on top.
         if(outlineColor != -1) {
            g.setColor(outlineColor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
         }

         g.setColor(color);
         g.drawString(text, x, y, anchor);
      }
   }

   public static void fillScreen(Graphics g, int color) {
      // Leaves the clip at the full screen after filling.
      g.setClip(0, 0, 208, 208);
      g.setColor(color);
      g.fillRect(0, 0, 208, 208);
   }

   // Vertical gradient drawn as wavy horizontal lines on every odd row; rows at a ball's position are lightened.
   public static void drawBevelLeft(Graphics g, int x, int y, int width, int height, int topColor, int bottomColor) {
      // Records the draw time as a side effect of every gradient draw.
      lastFrameTime = System.currentTimeMillis();
      g.setClip(x, y, width, height);
      int startRed = topColor >> 16 & 255;
      int startGreen = topColor >> 8 & 255;
      int startBlue = topColor & 255;
      int deltaRed = (bottomColor >> 16 & 255) - startRed;
      int deltaGreen = (bottomColor >> 8 & 255) - startGreen;
      int deltaBlue = (bottomColor & 255) - startBlue;

      for(int row = 0; row < height; ++row) {
         // Only rows at odd absolute y are painted, so even rows keep whatever lies beneath.
         if((y + row) % 2 != 0) {
            if(GameCanvas.balls != null) {
               for(int ball = 0; ball < GameCanvas.balls.length; ++ball) {
                  if(GameCanvas.balls[ball][0] == row + y) {
                     // Colours are interpolated linearly per channel. For example, red from 0 to
                     // 200 over a height of 100 gives 100 at row 50.
                     int red = startRed + deltaRed * row / height;
                     int green = startGreen + deltaGreen * row / height;
                     int blue = startBlue + deltaBlue * row / height;
                     // A ball on this row lightens the colour a fifth of the way toward white, so
                     // red 100 becomes 100 + 155/5 = 131.
                     g.setColor(Math.min(red + (255 - red) / 5, 255), Math.min(green + (255 - green) / 5, 255), Math.min(blue + (255 - blue) / 5, 255));
                     break;
                  }

                  g.setColor(startRed + deltaRed * row / height, startGreen + deltaGreen * row / height, startBlue + deltaBlue * row / height);
               }
            } else {
               g.setColor(startRed + deltaRed * row / height, startGreen + deltaGreen * row / height, startBlue + deltaBlue * row / height);
            }

            // Each pair of absolute rows shares one wave width, indexed by y/2, so every row to be
            // drawn must satisfy (y+row)/2 < 106.
            int wave = waveHeights[(y + row) / 2];
            int left;
            if(layoutMode <= 1) {
               // In layout modes 0 and 1, alternating pairs of rows grow from the left edge or
               // from the right edge; other modes always start at x.
               left = (y + row & 2) == 0?x:width - wave;
            } else {
               left = x;
            }

            g.fillRect(left, y + row, wave, 1);
         }
      }

      g.setClip(0, 0, 208, 208);
   }

   public static void drawSplitGradient(Graphics g, int x, int y, int width, int height, int topColor, int middleColor, int bottomColor) {
      int halfHeight;
      // Integer halving drops the last row when the height is odd: a height of 9 paints two bands
      // of 4.
      drawBevelLeft(g, x, y, width, halfHeight = height / 2, topColor, middleColor);
      drawBevelLeft(g, x, y + halfHeight, width, halfHeight, middleColor, bottomColor);
   }

   public static void drawFillLeft(Graphics g, int x, int y, int width, int height, int color) {
      int previousColor = g.getColor();
      g.setColor(color);

      // Column c gets height*c/width pixels, centred vertically. For example, with width 4 and
      // height 8, column 1 is 2 pixels tall at offset 3, so the triangle points left.
      for(int column = 1; column <= width; ++column) {
         g.fillRect(x + column - 1, y + (height - height * column / width) / 2, 1, height * column / width);
      }

      g.setColor(previousColor);
   }

   public static void drawBevelRight(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor) {
      // The border triangle is drawn first and a smaller fill triangle is laid over it, inset by 1
      // pixel horizontally and 2 vertically.
      drawFillLeft(g, x, y, width, height, borderColor);
      drawFillLeft(g, x + 1, y + 2, width - 2, height - 4, fillColor);
   }

   public static void drawFillRight(Graphics g, int x, int y, int width, int height, int color) {
      int previousColor = g.getColor();
      g.setColor(color);

      // Mirrors drawFillLeft: column 1 is drawn at the right edge, so the point faces right.
      for(int column = 1; column <= width; ++column) {
         g.fillRect(x + width - column, y + (height - height * column / width) / 2, 1, height * column / width);
      }

      g.setColor(previousColor);
   }

   public static void drawBevelTop(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor) {
      drawFillRight(g, x, y, width, height, borderColor);
      drawFillRight(g, x + 1, y + 2, width - 2, height - 4, fillColor);
   }

   public static void drawFillTop(Graphics g, int x, int y, int width, int height, int color) {
      int previousColor = g.getColor();
      g.setColor(color);

      // Row r is width*r/height wide and centred, so row 1 is narrowest and the triangle points
      // up.
      for(int row = 1; row <= height; ++row) {
         g.fillRect(x + (width - width * row / height) / 2, y + row - 1, width * row / height, 1);
      }

      g.setColor(previousColor);
   }

   public static void drawBevelBottom(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor) {
      drawFillTop(g, x, y, width, height, borderColor);
      drawFillTop(g, x + 2, y + 1, width - 4, height - 2, fillColor);
   }

   public static void drawFillBottom(Graphics g, int x, int y, int width, int height, int color) {
      int previousColor = g.getColor();
      g.setColor(color);

      for(int row = 1; row <= height; ++row) {
         // Rows are counted up from the bottom edge, so the narrow end, and the point, is at the
         // bottom.
         g.fillRect(x + (width - width * row / height) / 2, y + height - row, width * row / height, 1);
      }

      g.setColor(previousColor);
   }

   public static void drawBevelBottomInset(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor) {
      drawFillBottom(g, x, y, width, height, borderColor);
      drawFillBottom(g, x + 2, y + 1, width - 4, height - 2, fillColor);
   }

   // Rounded box; text is drawn with the bitmap font and wrapped at the box width.
   public static void drawTextBox(Graphics g, String text, int x, int y, int width, int height, int fillColor, int borderColor) {
      int penX;
      int penY;
      if(width > 4 && height > 4) {
         g.setColor(borderColor);
         // Three overlapping rectangles cut the corners into 2-pixel steps; the two fill
         // rectangles are then inset 1 pixel inside that border.
         g.fillRect(x + 2, y, width - 4, height);
         g.fillRect(x + 1, y + 1, width - 2, height - 2);
         g.fillRect(x, y + 2, width, height - 4);
         g.setColor(fillColor);
         g.fillRect(x + 2, y + 1, width - 4, height - 2);
         g.fillRect(x + 1, y + 2, width - 2, height - 4);
         if(text != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setColor(borderColor);
            // The clip is set to the inner area while the text is drawn, then restored.
            g.setClip(x + 2, y + 1, width - 4, height - 2);

            penX = x + 3;
            penY = y + 3;

            for(int index = 0; index < text.length(); ++index) {
               // Anchor 20 is TOP|LEFT, so each character is placed by its top-left corner.
               arialFont.drawString(g, "" + text.charAt(index), penX, penY, 20);
               penX += arialFont.charWidth(text.charAt(index));

               try {
                  // The line wraps before the next character would pass the right edge. After the
                  // last character, charAt(index + 1) throws, and the catch turns that into a
                  // no-op.
                  if(penX - x > width - arialFont.charWidth(text.charAt(index + 1))) {
                     penX = x + 3;
                     penY += arialFont.lineHeight;
                  }
               } catch (Throwable e) {
                  ;
               }
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
         }
      } else {
         // Boxes of 4 pixels or less get 1-pixel corner cuts and never draw text.
         g.setColor(borderColor);
         g.fillRect(x, y + 1, width, height - 2);
         g.fillRect(x + 1, y, width - 2, height);
         g.setColor(fillColor);
         g.fillRect(x + 1, y + 1, width - 2, height - 2);
      }

   }

   public static void sleep(long millis) {
      try {
         // Non-positive durations return at once, and an interrupted sleep simply ends early.
         if(millis > 0L) {
            Thread.sleep(millis);
         }
      } catch (Throwable e) {
         ;
      }

   }

   public static int nextRandom(int bound) {
      // Gives 0 to bound-1 for a positive bound and 0 when bound is zero or negative.
      return bound <= 0?0:Math.abs(random.nextInt()) % bound;
   }

   public static String formatScore(int score) {
      // Values above 9999 are shown in whole thousands, truncated: 12345 becomes "12k", while 9999
      // stays "9999".
      return score > 9999?"" + score / 1000 + "k":"" + score;
   }

   public static int charsFitWidth(Font font, int width) {
      // Divides by the wider of "W" and "@" as a per-character width after a 2-pixel margin. For
      // example, a width of 50 with an 8-pixel glyph gives 6.
      return (width - 2) / Math.max(font.stringWidth("W"), font.stringWidth("@"));
   }

   public static String ellipsize(String text, Font font, int maxWidth) {
      if(text.length() == 0) {
         return text;
      }

      for(int length = text.length(); length > 0; --length) {
         // The full text is tried first; shorter prefixes then get "..." appended. Text whose
         // one-character form still does not fit ends with "???".
         String candidate = length == text.length()?text:text.substring(0, length) + "...";
         if(font.stringWidth(candidate) <= maxWidth) {
            return candidate;
         }
      }

      return "???";
   }

   public static void saveGame() {
      byte[] data = saveData;
      RecordStore store = null;

      try {
         // The store is created if absent. When records exist, the one with the highest issued ID
         // is overwritten, so only one save record is kept.
         if((store = RecordStore.openRecordStore("poker", true)).getNumRecords() > 0) {
            store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Throwable e) {
         // A failed write still closes the store.
         try {
            store.closeRecordStore();
         } catch (Throwable e2) {
            ;
         }
      }

   }

   private static void loadGame() {
      try {
         RecordStore store;
         // Opens without creating the store, so on first start this throws, the error is swallowed
         // and saveData stays all zero.
         byte[] record = (store = RecordStore.openRecordStore("poker", false)).getRecord(store.getNextRecordID() - 1);
         store.closeRecordStore();

         // Copies only the overlapping length, so a shorter stored record fills just the start of
         // the buffer and a longer one is cut off.
         for(int i = Math.min(saveData.length, record.length) - 1; i >= 0; --i) {
            saveData[i] = record[i];
         }

      } catch (Throwable e) {
         ;
      }
   }

   public void onCommand(EventSink sink) {
   }

   public static int getCrc() {
      // The checksum is read once; the next one starts over.
      int value = ~crc;
      crc = -1;
      return value;
   }

   public static void updateCrc(byte value) {
      // One table step: the low byte of crc XOR value picks the entry, and the register moves
      // right 8 bits, with the mask clearing the sign-extended bits.
      crc = crcTable[(crc ^ value) & 255] ^ crc >> 8 & 16777215;
   }

   public static void updateCrcBytes(byte[] data, int offset, int length) {
      for(int i = 0; i < length; ++i) {
         updateCrc(data[i + offset]);
      }

   }

   public static void loadMusic() {
      midiTracks = new byte[7][];

      for(int i = 0; i < midiTracks.length; ++i) {
         try {
            // Tracks are named "0.mid" to "6.mid"; a missing one stays null and playMidi then
            // skips it.
            midiTracks[i] = AppHolder.getResource("" + i + ".mid");
         } catch (Throwable e) {
            ;
         }
      }

   }

   public static void playMidi(int track) {
      try {
         // A non-zero byte 2 disables music, and first start sets it to 1.
         if(saveData[2] != 0 || midiTracks[track] == null) {
            return;
         }

         // Any current player is released before a new one is made, so only one player exists at a
         // time.
         stopMusic();
         player = Manager.createPlayer(new ByteArrayInputStream(midiTracks[track]), "audio/midi");
         // A loop count of 1 plays the track once.
         player.setLoopCount(1);
         player.prefetch();
         // While the app is paused, the prefetched player is released straight away instead of
         // started.
         if(!AppHolder.paused) {
            player.start();
         } else {
            stopMusic();
         }
      } catch (Throwable e) {
         ;
      }
   }

   public static void stopMusic() {
      try {
         if(player != null) {
            player.stop();
            player.deallocate();
            player.close();
            player = null;
         }
      } catch (Throwable e) {
         ;
      }
   }

   public static void playBackgroundMusic() {
      // Same flow as playMidi, but it plays Audio.midiData and does nothing while that data is
      // null.
      if(Audio.midiData != null) {
         try {
            if(saveData[2] != 0) {
               return;
            }

            stopMusic();
            player = Manager.createPlayer(new ByteArrayInputStream(Audio.midiData), "audio/midi");
            player.setLoopCount(1);
            player.prefetch();
            if(!AppHolder.paused) {
               player.start();
            } else {
               stopMusic();
            }
         } catch (Throwable e) {
            ;
         }
      }
   }

   public static void stopAudio() {
      stopMusic();
   }

   public static void vibrateShort() {
      try {
         // Vibration runs only while byte 3 is zero; the call lasts 100 ms.
         if(saveData[3] == 0) {
            Display.getDisplay(AppHolder.app).vibrate(100);
         }
      } catch (Throwable e) {
         ;
      }

   }

   public static void stopVibrate() {
      try {
         // A duration of 0 stops any vibration in progress.
         Display.getDisplay(AppHolder.app).vibrate(0);
      } catch (Throwable e) {
         ;
      }

   }
}
