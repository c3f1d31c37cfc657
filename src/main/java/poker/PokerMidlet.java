/*
 * Starts the game: the constructor stores the instance in app and starts the GameCanvas, and the
 * first startApp shows that canvas and runs run on a new thread, which calls tick about every
 * frameDelayMs milliseconds while exiting is false. The static loaders reach resources through
 * app, so they need the constructor to have run first.
 */
package poker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.MessageDispatcher;
import unnamed.PokerUtil;

public final class PokerMidlet extends MIDlet implements Runnable
{
	private boolean started;
	public static PokerMidlet app;
	private static int frameDelayMs = 100;
	private static boolean exiting;
	public GameCanvas screen;
	public static boolean paused;
	
	
	public static Image getImage(int i)
	{
		try
		{
			return Image.createImage( "/" + i + ".png" );
		}
		catch ( Throwable t )
		{
		}
		return null;
	}


	/**
	 * Returns the whole resource as bytes, adding a leading slash when absent; a missing resource
	 * or any read error yields null.
	 */
	public static byte[] getResource( String s )
	{
		try
		{
			if ( s.charAt( 0 ) != '/' )
			{
				s = "/" + s;
			}
			InputStream inputstream = app.getClass().getResourceAsStream( s );
			byte buffer[] = new byte[ 1024 ];
			int count = 0;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			// count starts at 0 so the loop is entered; read returns -1 at end of stream, which
			// ends it, while empty reads just retry.
			while ( count >= 0 )
			{
				if ( ( count = inputstream.read( buffer, 0, 1024 ) ) > 0 )
				{
					bytearrayoutputstream.write( buffer, 0, count );
				}
			}
			inputstream.close();
			return bytearrayoutputstream.toByteArray();
		}
		catch ( Throwable t )
		{
		}
		return null;
	}

	public PokerMidlet()
	{
		started = false;
		app=this;
		exiting = false;
		screen= new GameCanvas();
		screen.start();
	}


	/**
	 * Each unpaused pass ticks once and then spins until frameDelayMs has passed since the
	 * previous frame, so 100 ms allows at most ten ticks a second; every pass, paused or not, then
	 * sleeps 10 ms.
	 */
	public final void run()
	{
		long lastFrame = System.currentTimeMillis();
		while ( !exiting )
		{
			if ( !paused )
			{
				screen.tick();
				while ( ( lastFrame + frameDelayMs ) > System.currentTimeMillis() )
					Thread.yield();
				lastFrame = System.currentTimeMillis();
			}
			try
			{
				Thread.sleep( 10L );
			}
			catch ( Throwable t )
			{
			}
			Thread.yield();
		}
	}


	/**
	 * Only the first call shows the canvas and starts the game thread; later resumes just call
	 * showNotify, so no second thread starts.
	 */
	public final void startApp() throws MIDletStateChangeException
	{
		if ( !started )
		{
			paused = false;
			started = true;
			Display.getDisplay( this ).setCurrent( screen );
			new Thread( this ).start();
		}
		else
		{
			app.screen.showNotify();
		}
	}

	
	public final void pauseApp()
	{
		app.screen.hideNotify();
	}
	

	public final void destroyApp( boolean flag ) throws MIDletStateChangeException
	{
		try
		{
			// Saves only with saveData[5] set, on screens 6, 22 or 23, and while a GameScreen is
			// shown; saveData[374] is set to 1 first.
			if ( PokerUtil.saveData[ 5 ] != 0 && ( PokerUtil.currentScreen == 6 || PokerUtil.currentScreen == 22 || PokerUtil.currentScreen == 23 ) && GameCanvas.screen instanceof GameScreen )
			{
				PokerUtil.saveData[ 374 ] = 1;
				( (GameScreen)GameCanvas.screen ).saveState();
			}
		}
		catch ( Throwable t )
		{
		}
	}

	public final void onMessage( Object obj )
	{
		if ( obj == null )
		{
			MessageDispatcher.session = null;
		}
		else
		{
			MessageDispatcher.handleMessage ( obj );
		}
	}
	

	public static String getAppName()
	{
		return PokerUtil.strings[33];
	}
}
