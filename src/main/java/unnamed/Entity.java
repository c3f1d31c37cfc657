/*
 * Abstract base for one seat at the table: it keeps the seat's chips, its Card objects in parts
 * and its status flags, and draws status icons through PokerUtil helpers. setMode applies an
 * action code against the shared GameScreen. Betting codes move chips through spend and raise,
 * code 1 hands the cards to the screen's sprite list as flying cards, and code 9 flips them.
 * serialize and deserialize share one fixed byte layout, and deserialize ends by discarding the
 * cards of a seat that was pending but never initialized.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply drawing, per-tick update, message handling, reset and input; the final methods
 * here hold the shared betting and save logic.
 */
public abstract class Entity extends PokerUtil
{
	// Members
	public GameScreen screenState;

	/**
	 * Cards held by this seat, where slots 0 and 1 map to anchors[0] and anchors[1]; setMode(1)
	 * sets it to null.
	 */
	public Vector parts;
    public String label;
	/**
	 * Seat index compared with screenState.selected and screenState.turn to choose the status
	 * icon.
	 */
	public int mode;

	/**
	 * Grows by every amount spend takes, in step with position.
	 */
	public int offset;
	/**
	 * position is the amount this seat has put in; case 2 pays up to highestBet() from it, and
	 * cases 3 and 4 compare it with betCap().
	 */
	public int position, speed;
	public int angle, wait;
	/**
	 * remaining is the stack spend draws from; a bet larger than it empties it to zero.
	 */
	public int lives, remaining;
	public int score;
	/**
	 * originX/originY plus anchors give the screen spot of each card that deserialize restores.
	 */
	public int originX, originY;
	public int lastTick;
	public int timer, timerA;
	public int state, phase;
	public int subMode;

	public int messageTime;
	public int messageDuration;
    public String message;

	/**
	 * pending with initialized false makes deserialize rebuild and discard the cards; setMode(1)
	 * sets both flags to true.
	 */
	public boolean pending;
	public boolean visible; // player state
	public boolean active; // player state
	public boolean initialized; // player state

	// Player state to be saved
	public int frames;

	public ChipPile model;
	public int[][] anchors;
	public int speedBase;

	/**
	 * Set to -1 by every setMode call.
	 */
	public static int pendingState;
	public static final int frameTable[] = {
            129, 62, 61, 63, 60, 68, 129, 129, 129, 129 };

	// Public methods
	public abstract void paintOverlay(Graphics g);
	public abstract void update();
	public abstract void onMessage(Card data);
	public abstract void reset();
	public abstract void handleInput(int type);

	/**
	 * Picks one of four sprites from 134: selected and on turn gives 135, selected only 134, on
	 * turn only 137, neither 136.
	 */
	public final void drawStatusIcon(Graphics canvas, int x, int y)
	{
		int icon;

		if (this.screenState.selected == this.mode &&
			this.screenState.turn == this.mode)
			icon = 1;
		else if (this.screenState.selected == this.mode &&
				 this.screenState.turn != this.mode)
			icon = 0;
		else if (this.screenState.selected != this.mode &&
				 this.screenState.turn == this.mode)
			icon = 3;
		else
			icon = 2;

		drawSprite(canvas, 134 + icon, x, y, 0);
	}

	/**
	 * Draws the status icon and then overlays sprite 117 + frames at the same point.
	 */
	public final void drawFrameIcon(Graphics canvas, int x, int y)
	{
		drawStatusIcon(canvas, x, y);
		drawSprite(canvas, 117 + this.frames, x, y, 0);
	}

