/*
 * Keeps two record stores: "Code" holds the launch counters as two longs, and "run" holds a data
 * block of serial number, texts, a link, an image and music. loadState fills the static fields,
 * taking the block from "run" or, when that is absent, from the bundled resource /pub.dat, and
 * sets state to 2 for a non-empty link or 3 otherwise. startRun stores a new block, reloads it and
 * zeroes the counters, while recordLaunch and openStoreLink each bump one counter and save both.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

import poker.PokerMidlet;

public final class SaveStore
{
	// Members
	public static long serialNumber;
	public static long launchCount, pendingLaunches;
	public static String title, body, storeUrl, vendor;
	public static byte imageData[], music[];

	public static int state; // 0 - not loaded, 2 - store link, 3 - no link

	// Public methods
	// Load our protected data
	public static void loadState()
	{
		try
		{
			// Runs only while state is 0; a missing or failed load leaves it at 0, so later calls
			// try again.
			if (state != 0)
				return;

			// Counters are read from storage only while both in-memory values are zero.
			if (launchCount == 0 && pendingLaunches == 0)
			{
                byte[] temp = readRecord("Code");

				if (temp != null && temp.length > 0)
				{
					DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(temp));

					launchCount = dis.readLong();
					pendingLaunches = dis.readLong();

					dis.close();
				}
			}

			DataInputStream dis = null;

			try
			{
                byte temp[] = readRecord("run");

                if ((temp != null) && (temp.length > 0))
                    dis = new DataInputStream(new ByteArrayInputStream(temp));
			}
			catch (Throwable ex)
			{}
			
			try
			{
				if (dis == null)
				{
                    InputStream is = PokerMidlet.app.getClass().getResourceAsStream("/pub.dat");

                    if (is != null)
                        dis = new DataInputStream(is);
				}
			}
			catch (Throwable ex)
			{}

			if (dis != null)
			{
				serialNumber = dis.readLong();
				title = dis.readUTF();
				body = dis.readUTF();
                dis.readUTF();
                dis.readUTF();
				storeUrl = dis.readUTF();
                dis.readUTF();
                dis.readUTF();
				vendor = dis.readUTF();

				// The lengths are signed shorts, so a length over 32767 reads negative, the
				// allocation throws and state stays 0.
				int buffSize = dis.readShort();
				imageData = new byte[buffSize];

				if (imageData.length > 0)
					dis.readFully(imageData);

				buffSize = dis.readShort();
				music = new byte[buffSize];

				if (music.length > 0)
					dis.readFully(music);

				dis.close();

				if (storeUrl.length() > 0)
					state = 2;

				else
					state = 3;
			}
		}
		catch (Throwable ex)
		{}
	}
	
	// Save out our protected data
	public static void startRun(byte[] key)
	{
		// An empty key keeps the stored block, and either way both counters are reset and saved.
		if (key.length != 0)
		{
			writeRecord(key, "run");

			// Resetting state to 0 forces loadState to read the new block.
			state = 0;

			loadState();
		}
		
		pendingLaunches = 0;
		launchCount = 0;

		saveCounters();
	}
	
	// Increment our launch counter
	public static void recordLaunch()
	{
		loadState();

		launchCount++;
		saveCounters();
	}

	// Open the store link
	public static boolean openStoreLink()
	{
		try
		{
			if (state != 2)
				return false;

			// The counter is saved before the request so it survives the exit below.
			pendingLaunches++;
			saveCounters();

			// A true result from platformRequest means the MIDlet must exit before the request is
			// served, hence notifyDestroyed; a false result returns false.
			if (!PokerMidlet.app.platformRequest(storeUrl))
				return false;

			PokerMidlet.app.notifyDestroyed();

			return true;
		}
		catch (Throwable ex)
		{}

		return false;
	}

	// Private methods

	// Save out the currently recorded counters

	private static void saveCounters()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeLong(launchCount);
			dos.writeLong(pendingLaunches);
			writeRecord(baos.toByteArray(), "Code");
		}
		catch (Throwable ex)
		{}
	}

	/**
	 * Opens or creates the named store and returns the record whose ID is one below the next ID,
	 * the newest added; an empty store or any error gives null.
	 */
	private static byte[] readRecord(String name)
	{
		byte[] result = null;

		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);

            if (rs.getNumRecords() > 0)
                result = rs.getRecord(rs.getNextRecordID()-1);

			rs.closeRecordStore();
		}
		catch (Throwable ex)
		{
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Overwrites that newest record or adds the first one, so each store holds a single block;
	 * errors are dropped.
	 */
	private static void writeRecord(byte data[], String name)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			
			if (rs.getNumRecords() > 0)
				rs.setRecord(rs.getNextRecordID()-1, data, 0, data.length);
	
			else
				rs.addRecord(data, 0, data.length);
				
			rs.closeRecordStore();
		}
		catch (Throwable ex)
		{}
	}
}
