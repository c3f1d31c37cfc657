/*
 * Implements a single-line text field edited from a phone keypad in multi-tap style. On each
 * update, onTick consumes the key code in PokerUtil.lastKeyCode, plus arrow codes in pressedKey, to
 * insert, cycle or delete a character or move the cursor. A typed letter stays pending at the
 * cursor until the same key cycles it, another action commits it, or the static pendingUntil tick
 * passes. refresh clamps text and cursor after each edit and refreshes the soft-key hint. onPaint
 * draws the text with a blinking cursor or a boxed pending character when focused, and as outlined
 * text otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * While pending is true, cursor indexes the pending character itself, and commitPending steps past
 * it. pendingUntil is static, so every box shares one commit deadline.
 */
public final class TextBox extends PokerUtil {

    // text value
    public String text;
    // position
    public int cursor;
    // max length of entered text
    public int maxLength;
    // 2 = digits only
    public int keyMode;

    // a character is pending, further presses of the same key cycle it
    public boolean pending;
    // tick at which the pending character is committed
    public static int pendingUntil;
    // draw x
    public int drawX;
    // draw y
    public int drawY;

    // password box?
    public boolean masked;
    // is text box focused?
    public boolean focused;

    // upper case toggle, and whether the case was chosen manually
    public boolean upperCase, caseChosen;

    // text hint
    private int hintId;

    // text key mapping
    private static char[][] keyMap = {
        {'0'},
        {'.', ',', '@', '1', '?', '!', '*', '#'},
        {'a', 'b', 'c', '2'},
        {'d', 'e', 'f', '3'},
        {'g', 'h', 'i', '4'},
        {'j', 'k', 'l', '5'},
        {'m', 'n', 'o', '6'},
        {'p', 'q', 'r', 's', '7'},
        {'t', 'u', 'v', '8'},
        {'w', 'x', 'y', 'z', '9'},
        {'_'},};

    // --------------------------------------------------------------------------
    // colors
    // --------------------------------------------------------------------------
    private int bgColor = 0xAE6E31, focusColor = 0xFFD800, unfocusColor = 0x000000, cursorColor;

    // init
    public final void setup(String text1, int maxLenBox, int hint) {
        // hint
        hintId = hint;

        // length
        maxLength = maxLenBox;

        // text
        text = text1;

        // Null text becomes empty, and the cursor starts at the end of the text.
        if (text == null) {
            text = "";
        }

        // pending
        pending = false;

        // cursor
        cursor = text.length();
    }

    public final void setColors(int bgColor1, int focusColor1, int unfocusColor1, int cursorColor1) {
        bgColor = bgColor1;
        focusColor = focusColor1;
        unfocusColor = unfocusColor1;
        cursorColor = cursorColor1;
    }

    public static String maskString(int amount) {
        String text = "**********";

        // Returns amount stars; the row of stars is doubled until it is long enough.
        while (text.length() < amount) {
            text += text;
        }
        return text.substring(0, amount);
    }

    // render
    public final void onPaint(Graphics g) {
            try {
                int renderX = drawX, renderY = drawY;

                // with cursor
                if (focused) {
                    // text
                    g.setColor(focusColor);
                    g.drawString(masked ? maskString(text.length()) : text, renderX, renderY, Graphics.LEFT | Graphics.TOP);

                    // pending?
                    if (pending && cursor < text.length()) {
                        // A pending character is boxed. The fill starts at the pixel width of the
                        // text before the cursor and is as wide as the character, or as wide as
                        // '*' when masked and that is wider. The real character is drawn over the
                        // fill in cursorColor, even in a masked box.
                        int gap = renderX + g.getFont().stringWidth((masked ? maskString(text.length()) : text).substring(0, cursor));
                        int textWidth = g.getFont().charWidth(text.charAt(cursor));
                        int width = masked ? Math.max(g.getFont().charWidth('*'), textWidth) : textWidth;
                        width--;
                        g.fillRect(gap - 1, renderY, width + 2, g.getFont().getHeight());
                        g.setColor(cursorColor);
                        g.drawChar(text.charAt(cursor), gap + ((width - textWidth) / 2), renderY, Graphics.LEFT | Graphics.TOP);

                        // blink
                    } else if ((PokerUtil.tickCount / 4) % 2 == 0) {
                        // Otherwise a one-pixel cursor blinks, shown while tickCount / 4 is even: 4
                        // ticks on, then 4 off.
                        if (text != null) {
                            renderX += g.getFont().stringWidth((masked ? maskString(text.length()) : text).substring(0, cursor));
                        }
                        g.fillRect(renderX - 1, renderY, 1, g.getFont().getHeight() - 1);
                    }

                    // normal
                } else {
                    PokerUtil.drawOutlinedText(g, masked ? maskString(text.length()) : text, renderX, renderY, Graphics.LEFT | Graphics.TOP, bgColor, unfocusColor);
                }
            } catch (Throwable pe) {
                // Any failure moves the cursor to maxLength, and refresh later clamps it to the
                // text length.
                cursor = maxLength;
            }
    }

