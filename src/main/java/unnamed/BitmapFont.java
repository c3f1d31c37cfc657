/*
 * Draws text with a proportional bitmap font whose glyphs sit side by side in one PNG strip, with
 * widths read from a matching .inf resource. For each drawing colour it builds a recoloured copy
 * of the strip by rewriting the PNG palette, caching up to five copies, and draws each character
 * by clipping the strip to that glyph's cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import poker.PokerMidlet;

public final class BitmapFont
{

	public int first;
	public int last;
	public Image imgs[];
	public int imgColor[];
	public int numColors;
	public int char_width[];
	public int char_offset[];
	public int height;
	public String bitmap_file;
	public Image currImg;
	public int currColor=1;

	public BitmapFont( String s )
	{
		byte dimData[]; 
		bitmap_file= s;
		numColors= 0;
		imgs= new Image[ 5 ];
		imgColor= new int[ 5 ];
		char_width= new int[ 256 ];
		char_offset= new int[ 256 ];
		dimData= (byte[])null;
		// The .inf bytes are first code, last code, glyph height, then one width per code; offsets
		// are running sums, so with first 32 and widths 3 and 4, code 32 starts at 0 and code 33
		// at 3.
		dimData= PokerMidlet.getResource( "/" + s + ".inf" );
		first= dimData[ 0 ]&0xff;
		last= dimData[ 1 ]&0xff;
		height= dimData[ 2 ]&0xff;
		int xD= 0;
		for ( int i= first; i <= last; i++ )
		{
			char_width[ i ]= dimData[ 3+i-first ];
			char_offset[ i ]= xD;
			xD+= char_width[ i ];
		}
	}

	/**
	 * Checks the last used colour, then the cache; on a miss it decodes a new copy, and once all
	 * five slots are used it overwrites from slot 0 onward.
	 */
	private Image getImageColored( int color )
	{
		if ( currColor == color )
		{
			return currImg;
		}
		for ( int j= 0; j < numColors; j++ )
		{
			if ( imgColor[ j ] == color )
			{
				currColor= imgColor[ j ];
				currImg= imgs[ j ];
				return currImg;
			}
		}

		if ( numColors == imgs.length )
		{
			numColors= 0;	// cache full: start it over
		}
		currImg= imgs[ numColors ]= createImageColored( "/" + bitmap_file + ".png", color );
		imgColor[ numColors ]= color;
		currColor= color;
		numColors++;
		return currImg;
	}

	private static void setInt( int value, byte data[], int offset )
	{
		data[ offset ]= (byte)( value>>24 );
		data[ offset+1 ]= (byte)( value>>16 );
		data[ offset+2 ]= (byte)( value>>8 );
		data[ offset+3 ]= (byte)( value );
	}

	private static int getInt( byte data[], int offset )
	{
		// Big-endian, as PNG stores lengths: bytes 00 00 01 0D give 269.
		return ( data[ offset ]&0xFF )<<24 | ( data[ offset+1 ]&0xFF )<<16 | ( data[ offset+2 ]&0xFF )<<8 | data[ offset+3 ]&0xFF;
	}

	private static Image createImageColored( String filename, int color )
	{
		try
		{
			if ( color == 0xffffff )
			{
				return Image.createImage( filename );
			}
			else
			{
				byte pngData[]= PokerMidlet.getResource( filename );
				byte chunkData[]= pngData;
				int plteOffset= -1;
				int plteLength= -1;
				int trnsOffset= -1;
				int trnsLength= -1;
				// After the 8-byte signature each chunk is a 4-byte length, a 4-byte type, its
				// data and a 4-byte CRC, so j skips len+4 after the type.
				int j= 8;/* png header */
				int len;
				while ( j < chunkData.length )
				{
					len= getInt( chunkData, j );
					j+= 4;// size of int
					String s1= new String( chunkData, j, 4 );
					j+= 4;
					if ( s1.compareTo( "PLTE" ) == 0 )
					{
						plteOffset= j;
						plteLength= len;
					}
					if ( s1.compareTo( "tRNS" ) == 0 )
					{
						trnsOffset= j;
						trnsLength= len;
					}
					j+= len;
					j+= 4;
				}
				if ( trnsOffset > 0  && plteOffset > 0)
				{
					// recolor every opaque palette entry and rewrite the palette chunk's CRC
					for ( int entry= 0; entry < plteLength/3; entry++ )
					{
						// Entries past the end of tRNS count as fully opaque, like those with
						// alpha 255; only these take the new colour.
						if ( entry >= trnsLength || ( chunkData[ trnsOffset+entry ] & 0xff ) == 0xff )
						{
							int pos= plteOffset+entry*3;
							chunkData[ pos++ ]= (byte)( color>>16 );
							chunkData[ pos++ ]= (byte)( color>>8 );
							chunkData[ pos ]= (byte)color;
						}
					}
					// The CRC covers chunk type and data, hence the start 4 bytes early and
					// length+4; it is written right after the data.
					PokerUtil.updateCrcRange( chunkData, plteOffset-4, plteLength+4 );
					int v= PokerUtil.crcValue();
					setInt( v, chunkData, plteOffset+plteLength );
				}
				return Image.createImage( chunkData, 0, chunkData.length );
			}
		}
		catch ( Throwable t )
		{
		}
		return null;
	}

	public final int charWidth( char c )
	{
		// Codes of 256 and above map to -1, which as a char lies above last, so they measure 0.
		c=(char)charIndex( c );
		if ( c < first || c > last )
		{
			return 0;
		}
		return char_width[ c ];
	}

	public final int stringWidth( String s )
	{
		int i= 0;

		for ( int j= 0; j < s.length(); j++ )
		{
			i+= charWidth( s.charAt( j ) );
		}

		return i;
	}

	private int charIndex( int i )
	{
		if ( i < char_width.length )
		{
			return i;
		}
		return -1;
	}

	public final void drawString( Graphics g, String str, int x, int y, int anchor )
	{
		Image img= getImageColored( g.getColor() );

		// Anchor bits follow Graphics: 1 centres horizontally, 8 right-aligns, 2 centres
		// vertically, 32 bottom-aligns; otherwise x,y is the top left.
		if ( ( anchor & 1 ) != 0 )
		{
			x-= stringWidth( str ) / 2;
		}
		else if ( ( anchor & 8 ) != 0 )
		{
			x-= stringWidth( str );
		}
		if ( ( anchor & 2 ) != 0 )
		{
			y-= height / 2;
		}
		else if ( ( anchor & 32 ) != 0 )
		{
			y-= height;
		}

		int oldCX= g.getClipX();
		int oldCY= g.getClipY();
		int oldCW= g.getClipWidth();
		int oldCH= g.getClipHeight();

		for ( int k= 0; k < str.length(); k++ )
		{
			int indx;
			if ( ( indx=charIndex( str.charAt( k ) ) ) < 0 )
			{
				continue;
			}
			int w= char_width[ indx ];
			if ( w == 0 )
			{
				continue;
			}
			int offset= char_offset[ indx ];
			// clip to character drawing area
			g.setClip( x, y, w, height );	// restrict to our character
			g.clipRect( oldCX, oldCY, oldCW, oldCH ); 	// clip to previous clipping area
			g.drawImage( img, x - offset, y, Graphics.TOP | Graphics.LEFT );
			x+= w;
		}
		g.setClip( oldCX, oldCY, oldCW, oldCH );
	}
}
