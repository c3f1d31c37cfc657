/*
 * Runs an HTTP polling session on its own thread, which the constructor starts. Callers queue
 * binary packets through the send methods, and run posts them in batches through exchange whenever
 * the outbox is non-empty, five seconds have passed, or the connection is closing. Requests are
 * plain binary with length-prefixed packets, while responses encode each byte as two letters. The
 * listener's onMessage receives an empty array once at start, byte arrays for packets, a Throwable
 * on failure and null on close.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import poker.PokerMidlet;

public final class PokerConnection implements Runnable {
    public String url;
    /**
     * close sets this to null, which stops delivery and makes run's loop finish after one last
     * exchange.
     */
    public PokerMidlet listener;
    public Vector outbox;
    public long lastActivity;
    /**
     * Zero means no session yet, and the first reply fills it in.
     */
    public long sessionId;

    public PokerConnection(String url, PokerMidlet listener) {
        this.url = url.trim();
        this.listener = listener;
        new Thread(this).start();
    }
    public final void close() {
        try {
            if (this.listener != null) {
                // The listener is told once with null; later calls find it null and do nothing.
                this.listener.onMessage(null);
                this.listener = null;
            }
        }
        catch (Throwable ignored) {}
    }
    // Each byte arrives as two characters 'a'..'p', one per nibble
    private static int readByte(InputStream in) throws IOException {
        int hi = in.read() - 97;
        int lo = in.read() - 97;
        // For example, "bf" gives 1 and 5, so the byte is 21.
        return (hi << 4) + lo;
    }
    private static int readShort(InputStream x) throws IOException {
        int hi = PokerConnection.readByte(x);
        int lo = PokerConnection.readByte(x);
        // Reads two encoded bytes (four characters), big-endian, so "aabf" gives 21.
        return (hi << 8) + lo;
    }
    private static long readLong(InputStream x) throws IOException {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            // Reads sixteen characters, most significant byte first.
            result = (result << 8) + PokerConnection.readByte(x);
        }
        return result;
    }
    private static void readFully(InputStream x, byte[] buf) throws IOException {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) PokerConnection.readByte(x);
        }
    }
    private void exchange() {
        // Nothing is sent until sendLogin sets started, so queued packets wait until then.
        if (!this.started) return;
        HttpConnection hc = null;
        DataOutputStream out = null;
        DataInputStream din = null;
        try {
            hc = (HttpConnection) Connector.open(this.url, Connector.READ_WRITE, true);
            hc.setRequestMethod("POST");
            out = hc.openDataOutputStream();
            out.writeLong(this.sessionId);
            // Each queued packet goes out, oldest first, as a two-byte length followed by its
            // bytes, and is removed as it is written.
            while (this.outbox.size() > 0) {
                byte[] packet = (byte[]) this.outbox.firstElement();
                this.outbox.removeElementAt(0);
                out.writeShort(packet.length);
                out.write(packet);
            }
            // The closing short is -1 once the listener is gone and 0 otherwise.
            if (this.listener == null) {
                out.writeShort(-1);
            } else {
                out.writeShort(0);
            }
            din = hc.openDataInputStream();
            long remoteSession = PokerConnection.readLong(din);
            // A zero session adopts the server's id. A later mismatch resets it to zero, which
            // throws below and closes the connection.
            if (this.sessionId == 0) {
                this.sessionId = remoteSession;
            }
            if (this.sessionId == remoteSession) {
                while (this.listener != null) {
                    int len = PokerConnection.readShort(din);
                    // A zero length ends the reply.
                    if (len == 0) break;
                    byte[] data = new byte[len];
                    PokerConnection.readFully(din, data);
                    // Two-byte packets starting with 17 are read but not delivered.
                    if ((len != 2 || data[0] != 17) && this.listener != null) {
                        this.listener.onMessage(data);
                    }
                }
            } else {
                this.sessionId = 0;
            }
            if (this.sessionId == 0) {
                throw new Exception();
            }
        }
        catch (Throwable t) {
            // The failure is reported before close reports null, and nothing is reported if the
            // listener is already null.
            if (this.listener != null) {
                this.listener.onMessage(t);
                this.close();
            }
        }
        // The streams are closed only when the connection was opened.
        if (hc != null) {
            try {
                hc.close();
                if (out != null) out.close();
                if (din != null) din.close();
            }
            catch (Throwable ignored) {}
        }
    }
    public final void run() {
        try {
            this.outbox = new Vector();
            // the caller stores the connection as MessageDispatcher.session before the first message
            PokerUtil.sleep(500);
            // The empty array signals the start of the connection to the listener.
            this.listener.onMessage(new byte[0]);
            boolean alive = true;
            while (alive) {
                long now = System.currentTimeMillis();
                // lastActivity starts at zero, so the first pass exchanges at once, although
                // exchange sends nothing while started is false.
                if (this.outbox.size() > 0 || now - this.lastActivity > 5000 || this.listener == null) {
                    this.lastActivity = now;
                    // alive is read before exchange, so after close one last exchange still sends
                    // the -1 terminator before the loop ends.
                    alive = this.listener != null;
                    this.exchange();
                    // After each exchange the thread waits five seconds, and packets queued
                    // meanwhile leave on the next pass. Otherwise it polls every 100 ms.
                    PokerUtil.sleep(5000);
                    continue;
                }
                PokerUtil.sleep(100);
            }
        }
        catch (Throwable t) {
            if (this.listener != null) {
                this.listener.onMessage(t);
            }
            this.close();
        }
    }
    public boolean started;

    private boolean enqueue(byte[] packet) {
        this.outbox.addElement(packet);
        return true;
    }
    public final void sendLogin(String info, String name, String password) {
        try {
            // Marks the connection ready so that exchange begins posting.
            this.started = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // Packet layout: type byte 1, a short 1, then the name, password and info as modified
            // UTF-8 strings.
            dos.write(1);
            dos.writeShort(1);
            dos.writeUTF(name);
            dos.writeUTF(password);
            dos.writeUTF(info);
            this.enqueue(bos.toByteArray());
        }
        catch (Throwable ignored) {}
    }
    public final void sendStatus(int status, String text) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.write(2);
            dos.write(status);
            // The text is sent only for status 4.
            if (status == 4) {
                dos.writeUTF(text);
            }
            this.enqueue(bos.toByteArray());
        }
        catch (Throwable ignored) {}
    }
    public final void sendPing(long value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.write(3);
            dos.writeLong(value);
            this.enqueue(bos.toByteArray());
        }
        catch (Throwable ignored) {}
    }
    public final void sendMove(long gameId, int type, byte[] data, int offset, int length, int seat) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // Layout: type 4, game id, move type, data length, the data slice when the length is
            // positive, then the seat byte.
            dos.write(4);
            dos.writeLong(gameId);
            dos.writeShort(type);
            dos.writeShort(length);
            if (length > 0) {
                dos.write(data, offset, length);
            }
            dos.write(seat);
            this.enqueue(bos.toByteArray());
        }
        catch (Throwable ignored) {}
    }
    public final void sendData(long gameId, byte[] data) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.write(6);
            dos.writeLong(gameId);
            // Layout: type 6, game id, then the whole array prefixed by its two-byte length.
            dos.writeShort(data.length);
            dos.write(data);
            this.enqueue(bos.toByteArray());
        }
        catch (Throwable ignored) {}
    }
    public final void sendQuit() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.write(9);
            this.enqueue(bos.toByteArray());
        }
        catch (Throwable ignored) {}
    }
    public final void sendHeartbeat() {
        try {
            // A heartbeat is just the single type byte 12.
            this.enqueue(new byte[]{12});
        }
        catch (Throwable ignored) {}
    }
    public final void sendChoice(int choice) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.write(13);
            dos.write(choice);
            this.enqueue(bos.toByteArray());
        }
        catch (Throwable ignored) {}
    }
    public final void sendBet(long amount) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.write(14);
            dos.writeLong(amount);
            this.enqueue(bos.toByteArray());
        }
        catch (Throwable ignored) {}
    }
    public final void sendIdentity() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.write(18);
            // If PhoneID is missing or not a number, the exception is swallowed and no packet is
            // queued.
            dos.writeLong(Long.parseLong(PokerUtil.getAppProperty("PhoneID")));
            dos.writeLong(SaveStore.serialNumber);
            dos.writeLong(SaveStore.launchCount);
            dos.writeLong(SaveStore.pendingLaunches);
            this.enqueue(bos.toByteArray());
        }
        catch (Throwable ignored) {}
    }
}
