package poker;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import unnamed.GameCanvas;
import unnamed.ListMenu;
import unnamed.PokerUtil;

/** Test helper: runs PokerMidlet headless in MicroEmulator's device, with poker.jad's properties. */
public final class Host implements MicroEmulator {
	public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private static final Properties jad = new Properties();
	private static RecordStoreManager records;
	private static final Image buffer;
	public static PokerMidlet midlet;
	public static boolean destroyed;
	/** When set, the JAD's URL property: the stand-in server of a test. */
	public static String url;

	static {
		EmulatorContext ctx = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		try {
			DeviceFactory.setDevice(DeviceImpl.create(ctx, Host.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
			InputStream in = new FileInputStream("poker.jad");
			jad.load(in);
			in.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		MIDletBridge.setMicroEmulator(new Host());
		buffer = Image.createImage(128, 128);
	}

	/** Starts the MIDlet as the host does; fresh = a first run with empty record stores. */
	public static PokerMidlet start(boolean fresh) {
		if (fresh || records == null) {
			records = new MemoryRecordStoreManager();
		}
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		midlet = new PokerMidlet();
		// a new start of the program has its statics fresh
		ListMenu.selected = 0;
		MIDletBridge.setCurrentMIDlet(midlet);
		return midlet;
	}

	/** One 100 ms tick of the game loop and one paint. */
	public static void frame() {
		midlet.screen.tick();
		Graphics g = buffer.getGraphics();
		midlet.screen.paint(g);
	}

	/** Runs the game in real time, a frame each 100 ms, until the condition holds; false after the seconds. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100)) {
			if (condition.call()) {
				return true;
			}
			frame();
		}
		return condition.call();
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** Runs frames until the screen number is reached; false when it isn't within limit frames. */
	public static boolean until(int screen, int limit) {
		for (int i = 0; i < limit && PokerUtil.currentScreen != screen; i++) {
			frame();
		}
		return PokerUtil.currentScreen == screen;
	}

	/** A key press held for one tick, then released, then one more tick. */
	public static void key(int code) {
		midlet.screen.keyPressed(code);
		frame();
		midlet.screen.keyReleased(code);
		frame();
	}

	/** Moves the menu selection down, then up, to the row id. */
	public static void moveTo(int rowId) {
		for (int i = 0; i < 20 && ListMenu.rows[ListMenu.selected][0] != rowId; i++) {
			key(i < 10 ? DOWN : UP);
		}
	}

	/** Moves the menu selection to the row id and selects it. */
	public static void choose(int rowId) {
		moveTo(rowId);
		key(FIRE);
	}

	public static void keys(int code, int times) {
		for (int i = 0; i < times; i++) {
			key(code);
		}
	}

	public static GameCanvas canvas() {
		return midlet.screen;
	}

	public RecordStoreManager getRecordStoreManager() { return records; }
	public Launcher getLauncher() { return null; }
	public String getAppProperty(String key) { return url != null && key.equals("URL") ? url : jad.getProperty(key); }
	public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
	public void notifyDestroyed(MIDletContext context) { destroyed = true; }
	public void destroyMIDletContext(MIDletContext context) { }
	public int checkPermission(String permission) { return 1; }
	public boolean platformRequest(String url) { return false; }
}
