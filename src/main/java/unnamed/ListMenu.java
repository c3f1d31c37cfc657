/*
 * Runs a grouped, table-driven menu: only rows in the selected row's group are listed, minus those
 * isAvailable hides. onTick turns each key into a move within the group, a change to a saved
 * option, a jump to another row by id, or a nextScreen value, and onPaint lays out the header,
 * page arrows and visible rows. Selection, scroll and eased highlight bounds are static, so all
 * instances share them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ListMenu extends PokerUtil
{

	public int left;	
	public int top;
	public int width;		
	public int height;

	/* string indices of the soft-key labels: OK, exit, back */
	public static final int selectLabel= 3;
	public static final int exitLabel= 1;
	public static final int backLabel= 0;

	/* string index of the title of each group */
	public static final int icon_labels[]={
		129, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 99, 37, 133, 138, 153 };

	/* string index of the label of each row id */
	public static final int row_labels[]={ 
		9, 17, 11, 10, 16, 12, 13, 14, 15, 1,
		39, 40, 37, 38, 42, 41, 73, 74, 79, 76,
		77, 46, 47, 50, 51, 52, 53, 54, 59, 100,
		117, 118, 119, 120, 128, 7, 8, 138, 136, 149,
		139, 140, 141, 142, 143, 144, 145, 146, 147, 148,
		163, 164
		};

	/**
	 * Rows of one group must be consecutive, as moveUp and moveDown stop at another group. A
	 * non-negative target is a row id for selectById: FIRE on { 3, 10, ... } selects id 10 in
	 * group 4, whose back target 3 returns; a negative target -k sets nextScreen to k. Ids also
	 * index row_labels.
	 */
	public static final int main_menu[][]={ 
	/* id, target on select (negative: screen), target on back (negative: screen), group, setSoftKeys arguments */
		{ 0, 12, 35, 0, selectLabel, exitLabel },
		{ 3, 10, 35, 0, selectLabel, exitLabel },
		{ 2, 16, 35, 0, selectLabel, exitLabel },
		{ 32, -21, 35, 0, selectLabel, exitLabel },
		{ 4, -3, 35, 0, selectLabel, exitLabel },
		{ 39, -31, 35, 0, selectLabel, exitLabel },
		{ 9, 35, 35, 0, selectLabel, exitLabel },

		{ 12, 31, 0, 3, selectLabel, backLabel },
		{ 13, -11, 0, 3, selectLabel, backLabel },
		{ 10, -8, 3, 4, selectLabel, backLabel },
		{ 11, -9, 3, 4, selectLabel, backLabel },
		{ 38, -30, 3, 4, selectLabel, backLabel },

		{ 16, 5, 2, 1, selectLabel, backLabel },
		{ 17, 19, 2, 1, selectLabel, backLabel },
		{ 18, -27, 2, 1, selectLabel, backLabel },
		{ 15, -4, 2, 1, selectLabel, backLabel },

		{ 5, 5, 16, 6, selectLabel, backLabel },
		{ 7, 7, 16, 6, selectLabel, backLabel },
		{ 37, 40, 16, 6, selectLabel, backLabel },

		{ 19, 19, 17, 7, selectLabel, backLabel },
		{ 20, 20, 17, 7, selectLabel, backLabel },
		{ 14, 14, 17, 7, selectLabel, backLabel },

		{ 35, -5, 9, 2, selectLabel, backLabel },
		{ 36, 9, 9, 2, selectLabel, backLabel },

		{ 21, -13, 13, 9, selectLabel, backLabel },
		{ 22, -12, 13, 9, selectLabel, backLabel },

		{ 23, -17, -25, 10, selectLabel, backLabel },
		{ 24, -18, -25, 10, selectLabel, backLabel },
		{ 25, -19, -25, 10, selectLabel, backLabel },
		{ 26, -14, -25, 10, selectLabel, backLabel },
		{ 27, -16, -25, 10, selectLabel, backLabel },

		{ 31, -23, 12, 12, selectLabel, backLabel },
		{ 30, -28, 12, 12, selectLabel, backLabel },

		{ 40, -29, 37, 14, selectLabel, backLabel },
		{ 41, -29, 37, 14, selectLabel, backLabel },
		{ 42, -29, 37, 14, selectLabel, backLabel },
		{ 43, -29, 37, 14, selectLabel, backLabel },
		{ 44, -29, 37, 14, selectLabel, backLabel },
		{ 45, -29, 37, 14, selectLabel, backLabel },
		{ 46, -29, 37, 14, selectLabel, backLabel },
		{ 47, -29, 37, 14, selectLabel, backLabel },
		{ 48, -29, 37, 14, selectLabel, backLabel },
		{ 49, -29, 37, 14, selectLabel, backLabel }
	};

	/**
	 * Same layout; rows whose back target is their own id stay put on back, and -100 sends FIRE to
	 * screen 100.
	 */
	public static final int alt_menu[][]={
		{ 29, 29, 29, 11, selectLabel, backLabel },
		{ 28, -20, 28, 11, selectLabel, backLabel },

		{ 3, 10, 3, 11, selectLabel, backLabel },
		{ 2, 5, 2, 11, selectLabel, backLabel },

		{ 33, -24, 33, 11, selectLabel, backLabel },
		{ 34, 35, 34, 11, selectLabel, backLabel },

		{ 10, -8, 3, 4, selectLabel, backLabel },
		{ 11, -9, 3, 4, selectLabel, backLabel },
		{ 38, -30, 3, 4, selectLabel, backLabel },

		{ 5, 5, 2, 1, selectLabel, backLabel },
		{ 7, 7, 2, 1, selectLabel, backLabel },

		{ 35, -100, 34, 13, selectLabel, backLabel },
		{ 36, 34, 34, 13, selectLabel, backLabel }
	};

	public static int rows[][];

	public static int selected=0;
	public static int scroll;

	/**
	 * Highlight edges eased toward targetTop and targetBottom by easeBounds; headerBottom follows
	 * targetHeaderBottom the same way.
	 */
	public static int viewTop;
	public static int viewBottom;
	public static int targetTop;
	public static int targetBottom;

	public static int headerTop;
	public static int headerBottom;
	public static int targetHeaderBottom;

	public int row_height;

	public int item_height;
	public int page_arrow;														

	public final void setup( int mode, int x, int y, int w, int h )
	{
		setMode( mode );
		left= x;
		top= y;
		width= w;
		height= h;
		row_height= spriteHeight( 138 );
	 	item_height= largeFont.getHeight()+2;
		// At least 7 pixels: a 16-pixel font gives item_height 18 and 18/3 = 6, raised to 7.
		page_arrow= item_height/3;
		if( page_arrow<7 )
		{
			page_arrow= 7;
		}
		// Refreshes the soft keys for the current row, so rows must already be set by setMode.
		selectionChanged();
	}

	/**
	 * Mode 0 keeps the selection index; mode 1 falls into the mode 2 case, so both reset it and
	 * use alt_menu; other modes leave rows unchanged.
	 */
	public final void setMode( int mode )
	{
		switch ( mode )
		{
			case 0:
			{
				rows= main_menu;
				break;
			}
			case 1:
			{
				selected=0;
			}
			case 2:
			{
				selected=0;
				rows= alt_menu;
				break;
			}
		}
	}

	public final void onPaint( Graphics g )
	{
		g.setFont( largeFont );
		int y= top;
		int header;
		// Group 0 uses sprite 138 as header, row_height plus 10 tall at x (128 - sprite width)/2;
		// other groups show their icon_labels title in one text line.
		if ( rows[ selected ][ 3 ] == 0 )
		{
			header= ( row_height+4 )+6;
			drawSplitGradient( g, left, headerTop, width, headerBottom+6, 0x3F1507, 0xD59A59, 0x3F1507 );
			drawSprite( g, 138, ( 128-spriteWidth( 138 ) )/2, y+4, 0 );
		}
		else
		{
			header= item_height;
			drawSplitGradient( g, left, headerTop, width, headerBottom+6, 0x3F1507, 0xD59A59, 0x3F1507 );
			drawOutlinedText( g, strings[ icon_labels[ rows[ selected ][ 3 ] ] ], left+width/2, y, Graphics.TOP | Graphics.HCENTER, 0xFF0000, 0 );
		}
		headerTop= 0;
		targetHeaderBottom= y+header;
		// With top 0, height 160, header 20, page_arrow 7 and item_height 20, listTop is 34 and
		// (160-34-14)/20 = 5 rows fit.
		int listTop= y+( header+2*page_arrow );
		
		// number of rows that fit between the two page arrows
		int visible= ( height-listTop+top-2*page_arrow ) / item_height;
		int selected_group= rows[ selected ][ 3 ];
		int count= 0;
		int selected_item= 0;
		// selected_item is the selected row's position among the listed rows, taken as count-1
		// when the loop reaches it.
		for ( int row2= 0; row2 < rows.length; row2++ )
		{
			if ( ( rows[ row2 ][ 3 ] == selected_group ) && isAvailable( rows[ row2 ][ 0 ] ) )
			{
				count++;
			}
			if ( row2 == selected )
			{
				selected_item= count-1;
			}
		}
		int firstY;
		// If all rows fit they are centred and scroll reset; otherwise scroll moves just enough to
		// show the selected row and is clamped so no gap follows the last row: count 8, visible 5,
		// selected_item 6 gives scroll 2.
		if ( visible >= count )
		{
			scroll= 0;
			firstY= listTop+( ( height-listTop+top-count*item_height )/2 );
		}
		else
		{
			if ( scroll > selected_item )
			{
				scroll= selected_item;
			}
			else if ( scroll+visible <= selected_item )
			{
				scroll= ( selected_item-visible )+1;
			}
			if ( scroll+visible >= count )
			{
				scroll= count-visible;
			}
			firstY= listTop+( ( height-page_arrow-listTop+top-( visible*item_height ) )/2 );
		}
		int rowY;
		rowY= firstY-( scroll*item_height );
		int startY= rowY;
		for ( int row= 0; row < rows.length; row++ )
		{
			if ( ( rows[ row ][ 3 ] == selected_group ) && isAvailable( rows[ row ][ 0 ] ) )
			{
				// Paints the band at its eased position; for the selected row it widens viewTop
				// and viewBottom at once to cover it and stores its real bounds as targets.
				drawSplitGradient( g, left, viewTop-2, width, (viewBottom-viewTop)+4, 0x3F1507, 0xD59A59, 0x3F1507 );
				
				if ( row == selected )
				{
					viewTop= Math.min( viewTop, rowY );
					viewBottom= Math.max( viewBottom, rowY+item_height );
					targetTop= rowY;
					targetBottom= rowY+item_height;
				}
				rowY+= item_height;
			}
		}

		rowY= startY;
		if ( scroll > 0 )
		{
			drawUpArrow( g, left+width/2-page_arrow, top+header+page_arrow+2, 2*page_arrow-1, page_arrow, 0xFF0000, 0 );
		}
		if ( scroll+visible < count )
		{
			drawDownArrow( g, left+width/2-page_arrow, top+height-page_arrow, 2*page_arrow-1, page_arrow, 0xFF0000, 0 );
		}
		for ( int row = 0; row < rows.length; row++ )
		{
			if ( ( rows[ row ][ 3 ] == selected_group ) && isAvailable( rows[ row ][ 0 ] ) )
			{
				String s= strings[ row_labels[ rows[ row ][ 0 ] ] ];
				// Option rows show their value: ids 5 and 7 take the next row_labels entry when
				// saveData[2] or saveData[3] is 1, group 7 appends numbers or a string, and id 39
				// shows SaveStore.title when non-empty.
				if ( ( selected_group == 6 ) || ( selected_group == 1 ) )
				{
					if ( rows[ row ][ 0 ] == 5 )
					{
						s= strings[ row_labels[ rows[ row ][ 0 ] + saveData[ 2 ] ] ];
					}
					else if ( rows[ row ][ 0 ] == 7 )
					{
						s= strings[ row_labels[ rows[ row ][ 0 ] + saveData[ 3 ] ] ];
					}
				}
				else if ( selected_group == 7 )
				{
					if ( rows[ row ][ 0 ] == 20 )
					{
						s= s + " " + saveData[ 46 ];
					}
					if ( rows[ row ][ 0 ] == 19 )
					{
						s= s + " " + GameScreen.SIZE_TABLE[ saveData[ 6 ] ][ 0 ] + "/" + GameScreen.SIZE_TABLE[ saveData[ 6 ] ][ 1 ];
					}
					if ( rows[ row ][ 0 ] == 14 )
					{
						s= s + " " + strings[ 43+saveData[ 1 ] ];
					}
				}
				else
				if ( selected_group == 0 )
				{
					if ( ( ( rows[ row ][ 0 ] == 39 ) ) && ( SaveStore.title != null ) && ( SaveStore.title.length() != 0 ) )
					{
						s= SaveStore.title;
					}
				}
				// Draws only rows lying wholly between the arrows, unless visible equals count.
				if ( ( rowY >= top+header+page_arrow+2 && rowY+item_height <= top+height-page_arrow ) || visible == count )
				{
					if ( isSelectable( row ) )
					{
						drawOutlinedText( g, s, left+width/2, rowY, Graphics.TOP | Graphics.HCENTER, row == selected ? 0xDAB300 : 0xAE6E31, row == selected ? 0 : -1 );
					}
					else
					{
						drawOutlinedText( g, s, left+width/2, rowY, Graphics.TOP | Graphics.HCENTER, row == selected ? 0xFFD800 : 0xAE6E31, 0 );
					}
				}
				rowY+= item_height;
			}
		}

		g.setFont( smallFont );
	}

	/**
	 * After easing, handles the pressed key; the soft keys are refreshed at the end unless an
	 * early return for a screen change skips it.
	 */
	public final void onTick()
	{
		easeBounds();
		if ( pressedKey == Canvas.UP )
		{
			moveUp();
		}
		else if ( pressedKey == Canvas.DOWN )
		{
			moveDown();
		}
		else if ( pressedKey == Canvas.FIRE || pressedKey == Canvas.LEFT || pressedKey == Canvas.RIGHT )
		{
			// Only FIRE leaves for screen -target; LEFT and RIGHT on such rows fall through to the
			// option handling.
			if ( rows[ selected ][ 1 ] < 0 && pressedKey == Canvas.FIRE )
			{
				nextScreen= -rows[ selected ][ 1 ];
				pressedKey= 0;
				heldKey= lastKeyCode= 0;
				return;
			}
			int sign= 1;
			if ( pressedKey == Canvas.LEFT )
			{
				sign= -1;
			}
			if ( rows[ selected ][ 3 ] == 6 ||  rows[ selected ][ 3 ] == 1)
			{
				if ( rows[ selected ][ 0 ] == 5 )
				{
					// Adding 2 before % 2 keeps the result non-negative, so 0/1 toggles either
					// way: 0 with LEFT gives (0-1+2)%2 = 1.
					saveData[ 2 ]+= sign;
					saveData[ 2 ]+= 2;
					saveData[ 2 ]%= 2;
					saveGame();
					
					stopMidi();
					playMidi( 3 );
				}
				else if ( rows[ selected ][ 0 ] == 7 )
				{
					saveData[ 3 ]+= sign;
					saveData[ 3 ]+= 2;
					saveData[ 3 ]%= 2;
					saveGame();
					vibrateShort();
				}
			}
			else if ( rows[ selected ][ 3 ] == 7 )
			{
				if ( rows[ selected ][ 0 ] == 20 )
				{
					// Wraps within 2 to 4: 4 with RIGHT becomes 2, 2 with LEFT becomes 4.
					saveData[ 46 ]+= sign;
					if ( saveData[ 46 ] < 2 )
					{
						saveData[ 46 ]= 4;
					}
					if ( saveData[ 46 ] > 4 )
					{
						saveData[ 46 ]= 2;
					}
					saveGame();
				}
				if ( rows[ selected ][ 0 ] == 19 )
				{
					saveData[ 6 ]+= sign;
					saveData[ 6 ]+= GameScreen.SIZE_TABLE.length;
					saveData[ 6 ]%= GameScreen.SIZE_TABLE.length;
					saveGame();
				}
				if ( rows[ selected ][ 0 ] == 14 )
				{
					if ( saveData[ 5 ] != 0 )
					{
						saveData[ 1 ]+= sign;
						saveData[ 1 ]+= 3;
						saveData[ 1 ]%= 3;
						saveGame();
					}
					else
					{
						nextScreen= 33;
						pressedKey= 0;
						heldKey= lastKeyCode= 0;
					}
				}
			}
			else if ( rows[ selected ][ 3 ] == 3 && ( rows[ selected ][ 0 ] == 12 ) && saveData[ 374 ] != 1 )
			{
				// Screen 28 opens instead while saveData[374] is not 1; zeroing pressedKey, as at
				// screen 33 above, skips the FIRE step below.
				pressedKey= 0;
				heldKey= lastKeyCode= 0;
				nextScreen= 28;
			}
			if ( pressedKey == Canvas.FIRE )
			{
				// FIRE moves to the row with the target id; option rows target their own id and
				// stay selected.
				selectById( rows[ selected ][ 1 ] );
			}
			if ( pressedKey == Canvas.FIRE && rows[ selected ][ 0 ] == 40 )
			{
				// After jumping to id 40, saveData[4] is added to land on one of the consecutive
				// ids 40 to 49; 3 reaches id 43.
				selected+=saveData[ 4 ];
			}
		}
		else if ( pressedKey == -7 )
		{
			pressedKey= 0;
			// Key code -7 follows the back target, leaving for a screen when it is negative.
			if ( rows[ selected ][ 2 ] < 0 )
			{
				nextScreen= -rows[ selected ][ 2 ];
				return;
			}
			selectById( rows[ selected ][ 2 ] );
		}
		selectionChanged();
	}

	/**
	 * Moves to the nearest earlier available row of the group, keeping the selection if another
	 * group comes first: up from id 12 at index 7 meets group 0 at index 6 and stays.
	 */
	private void moveUp()
	{
		if ( selected <= 0 )
		{
			return;
		}
		int oldSelected= selected;
		int group= rows[ selected ][ 3 ];
		selected--;
		for ( int i= selected; i >= 0; i-- )
		{
			if ( rows[ i ][ 3 ] != group )
			{
				selected= oldSelected;
				return;
			}
			if ( rows[ i ][ 3 ] == group && isAvailable( rows[ i ][ 0 ] ) )
			{
				selected= i;
				return;
			}
		}
		selected= oldSelected;
	}

	private void moveDown()
	{
		if ( selected >= rows.length-1 )
		{
			return;
		}
		int oldSelected= selected;
		int group= rows[ selected ][ 3 ];
		selected++;
		for ( int i= selected; i <= rows.length-1; i++ )
		{
			if ( rows[ i ][ 3 ] != group )
			{
				selected= oldSelected;
				return;
			}
			if ( rows[ i ][ 3 ] == group && isAvailable( rows[ i ][ 0 ] ) )
			{
				selected= i;
				return;
			}
		}
		selected= oldSelected;
	}

	private static void selectionChanged()
	{
		// Column 5 is passed first, column 4 second.
		setSoftKeys( rows[ selected ][ 5 ], rows[ selected ][ 4 ] );
	}

	/**
	 * Takes the first row with that id; an unknown id leaves the selection unchanged.
	 */
	public static void selectById( int id )
	{
		for ( int i= 0; i < rows.length; i++ )
		{
			if ( rows[ i ][ 0 ] == id )
			{
				selected= i;
				return;
			}
		}
	}

	private static boolean isAvailable( int id )
	{
		// Hides id 33 on screen 7, id 28 on screens 6, 22, 23 and 24, id 39 unless saveData[4] is
		// 9, id 37 with one language; with several, ids 40 to 49 follow langAvailable at id-40.
		if ( currentScreen == 7 )
		{
			if ( id == 33 )
			{
				return false;
			}
		}
		else if ( ( currentScreen == 6 ) || ( currentScreen == 22 ) || ( currentScreen == 23 ) || ( currentScreen == 24 ) )
		{
			if ( id == 28 )
			{
				return false;
			}
		}
		if ( id == 39 && saveData[ 4 ] != 9 )
		{
			return false;
		}
		if ( ( langCount > 1 ) && ( ( id == 40 ) || ( id == 41 ) || ( id == 42 ) || ( id == 43 ) || ( id == 44 ) || ( id == 45 ) || ( id == 46 ) || ( id == 47 )  || ( id == 48 ) || ( id == 49 ) ) )
		{
			if ( langAvailable[ id-40 ] )
			{
				return true;
			}
			return false;
		}
		if ( id == 37 && langCount == 1 )
		{
			return false;
		}
		return true;
	}

	private static boolean isSelectable( int row )
	{
		// True only when saveData[5] is 0 and the row targets screen 33.
		if ( saveData[ 5 ] == 0  )
		{
			if ( rows[ row ][ 1 ] == -33 )
			{
				return true;
			}
			return false;
		}
		return false;
	}

	// eases the highlight bounds and the header bottom toward their targets
	public static void easeBounds()
	{
		// Each edge closes a third of its gap per tick and snaps within 3 pixels: a 30-pixel gap
		// shrinks by 10, 6, 4, 3, 2, 1, 1, then snaps.
		if ( Math.abs( targetTop-viewTop ) <= 3 )
		{
			viewTop= targetTop;
		}
		else if ( targetTop > viewTop )
		{
			viewTop+= Math.abs( targetTop-viewTop ) / 3;
		}
		else
		{
			viewTop-= Math.abs( targetTop-viewTop ) / 3;
		}
		if ( Math.abs( viewBottom-targetBottom ) <= 3 )
		{
			viewBottom= targetBottom;
		}
		else if ( targetBottom > viewBottom )
		{
			viewBottom+= Math.abs( targetBottom-viewBottom ) / 3;
		}
		else
		{
			viewBottom-= Math.abs( targetBottom-viewBottom ) / 3;
		}
		if ( Math.abs( headerBottom-targetHeaderBottom ) <= 3 )
		{
			headerBottom= targetHeaderBottom;
		}
		else if ( targetHeaderBottom > headerBottom )
		{
			headerBottom+= Math.abs( targetHeaderBottom-headerBottom ) / 3;
		}
		else
		{
			headerBottom-= Math.abs( targetHeaderBottom-headerBottom ) / 3;
		}
	}
}