    // handle input
    public final void onTick() {
            try {
                // pending text timeout
                if (pending && pendingUntil < PokerUtil.tickCount) {
                    // A pending character left alone past pendingUntil is committed by stepping
                    // the cursor past it.
                    pending = false;
                    cursor++;
                    refresh();
                }

                // lastKeyCode is cleared right after it is read, so each key press is handled once.
                int code = PokerUtil.lastKeyCode;

                // nothing to do
                if (code == 0) {
                    return;
                }

                // remove the key
                PokerUtil.lastKeyCode = 0;

                // case toggle
                if (code == '*') {
                    // '*' toggles the case and marks it as chosen, which turns off the automatic
                    // capital for the first character.
                    caseChosen = true;
                    upperCase = !upperCase;
                    return;
                }

                // delete character left to the cursor
                if ((cursor > 0 || pending) && (code == -7 || code == 12345)) {
                    // Codes -7 and 12345 delete the character left of the cursor. Any pending
                    // character is committed first, so it is the one removed; "abc" with the
                    // cursor at 2 becomes "ac" with the cursor at 1.
                    commitPending();
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;

                    // update text
                    refresh();
                    return;
                }

                // digit or '#' key?
                if ((code >= '0') && (code <= '9') || code == '#') {
                    // room for another character, or a pending one to cycle?
                    if (text.length() < maxLength || pending) {
                        // In keyMode 2 the digit itself is inserted and '#' is ignored;
                        // append(code - '0') appends that int as its decimal digit.
                        if (keyMode == 2) {
                            // insert digit at the cursor
                            if (code != '#') {
                                text = text.substring(0, cursor) + (code - '0') + text.substring(cursor);
                                cursor++;
                            }
                        } else {
                            // get the index for keyMap			
                            int idx = (code == '#') ? 10 : (code - '0'), select = 0;

                            // idx selects the keyMap row: the digit, or 10 for '#'. If a pending
                            // character belongs to this row, select moves to the next entry with
                            // wrap, so key 2 gives a, b, c, 2, then a again on the fifth press.
                            if (pending) {
                                // find existing char in map
                                char c = text.charAt(cursor);

                                for (; select < keyMap[idx].length && keyMap[idx][select] != Character.toLowerCase(c); select++) {
                                    ;
                                }

                                // same key: cycle to the next char
                                if (select < keyMap[idx].length) {
                                    select = (select + 1) % keyMap[idx].length;

                                    // insert new char
                                } else {
                                    // A pending character from a different key is committed, and
                                    // the new key starts at its first entry.
                                    commitPending();
                                    select = 0;
                                }

                            } else {
                                commitPending();
                            }

                            // new char
                            char newC = keyMap[idx][select];

                            // to upper/lowercase
                            if (caseChosen) {
                                // Case follows the manual toggle once it has been used; otherwise
                                // the first character is upper case and the rest lower case.
                                newC = upperCase ? Character.toUpperCase(newC) : Character.toLowerCase(newC);
                            } else {
                                newC = ((cursor == 0) ? Character.toUpperCase(newC) : Character.toLowerCase(newC));
                            }

                            // replace the pending char or insert a new one
                            if (pending) {
                                // A pending character is replaced in place; otherwise the new one
                                // is inserted at the cursor. Either way markEdited makes it
                                // pending.
                                text = text.substring(0, cursor) + newC + text.substring(cursor + 1);
                            } else {
                                text = text.substring(0, cursor) + newC + text.substring(cursor);
                            }

                            markEdited();
                        }

                        // update text
                        refresh();
                    }

                    return;
                }

                // move cursor left /right
                if (PokerUtil.pressedKey == Canvas.LEFT && cursor > 0) {
                    // pressedKey LEFT and RIGHT move the cursor left and right, committing any pending
                    // character first.
                    commitPending();
                    cursor--;

                    // update text
                    refresh();
                }
                if (PokerUtil.pressedKey == Canvas.RIGHT && cursor < text.length()) {
                    commitPending();
                    cursor++;

                    // update text
                    refresh();
                }
            } catch (Throwable px) {
                cursor = maxLength;
            }
    }

    private void markEdited() {
        pending = true;
        // The pending character commits 7 ticks of tickCount after the last key press.
        pendingUntil = PokerUtil.tickCount + 7;
    }

    private void commitPending() {
        // done with pending symbol now
        if (pending) {
            pending = false;
            cursor++;
        }
    }

    // update text
    public final void refresh() {
            try {
                // The text is cut to maxLength, and the cursor is clamped to the text length.
                if (text.length() > maxLength) {
                    text = text.substring(0, maxLength);
                }

                if (cursor > text.length()) {
                    cursor = text.length();
                }

                // update the soft key hint
                if (cursor > 0) {
                    // The hint goes through setSoftKeys with LABEL_DELETE when the cursor is past
                    // the start and LABEL_BACK when it is at the start. It is -1 when the text is
                    // empty or noHint is set.
                    PokerUtil.setSoftKeys(PokerUtil.LABEL_DELETE, (text.length() == 0 || noHint) ? (-1) : hintId);
                } else {
                    PokerUtil.setSoftKeys(PokerUtil.LABEL_BACK, (text.length() == 0 || noHint) ? (-1) : hintId);
                }
            } catch (Throwable px) {
                cursor = maxLength;
            }
    }
    /**
     * When true, refresh always sends -1 instead of hintId.
     */
    public boolean noHint = false;
}