	/**
	 * The value is drawn centred at (x+12, y+12) on top of the status icon.
	 */
	public final void drawCounter(Graphics canvas, int x, int y, int val)
	{
		drawStatusIcon(canvas, x, y);
		textFont.drawString(canvas,
                val+"",
                x+12, y+12, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void resetTimer()
	{
		this.timer = 15;
	}

	/**
	 * The code is stored in state before acting, so the nested setMode(2) in case 3 leaves state
	 * at 2.
	 */
	public final void setMode(int key)
	{
		pendingState = -1;
		this.state = key;

		switch (key)
		{
			case 1:
				this.subMode = 1;
				this.pending = true;
				this.initialized = true;
				Card card;

				// The sprite list is created on first use so the flying copies have a list to
				// join.
				if (this.screenState.sprites == null)
					this.screenState.sprites = new Vector();

				if (this.parts != null)
					for (int i = 0 ; i < this.parts.size() ; i++)
					{
						// Each card becomes a fresh Card(0) at the same spot that moves to (64,
						// -20) after a delay of 3 with no owner, and parts is then dropped.
						card = new Card(0, ((Card)this.parts.elementAt(i)).posX,
										   ((Card)this.parts.elementAt(i)).posY);

						card.targetY = -20;
						card.targetX = 64;
						card.moving = true;
						card.delay = 3;
						card.owner = null;

						this.screenState.sprites.addElement(card);
					}

                this.parts = null;
				break;
			case 2:
				// Pays only the difference: with highestBet() 40 and position 10 this is
				// spend(30).
				spend(this.screenState.highestBet() - this.position);
				break;
			case 6:
				this.screenState.target = this.screenState.prevPlayer(this.screenState.selected);
				spend(this.remaining);
				break;
			case 7:
				spend(this.screenState.smallBlind);
				break;
			case 8:
				spend(this.screenState.bigBlind);
				break;
			case 3:
				// At or above betCap() the raise is skipped and no chips move.
				if (this.position >= this.screenState.betCap())
					break;
				this.screenState.target = this.screenState.prevPlayer(this.screenState.selected);
				// First matches the highest bet through setMode(2), then adds one bet step through
				// raise.
				setMode(2);
				raise();
				break;
			case 4:
				if (this.position >= this.screenState.betCap())
					break;
				this.screenState.target = this.screenState.prevPlayer(this.screenState.selected);
				// Bets one step only when highestBet() is 0; otherwise code 4 moves no chips.
				if (this.screenState.highestBet() == 0)
					raise();
				break;
			case 9:
				{
					// parts must be non-null here, unlike in case 1.
					Enumeration elements = this.parts.elements();

					while (elements.hasMoreElements())
						((Card)elements.nextElement()).flip();

				} break;
			default:
				break;
		}
	}

	/**
	 * Moves up to res chips from remaining into position and offset and reports whether any moved.
	 * A short stack goes all in: remaining 30 with res 50 adds 30 and leaves 0, and remaining
	 * equal to res takes that same path. An empty stack returns false and changes nothing.
	 */
	public final boolean spend(int res)
	{
        if (this.remaining > res)
        {
            this.remaining -= res;
            this.position += res;
            this.offset = this.offset + res;
            return true;
        }
		else if (this.remaining > 0)
		{
			this.position += this.remaining;
			this.offset = this.offset + this.remaining;
			this.remaining = 0;
			return true;
		}
		else if (this.remaining == 0)
				return false;

		return false;
	}

	/**
	 * The bet step is smallBet while screenState.state is 7 or below and bigBet after that.
	 */
	public final boolean raise()
	{
		if (this.screenState.state <= 7)
            return spend(this.screenState.smallBet);
		else
            return spend(this.screenState.bigBet);
	}

    /**
     * Both times start at the same duration, and midi 6 plays each time a message is set.
     */
    public final void showMessage(String text, int duration)
    {
        message = text;
		messageTime = duration;
		messageDuration = duration;

        playMidi(6);
    }

	/**
	 * frames, subMode and state are written as single bytes, so values outside -128..127 come back
	 * changed. Any failure returns null.
	 */
	public final byte[] serialize()
	{
        byte data[] = null;

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Note: Do not rearrange the attributes from here without changing
			//       the code below!

			dos.writeByte(1);
			dos.writeUTF(this.label);
			dos.writeInt(this.remaining);
			dos.writeByte((byte)this.frames);
			dos.writeByte((byte)this.subMode);
			dos.writeBoolean(this.pending);
			dos.writeInt(this.position);
			dos.writeInt(this.offset);
			dos.writeByte(this.state);
			dos.writeBoolean(this.active);

			// Cards as of this time.
			if (this.parts != null && this.parts.size() >= 2)
			{
				dos.writeByte((byte)((Card)this.parts.elementAt(0)).code);
				dos.writeBoolean(((Card)this.parts.elementAt(0)).faceUp);
			}
			else
				dos.writeInt(-1);

			if (this.parts != null && this.parts.size() >= 2)
			{
				dos.writeByte((byte)((Card)this.parts.elementAt(1)).code);
                dos.writeBoolean(((Card)this.parts.elementAt(1)).faceUp);
			}
			else
				dos.writeInt(-1);

            data = baos.toByteArray();
		}
		catch (Throwable ignored)
		{}

        return data;
	}

	public final void deserialize(byte[] data)
	{
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			/* Well, same thing again here. Do not rearrange the attributes
			   from here without changing the above code! */

			dis.readByte();
			this.label = dis.readUTF();
			this.remaining = dis.readInt();
			this.frames = dis.readByte();
			this.subMode = dis.readByte();
			this.pending = dis.readBoolean();
			this.position = dis.readInt();
			this.offset = dis.readInt();
			this.state = dis.readByte();
			this.active = dis.readBoolean();

			int value = 0;

			// A negative code means an empty slot; the faceUp flag is read only when a code was
			// present.
			value = dis.readByte();

			// parts is replaced by a new empty Vector just below; the old one is emptied first
			// only when a card follows.
			if (value >= 0 && this.parts != null)
			{
                this.parts.removeAllElements();
				this.parts = null;
			}

			this.parts = new Vector();

			if (value >= 0)
			{
				Card tempCard = new Card(value);
				// Restored cards sit at originX/originY offset by anchors[0] and anchors[1], so
				// anchors needs two rows of at least two entries.
				tempCard.posX = this.originX + this.anchors[0][0];
				tempCard.posY = this.originY + this.anchors[0][1];
				tempCard.faceUp = dis.readBoolean();

				this.parts.addElement(tempCard);
			}

			value = dis.readByte();

			if (value >= 0)
			{
				Card tempCard = new Card(value);
				tempCard.posX = this.originX + this.anchors[1][0];
				tempCard.posY = this.originY + this.anchors[1][1];
                tempCard.faceUp = dis.readBoolean();
				this.parts.addElement(tempCard);
			}
		}
		catch (Throwable ignored)
		{}

		// Hold on, this one is pending and has uninitialized cards, so
		// we have to initialize it properly.

		if (this.pending && !this.initialized)
		{
			this.parts = new Vector();

			Card tempCard = new Card(0);
			tempCard.posX = this.originX + this.anchors[0][0];
			tempCard.posY = this.originY + this.anchors[0][1];
			this.parts.addElement(tempCard);

			tempCard = new Card(0);
			tempCard.posX = this.originX + this.anchors[1][0];
			tempCard.posY = this.originY + this.anchors[1][1];
			this.parts.addElement(tempCard);

			setMode(1);

			this.pending = false;
			this.initialized = true;
		}
	}
}
