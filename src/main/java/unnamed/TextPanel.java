/*
 * Shows a titled, scrollable block of text inside a rectangle, with an optional icon above the
 * lines and an optional three-column layout that splits each line at its first and last space.
 * configure sets the geometry, stores the text and derives line height, arrow size and how many
 * lines fit; setText and setLines both re-measure the columns. onPaint draws the title, the scroll
 * arrows, the icon and the lines in view for the current scrollOffset. onTick moves scrollOffset
 * by one line per call with the up and down keys.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final  class TextPanel extends PokerUtil
{
  private String[] lines;
  private int scrollOffset;
  public int lineHeight;
  public int titleHeight, arrowSize;
  public int visibleLines;
  public String title;
  public Image icon;
  public int iconLineSpan;
  public boolean hasFrame, useBigFont, hasColumns;
  public int[] columnWidths;
  public int x, y, width, height;

  public final void setText(String text)
  {
    // In column mode the text is wrapped at a width of 1000 instead of the panel width, so the
    // columns can be laid out from the whole line.
    if (hasColumns)
    {
      lines = GameScreen2.wrapText(text, 1000);
    }
    else
    {
      lines = GameScreen2.wrapText(text, width);
    }
    measureColumns();
  }

  public final void configure(String title, String text, Image imgIcon,
                          int x, int y, int width, int height)
  {
    this.x = x; this.y = y;
    this.width = width; this.height = height;
    this.title = title;
    icon = imgIcon;
    setText(text);
    scrollOffset = 0;
    // lineHeight and the values below are worked out after setText; setText only needs width,
    // which is already set. Example: a font height of 10 gives lineHeight 12 and arrowSize 4,
    // which is raised to 7.
    lineHeight = PokerUtil.smallFont.getHeight() + 2;
    titleHeight = useBigFont ? PokerUtil.largeFont.getHeight() + 2 : lineHeight;
    arrowSize = lineHeight / 3;

    if (arrowSize < 7)
    {
      arrowSize = 7;  // minimum scroll arrow size
    }
    // Room is kept for the title and for two arrow heights above and below the list. With height
    // 100 and titleHeight 12: (100 - 12 - 28) / 12 = 5 visible lines.
    visibleLines = (this.height - titleHeight - 4 * arrowSize) / lineHeight;
    if (icon != null)
    {
      // Counts the icon as whole lines for scrolling. An icon 20 high with lineHeight 12 gives 20
      // / 12 + 1 = 2.
      iconLineSpan = (icon.getHeight() / lineHeight) + 1;
    }
  }

  public final void setLines(String[] newLines)
  {
        lines = newLines;
    measureColumns();
  }

  // measures the first and last word of each line for the three-column layout
  private void measureColumns()
  {
    if (hasColumns)
    {
      columnWidths = new int[3];
      for (int index = 0; index < lines.length; index++)
      {
        try
        {
          // A line with no space gives an index of -1, so substring throws and the catch skips
          // that line's measurement.
          String line = lines[index];
          int firstSpace = line.indexOf(' ');
          int lastSpace = line.lastIndexOf(' ');
          columnWidths[0] = Math.max(PokerUtil.smallFont.stringWidth(line.substring(0, firstSpace)), columnWidths[0]);
          // The last column's text starts at the last space, so its width includes that space.
          columnWidths[2] = Math.max(PokerUtil.smallFont.stringWidth(line.substring(lastSpace)), columnWidths[2]);
        }
        catch (Throwable ignored)
        {

        }
      }

      columnWidths[0] += 2;
      columnWidths[2] += 2;
      // The middle column gets whatever width the two outer columns leave.
      columnWidths[1] = width - columnWidths[0] - columnWidths[2];
    }
  }

  public final void onPaint(Graphics g)
  {
    int drawY = y + 2;

    if (hasFrame)
    {
      PokerUtil.drawSplitGradient(g, x, drawY, width, 3 +
                                  (useBigFont ? PokerUtil.largeFont.getHeight() : lineHeight), 4134151, 13998681, 4134151);
    }

    if (useBigFont)
    {
      g.setFont(PokerUtil.largeFont);
    }
    PokerUtil.drawOutlinedText(g, title, x + width / 2, drawY, Graphics.HCENTER | Graphics.TOP, 0xff0000, 0x000000);

    if (useBigFont)
    {
      g.setFont(PokerUtil.smallFont);
    }

    int listTop;
    // The list starts below the title plus two arrow heights, where the up arrow sits.
    drawY = listTop = drawY + titleHeight + arrowSize * 2;

    if (scrollOffset > 0)
    {
      PokerUtil.drawUpArrow(g, x + width / 2 - arrowSize, drawY - arrowSize - 1, arrowSize * 2 - 1, arrowSize, 0xff0000, 0x000000);
    }

    // The down arrow shows while more content lies below the visible window; onTick uses the same
    // test to limit scrolling.
    if (scrollOffset + visibleLines < lines.length + iconLineSpan)
    {
      PokerUtil.drawDownArrow(g, x + width / 2 - arrowSize, y + height - arrowSize, arrowSize * 2 - 1, arrowSize, 0xff0000, 0x000000);
    }

    int listClipHeight = visibleLines * lineHeight;

    drawY -= scrollOffset * lineHeight;
    // When all content fits, it is centred vertically and scrollOffset is ignored. Otherwise the
    // scrolled position is shifted by half the space left under the last whole line.
    if (visibleLines > lines.length + iconLineSpan)
    {
      drawY = y + titleHeight + (height - titleHeight - arrowSize * 2 - lines.length * lineHeight - iconLineSpan * lineHeight) / 2;
    }
    else
    {
      drawY += (y + height - arrowSize - listTop - listClipHeight) / 2;
    }

    g.setColor(16704136);
    g.setClip(x, listTop + 2, width, 128);

    if (icon != null)
    {
      if (scrollOffset <= iconLineSpan)
      {
        g.drawImage(icon, x + width / 2, drawY, Graphics.TOP | Graphics.HCENTER);
      }
      // drawY moves past the icon even when it is not drawn, so the text lines keep their
      // positions.
      drawY += icon.getHeight();
    }

    for (int index = 0; index < lines.length; ++index,
         drawY += lineHeight)
    {
      // Only lines that lie fully between listTop and the bottom arrow are drawn.
      if (drawY >= listTop && drawY + lineHeight <= y + height - arrowSize)
      {
        if (hasColumns)
        {
          try
          {
            String item = lines[index];
            int firstSpace = item.indexOf(' ');
            int lastSpace = item.lastIndexOf(' ');
            // The first word is right-aligned against the first column's edge, the middle is cut
            // to fit column 1, and the last part is right-aligned at the panel edge. A line
            // without a space throws and is drawn centred below.
            PokerUtil.drawOutlinedText(g, lines[index].substring(0, firstSpace), x + columnWidths[0] - 2, drawY, Graphics.RIGHT | Graphics.TOP, 16704136, 0x000000);
            PokerUtil.drawOutlinedText(g, PokerUtil.fitText(lines[index].substring(firstSpace, lastSpace), g.getFont(), columnWidths[1]), x + columnWidths[0], drawY, Graphics.LEFT | Graphics.TOP, 16704136, 0x000000);
            PokerUtil.drawOutlinedText(g, lines[index].substring(lastSpace), x + width - 2, drawY, Graphics.RIGHT | Graphics.TOP, 16704136, 0x000000);
            continue;
          }
          catch (Throwable ignored)
          {

          }
        }

        PokerUtil.drawOutlinedText(g, lines[index], x + width / 2, drawY, Graphics.HCENTER | Graphics.TOP, 16704136, 0x000000);
      }
    }

    g.setClip(0, 0, 128, 128);
  }

  public final void onTick()
  {
    // A held key scrolls one line per tick, and a single press moves one line. scrollOffset stays
    // between 0 and lines.length + iconLineSpan - visibleLines.
    if (PokerUtil.heldKey == Canvas.UP || PokerUtil.pressedKey == Canvas.UP)
    {
      if (scrollOffset > 0)
      {
        scrollOffset--;
      }

    }
    else if (PokerUtil.heldKey == Canvas.DOWN ||
             PokerUtil.pressedKey == Canvas.DOWN)
    {
      if (scrollOffset + visibleLines < lines.length + iconLineSpan)
      {
        scrollOffset++;
      }

    }
    else if (PokerUtil.pressedKey == -7)
    {
      PokerUtil.nextScreen = 100;
    }
  }
}
