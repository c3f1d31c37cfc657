/*
 * Drives the client's online mode against a local server process, with a second client built from
 * raw packets to act as another player. The server is started once before every test and stopped
 * after all of them, and its URL is handed to Host so the client under test posts there too. Peer
 * frames packets the way the wire expects and keeps every packet the server sends back, so a test
 * can check how the server answered or watch the client's shared static state (MessageDispatcher,
 * GameScreen2) change.
 */
package poker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.MessageDispatcher;
import unnamed.PlayerPanel;
import unnamed.PokerUtil;

/** The online mode against the stand-in server of stubs/, with a second player speaking the wire protocol. */
public class OnlineTest {
	static Process server;
	static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		// Binding to port 0 lets the system pick a free port, which is closed again so the server
		// script can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// Merging stderr into stdout leaves the process with a single output stream.
		server = new ProcessBuilder("python3", "stubs/server.py", "" + port).redirectErrorStream(true).start();
		url = "http://127.0.0.1:" + port + "/poker";
		// Polls up to 50 times, 100 ms apart (about five seconds), until the server accepts a TCP
		// connection.
		for (int i = 0; i < 50; i++, Thread.sleep(100)) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (Exception notYet) {
			}
		}
		// Pointing Host at the server makes the client under test post to the same URL as every
		// Peer.
		Host.url = url;
	}

	@AfterClass
	public static void stopServer() {
		// Host.url is cleared as well, so any test class run afterwards does not try to reach the
		// stopped server.
		server.destroy();
		Host.url = null;
	}

	/** Logs in from the credentials screen: the name gets the letters of the key typed, the password 12. */
	static void login(char key) throws Exception {
		// Path from the main menu: choose 0 then 13 reaches screen 12, the credentials form. One
		// key goes into the name, DOWN moves to the password, and FIRE submits it, which leads to
		// screen 13.
		MenuTest.mainMenu(true);
		Host.choose(0);
		Host.choose(13);
		assertEquals(12, PokerUtil.currentScreen);
		Host.key(key);
		Host.frames(10);
		Host.key(Host.DOWN);
		Host.key('1');
		Host.key('2');
		Host.key(Host.FIRE);
		assertEquals(13, PokerUtil.currentScreen);
		// A connectStep of 0 means the server has not answered yet.
		assertTrue(Host.waitFor(() -> GameScreen2.connectStep != 0, 30));
	}

	static String name() {
		// The stored login name sits in saveData at offset 10, read with a maximum of 18.
		return PokerUtil.readString(10, 18);
	}

	/** A second player: a raw client of the stand-in. */
	static final class Peer {
		/**
		 * The session starts at 0. It is replaced by the id at the head of each reply and sent
		 * back with the next request.
		 */
		long session;
		Vector in = new Vector();

		Peer(String name, String password) throws Exception {
			// Packet type 1 carries a short 1, the name, the password and the string "Poker", and
			// goes out first with session 0.
			send(packet(1, new Object[] {(short) 1, name, password, "Poker"}));
		}

		/**
		 * Layout: one type byte, then each field in order. A String goes through writeUTF (a
		 * 2-byte length, then the text), a Short takes 2 bytes, a Long 8 and a Byte 1. Any other
		 * object is cast to byte[] and written raw, with no length.
		 */
		static byte[] packet(int type, Object[] fields) throws Exception {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.write(type);
			for (int i = 0; i < fields.length; i++) {
				Object f = fields[i];
				if (f instanceof String) d.writeUTF((String) f);
				else if (f instanceof Short) d.writeShort((Short) f);
				else if (f instanceof Long) d.writeLong((Long) f);
				else if (f instanceof Byte) d.write((Byte) f);
				else d.write((byte[]) f);
			}
			return b.toByteArray();
		}

		/** Posts the packets and keeps the packets of the reply. */
		void send(byte[]... packets) throws Exception {
			// Request body: the 8-byte session, then each packet behind a 2-byte length, then a
			// length of 0. With no packets this just polls for pending replies.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeLong(session);
			for (int i = 0; i < packets.length; i++) {
				d.writeShort(packets[i].length);
				d.write(packets[i]);
			}
			d.writeShort(0);
			OutputStream out = c.getOutputStream();
			out.write(b.toByteArray());
			out.close();
			InputStream text = c.getInputStream();
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			// The reply text uses two letters per byte, each letter holding four bits counted from
			// 'a'. For example "bc" gives (1 << 4) | 2 = 18.
			for (int hi; (hi = text.read()) >= 0; ) {
				raw.write((hi - 'a') << 4 | (text.read() - 'a'));
			}
			DataInputStream reply = new DataInputStream(new ByteArrayInputStream(raw.toByteArray()));
			session = reply.readLong();
			// Reply packets are read until a length that is not positive. They are added to in and
			// never removed, so in holds the peer's whole history.
			for (int n; (n = reply.readShort()) > 0; ) {
				byte[] p = new byte[n];
				reply.readFully(p);
				in.addElement(p);
			}
		}

		/**
		 * Returns the newest kept packet whose first byte equals type, or null when there is none.
		 */
		byte[] last(int type) {
			for (int i = in.size() - 1; i >= 0; i--) {
				if (((byte[]) in.elementAt(i))[0] == type) {
					return (byte[]) in.elementAt(i);
				}
			}
			return null;
		}
	}

	@Test
	public void aNewNameLogsInAndAWrongPasswordIsRefused() throws Exception {
		// A name typed as '2' and not known to the server gives connectStep 2 and the two dialog
		// lines of strings[86]. FIRE then records 1 in saveData[53].
		login('2');
		assertEquals(2, GameScreen2.connectStep);
		assertEquals(PokerUtil.strings[86], lines()[0] + " " + lines()[1]);
		Host.key(Host.FIRE);
		assertEquals(1, PokerUtil.saveData[53]);
		// The same name with another password must bring back a type 2 packet. last returns null
		// otherwise, so the check fails with an exception.
		Peer wrong = new Peer(name(), "99");
		assertEquals(2, wrong.last(2)[0]);
		// the same with the client: another password for the same name
		PokerUtil.writeString("98", 54);
		Host.key(Host.SOFT_RIGHT);
		Host.choose(13);
		Host.choose(22);
		Host.key(Host.FIRE);
		// connectStep 1 with the strings[55] dialog is the refusal, and the back key returns to
		// the main menu (screen 100).
		assertTrue(Host.waitFor(() -> GameScreen2.connectStep == 1, 30));
		assertEquals(PokerUtil.strings[55], GameScreen2.dialog.title);
		Host.key(Host.SOFT_RIGHT);
		assertTrue(Host.until(100, 20));
	}

	static String[] lines() throws Exception {
		// The dialog keeps its text lines in a private field named "lines", so reflection is
		// needed to read them.
		java.lang.reflect.Field f = GameScreen2.dialog.getClass().getDeclaredField("lines");
		f.setAccessible(true);
		return (String[]) f.get(GameScreen2.dialog);
	}

	@Test
	public void twoPlayersMeetAtAQuickGameChatAndLeave() throws Exception {
		login('3');
		Host.key(Host.FIRE);
		Host.choose(23);
		// Option 23 opens a quick-game table. The wait ends once a game id is set and the game
		// screen has seated players.
		assertTrue(Host.waitFor(() -> MessageDispatcher.gameId != 0 && GameCanvas.screen instanceof GameScreen && ((GameScreen) GameCanvas.screen).players != null, 30));
		GameScreen gs = (GameScreen) GameCanvas.screen;
		assertEquals(0, MessageDispatcher.mySeat);
		Peer peer = new Peer("peer3", "7");
		// Joins with a type 2 packet holding kind 3. The type 1 answer carries the 8-byte table id
		// and then the seat given, here 1.
		peer.send(Peer.packet(2, new Object[] {(byte) 3}));
		byte[] joined = peer.last(1);
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(joined, 1, joined.length - 1));
		long table = d.readLong();
		assertEquals(MessageDispatcher.gameId, table);
		assertEquals(1, d.read());
		assertTrue(Host.waitFor(() -> "peer3".equals(MessageDispatcher.playerNames[1]), 30));
		// the peer's seat as the client serializes a player, then the hand starts in step
		PlayerPanel seat = new PlayerPanel(gs);
		seat.label = "peer3";
		seat.remaining = 1000;
		byte[] slot = seat.serialize();
		// A type 4 packet holds the table id, a short 40, the slot length, the serialized
		// PlayerPanel and a byte -1. After it the client seats the peer and starts a hand.
		peer.send(Peer.packet(4, new Object[] {table, (short) 40, (short) slot.length, slot, (byte) -1}));
		assertTrue(Host.waitFor(() -> gs.players[1] instanceof PlayerPanel && gs.state > 0, 40));
		assertEquals(2, gs.countPlayers());
		// the player list of another table leaves this table's count alone
		MessageDispatcher.handleMessage(new byte[] {4, 0, 0, 0, 0, 0, 0, 0, 9});
		assertEquals(2, MessageDispatcher.playerCount);
		// what the client sends reaches the peer as table state
		peer.send();
		byte[] state = peer.last(8);
		// Only the first byte is compared, so the check is just that the newest type 8 packet
		// exists.
		assertArrayEquals(new byte[] {8}, new byte[] {state[0]});
		// chat: the peer's text shows over its seat
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		new DataOutputStream(text).writeUTF("hello");
		// The chat body is itself writeUTF output ("hello" gives 7 bytes, 2 of them its length),
		// sent behind its own short length.
		peer.send(Peer.packet(6, new Object[] {table, (short) text.size(), text.toByteArray()}));
		assertTrue(Host.waitFor(() -> "hello".equals(gs.players[1].message), 30));
		// leaving frees the seat
		peer.send(Peer.packet(3, new Object[] {table}));
		// After type 3 (leave), seat 1 is either emptied or left active, and its name becomes the
		// empty string.
		assertTrue(Host.waitFor(() -> gs.players[1] == null || gs.players[1].active, 30));
		assertEquals("", MessageDispatcher.playerNames[1]);
		// a player with no chips left at the start of a hand leaves the table with dialog 26
		gs.players[0].remaining = 0;
		// Zero chips for seat 0 at the start of a hand make the client leave the table, showing
		// screen 26 with the strings[125] title.
		gs.startHand();
		assertTrue(Host.until(26, 10));
		assertEquals(PokerUtil.strings[125], GameScreen2.dialog.title);
	}

	@Test
	public void privateTablesMeetByNameAndRankingsAndInfoShowTheChips() throws Exception {
		login('4');
		Host.key(Host.FIRE);
		// Option 24 opens screen 18, where FIRE creates a private table.
		Host.choose(24);
		assertEquals(18, PokerUtil.currentScreen);
		Host.key(Host.FIRE);
		assertTrue(Host.waitFor(() -> MessageDispatcher.gameId != 0, 40));
		Peer other = new Peer("peer4", "7");
		other.send(Peer.packet(2, new Object[] {(byte) 4, "Other"}));
		// Bytes 1 to 8 of the type 1 answer are the table id. A table named "Other" gets a
		// different id from the client's.
		assertTrue(MessageDispatcher.gameId != new DataInputStream(new ByteArrayInputStream(other.last(1), 1, 8)).readLong());
		Peer same = new Peer("peer5", "7");
		// Joining by the name strings[70] lands at the client's table.
		same.send(Peer.packet(2, new Object[] {(byte) 4, PokerUtil.strings[70]}));
		assertEquals(MessageDispatcher.gameId, new DataInputStream(new ByteArrayInputStream(same.last(1), 1, 8)).readLong());
		// Packet 14 with 5000 gives peer5 the chips that top the rankings checked below.
		same.send(Peer.packet(14, new Object[] {5000L}));
		// the waiting popup's back key goes back to the lobby: rankings and my info
		Host.key(Host.SOFT_RIGHT);
		assertTrue(Host.until(100, 20));
		Host.choose(26);
		// Option 26 lists the rankings, which are ready once the dialog has more than two lines.
		assertTrue(Host.waitFor(() -> lines().length > 2, 30));
		assertEquals("1. peer5 5000", lines()[0]);
		Host.key(Host.SOFT_RIGHT);
		Host.choose(27);
		assertTrue(Host.waitFor(() -> lines()[0].indexOf(name()) > 0, 30));
		// Option 27 shows the player's info: the name in the first line and the chips, 1000, in
		// the second.
		assertEquals(PokerUtil.strings[97] + ": 1000", lines()[1]);
		// a table at my level: the level of saveData[1]
		Host.key(Host.SOFT_RIGHT);
		Host.choose(25);
		assertTrue(Host.waitFor(() -> MessageDispatcher.gameId != 0, 40));
		Peer level = new Peer("peer6", "7");
		// Option 25 opens a table at the level in saveData[1]. A peer asking for that level joins
		// it, and one asking for the next level does not.
		level.send(Peer.packet(2, new Object[] {(byte) PokerUtil.saveData[1]}));
		assertEquals(MessageDispatcher.gameId, new DataInputStream(new ByteArrayInputStream(level.last(1), 1, 8)).readLong());
		Peer higher = new Peer("peer7", "7");
		higher.send(Peer.packet(2, new Object[] {(byte) (PokerUtil.saveData[1] + 1)}));
		assertTrue(MessageDispatcher.gameId != new DataInputStream(new ByteArrayInputStream(higher.last(1), 1, 8)).readLong());
	}
}
