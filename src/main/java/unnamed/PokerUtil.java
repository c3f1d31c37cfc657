/*
 * Provides the shared static toolkit behind the game's screens. initGame fills one persistent
 * settings buffer from a record store, chooses and loads a language table, loads MIDI clips and
 * writes first-run defaults, and the other methods then read and write that same saveData buffer.
 * Drawing helpers map sprite ids to frames of cached sprite sheets, paint gradient strips whose
 * widths come from the wave animation state, and draw arrows, outlined text and wrapped text boxes
 * on a 128-pixel logical canvas. A table-driven CRC-32 accumulates bytes through updateCrc until
 * crcValue returns the result and resets it, and sound and vibration calls check flags in saveData
 * before acting.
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
import javax.microedition.rms.RecordStore;

import poker.PokerMidlet;

public class PokerUtil {
    //Shared utilities and no-op screen hooks.
    public static Font smallFont = Font.getFont(0, 0, 0);
    /**
     * Font.getFont arguments are the MIDP face, style and size constants: both fonts use face 0
     * and style 0, and size 0 is medium while 16 is large.
     */
    public static Font largeFont = Font.getFont(0, 0, 16);
    //Bitmap font loaded from the arial_5 resource
    public static BitmapFont textFont = new BitmapFont("arial_5");
    /**
     * Fields initialise in textual order, so smallFont already exists here; initGame uses this
     * height to place the bottom bar.
     */
    public static int fontHeight = PokerUtil.smallFont.getHeight();
    public static Random random = new Random();
    /**
     * Top of the bottom bar, set by initGame; drawWaves paints only above it.
     */
    public static int barY;
    /**
     * drawGradient reads this: values 0 and 1 make painted strips alternate between the left and
     * right edges.
     */
    public static int currentScreen;
    public static int nextScreen;
    /**
     * Persistent settings buffer written whole to the record store; offsets used here are 2
     * sound-off flag, 3 vibration-off flag, 4 language index, 10 and 28 player name, 379 first-run
     * flag and 380 a default string.
     */
    public static byte[] saveData;
    public static int tickCount, heldKey, pressedKey, lastKeyCode;
    //String ids of the soft-key labels; LABEL_VENDOR shows SaveStore.vendor
    public static int LABEL_BACK       = 0;
    public static int LABEL_EXIT       = 1;
    public static int STATE_DEAL       = 2;
    public static int LABEL_OK         = 3;
    public static int LABEL_MENU       = 5;
    public static int LABEL_START      = 6;
    public static int LABEL_DELETE = 80;
    public static int LABEL_CANCEL = 4;
    public static int SCREEN_WIDTH = 101;
    public static int LABEL_CONTINUE = 17;
    public static int noticeKey = 151;
    public static int LABEL_VENDOR = 9999;
    //Soft-key labels {left, right}, -1 for none; null until set
    public static int[] softKeys;
    public boolean dirty = false;
    public boolean loaded;
    public static boolean[] langAvailable;
    //Localized strings loaded from the .lng resource
    public static String[] strings;
    public static int langCount;
    /**
     * Cache filled lazily by getImage, one slot per sprite sheet index.
     */
    private static Image[] images;
    public int frame;
    //-1 while the wave animation is idle
    public static int wavePhase = -1;
    //Wave strip widths, one entry per two rows
    public static int[] waveHeights;
    /**
     * Stamped with the current time on every drawGradient call.
     */
    public static long lastFrameTime;
    //Running CRC-32 state
    private static int crc = -1;
    /**
     * Filled once by the static initializer, one 32-bit entry per byte value.
     */
    private static final int[] crcTable = new int[256];
    /**
     * Exponents of the generator polynomial; the static initializer maps exponent e to bit 31 - e,
     * giving the bit-reversed form that a right-shifting table needs.
     */
    private static final byte[] crcPolyBits = {0,1,2,4,5,7,8,10,11,12,16,22,23,26};
    //MIDI clips 0.mid to 6.mid
    private static byte[][] midiTracks;
    /**
     * Current MIDI player, null when nothing is loaded; stopMidi releases it before a new one is
     * created.
     */
    public static Player player;

    static {
        // Build the reflected polynomial, then for each byte value shift right eight times, XORing
        // in the polynomial whenever the bit shifted out was 1.
        int poly = 0;
        for (int i = 0; i < crcPolyBits.length; i++) {
            poly |= 1 << 31 - crcPolyBits[i];
        }
        for (int i = 0; i < 256; i++) {
            int v = i;
            for (int b = 0; b < 8; b++) {
                // Masking the top bit turns the signed shift into an unsigned one, so the sign bit
                // is never copied downward.
                int shifted = v >> 1 & 0x7fffffff;
                v = (v & 1) != 0 ? poly ^ shifted : shifted;
            }
            crcTable[i] = v;
        }
    }

    /**
     * Must run before any other use of saveData or strings, and its order matters: the buffer is
     * allocated before loadGame copies into it, initLanguage reads flags that loadGame restored,
     * and the first-run block needs strings loaded. With no stored record the buffer stays zero,
     * so byte 379 is 0 and defaults are written and saved. Example for barY: a 12 px font gives
     * max(12, 15) = 15, so barY = 128 - 15 - 2 = 111.
     */
    public static void initGame(GameCanvas cv) {
        //Bar sits 2 px from the bottom edge of the 128px logical canvas
        barY = 128 - Math.max(fontHeight, 15) - 2;
        // 66 entries, one per pair of rows 0 to 131, because drawGradient indexes by absolute row
        // / 2; in MIDP a strip width of zero or less draws nothing.
        waveHeights = new int[66];
        saveData = new byte[398];
        loadGame();
        SaveStore.loadState();
        initLanguage();
        loadMidi();
        // Byte 5 is forced to 1 and byte 46 raised to at least 2 on every start, whatever the
        // stored record held.
        saveData[5] = 1;
        if (saveData[46] < 2) {
            saveData[46] = 2;
        }
        // Reads 18 raw bytes at offset 10 with the platform default encoding; trim drops leading
        // and trailing spaces and control characters, including zero padding.
        GameScreen2.playerName = new String(saveData, 10, 18).trim();
        if (saveData[379] == 0) {  //first run
            saveData[379] = 1;
            saveData[2] = 1;  //sound off by default
            GameScreen2.playerName = strings[84].trim();
            // writeString prefixes each value with a two-byte length, so the name at 10 and its
            // copy at 28 each take two bytes more than their encoded text.
            writeString(GameScreen2.playerName, 10);
            writeString(GameScreen2.playerName, 28);
            writeString(strings[70], 380);
            initDifficulty();  //builds the 5-entry default table
            saveGame();
        }
    }

    /**
     * Called by initLanguage. The array is allocated only on the first call, so entries a later
     * load fails to reach keep their earlier values. Example: table chars 3 and 5 make entry 0
     * packed chars 0 to 2 and entry 1 chars 3 to 7; each length is one char, so one entry can hold
     * up to 65535 chars.
     */
    public static void loadStrings(String path) {
        //Format: one packed UTF blob, then a UTF string whose chars are the entry lengths
        try {
            if (strings == null) {
                strings = new String[165];
            }
            // A missing resource gives a null stream, so the first readUTF throws and strings is
            // left unchanged.
            InputStream st = PokerMidlet.app.getClass().getResourceAsStream(path);
            DataInputStream in = new DataInputStream(st);
            String packed = in.readUTF();
            String table = in.readUTF();
            in.close();
            int off = 0;
            for (int i = 0; i < 165; i++) {
                int n = table.charAt(i) & 0xffff;
                strings[i] = packed.substring(off, off + n);
                off += n;
            }
        } catch (Throwable t) {
            //A missing or short table leaves the remaining entries unchanged
        }
    }

    /**
     * Labels strings[18] to strings[22] are paired with 1000 down to 200 in steps of 200; initGame
     * calls this on first run after strings are loaded.
     */
    public static void initDifficulty() {
        //Five (label, value) pairs handed to GameScreen2
        Vector entries = new Vector();
        entries.addElement(strings[18]);
        entries.addElement(new Integer(1000));
        entries.addElement(strings[19]);
        entries.addElement(new Integer(800));
        entries.addElement(strings[20]);
        entries.addElement(new Integer(600));
        entries.addElement(strings[21]);
        entries.addElement(new Integer(400));
        entries.addElement(strings[22]);
        entries.addElement(new Integer(200));
        GameScreen2.saveScores(entries);
    }

    /**
     * The resource probe runs only while langAvailable is null, and the language choice only on
     * first run; in every case the strings for the index in saveData[4] are loaded afterwards.
     * Example: a locale of de-DE gives code de, which selects index 2 if /de.lng exists.
     */
    public static void initLanguage() {
        //"enfrdeitesnlplroskru" holds the two-letter codes of the supported languages
        langCount = 0;
        if (langAvailable == null) {
            // One slot per two-letter code: 20 chars give 10 languages.
            langAvailable = new boolean["enfrdeitesnlplroskru".length() / 2];
            for (int i = 0; i < langAvailable.length; i++) {
                InputStream st = PokerMidlet.app.getClass()
                        .getResourceAsStream("/" + langCode(i) + ".lng");
                if (st != null) {
                    langAvailable[i] = true;
                    langCount++;
                    try {
                        st.close();
                    } catch (Throwable t) {
                    }
                }
            }
        }
        if (saveData[379] == 0) {  //first run: pick the language from the environment
            // getAppProperty returns a single space instead of null, which fails the length test
            // and falls through to the device locale.
            String loc = getAppProperty("Lang");
            if (loc == null || loc.length() < 2) {
                loc = System.getProperty("microedition.locale");
            }
            if (loc == null || loc.length() < 2) {
                loc = "en";
            }
            String code = loc.substring(0, 2).toLowerCase();
            saveData[4] = 0;  //default English when none matches
            for (int i = 0; i < langAvailable.length; i++) {
                if (code.compareTo(langCode(i)) == 0 && langAvailable[i]) {
                    saveData[4] = (byte) i;
                    break;
                }
            }
        }
        // On later runs saveData[4] holds whatever loadGame restored, so the previously chosen
        // language is loaded again.
        loadStrings("/" + langCode(saveData[4]) + ".lng");
    }
    
    /**
     * Index i maps to chars 2i and 2i+1, so 3 gives it; an index past 9 throws.
     */
    public static String langCode(int i) {
        return "enfrdeitesnlplroskru".substring(i * 2, i * 2 + 2);
    }
    
    /**
     * Returns a single space when the property is absent or reading it fails, so callers never
     * receive null.
     */
    public static String getAppProperty(String key) {
        try {
            String res = PokerMidlet.app.getAppProperty(key);
            return res == null ? " " : res;
        } catch (Throwable tt) {
            return " ";
        }
    }

    /**
     * claimed caps how many bytes the stream exposes from offset. readUTF first reads a two-byte
     * length, so text longer than claimed - 2 bytes, or bytes that are not valid modified UTF-8,
     * give the empty string.
     */
    public static String readString(int offset, int claimed) {
        //Reads a UTF string stored in the save buffer; empty on failure
        String s = "";
        DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(saveData, offset, claimed));
        try {
            s = in.readUTF();
            in.close();
        } catch (Throwable t) {
        }
        return s;
    }

    /**
     * Output is a two-byte big-endian length followed by modified UTF-8 bytes, so a 5-char ASCII
     * name takes 7 bytes. The copy sits outside the try, so a string running past the end of
     * saveData throws to the caller.
     */
    public static void writeString(String s, int offset) {
        //Writes a UTF string into the save buffer at the given offset
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bs);
        try {
            out.writeUTF(s);
            out.close();
        } catch (Throwable t) {
        }
        byte[] b = bs.toByteArray();
        System.arraycopy(b, 0, saveData, offset, b.length);
    }
    
    /**
     * Parameters arrive as (right, left) but are stored left first: index 0 holds left and index 1
     * holds right.
     */
    public static void setSoftKeys(int right, int left) {
        //Only writes when the labels actually changed
        if (softKeys != null && softKeys[0] == left && softKeys[1] == right) {
            return;
        }
        if (softKeys == null) {
            softKeys = new int[2];
        }
        softKeys[0] = left;
        softKeys[1] = right;
    }

    /**
     * Valid indices are 0 to 13; a slot stays empty while PokerMidlet.getImage returns null, so
     * the load is attempted again on the next call.
     */
    public static Image getImage(int i) {
        //Images are loaded once and cached
        if (images == null) {
            //14 sprite sheets
            images = new Image[14];
        }
        if (images[i] == null) {
            images[i] = PokerMidlet.getImage(i);
        }
        return images[i];
    }

    //Screen hooks, no-op defaults for subclasses
    public void onEnter() {
    }

    public void onPaint(Graphics g) {
    }

    public void onTick() {
    }

    public void onKey(int keyCode) {
    }

    /**
     * Sets phase 1, which drawWaves needs before it paints. Even entries start at -2i and odd ones
     * at (i - 64) * 2: entry 0 is 0, entry 2 is -4, entry 1 is -126 and entry 65 is 2. Growth in
     * advanceWaves therefore reveals even (left) strips from the top down and odd (right) strips
     * from the bottom up.
     */
    public static void initWaves() {
        //Seed each strip width with an alternating ramp
        wavePhase = 1;
        for (int i = 0; i < waveHeights.length; i++) {
            waveHeights[i] = (i % 2 == 0 ? -i : i - 64) * 2;
        }
    }

    /**
     * Equal start and end colours give one flat colour, so the shape of the fill down to barY
     * comes only from the strip widths.
     */
    public static void drawWaves(Graphics g) {
        //Only drawn while the wave animation runs
        if (wavePhase > 0) {
            drawGradient(g, 0, 0, 128, barY, 4134151, 4134151);
        }
    }

    /**
     * After initWaves sets phase 1, ten calls each raise the phase and widen every strip by 51 to
     * 55 pixels. The eleventh call sees phase 11, sets the idle value -1 and returns true.
     * Example: entry 1 starts at -126, stays negative after two steps (at most -16) and turns
     * positive on the third.
     */
    public static boolean advanceWaves() {
        //Advance the wave animation: returns true when finished
        if (wavePhase > 10) {
            wavePhase = -1;
            return true;
        }
        wavePhase++;
        for (int i = 0; i < waveHeights.length; i++) {
            waveHeights[i] += 51 + randomInt(5);
        }
        return false;
    }

    /**
     * Saves the caller's clip, clips to one frame at (x, y), shifts the whole sheet left and up so
     * that frame lands there, then restores the clip. The clip treats x and y as the frame's
     * top-left corner. Ids outside every branch draw nothing.
     */
    public static void drawSprite(Graphics g, int id, int x, int y, int anchor) {
        //Draw one frame of a sprite sheet, clipped to the frame
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        try {
        if (id == 0) {
            g.drawImage(getImage(0), x, y, anchor);
        } else if (id == 1) {
            Image img = getImage(2);
            g.setClip(x, y, img.getWidth(), img.getHeight());
            g.drawImage(img, x, y, anchor);
        } else if (id >= 2 && id < 7) {
            Image img = getImage(9);
            g.setClip(x, y, img.getWidth() / 5, img.getHeight());
            // Ids 2 to 6 select frames 0 to 4 of a five-frame strip: id 4 shifts the sheet left by
            // two frame widths.
            g.drawImage(img, x - (id - 2) * img.getWidth() / 5, y, anchor);
        } else if (id == 7) {
            Image img = getImage(10);
            g.setClip(x, y, img.getWidth(), img.getHeight());
            g.drawImage(img, x, y, anchor);
        } else if (id == 8) {
            Image img = getImage(11);
            g.setClip(x, y, img.getWidth(), img.getHeight());
            g.drawImage(img, x, y, anchor);
        } else if (id == 9) {
            Image img = getImage(12);
            // Ids 9 and 10 show frames 4 and 5 of the six-frame sheet 12, whose frames 0 to 3
            // serve ids 63 to 66.
            g.setClip(x, y, img.getWidth() / 6, img.getHeight());
            g.drawImage(img, x - 4 * img.getWidth() / 6, y, anchor);
        } else if (id == 10) {
            Image img = getImage(12);
            g.setClip(x, y, img.getWidth() / 6, img.getHeight());
            g.drawImage(img, x - 5 * img.getWidth() / 6, y, anchor);
        } else if (id >= 11 && id < 63) {
            //Sheet of 14 columns by 4 rows
            Image img = getImage(8);
            // Frames run down each column first: id 20 is index 9, column 9 / 4 = 2 and row 9 % 4
            // = 1.
            g.setClip(x, y, img.getWidth() / 14, img.getHeight() / 4);
            g.drawImage(img, x - (id - 11) / 4 * img.getWidth() / 14, y - (id - 11) % 4 * img.getHeight() / 4, anchor);
        } else if (id >= 63 && id < 67) {
            Image img = getImage(12);
            int w = img.getWidth() / 6;
            g.setClip(x, y, w, img.getHeight());
            g.drawImage(img, x - (id - 63) * w, y, anchor);
        } else if (id >= 67 && id < 93) {
            Image img = getImage(13);
            int w = img.getWidth() / 26;
            g.setClip(x, y, w, img.getHeight());
            g.drawImage(img, x - (id - 67) * w, y, anchor);
        } else if (id >= 93 && id < 117) {
            Image img = getImage(3);
            int w = img.getWidth() / 6;
            int h = img.getHeight() / 4;
            g.setClip(x, y, w, h);
            // This sheet runs along rows first, six frames per row: id 100 is index 7, column 1
            // and row 1.
            g.drawImage(img, x - (id - 93) % 6 * w, y - (id - 93) / 6 * h, anchor);
        } else if (id >= 117 && id < 132) {
            Image img = getImage(7);
            int w = img.getWidth() / 15;
            g.setClip(x, y, w, img.getHeight());
            g.drawImage(img, x - (id - 117) * w, y, anchor);
        } else if (id == 132) {
            Image img = getImage(4);
            g.setClip(x, y, img.getWidth(), img.getHeight());
            g.drawImage(img, x, y, anchor);
        } else if (id == 133) {
            Image img = getImage(6);
            g.setClip(x, y, img.getWidth(), img.getHeight());
            g.drawImage(img, x, y, anchor);
        } else if (id >= 134 && id < 138) {
            Image img = getImage(1);
            int w = img.getWidth() / 4;
            g.setClip(x, y, w, img.getHeight());
            g.drawImage(img, x - (id - 134) * w, y, anchor);
        } else if (id == 138) {
            Image img = getImage(5);
            g.setClip(x, y, img.getWidth(), img.getHeight());
            g.drawImage(img, x, y, anchor);
        }
        g.setClip(clipX, clipY, clipW, clipH);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the height of one frame, matching the clip drawSprite sets for the same id; unknown
     * ids and load failures give 0.
     */
    public static int spriteHeight(int id) {
        try {
        if (id == 0) {
            return getImage(0).getHeight();
        }
        if (id == 1) {
            return getImage(2).getHeight();
        }
        if (id >= 2 && id < 7) {
            return getImage(9).getHeight();
        }
        if (id == 7) {
            return getImage(10).getHeight();
        }
        if (id == 8) {
            return getImage(11).getHeight();
        }
        if (id == 9) {
            return getImage(12).getHeight();
        }
        if (id == 10) {
            return getImage(12).getHeight();
        }
        if (id >= 11 && id < 63) {
            return getImage(8).getHeight() / 4;
        }
        if (id >= 63 && id < 67) {
            return getImage(12).getHeight();
        }
        if (id >= 67 && id < 93) {
            return getImage(13).getHeight();
        }
        if (id >= 93 && id < 117) {
            return getImage(3).getHeight() / 4;
        }
        if (id >= 117 && id < 132) {
            return getImage(7).getHeight();
        }
        if (id == 132) {
            return getImage(4).getHeight();
        }
        if (id == 133) {
            return getImage(6).getHeight();
        }
        if (id >= 134 && id < 138) {
            return getImage(1).getHeight();
        }
        if (id == 138) {
            return getImage(5).getHeight();
        }
        } catch (Throwable ignored) {
        }
        return 0;
    }
    
    /**
     * Frame width is the sheet width divided by its frame count: if sheet 13 were 130 px wide,
     * each of its 26 frames would be 5 px. Unknown ids and failures give 0.
     */
    public static int spriteWidth(int id) {
        try {
        if (id == 0) {
            return getImage(0).getWidth();
        }
        if (id == 1) {
            return getImage(2).getWidth();
        }
        if (id >= 2 && id < 7) {
            return getImage(9).getWidth() / 5;
        }
        if (id == 7) {
            return getImage(10).getWidth();
        }
        if (id == 8) {
            return getImage(11).getWidth();
        }
        if (id == 9) {
            return getImage(12).getWidth() / 6;
        }
        if (id == 10) {
            return getImage(12).getWidth() / 6;
        }
        if (id >= 11 && id < 63) {
            return getImage(8).getWidth() / 14;
        }
        if (id >= 63 && id < 67) {
            return getImage(12).getWidth() / 6;
        }
        if (id >= 67 && id < 93) {
            return getImage(13).getWidth() / 26;
        }
        if (id >= 93 && id < 117) {
            return getImage(3).getWidth() / 6;
        }
        if (id >= 117 && id < 132) {
            return getImage(7).getWidth() / 15;
        }
        if (id == 132) {
            return getImage(4).getWidth();
        }
        if (id == 133) {
            return getImage(6).getWidth();
        }
        if (id >= 134 && id < 138) {
            return getImage(1).getWidth() / 4;
        }
        if (id == 138) {
            return getImage(5).getWidth();
        }
        } catch (Throwable ignored) {
        }
        return 0;
    }
    
    /**
     * Draws four copies offset by one pixel each way, then the fill copy on top; the fill colour
     * stays set on g afterwards, and outline -1 means no outline.
     */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int fill, int outline) {
        if (s == null) return;
        //Outline appears only when an outline color is requested
        if (outline != -1) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(fill);
        g.drawString(s, x, y, anchor);
    }
    
    /**
     * Replaces any clip with the full 128 x 128 logical canvas, so the whole area is filled
     * whatever clip was set before.
     */
    public static void fillScreen(Graphics g, int bgColor) {
        g.setClip(0, 0, 128, 128);
        g.setColor(bgColor);
        g.fillRect(0, 0, 128, 128);
    }
    
    /**
     * Only rows with an odd absolute y are painted, each as one strip whose width is
     * waveHeights[(y + i) / 2], so y + height must not pass 132. The clip is reset to the full
     * canvas rather than the caller's. Height 0 skips the loop, so no division happens.
     */
    public static void drawGradient(Graphics g, int x, int y, int width, int height, int startColor, int endColor) {
        //Interpolate from start to end colour over the given height
        lastFrameTime = System.currentTimeMillis();
        g.setClip(x, y, width, height);
        int sr = (startColor >> 16) & 0xFF;
        int sg = (startColor >> 8) & 0xFF;
        int sb = startColor & 0xFF;
        int dr = ((endColor >> 16) & 0xFF) - sr;
        int dg = ((endColor >> 8) & 0xFF) - sg;
        int db = (endColor & 0xFF) - sb;
        for (int i = 0; i < height; i++) {
            if ((y + i) % 2 != 0) {
                if (GameCanvas.particles != null) {
                    for (int j = 0; j < GameCanvas.particles.length; j++) {
                        if (GameCanvas.particles[j][0] == i + y) {
                            // Channels step linearly with the row: start red 0, end red 200 and
                            // height 10 give red 100 at row 5.
                            int r = sr + dr * i / height;
                            int gg = sg + dg * i / height;
                            int b = sb + db * i / height;
                            // A row holding a particle is lightened a fifth of the way to white:
                            // red 100 becomes 100 + 155 / 5 = 131.
                            g.setColor(Math.min(r + (255 - r) / 5, 255),
                                    Math.min(gg + (255 - gg) / 5, 255),
                                    Math.min(b + (255 - b) / 5, 255));
                            break;
                        }
                        // This plain colour is set for every particle checked before a match; a
                        // match overrides it and stops the scan, so the plain colour stands only
                        // when no particle lies on the row.
                        g.setColor(sr + dr * i / height, sg + dg * i / height, sb + db * i / height);
                    }
                } else {
                    g.setColor(sr + dr * i / height, sg + dg * i / height, sb + db * i / height);
                }
                //alternating rows hug opposite edges
                int wave = waveHeights[(y + i) / 2];
                // With currentScreen 0 or 1, rows whose y has bit 1 clear start at x and the
                // others end at width: rows 1, 5, 9 sit left and rows 3, 7, 11 sit right. Rows 1
                // and 3 read entries 0 and 1, so even entries are left strips and odd entries
                // right strips.
                int x2 = currentScreen <= 1 ? ((y + i & 2) == 0 ? x : width - wave) : x;
                g.fillRect(x2, y + i, wave, 1);
            }
        }
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Each half covers height / 2 rows, so an odd height leaves its last row unpainted: 11 gives
     * two halves of 5.
     */
    public static void drawSplitGradient(Graphics g, int x, int y, int width, int height, int topColor, int midColor, int bottomColor) {
        int half = height / 2;
        drawGradient(g, x, y, width, half, topColor, midColor);
        drawGradient(g, x, y + half, width, half, midColor, bottomColor);
    }

    /**
     * Column i is height * i / maxValue tall. Example with maxValue 4 and height 8: columns of 2,
     * 4, 6 and 8 pixels start 3, 2, 1 and 0 rows below y, so the point is on the left. A maxValue
     * of 0 or less draws nothing, and the caller's colour is restored.
     */
    public static void fillLeftArrow(Graphics g, int x, int y, int maxValue, int height, int color) {
        //Wedge whose 1px columns grow taller from left to right, centred vertically
        int saved = g.getColor();
        g.setColor(color);
        for (int i = 1; i <= maxValue; i++) {
            g.fillRect(x + i - 1, y + (height - height * i / maxValue) / 2, 1, height * i / maxValue);
        }
        g.setColor(saved);
    }

    /**
     * The fill wedge starts one column in and two rows down and is 2 narrower and 4 shorter, so
     * the border wedge shows around it.
     */
    public static void drawLeftArrow(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor) {
        //Border wedge with the fill wedge inset
        fillLeftArrow(g, x, y, width, height, borderColor);
        fillLeftArrow(g, x + 1, y + 2, width - 2, height - 4, fillColor);
    }
    
    /**
     * With maxValue 4, i = 1 draws the shortest column at baseX + 3 and i = 4 the full-height
     * column at baseX, so the point is on the right.
     */
    public static void fillRightArrow(Graphics g, int baseX, int y, int maxValue, int height, int color) {
        //Wedge whose 1px columns grow taller from right to left, centred vertically
        int savedColor = g.getColor();
        g.setColor(color);
        for (int i = 1; i <= maxValue; i++) {
            g.fillRect(baseX + maxValue - i, y + (height - height * i / maxValue) / 2, 1, height * i / maxValue);
        }
        g.setColor(savedColor);
    }
    
    public static void drawRightArrow(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor) {
        //Border wedge with the fill wedge inset
        fillRightArrow(g, x, y, width, height, borderColor);
        fillRightArrow(g, x + 1, y + 2, width - 2, height - 4, fillColor);
    }
    
    /**
     * Row i is width * i / maxValue wide and centred: width 8 and maxValue 4 give rows of 2, 4, 6
     * and 8 pixels, so the point is at the top.
     */
    public static void fillUpArrow(Graphics g, int x, int y, int width, int maxValue, int color) {
        //Wedge whose 1px rows grow wider from top to bottom, centred horizontally
        int saved = g.getColor();
        g.setColor(color);
        for (int i = 1; i <= maxValue; i++) {
            g.fillRect(x + (width - width * i / maxValue) / 2, y + i - 1, width * i / maxValue, 1);
        }
        g.setColor(saved);
    }
    
    /**
     * The inset here is two columns and one row, the transpose of the horizontal arrows' inset.
     */
    public static void drawUpArrow(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor) {
        //Border wedge with the fill wedge inset
        fillUpArrow(g, x, y, width, height, borderColor);
        fillUpArrow(g, x + 2, y + 1, width - 4, height - 2, fillColor);
    }
    
    /**
     * Row y + maxValue - i holds the i-th width, so the widest row is at y and the point at the
     * bottom.
     */
    public static void fillDownArrow(Graphics g, int x, int y, int width, int maxValue, int color) {
        //Wedge whose 1px rows grow wider from bottom to top, centred horizontally
        int savedColor = g.getColor();
        g.setColor(color);
        for (int i = 1; i <= maxValue; i++) {
            g.fillRect(x + (width - width * i / maxValue) / 2, y + maxValue - i, width * i / maxValue, 1);
        }
        g.setColor(savedColor);
    }
    
    public static void drawDownArrow(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor) {
        //Border wedge with the fill wedge inset
        fillDownArrow(g, x, y, width, height, borderColor);
        fillDownArrow(g, x + 2, y + 1, width - 4, height - 2, fillColor);
    }
    
    /**
     * The three border rectangles of decreasing inset cut off the corners, and the two fill
     * rectangles repeat that shape one pixel inside, leaving a one-pixel frame. Text is drawn in
     * borderColor with the bitmap font, one character per call.
     */
    public static void drawTextBox(Graphics g, String text, int x, int y, int width, int height, int fillColor, int borderColor) {
        //Rounded box: borderColor draws the frame, fillColor the interior
        if (width > 4 && height > 4) {
            g.setColor(borderColor);
            g.fillRect(x + 2, y, width - 4, height);
            g.fillRect(x + 1, y + 1, width - 2, height - 2);
            g.fillRect(x, y + 2, width, height - 4);
            g.setColor(fillColor);
            g.fillRect(x + 2, y + 1, width - 4, height - 2);
            g.fillRect(x + 1, y + 2, width - 2, height - 4);
            if (text != null) {
                //Clip to the interior and wrap the text character by character, then restore the clip
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                g.setColor(borderColor);
                g.setClip(x + 2, y + 1, width - 4, height - 2);
                int px = x + 3;
                int py = y + 3;
                for (int i = 0; i < text.length(); i++) {
                    textFont.drawString(g, "" + text.charAt(i), px, py, Graphics.TOP | Graphics.LEFT);
                    px += textFont.charWidth(text.charAt(i));
                    try {
                        // Wraps when the next character would cross the right edge: with x 0,
                        // width 40 and a 5 px next character, the wrap happens once px passes 35.
                        // For the last character charAt(i + 1) throws and the catch ends the
                        // check; lines below the box are cut off by the clip.
                        if (px - x > width - textFont.charWidth(text.charAt(i + 1))) {
                            px = x + 3;
                            py += textFont.height;
                        }
                    } catch (Throwable tt) {
                    }
                }
                g.setClip(clipX, clipY, clipW, clipH);
            }
        } else {
            //Boxes of 4 px or less get a plain rounded fill without text
            g.setColor(borderColor);
            g.fillRect(x, y + 1, width, height - 2);
            g.fillRect(x + 1, y, width - 2, height);
            g.setColor(fillColor);
            g.fillRect(x + 1, y + 1, width - 2, height - 2);
        }
    }
    
    /**
     * Zero or negative durations return at once; an interrupt ends the sleep early without an
     * error.
     */
    public static void sleep(long millis) {
        try {
            if (millis > 0) {
                Thread.sleep(millis);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * A bound of 0 or less returns 0 instead of throwing; otherwise the result is the absolute
     * value of a random int modulo bound.
     */
    public static int randomInt(int bound) {
        if (bound <= 0) return 0;
        return Math.abs(random.nextInt()) % bound;
    }

    /**
     * Division truncates: 12345 gives 12k, 9999 stays 9999, and negative numbers always print in
     * full.
     */
    public static String formatScore(int num) {
        //Numbers past 9999 print in thousands with a k suffix
        if (num > 9999) {
            return "" + (num / 1000) + "k";
        }
        return "" + num;
    }

    /**
     * Example: width 50 with a widest glyph of 8 px gives (50 - 2) / 8 = 6 characters.
     */
    public static int charCapacity(Font font, int width) {
        //Use the wider of W and @ to stay safe in every language
        return (width - 2) / Math.max(font.stringWidth("W"), font.stringWidth("@"));
    }

    /**
     * Tries the whole text first, then shorter prefixes with ... appended, so a too-wide Player
     * tries Playe..., Play... and so on. If not even one character plus ... fits, the result is
     * ???; a null text throws.
     */
    public static String fitText(String text, Font font, int width) {
        //Progressively shorten the string until it fits with a trailing ... marker; empty text fits as it is
        if (text.length() == 0) {
            return text;
        }
        for (int i = text.length(); i > 0; i--) {
            String s = (i == text.length()) ? text : text.substring(0, i) + "...";
            if (font.stringWidth(s) <= width) {
                return s;
            }
        }
        return "???";
    }

    /**
     * The store keeps one record, and the id just below getNextRecordID is taken as that record.
     * If opening fails, rs is null and the close in the catch throws, which the inner catch
     * absorbs, so every failure is silent.
     */
    public static void saveGame() {
        //Overwrite the last record, or add the first one
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("poker", true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(rs.getNextRecordID() - 1, saveData, 0, saveData.length);
            } else {
                rs.addRecord(saveData, 0, saveData.length);
            }
            rs.closeRecordStore();
        } catch (Throwable t) {
            //A failed write still closes the store
            try {
                rs.closeRecordStore();
            } catch (Throwable tt) {
            }
        }
    }

    /**
     * Opening with create set to false fails when no store exists, leaving saveData as it was. It
     * must run after saveData is allocated. Only min(lengths) bytes are copied, so a shorter
     * record fills just the start of the buffer and a longer one is cut.
     */
    private static void loadGame() {
        //Read the last saved record and copy it over the local buffer
        try {
            RecordStore rs = RecordStore.openRecordStore("poker", false);
            byte[] saved = rs.getRecord(rs.getNextRecordID() - 1);
            rs.closeRecordStore();
            int len = Math.min(saveData.length, saved.length);
            for (int i = len - 1; i >= 0; i--) {
                saveData[i] = saved[i];
            }
        } catch (Throwable t) {
        }
    }

    public void onMessage(Card c) {
    }

    /**
     * Call after feeding bytes: the result is the final complement, and resetting to -1 lets the
     * next updateCrc start a fresh checksum without a separate reset call.
     */
    public static int crcValue() {
        //Return the running CRC-32 checksum and start the next one
        int value = ~crc;
        crc = -1;
        return value;
    }

    /**
     * Masking crc >> 8 with 0xFFFFFF drops the sign-extended bits, matching an unsigned shift; &
     * binds more tightly than ^, so the table entry is XORed with the masked value.
     */
    public static void updateCrc(byte b) {
        //The byte is folded into the running checksum via the table
        crc = crcTable[(crc ^ b) & 0xFF] ^ (crc >> 8) & 0xFFFFFF;
    }

    /**
     * Does no bounds check of its own: offset + len beyond the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void updateCrcRange(byte[] data, int offset, int len) {
        for (int i = 0; i < len; i++) {
            updateCrc(data[i + offset]);
        }
    }

    /**
     * Seven slots for clips 0 to 6; a clip that fails to load stays null, and playMidi then skips
     * it.
     */
    public static void loadMidi() {
        //Load all MIDI tracks from resources
        midiTracks = new byte[7][];
        for (int i = 0; i < midiTracks.length; i++) {
            try {
                midiTracks[i] = PokerMidlet.getResource("" + i + ".mid");
            } catch (Throwable t) {
            }
        }
    }

    /**
     * A nonzero saveData[2] means sound is off. Any current player is released first, the new clip
     * plays once, and while the MIDlet is paused the clip is prefetched and then released without
     * playing. An index outside 0 to 6 throws inside the try and is ignored.
     */
    public static void playMidi(int index) {
        //Play one MIDI track unless sound is off or midlet is paused
        try {
            if (saveData[2] != 0 || midiTracks[index] == null) {
                return;
            }
            stopMidi();
            player = Manager.createPlayer(new ByteArrayInputStream(midiTracks[index]), "audio/midi");
            player.setLoopCount(1);
            player.prefetch();
            if (!PokerMidlet.paused) {
                player.start();
            } else {
                stopMidi();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Does nothing when player is null; errors from stop, deallocate or close are swallowed.
     */
    public static void stopMidi() {
        //Stop and release the current player so sounds never overlap
        try {
            if (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Follows the same sequence as playMidi but plays the byte array in SaveStore.music, returning
     * early when that array is null or sound is off.
     */
    public static void playBackgroundMidi() {
        //Play the MIDI data held by SaveStore
        if (SaveStore.music == null) return;
        try {
            if (saveData[2] != 0) {
                return;
            }
            stopMidi();
            player = Manager.createPlayer(new ByteArrayInputStream(SaveStore.music), "audio/midi");
            player.setLoopCount(1);
            player.prefetch();
            if (!PokerMidlet.paused) {
                player.start();
            } else {
                stopMidi();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Clips and background music share the player field, so this stops whichever one is current.
     */
    public static void stopMusic() {
        stopMidi();
    }

    /**
     * Vibrates for 100 ms only when saveData[3] is 0; in MIDP, vibrate returns false rather than
     * throwing on a device without vibration.
     */
    public static void vibrateShort() {
        //Short confirmation vibration unless vibration is disabled
        try {
            if (saveData[3] == 0) {
                Display.getDisplay(PokerMidlet.app).vibrate(100);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * In MIDP a duration of 0 stops any vibration in progress, and this runs whatever saveData[3]
     * holds.
     */
    public static void cancelVibration() {
        try {
            Display.getDisplay(PokerMidlet.app).vibrate(0);
        } catch (Throwable t) {
        }
    }

}
