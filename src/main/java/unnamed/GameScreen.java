/*
 * Runs a four-seat card table where each seat in the hand gets two cards, five shared board cards
 * are dealt three, then one, then one, and each seat's stake moves into a pot that is split among
 * the best hands. The static and instance state fields drive a step machine in advanceState, which
 * is re-entered from onTick, onMessage, the result countdown and popup keys. In mode 2, instead of
 * recursing after key steps, it sends the whole table built by serialize through
 * MessageDispatcher, and restore applies a received copy. onTick handles popups, the menu and the
 * countdown before it animates sprites and ticks seats, while onPaint draws seats, board, pot and
 * sprites in two frame passes. saveState and loadState store and reload the same byte layout
 * inside saveData.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends PokerUtil
{
	/**
	 * Each row is a small and big bet pair. chooseStakes uses row saveData[6] in modes 0 and 1 and
	 * row 3 (10 and 20) otherwise.
	 */
	public static final int[][] SIZE_TABLE ={
			{     2 ,     4   },
			{     4 ,     8   },
			{     8 ,     16  },
			{     10 ,     20  },
			{     20 ,     40  },
			{     40 ,     80  }
		};

	/**
	 * Used as each seat's starting remaining amount, indexed by saveData[1], so value 1 gives
	 * 5000. The same start is subtracted from the human's final remaining when a score is offered.
	 */
	public static final int[] TIME_LIMITS ={
			1000,
			5000,
			10000
		};

	/**
	 * Drawing positions for four slots. Slots 0 to 2 form the top row laid out by layoutBoard, and
	 * slot 3 is below the board; drawSlots always puts the human in slot 3.
	 */
	public static int[] slotX = new int[4];
	public static int[] slotY = new int[4];

	/**
	 * Seat of the local human in players. onEnter sets it to 3 for a new game, and loadState reads
	 * it from saveData[378].
	 */
	public static int humanIndex;

	/**
	 * Static, so the latest constructor sets it for every instance. 0 starts a new local game, 1
	 * loads a stored one, and 2 is the session game run through MessageDispatcher.
	 */
	public static int mode;
	public static int panelX;
	public static int panelY;
	public static int tileX;
	public static int tileY;
	public static int potX;
	public static int potY;


	/**
	 * Indexed by seat. A null entry is an empty seat, and most helpers index it directly once
	 * onEnter has filled it.
	 */
	public Entity[] players;
	public ChipPile pot;
	public Deck tileBoard;
	/**
	 * Board cards in the order they reached onMessage or restore; findWinners and markLockedTiles
	 * read the first five.
	 */
	public Vector tiles;
	/**
	 * Moving cards and chip piles, ticked and painted each frame and removed once their dirty flag
	 * is set.
	 */
	public Vector sprites;


	/**
	 * Seat whose action is awaited, or -1 while cards move or results show.
	 */
	public int selected;
	/**
	 * Seat at which the current betting round may close.
	 */
	public int target;
	/**
	 * Seat that each hand's order counts from; state 14 moves it forward once per hand.
	 */
	public int turn;
	/**
	 * Step of advanceState: 0 hand setup, 1 second opening action, 3 dealing, 4/6/8/10 betting,
	 * 5/7/9 board cards, 12 reveal, 13 payout, 14 cleanup.
	 */
	public int state;
	/**
	 * Popup control: -2 means no popup, -1 keeps one open until a key, values above 1 count ticks
	 * down, and 1 closes it on the next tick.
	 */
	public int flowState;
	/**
	 * Counts calls within dealing steps; set to -1 after the local game-over popup is shown.
	 */
	public int stepCount;

	/**
	 * smallBet is the unit before state 7 and bigBet from then on; computeBlinds derives the
	 * blinds from smallBet.
	 */
	public int smallBet;
	public int bigBet;
	public int smallBlind;
	public int bigBlind;

	/**
	 * While set, onTick hands keys to handleMenu and onPaint draws only the menu.
	 */
	public static boolean showingMenu;
	public static ListMenu menu;

	public static boolean showingHelp;

	public static boolean inputActive;

	/**
	 * Winning seat numbers as Integer objects, filled in state 12 or 13 and emptied at the next
	 * state 0.
	 */
	public static Vector pendingResults;
	/**
	 * -1 when idle. It is set to 1 when a mode-2 table empties, then grows by one each tick to
	 * drive the dialog text in handleInput.
	 */
	public static int resultTimer;

	/**
	 * Ticks left before the local side may take over an action after a received table; restore
	 * sets it and -1 turns it off.
	 */
	public static int timeout = -1;

	/**
	 * Created lazily; drawSlots reads only its wait and lastTick values as an offset for the
	 * top-row slot graphics.
	 */
	public static BotPlayer overlay;

	public static String headline;

	public static String greeting = "Hi";
	// string index of the chat field's soft-key hint: OK
	public static final int INPUT_MODE = 3;
	public static int offsetX;

	/**
	 * Ticks left in the result countdown set by startCountdown; values of 1 or less mean no
	 * countdown is running.
	 */
	public int delayTimer;

	/**
	 * Drawn above the board. findWinners sets it to the best rank name, and it is cleared when the
	 * countdown ends.
	 */
	public String message;
	public boolean showBanner;
	public boolean summaryShown;
	/**
	 * Lets a throwing advanceState step run once more without unbounded recursion.
	 */
	private boolean retrying;

	/**
	 * Last seat paid by awardPot; cleared at each state 0 in mode 2.
	 */
	public static Entity activePlayer;

	/**
	 * Soft-key labels in force when showPopup opened; handleInput puts them back when the popup
	 * closes.
	 */
	public int savedLeftKey;
	public int savedRightKey;


	public GameScreen()
	{
	}

	/**
	 * Order matters. The static mode is set before initStatics builds the menu from it, bets are
	 * chosen before play, and layoutBoard fills the slot, board and pot positions that resetRound
	 * later copies.
	 */
	public GameScreen(int mode)
	{
		timeout = -1;
		this.mode = mode;
		initStatics();
		flowState = -2;
		chooseStakes();
		layoutBoard();
		resultTimer = -1;
		setSoftKeys( LABEL_MENU, -1);
	}

	/**
	 * Builds fresh round containers, then seats players by mode. Mode 0 creates bots and the human
	 * and starts a hand, mode 1 restores the stored table, and mode 2 only sets turn and selected
	 * to 0, leaving seats to arrive through restore.
	 */
	public final void onEnter( )
	{
		resetRound();
		switch (mode)
		{
			case 0:
				boolean[] portraitUsed;
				(portraitUsed = new boolean[15])[saveData[9]] = true;

				// One bot per seat from 0 to saveData[46]-2, so that count includes the human; for
				// example, 4 gives bots at seats 0, 1 and 2.
				for (int index = 0; index < (saveData[46]-1); index++)
				{
					BotPlayer bot = new BotPlayer(this);
					bot.frames = Math.abs(random.nextInt())%15;
					// Linear probe to the next unused index mod 15, so no two seats share a frames
					// value. The human's saveData[9] is reserved first, and the probe ends because
					// at most four of fifteen are taken.
					while (portraitUsed[bot.frames])
					{
						bot.frames++;
						bot.frames %= 15;
					}
					portraitUsed[bot.frames] = true;
					bot.label = new String(strings[ 18 +bot.frames ]);
					bot.remaining = TIME_LIMITS[saveData[ 1 ] ];
					addBot( bot, index );
				}

				HumanPlayer human;

				(human = new HumanPlayer(this)).remaining = TIME_LIMITS[saveData[ 1 ] ];
				addHuman(human, 3);
				humanIndex = 3;
				// Starts from the lowest ready seat and steps forward max(1, |randomInt(15)|)
				// times. A result of 0 still moves one step, while 5 moves five steps around the
				// ready seats.
				turn = nextReadyPlayer(-1);
				for (int index = 0; index < Math.max( 1, Math.abs(randomInt( 15 ) ));
				     index++)
				{
					turn = nextReadyPlayer(turn);
				}
				selected = -1;

				startHand();
				break;
			case 1:
				// Load from saved game
				players = new Entity[4];
				loadState();
				break;
			case 2:
				turn = 0;
				selected = 0;
				break;
		}
	}

	/**
	 * Replaces sprites, deck, board and pot, places deck and pot at the positions from
	 * layoutBoard, and sets state 0; seats are untouched.
	 */
	private void resetRound() {
		sprites = new Vector();
		tileBoard = new Deck();
		tileBoard.x = this.panelX;
		tileBoard.y = this.panelY;
		tiles = new Vector();
		pot = new ChipPile(0, strings[31]);
		pot.x = potX;
		pot.y = potY;
		state = 0;
	}

	/**
	 * Enters the step machine at state 0.
	 */
	public final void startHand() {
		state = 0;
		advanceState();
	}

	/**
	 * Derives positions from the sizes of throwaway entities: a BotPlayer's speedBase gives the
	 * top-row height and its speed the column spacing, and a HumanPlayer's size sets the bottom
	 * slot. The space between the top row, the 18-pixel board strip and the human is split into
	 * two equal gaps.
	 */
	private void layoutBoard() {
		int paddingTop = 0;
		Entity marker;
		int markerHeight = (marker = new BotPlayer(this)).speedBase;

		for (int i = 0; i < 3; i++)
		{
			slotX[i] = 1+marker.speed*i;
			slotY[i] = paddingTop;
		}

		int topY = paddingTop+ markerHeight;
		Entity human = new HumanPlayer(this);
		human.update();
		// Example: barY 150, topY 40 and a human speedBase of 50 give (150-40-50-18)/2 = 21 pixels
		// above and below the board strip.
		int verticalGap = (barY -topY - human.speedBase -18)/2;
		topY += verticalGap;

		new Deck();
		this.panelX = paddingTop;
		this.panelY = topY + 2;
		// Board cards start at x 24 or 16 pixels right of the deck, whichever is larger; addTile
		// puts each later card 16 pixels further right.
		this.tileX = Math.max(24, this.panelX + 16);
		this.tileY = topY + 6;

		if (this.panelX + 16 > this.tileX)
		{
			this.panelX = -17;
		}

		topY += 18 +verticalGap;

		pot = new ChipPile(0, strings[31]);
		// Right-aligns the pot within the 128-pixel width, just below the top row of slots.
		this.potX = 128 - pot.width;
		this.potY = slotY[0] + markerHeight +1 +paddingTop;
		human = new HumanPlayer(this);
		if (mode == 2)
		{
			human.label = readString( 10, 18 );
		}
		else
		{
			human.label = readString( 28, 18 );
		}
		human.update();
		// The human's slot starts 4 pixels right of its angle value, unless its width would pass x
		// 128; then it is placed flush right at 128 - speed.
		slotX[3] = ((human.angle +4 +human.speed < 128) ? (human.angle + 4): (128 - human.speed));
		slotY[3] = topY;
	}

	/**
	 * Frame 0 draws the table in layers: background, first seat pass, board cards, message, deck,
	 * pot, sprites, second seat pass, then any popup. Frame 1 draws only the human's overlay, and
	 * only while no sprite moves. Any exception is swallowed, so one failing frame does not stop
	 * later painting.
	 */
	public final void onPaint( Graphics g)
	{
		try
		{
			if (frame == 0)
			{
				if (showingMenu)
				{
					drawMenu(g);
					return;
				}
				fillScreen( g, 0 );

				drawSprite( g, 0, 64, barY / 2, Graphics.VCENTER | Graphics.HCENTER );
				drawSlots( g, 0 );

				// Cards flagged special are drawn first, so the unflagged ones markLockedTiles
				// leaves for the winning hand are painted over them.
				if ((tiles != null) && (!tiles.isEmpty( )))
				{
					for (int i = 0; i < tiles.size(); i++)
					{
						if ((( ( Card )( tiles.elementAt(i) ) ).special))
						{
							(( ( Card )( tiles.elementAt( i ) ) )).onPaint(g);
						}
					}
					for (int i = 0; i < tiles.size(); i++)
					{
						if (!(( ( Card )( tiles.elementAt( i ) ) ).special))
						{
							(( ( Card )( tiles.elementAt( i ) ) )).onPaint(g);
						}
					}
				}

				// The clip is limited to the table area above barY before the message is drawn.
				if (message != null)
				{
					g.setClip( 0, 0, 128, barY );
					drawOutlinedText( g, message, 64, tileY - 1, Graphics.BOTTOM | Graphics.HCENTER,  0xFFFFFF,  0 );
				}
				if (tileBoard != null)
				{
					tileBoard.onPaint(g);
				}
				if (pot != null)
				{
					pot.onPaint(g);
				}

				if ((sprites != null) && (!sprites.isEmpty( )))
				{
					for (int i = 0; i < sprites.size(); i++)
					{
						(( ( PokerUtil )( sprites.elementAt( i ) ) )).onPaint(g);
					}
				}
				drawSlots( g, 1 );
				drawPopup( g );
			}
			else if (frame == 1)
			{
				if (showingMenu)
				{
				}
				else
				{
					if ((sprites == null) || ((sprites != null) && ((sprites.size() == 0))))
					{
						if ((players != null) && (players[humanIndex] != null) && (players[humanIndex].visible))
						{
							players[humanIndex].paintOverlay(g);
						}
					}
				}
				;
			}
		}
		catch (Throwable throwablex)
		{
		}
	}

	/**
	 * Rotates seats around the human, who always takes slot 3, while the seats after it in index
	 * order take slots 0, 1 and 2 and wrap past seat 3. With humanIndex 1, seat 1 goes to slot 3,
	 * seat 2 to slot 0, seat 3 to slot 1 and seat 0 to slot 2. The mode argument becomes each
	 * entity's frame for onPaint's two passes.
	 */
	private void drawSlots( Graphics g, int mode )
	{
		if (players != null)
		{
			if (overlay == null)
			{
				overlay = new BotPlayer(this);
			}
			if (mode == 0)
			{
				// The first pass draws graphic 136 at all three top slots even when those seats
				// are empty.
				for (int index = 0; index < 3; index++)
				{
					GameScreen.drawSprite(g, 136, slotX[index]+overlay.wait, slotY[index]+overlay.lastTick, 0);
				}
			}

			int nextSlot = humanIndex;
			for (int index = humanIndex; index < 4; index++)
			{
				if (players[index] != null)
				{
					if (index == humanIndex)
					{
						players[index].originX = slotX[3];
						players[index].originY = slotY[3];
						players[index].frame =  mode;
						players[index].onPaint(g);
						nextSlot = 0;
					}
					else
					{
						players[index].originX = slotX[nextSlot];
						players[index].originY = slotY[nextSlot];
						players[index].frame =  mode;
						players[index].onPaint(g);
						nextSlot++;
					}
				}

			}
			for (int index = 0; index < humanIndex; index++)
			{
				if (players[index] != null)
				{
					players[index].originX = slotX[nextSlot];
					players[index].originY = slotY[nextSlot];
					players[index].frame =  mode;
					players[index].onPaint(g);
					nextSlot++;
				}
			}
		}
	}

	/**
	 * Each tick runs, in order: the takeover timeout, mode-2 table checks, the result counter,
	 * popup input, the menu and the countdown. Sprite and seat ticks come next, then the menu key.
	 * Any handler that returns true ends the tick, so sprites stay still while a popup or
	 * countdown is up. Nothing runs while MessageDispatcher is processing.
	 */
	public final void onTick()
	{
		if (MessageDispatcher.processing)
		{
			return;
		}
		if (timeout > 0)
		{
			timeout--;
		}
		if (timeout == 0)
		{
			timeout = -1;

			// Takeover happens only if the human is the next ready seat after selected. The
			// previous seat gets setMode(1) and the human becomes selected. If it is the sole
			// ready seat among two or more seated and still in the hand, the hand jumps to payout.
			// The table is then sent with the human as the seat to act.
			if (humanIndex == nextReadyPlayer(selected))
			{
				if (selected != -1)
				{
					players[selected].setMode(1);
				}
				selected = humanIndex;
				if ((countReadyPlayers() <= 1) && (countPlayers() >= 2))
				{
					if (players[humanIndex].subMode == 0)
					{
						state = 13;
						collectChips();
						advanceState();
					}
				}
				MessageDispatcher.stateBytes = serialize();
				MessageDispatcher.session.sendMove(MessageDispatcher.gameId, 0, MessageDispatcher.stateBytes, 0, MessageDispatcher.stateBytes.length, selected);
			}
		}

		try
		{
			// In mode 2 with no popup, the check depends on how many seats are left. If at most
			// one seat remains, the human takes the collected pot, the other seats are cleared,
			// the round is reset and sent, and a popup stays up until a key. Otherwise, a round
			// that has lost all but one ready seat jumps to state 13.
			if ((mode == 2 ) && ( flowState == -2 ) && ( !showingMenu ))
			{
				if (countPlayers() <= 1)
				{
					collectChips();
					if (players != null)
					{
						if ( players[humanIndex] != null)
						{
							players[humanIndex].visible = false;
							players[humanIndex].parts = null;
							players[humanIndex].remaining += pot.amount;
							pot.setAmount(0);
							MessageDispatcher.session.sendBet(
									players[humanIndex].remaining);

						}
						if (players != null)
						{
							for (int i = 0; i < 4; i++)
							{
								if (i != humanIndex)
								{
									players[i] = null;
								}
							}
						}
					}

					resetRound();
					MessageDispatcher.stateBytes = serialize();
					MessageDispatcher.session.sendMove(MessageDispatcher.gameId, 0, MessageDispatcher.stateBytes, 0, MessageDispatcher.stateBytes.length, selected);
					showPopup(headline, strings[102], 0, barY / 2 - 3 * smallFont.getHeight(), 128, 6 * smallFont.getHeight(), -1, PokerUtil.LABEL_BACK, -1);

					// Starts the counter that handleInput shows as elapsed units of 600 ticks.
					resultTimer = 1;
				}
				else if (( countReadyPlayers() <= 1 )&&(countPlayers() >= 2)
						&&(( state != 0 ) && ( state != 13 ))  && (state != 14)
						&& (players[humanIndex].subMode == 0))
				{
					// States 0, 13 and 14 are the hand start and the payout steps themselves, so
					// this jump only happens mid-hand.
					state = 13;
					collectChips();
					advanceState();
				}
			}
			else if (( mode == 2 ) && ( countReadyPlayers() >= 2 ) && ( flowState != -2 ))
			{
				// Once two ready seats exist while a popup is up, flowState 1 makes the next
				// handleInput close it.
				flowState = 1;
			}
			// While the result counter runs and MessageDispatcher reports at most one player, the
			// other seats are cleared again on every tick.
			if ((resultTimer > 0) && (MessageDispatcher.playerCount <= 1) && (players != null))
			{
				for (int i = 0; i < 4; i++)
				{
					if (i != humanIndex)
					{
						players[i] = null;
					}
				}
			}
			if (resultTimer > 0)
			{
				resultTimer++;
			}
			if (handleInput())
			{
				return;
			}
			if (showingMenu)
			{
				handleMenu();
				return;
			}
			if (tickDelay())
			{
				return;
			}
			// A pressed key marks every sprite loaded and gives it an extra tick in this frame.
			if ((sprites != null) && (!sprites.isEmpty()) && (pressedKey != 0))
			{
				for (int i = 0; i < sprites.size(); i++)
				{
					(( ( PokerUtil )( sprites.elementAt( i ) ) )).loaded = true;
					(( ( PokerUtil )( sprites.elementAt( i ) ) )).onTick();
				}
			}

			if ((sprites != null) && (!sprites.isEmpty()))
			{
				// Walks backwards, so removing a finished sprite does not skip the one after it.
				for (int i = (sprites.size() - 1); i >= 0; i--)
				{
					(( ( PokerUtil )( sprites.elementAt( i ) ) )).onTick();
					if ((( ( PokerUtil )( sprites.elementAt( i ) ) )).dirty)
					{
						sprites.removeElementAt(i);
					}
				}
				sprites.trimToSize();
			}
			if (players != null)
			{
				for (int i = 0; i < 4; i++)
				{
					if (players[i] != null)
					{
						players[i].onTick();
					}
				}
			}
			switch (pressedKey)
			{
				// This key code opens the menu, but only when no sprite is moving.
				case  (byte)0xF9:
					if ((sprites == null) || (sprites != null) && (sprites.size() == 0))
					{
						showingMenu = true;
					}
					break;
				default:
					break;
			}
		}
		catch (Throwable t)
		{
			return;
		}
	}

	/**
	 * Queues two rounds of one card per in-hand seat in seat order, each card delayed delayStep
	 * more than the last; with three seats and a step of 3, the delays run 0, 3, up to 15. Nothing
	 * is dealt unless at least two seats are ready.
	 */
	private void dealCards(int delayStep)
	{
		int slot = 0;
		if ( hasMultipleReady( ) )
		{
			for (int card = 0; card < 2; card++)
			{
				for (int seat = 0; seat < 4; seat++)
				{
					if ((players[seat] != null) && ( players[seat].subMode == 0 ))
					{
						players[seat].initialized = false;
						placeTile( players[seat], tileBoard.draw( ), card, slot);
						slot += delayStep;
					}
				}
			}
		}
	}

	/**
	 * Sends a deck card to anchor cardIndex of the target seat after slot frames. restore later
	 * removes moving cards that have an owner.
	 */
	private void placeTile( Entity target, Card tile, int cardIndex, int slot)
	{
		tile.targetX = (target.originX + target.anchors[cardIndex][0]);
		tile.targetY = (target.originY + target.anchors[cardIndex][1]);
		tile.moving = true;
		tile.delay = slot;
		tile.owner = target;

		if ( sprites == null )
		{
			sprites = new Vector();
		}
		sprites.addElement(tile);
	}

	/**
	 * Animates a chip pile from the pot to the seat origin offset by its lives and score values,
	 * starting after delay frames.
	 */
	private void placePot( Entity target, ChipPile stack, int delay)
	{
		stack.x = potX;
		stack.y = potY;
		stack.targetX = (target.originX + target.lives);
		stack.targetY = (target.originY + target.score);
		stack.moving = true;
		stack.delayFrames = delay;
		if ( sprites == null )
		{
			sprites = new Vector();
		}
		sprites.addElement(stack);
	}

	private void dealThreeTiles( )
	{
		offsetX = 0;
		for (int index = 0; index < 3; index++)
		{
			addTile(index);
		}
	}

	private void dealFourthTile( )
	{
		offsetX = 0;
		addTile( 3);
	}

	private void dealFifthTile( )
	{
		offsetX = 0;
		addTile( 4);
	}

	/**
	 * Board card n goes to tileX + 16n. Each call raises the shared offsetX by 6, so the three
	 * first cards leave at delays 0, 6 and 12, while the single later cards reset it to 0.
	 */
	private void addTile( int index )
	{
		Card tile;
		( tile = tileBoard.draw( ) ).targetX =  tileX +16*index;
		tile.targetY =  tileY;
		tile.moving = true;
		tile.delay = offsetX;
		offsetX += 6;
		tile.owner = this;
		if ( sprites == null )
		{
			sprites = new Vector();
		}
		sprites.addElement(tile);
	}

	/**
	 * Adds a board card to tiles, flags its sprite dirty so onTick removes it, and advances the
	 * step machine. The dealing states count these calls through stepCount.
	 */
	public final void onMessage( Card payload)
	{
		if ( tiles == null )
		{
			tiles = new Vector();
		}
		tiles.addElement(payload);
		payload.dirty = true;

		advanceState();
	}

	/**
	 * Each call performs one step for the current state and usually sets the next one. Locally it
	 * often recurses straight on, while in mode 2 it sends the serialized table instead. The
	 * betting states 4, 6, 8 and 10 share one pattern: go to state 13 if only one ready seat
	 * remains; close the round when selected reaches target with equal stakes; otherwise pass the
	 * action on with reset.
	 */
	public final void advanceState( )
	{
		try
		{
			switch (state)
			{

				case 0:
					if (( mode ) == 2 )
					{
						activePlayer = null;
					}
					if (delayTimer > 0)
					{
						resetPause();
					}
					summaryShown = false;
					// Local games drop broke bots before seats flagged active are removed.
					// clearReadyFlags must run before markEmptyAsLeft, so last hand's subMode 1
					// seats return while broke seats are set out again.
					if (( mode ) != 2 )
					{
						removeEmptySlots( );
					}
					removeDoneSlots( );
					chooseStakes( );
					clearReadyFlags( );
					markEmptyAsLeft( );
					clearPlayerState( );

					if (pendingResults != null)
					{
						pendingResults.removeAllElements( );
					}
					if (message != null)
					{
						message = null;
					}

					// A mode-2 human with nothing left leaves: a ping is sent, nextScreen becomes
					// 26 and the dispatcher disconnects.
					if (( mode == 2 ))
					{
						if ((players != null) && (players[humanIndex] != null))
						{
							if (players[humanIndex].remaining == 0)
							{
								MessageDispatcher.session.sendPing(MessageDispatcher.gameId);
								nextScreen = 26;
								MessageDispatcher.disconnect();
								return;
							}
						}
					}
					// Local game over, with one ready seat left. The first pass only shows the
					// result popup and sets stepCount to -1. A confirm from that popup calls back
					// in, and this second pass chooses nextScreen, offering a score when the human
					// survived.
					if (( mode != 2 ) && ( countReadyPlayers() <= 1 ))
					{
						if ( stepCount == -1 )
						{

							if ((nextReadyPlayer(-1))!= (humanIndex))
							{
								PokerUtil.nextScreen = 100;
								return;
							}
							PokerUtil.nextScreen = 100;
							GameScreen2.menu.setMode(0);
							ListMenu.selectById(12);
							if (GameScreen2.addScore(players[humanIndex].label, players[humanIndex]
									.remaining
									- TIME_LIMITS[PokerUtil.saveData[1]]))
							{
								GameScreen2.menu.setMode(0);
								ListMenu.selectById(32);
								PokerUtil.nextScreen = 21;
							}
						}
						showPopup(PokerUtil.strings[130],
						          (nextReadyPlayer(-1) == humanIndex) ? PokerUtil.strings[ 134 ] : PokerUtil.strings[ 135 ], 1, GameScreen.barY / 2
										- 2 * GameScreen.smallFont.getHeight()
								, 1 *126
								, 5
										* GameScreen.smallFont.getHeight(), -1, -1, PokerUtil.LABEL_OK);
						PokerUtil.saveData[374] = 0;
						stepCount = -1;
					}
					else
					{
						stepCount = 0;
						// With exactly two ready seats, the seat after turn acts with 8 and
						// dealing follows. Otherwise it acts with 7, and state 1 gives the next
						// ready seat 8.
						if (( countReadyPlayers( ) == 2 ))
						{
							selected = nextReadyPlayer(turn);
							players[selected].handleInput(8);
							if (( mode == 2) && (
									players[selected] instanceof HumanPlayer))
							{
								MessageDispatcher.session.sendBet(players[selected]
										.remaining);
							}
							state = 3;
						}
						else
						{
							selected = nextReadyPlayer(turn);
							players[selected].handleInput(7);
							if (( mode == 2) && (
									players[selected] instanceof HumanPlayer))
							{

								MessageDispatcher.session.sendBet(players[selected]
										.remaining);
							}
							state = 1;
						}
					}
					break;
				case 1:
					selected = nextReadyPlayer(nextReadyPlayer(turn));
					players[selected].handleInput( 8);
					if (( mode == 2) && (
							players[selected] instanceof HumanPlayer))
					{
						MessageDispatcher.session.sendBet(players[selected].remaining);
					}
					state = 3;
					break;
				// stepCount 0 queues the cards, and each later call adds one until it equals twice
				// the ready count; with three seats, betting is set up on the sixth call after
				// dealing.
				case 3:
					if ((( stepCount ) == 0 ))
					{
						selected = -1;
						dealCards(3);
						stepCount = (1);
					}
					else if ((( stepCount ) == 2 *(countReadyPlayers())))
					{
						// With two ready seats, the seat at turn acts first and the round closes
						// at the seat before it. Otherwise action starts three ready seats after
						// turn and closes two after turn.
						if (( countReadyPlayers( ) == 2 ))
						{
							target = prevPlayer(turn);
							selected = turn;
						}
						else
						{
							target = nextReadyPlayer(( nextReadyPlayer(turn)));
							selected = nextReadyPlayer(( nextReadyPlayer(( nextReadyPlayer
							(turn)))));
						}
						resetFlags( );
						state = ( 4 );
						// In mode 2 the table is sent only by the human at turn, or by the human
						// right after turn when turn's seat is flagged active.
						if (( mode == 2 ))
						{
							if ((( humanIndex == turn)) || (( ( players[turn].active ) &&
									( humanIndex == nextReadyPlayer(turn)))))
							{
								MessageDispatcher.stateBytes = serialize();
								MessageDispatcher.session.sendMove(MessageDispatcher.gameId, 0, MessageDispatcher.stateBytes, 0, MessageDispatcher.stateBytes.length, -1);
							}
						}
						else
						{
							players[selected].reset( );
						}
					}
					else
					{
						stepCount++;
					}

					break;
				case 4:
					if (countReadyPlayers() == 1)
					{
						state = 13;
						collectChips();
						advanceState();
						break;
					}
					// The round ends only when action is back at target and isTurnComplete holds;
					// collectChips then empties the stakes into the pot before the next step.
					if ((selected == target) && (isTurnComplete()))
					{
						selected = -1;

						collectChips();

						state = ( 5 );
						stepCount = 0;
						if (( mode == 2 ))
						{
							MessageDispatcher.stateBytes = serialize();

							MessageDispatcher.session.sendMove(MessageDispatcher.gameId, 0, MessageDispatcher.stateBytes, 0, MessageDispatcher.stateBytes.length, -1);
						}
						else
						{
							advanceState();
						}
					}
					else
					{
						selected = nextActivePlayer(selected);
						players[selected].reset( );
					}
					break;
				case 5:
					// After the three cards are queued, stepCount goes 1, 2, 3, so the third call
					// starts betting from the seat after turn.
					if ((( stepCount ) == 0 ))
					{

						selected = -1;

						dealThreeTiles( );

						stepCount = ( 1 );
					}
					else if ((( stepCount ) == 3 ))
					{
						// The round closes at turn, or at the ready seat before it when turn's
						// seat is flagged active. In mode 2, reset is called only when the first
						// to act is the local human.
						target = turn;

						if ( players[turn].active )
						{
							target = prevPlayer(turn);
						}
						selected = nextReadyPlayer(turn);

						resetFlags( );

						state = ( 6 );
						if (( mode == 2 ))
						{
							if (selected == humanIndex)
							{
								players[selected].reset( );
							}
						}
						else
						{
							players[selected].reset( );
						}
					}
					else
					{
						stepCount++;
					}
					break;
				case 6:
					if (countReadyPlayers() == 1)
					{
						state = 13;
						collectChips();
						advanceState();
						break;
					}
					if ((selected == target) && (isTurnComplete()))
					{
						collectChips();

						stepCount = 0;
						selected = -1;

						state = ( 7 );

						if (( mode == 2 ))
						{
							MessageDispatcher.stateBytes = serialize();

							MessageDispatcher.session.sendMove(MessageDispatcher.gameId, 0, MessageDispatcher.stateBytes, 0, MessageDispatcher.stateBytes.length, -1);
						}
						else
						{
							advanceState();
						}
					}
					else
					{
						selected = nextActivePlayer(selected);
						players[selected].reset( );
					}
					break;
				// The first call queues one card and the next starts betting, using the same
				// target and first-actor rule as state 5.
				case 7:
					if ((( stepCount ) == 0 ))
					{
						selected = -1;
						stepCount = ( 1 );
						dealFourthTile( );
					}
					else
					{
						target = turn;
						if ( players[turn].active )
						{
							target = prevPlayer(turn);
						}

						selected = nextReadyPlayer(turn);
						resetFlags( );

						state = ( 8 );

						if (( mode == 2 ))
						{
							if (selected == humanIndex)
							{

								players[selected].reset( );
							}
						}
						else
						{
							players[selected].reset( );
						}
					}
					break;
				case 8:
					if (countReadyPlayers() == 1)
					{
						state = 13;
						collectChips();
						advanceState();
						break;
					}
					if ((selected == target) && (isTurnComplete()))
					{
						selected = -1;
						stepCount = ( 0 );
						collectChips();


						state = ( 9 );
						if (( mode == 2 ))
						{
							MessageDispatcher.stateBytes = serialize();

							MessageDispatcher.session.sendMove(MessageDispatcher.gameId, 0, MessageDispatcher.stateBytes, 0, MessageDispatcher.stateBytes.length, -1);
						}
						else
						{
							advanceState();
						}
					}
					else
					{
						selected = nextActivePlayer(selected);
						players[selected].reset( );
					}
					break;
				// Same two-call pattern as state 7, for the last board card.
				case 9:
					if ((( stepCount ) == 0 ))
					{
						selected = -1;
						stepCount = ( 1 );
						dealFifthTile( );
					}
					else
					{
						target = turn;
						if ( players[turn].active )
						{
							target = prevPlayer(turn);
						}

						selected = nextReadyPlayer(turn);

						resetFlags( );

						state = ( 10 );
						if (( mode == 2 ))
						{
							if (selected == humanIndex)
							{
								players[selected].reset( );
							}
						}
						else
						{
							players[selected].reset( );
						}
					}
					break;
				case 10:
					if (countReadyPlayers() == 1)
					{
						state = 13;
						collectChips();
						advanceState();
						break;
					}
					// Unlike the earlier rounds, seat state flags are cleared on every call here.
					resetFlags( );
					if ((selected == target) && (isTurnComplete()))
					{
						collectChips();
						stepCount = ( 0 );
						if (( mode == 2 ))
						{
							// The human that sends is the one at target while still in the hand,
							// or the one just before target when target's seat is flagged active
							// or out. The sent table names the seat after selected as next.
							if (((( humanIndex == target) &&
							     ( players[target].subMode == 0 )) || (((
									     ( players[target].active ) || (
									     ( players[target].subMode != 0 ) )) &&
							                                            ( humanIndex == prevPlayer(target))))))
							{
								target = selected = nextReadyPlayer(-1);
								state = ( 12 );

								MessageDispatcher.stateBytes = serialize();

								MessageDispatcher.session.sendMove(MessageDispatcher.gameId, 0, MessageDispatcher.stateBytes, 0, MessageDispatcher.stateBytes.length, nextReadyPlayer(selected));
							}

						}
						else
						{
							// The reveal starts at the lowest ready seat, which is also set as
							// target.
							target = selected = nextReadyPlayer(-1);
							state = ( 12 );
							advanceState();
						}

					}
					else
					{
						selected = nextActivePlayer(selected);
						players[selected].reset( );
					}
					break;
				// Each call asks the next ready seat to act with 9 until every in-hand card is
				// face up. Then winners are found, non-winning cards are flagged and the countdown
				// starts; its end calls back into state 13.
				case 12:
					if (allPlayersDone())
					{
						selected = -1;
						pendingResults = findWinners();
						markLockedTiles( pendingResults);


						state = ( 13 );
						startCountdown();
						recordResult();
					}
					else
					{
						selected = nextReadyPlayer(selected);
						players[selected].handleInput(
								9);
					}
					break;
				// Reached from the countdown, or directly when one ready seat remains, in which
				// case pendingResults may be empty and findWinners fills it.
				case 13:
					if ((pendingResults == null) ||
							((pendingResults != null) && (pendingResults.size() == 0)))
					{
						pendingResults = findWinners();
					}

					recordResult();
					awardPot(pendingResults);

					state = ( 14 );
					advanceState();
					break;
				// Prepares the next hand: seats flagged active leave, turn moves on, a new deck
				// and empty board are made, and held cards are dropped.
				case 14:
					removeDoneSlots( );
					state = ( 0 );
					selected = -1;
					turn = nextActivePlayer(turn);
					tileBoard =
							new Deck();
					tileBoard.x =
							panelX;
					tileBoard.y =
							panelY;
					tiles =
							new Vector();
					resetFlags( );
					for (int i =
					     0; i < 4; i++)
					{
						if (players[i] != null)
						{
							( players[i].parts) =
									null;
						}
					}

					// In mode 2 the same sender rule as state 10 applies, with turn in place of
					// target; locally the next hand starts at once.
					if (( mode == 2 ))
					{
						if (((
								( humanIndex == turn)) || (((
								( players[turn].active ) ||
								( players[turn].subMode != 0 ) ) &&
								( humanIndex == prevPlayer(turn))))))
						{
							MessageDispatcher.stateBytes = serialize();

							MessageDispatcher.session.sendMove(MessageDispatcher.gameId, 0, MessageDispatcher.stateBytes, 0, MessageDispatcher.stateBytes.length, -1);
						}
					}
					else
					{
						advanceState();
					}
					break;
			}

		}
		catch (Throwable t)
		{
			// a failed step is tried once more; a failure of that retry is dropped
			if (!retrying)
			{
				retrying = true;
				advanceState();
				retrying = false;
			}
		}
	}

	/**
	 * Calls playMidi with 1 if the human's seat is among pendingResults and with 2 otherwise. It
	 * runs once per hand, because state 0 clears summaryShown.
	 */
	private void recordResult()
	{
		if (!summaryShown)
		{
			boolean localWon = false;
			for (Enumeration results = pendingResults
			     .elements();
			     results.hasMoreElements(); )
			{
				if (((Integer)results.nextElement())
						.intValue() == humanIndex)
				{
					localWon = true;
				}
			}
			playMidi(localWon ? 1
			         : 2);
			summaryShown = true;
		}
	}

	/**
	 * At the start of each hand, clears each seat's stake (position), offset, held cards, state
	 * and pending flag.
	 */
	private void clearPlayerState()
	{
		for (int i = 0; i < 4; i++)
		{
			if (players[i] != null)
			{
				players[i].position = 0;
				players[i].offset = 0;
				players[i].parts = null;
				players[i].state = 0;
				players[i].pending = false;
			}
		}
	}

	/**
	 * True when every card held by in-hand seats is face up. Each such seat must have a non-null
	 * parts vector here.
	 */
	private boolean allPlayersDone()
	{
		for (int index = 0; index < 4; index++)
		{
			if ((players[index] != null) && (players[index].subMode == 0))
			{
				for (Enumeration enumeration = players[index].parts.elements(); enumeration.hasMoreElements();)
				{
					if (!(( ( Card )( enumeration.nextElement() ) ) ).faceUp)
					{
						return false;
					}
				}
			}
		}


		return true;
	}

	/**
	 * A single winner takes the whole pot. Otherwise each winner, in seat order, is paid share =
	 * pot / count, and whoever finds less than two shares left takes all that remains. Example:
	 * pot 100 with winners 0, 2 and 3 pays 33, 33 and 34, leaving the pot at 67, then 34, then 0.
	 * Every payout starts a chip animation.
	 */
	private void awardPot(Vector winners)
	{
		if (winners.size() == 1)
		{
			if (players[((Integer)winners.firstElement()).intValue()] != null)
			{
				players[((Integer)winners.firstElement()).intValue()].remaining += pot.amount;
				activePlayer = players[((Integer)winners.firstElement()).intValue()];
				placePot(players[((Integer)winners.firstElement()).intValue()], new ChipPile(pot.amount), 20);
			}

			pot.setAmount(0);
		}
		else
		{
			int share = pot.amount / winners.size();

			for (int i = 0; i < 4; i++)
			{
				if ((players[i] != null) && (players[i].subMode == 0))
				{
					boolean isWinner = false;
					for (int j = 0; j < winners.size(); j++)
					{
						if (i == ((Integer)winners.elementAt(j)).intValue())
						{
							isWinner = true;
							break;
						}
					}

					if (isWinner)
					{
						if ((pot.amount - share) >= share)
						{
							players[i].remaining += share;
							activePlayer = players[i];
							placePot(players[i], new ChipPile(share), 20);
							pot.setAmount(pot.amount - share);
						}
						else
						{
							players[i].remaining += pot.amount;
							activePlayer = players[i];
							placePot(players[i], new ChipPile(pot.amount), 20);
							pot.setAmount(0);
						}
					}
				}
			}
		}
		// In mode 2, each human seat's new remaining is reported.
		if ((mode == 2))
		{
			for (int i = 0; i < 4; i++)
			{
				if ((players[i] != null) && (players[i] instanceof HumanPlayer))
				{
					MessageDispatcher.session.sendBet(players[i].remaining);
				}
			}
		}
	}

	/**
	 * With five board cards, each in-hand seat's two cards plus the board form a seven-card
	 * PokerHand. compare returning 1 starts a new winner list, and 0 adds a tie. Without a full
	 * board, every in-hand seat not flagged active is returned as a winner.
	 */
	private Vector findWinners()
	{
		if ((tiles != null) && ((tiles == null) || (tiles.size() >= 5)))
		{
			PokerHand[] hands = new PokerHand[countReadyPlayers()];
			int[] ids = new int[countReadyPlayers()];
			Card[] cards = new Card[7];

			for (int i = 0; i < 5; i++)
			{
				cards[i] = ( ( Card )( tiles.elementAt(i) ) );
			}
			int idx = 0;

			for (int i = 0; i < 4; i++)
			{
				if ((players[i] != null) && (players[i].subMode == 0) && (players[i].parts != null) && (!players[i].parts.isEmpty()))
				{
					cards[5] = ( ( Card )( players[i].parts.elementAt(0) ) );
					cards[6] = ( ( Card )( players[i].parts.elementAt(1) ) );

					hands[idx] = new PokerHand(cards);
					ids[idx] = i;
					idx++;
				}
			}

			Vector winners = new Vector();

			// The first built hand is the starting best; slots left unbuilt because a seat held no
			// cards stay null and are skipped.
			PokerHand best = hands[0];
			winners.addElement(new Integer(ids[0]));

			for (int i = 1; i < hands.length; i++)
			{
				if (hands[i] != null)
				{
					int cmp;
					if ((cmp = hands[i].compare(best)) == 1)
					{
						winners.removeAllElements();
						best = hands[i];
						winners.addElement(new Integer(ids[i]));
					}
					else if (cmp == 0)
					{
						winners.addElement(new Integer(ids[i]));
					}
				}
			}

			// The rank text is set only when two or more ready seats reached the showdown.
			if (countReadyPlayers() >= 2)
			{
				message = best.rankName( );
			}


			return winners;
		}
		Vector winners = new Vector();
		for (int i = 0; i < 4; i++)
		{
			if ((players[i] != null) && (!players[i].active) && (players[i].subMode == 0))
			{
				winners.addElement(new Integer(i));
			}
		}

		return winners;
	}

	/**
	 * Flags cards as special when they did not win. With a tie, this covers every card of losing
	 * in-hand seats. With one winner, it covers losers' cards plus any board or winner card whose
	 * code is not in the best hand. All unflagged cards in two-card holdings and in a full board
	 * are then marked.
	 */
	private void markLockedTiles(Vector winners)
	{
		if (winners.size() > 1)
		{
			for (int i = 0; i < 4; i++)
			{
				if ((players[i] != null) && (players[i].subMode == 0))
				{
					boolean isWinner = false;
					for (int j = 0; j < winners.size(); j++)
					{
						if (((Integer)winners.elementAt(j)).intValue() == i)
						{
							isWinner = true;
							break;
						}
					}
					if (!isWinner)
					{
						for (Enumeration enumeration = players[i].parts
						     .elements(); enumeration.hasMoreElements();)
						{
							(( ( Card )( enumeration.nextElement() ) )).special = true;
						}
					}
				}
			}
		}
		else if (winners.size() == 1)
		{
			int winnerIdx = ((Integer)winners.firstElement()).intValue();
			for (int i = 0; i < 4; i++)
			{
				if ((players[i] != null) && (i != winnerIdx) && (players[i].subMode == 0))
				{
					for (Enumeration enumeration = players[i].parts
					     .elements(); enumeration.hasMoreElements();)
					{
						(( ( Card )( enumeration.nextElement() ) )).special = true;
					}
				}
			}

			// Rebuilds the winner's seven cards so best.cards gives the codes that form the
			// winning hand.
			Card[] cards = new Card[7];

			for (int t = 0; t < 5; t++)
			{
				cards[t] = ( ( Card )( tiles.elementAt(t) ) );
			}

			cards[5] = ( ( Card )( players[winnerIdx].parts.elementAt(0) ) );
			cards[6] = ( ( Card )( players[winnerIdx].parts.elementAt(1) ) );
			PokerHand best = new PokerHand(cards);
			for (int t = 0; t < tiles.size(); t++)
			{
				boolean matched = false;
				for (int k = 0; k < best.cards.length; k++)
				{
					if ((( ( Card )( tiles.elementAt(t) ) ) ).code == best.cards[k]
							.code)
					{
						matched = true;
					}
				}
				if (!matched)
				{
					(( ( Card )( tiles.elementAt(t) ) )).special = true;
				}
			}
			for (int t = 0; t < players[winnerIdx].parts.size(); t++)
			{
				boolean matched = false;
				for (int k = 0; k < best.cards.length; k++)
				{
					if ((( ( Card )( players[winnerIdx].parts.elementAt(t) ) ) ).code == best.cards[k]
							.code)
					{
						matched = true;
					}
				}
				if (!matched)
				{
					(( ( Card )( players[winnerIdx].parts.elementAt(t) ) )).special = true;
				}
			}
		}

		for (int i = 0; i < 4; i++)
		{
			if ((players[i] != null) && (players[i].parts != null) && (players[i].parts.size() == 2))
			{
				if (!( ( Card )( players[i].parts.elementAt(0) ) ).special)
				{
					( ( Card )( players[i].parts.elementAt(0) ) ).marked = true;
				}
				if (!( ( Card )( players[i].parts.elementAt(1) ) ).special)
				{
					( ( Card )( players[i].parts.elementAt(1) ) ).marked = true;
				}
			}
		}
		if ((tiles != null) && (tiles.size() == 5))
		{
			for (int t = 0; t < 5; t++)
			{
				if (!( ( Card )( tiles.elementAt(t) ) ).special)
				{
					( ( Card )( tiles.elementAt(t) ) ).marked = true;
				}
			}
		}
	}

	/**
	 * Creates the pot if it is missing, then adds each seat's stake to it and zeroes the stake.
	 */
	private void collectChips()
	{
		if (pot == null)
		{
			pot = new ChipPile(0, strings[31]);
		}

		if (players != null)
		{
			for (int index = 0; index < 4; index++)
			{
				if (players[index] != null)
				{
					pot.setAmount(pot.amount +
							players[index].position);
					players[index].position = 0;
				}
			}
		}
	}

	/**
	 * Takes the reference stake from the first ready seat that still has chips, re-checking up to
	 * four times, then requires every ready seat with chips to match it. Seats with nothing left
	 * are excused, so stakes of 20, 20 and 5 from a broke seat count as complete. No ready seat at
	 * all also counts as complete.
	 */
	private boolean isTurnComplete()
	{
		int referenceTurn;
		if ((referenceTurn = nextReadyPlayer(-1)) == -1)
		{
			return true;
		}
		else
		{
			for (int i = 0; i < 4; i++)
			{
				if ((players[referenceTurn].remaining == 0))
				{
					referenceTurn = nextReadyPlayer(referenceTurn);
				}
			}

			int requiredTurn = players[referenceTurn].position;

			for (int i = 0; i < 4; i++)
			{
				if ((players[i] != null) && (players[i].subMode == 0) && (!players[i].active) && (players[i].remaining != 0) && (players[i].position != requiredTurn))
				{
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Binds the bot to this screen and stores its seat number in its mode field.
	 */
	private void addBot( BotPlayer player, int slot)
	{
		if (players == null)
		{
			players = new Entity[4];
		}
		int idx = slot;
		player.screenState = this;
		player.mode =
				 idx;
		players[idx] = player;
	}

	/**
	 * Also sets frames from saveData[9] and the label from save bytes 10 or 28, depending on mode,
	 * then calls update before seating.
	 */
	public final void addHuman( HumanPlayer player, int slot)
	{
		if (players == null)
		{
			players = new Entity[4];
		}
		int idx = slot;
		player.screenState = this;
		player.mode =
				 idx;
		player.frames = saveData[ 9 ];
		if ( mode == 2 )
		{
			player.label = readString( 10, 18 );
		}
		else
		{
			player.label = readString( 28, 18 );
		}
		player.update();
		players[idx] = player;
	}

	private void addRemote(PlayerPanel panel, int slot)
	{
		if (players == null)
		{
			players = new Entity[4];
		}
		int idx = slot;
		panel.screenState = this;
		panel.mode =
				 idx;
		players[idx] = panel;
	}

	/**
	 * Returns the next seat after index, wrapping 3 to 0, that is occupied and not flagged active,
	 * or index itself when none exists; subMode is ignored.
	 */
	private int nextActivePlayer( int index)
	{
		int nextIndex = (index +1) %4;
		for (int i = 0; i < 4; i++)
		{
			if ((players[nextIndex] != null) && (!players[nextIndex].active))
			{
				return nextIndex;
			}
			else
			{
				nextIndex = (nextIndex +1)%4;
			}
		}


		return index;
	}

	/**
	 * Like nextActivePlayer, but the seat must also have subMode 0. Called with -1 it returns the
	 * lowest such seat, or -1 when there is none; with seats 0, 1 and 3 ready, nextReadyPlayer(3)
	 * is 0.
	 */
	public final int nextReadyPlayer( int index)
	{
		int nextIndex = (index +1) %4;
		for (int i = 0; i < 4; i++)
		{
			if ((players[nextIndex] != null) && (players[nextIndex].subMode == 0) && (!players[nextIndex].active))
			{
				return nextIndex;
			}
			else
			{
				nextIndex = (nextIndex +1)%4;
			}
		}


		return index;

	}

	/**
	 * Same test as nextActivePlayer.
	 */
	public final int nextPlayer( int index)
	{
		int nextIndex = (index +1) %4;
		for (int i = 0; i < 4; i++)
		{
			if ((players[nextIndex] != null) && (!players[nextIndex].active))
			{
				return nextIndex;
			}
			else
			{
				nextIndex = (nextIndex +1)%4;
			}
		}


		return index;
	}

	/**
	 * Searches backwards; ((index - 1) + 4) % 4 wraps 0 to 3. Returns index when no ready seat is
	 * found.
	 */
	public final int prevPlayer( int index)
	{
		int prevIndex = ((index -1) +4)%4;
		for (int i = 0; i < 4; i++)
		{
			if ((players[prevIndex] != null) && (players[prevIndex].subMode == 0) && (!players[prevIndex].active))
			{
				return prevIndex;
			}
			else
			{
				prevIndex = ((prevIndex -1) +4) %4;
			}
		}

		return index;
	}

	/**
	 * Configures the shared dialog and remembers the current soft keys. New keys are installed
	 * only if at least one label given is not -1, and nextFlow becomes flowState.
	 */
	private void showPopup( String title,  String body, int slide, int top, int width, int height, int nextFlow, int rightKey, int leftKey)
	{
		( GameScreen2.dialog =
				new TextPanel() ).configure( title, body, null, slide, top, width,
		                                             height -4 );
		savedLeftKey = PokerUtil.softKeys[0];
		savedRightKey = PokerUtil.softKeys[1];
		if (( rightKey != -1 )
				|| ( leftKey != -1 ))
		{
			setSoftKeys( rightKey, leftKey);
		}

		flowState = nextFlow;
	}

	/**
	 * Draws the dialog box 4 pixels taller than its body, but only while flowState is not -2.
	 */
	private void drawPopup(  Graphics g )
	{
		if (flowState == -2 )
		{
			return;
		}
		else
		{
			g.setClip(0, 0, 128, barY );
			drawTextBox( g, null, GameScreen2.dialog.x, GameScreen2.dialog.y, GameScreen2.dialog.width, GameScreen2.dialog.height + 4, 0x7f00, 0 );
			GameScreen2.dialog.onPaint(g);
		}
	}

	/**
	 * Takes over the tick while a popup exists. Counted popups tick down, flowState 1 closes the
	 * popup and restores the keys, and an open popup sends key -7 to quitToTitle and fire to
	 * advanceState. Returns false only when no popup is up.
	 */
	private boolean handleInput()
	{
		// Every 600 ticks the dialog text is rebuilt with the number of elapsed 600-tick units,
		// using string 123 for one unit and 124 from two on.
		if ((resultTimer > 0) && (resultTimer % 600 == 0) && (GameScreen2.dialog != null))
		{
			GameScreen2.dialog.setText(strings[102] + " " + strings[122] + " " + resultTimer / 600
			               + " " + strings[(resultTimer / 600) >= 2 ? 124 : 123] + ".");
		}
		if ( flowState > 1 )
		{
			flowState--;
			return true;
		}
		else if ( flowState == 1 )
		{
			flowState = ( -2 );
			setSoftKeys( savedRightKey, savedLeftKey);
			resultTimer = -1;
			return true;
		}
		else
		{
			if (( flowState == -2 ) || (GameScreen2.dialog == null ))
			{
			}
			else
			{
				if ((( pressedKey == -7) && (
						( softKeys[1]) != -1 )))
				{
					quitToTitle();
				}
				if ((pressedKey == Canvas.FIRE) && ((
						( softKeys[0]) != -1 )))
				{
					advanceState();
				}
				if ( pressedKey != -7 )
				{
					GameScreen2.dialog.onTick();
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Both bets come from the same row, row 3 outside modes 0 and 1, and the blinds follow from
	 * them.
	 */
	private void chooseStakes()
	{
		byte smallIndex = 3;
		byte bigIndex = 3;
		if (( mode ) == 0 ||
				( mode ) == 1)
		{
			smallIndex = saveData[6];
			bigIndex = saveData[6];
		}
		smallBet = SIZE_TABLE[smallIndex][0];
		bigBet = SIZE_TABLE[bigIndex][1];

		computeBlinds();
	}

	/**
	 * For example, smallBet 10 gives blinds of 5 and 10.
	 */
	private void computeBlinds()
	{
		smallBlind = (smallBet >> 1);
		bigBlind = smallBet;
	}

	/**
	 * Shows the result for 175 ticks, which tickDelay counts down.
	 */
	private void startCountdown()
	{
		setSoftKeys( -1, LABEL_CONTINUE );
		showBanner = true;
		delayTimer = 175;
	}

	/**
	 * The countdown ends at 1, or on fire while the banner shows, and then advances the step
	 * machine. Returns true while ticks remain, so onTick stops early.
	 */
	private boolean tickDelay()
	{
		if ((delayTimer == 1) || ((showBanner) && (pressedKey == Canvas.FIRE)))
		{
			pressedKey = 0;
			delayTimer = -1;
			showBanner = false;
			message = null;
			setSoftKeys(LABEL_MENU, -1);
			advanceState();
		}
		if (delayTimer > 1)
		{
			delayTimer--;
			return true;
		}
		return false;
	}

	/**
	 * Counts occupied seats not flagged active, whatever their subMode.
	 */
	public final int countPlayers()
	{
		int count = 0;

		if (players != null)
		{
			for (int index = 0; index < 4; index++)
			{
				if ((players[index] != null) && (!players[index].active))
				{
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Counts occupied seats with subMode 0 that are not flagged active; the step machine treats
	 * these as still in the hand.
	 */
	public final int countReadyPlayers()
	{
		int count = 0;

		if (players != null)
		{
			for (int index = 0; index < 4; index++)
			{
				if ((players[index] != null) && (players[index].subMode == 0) && (!players[index].active))
				{
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Returns the largest current stake among occupied seats, or 0 when fewer than two are seated.
	 */
	public final int highestBet()
	{
		int best = 0;

		if ((hasMultiplePlayers()))
		{
			for (int index = 0; index < 4; index++)
			{
				if ((players[index] != null) && (players[index].position > best))
				{
					best = players[index].position;
				}
			}
		}
		return best;
	}

	/**
	 * Four bet units, so row 3 stakes give 40 before state 7 and 80 from state 7 on.
	 */
	public final int betCap()
	{
		return 4 *(( betUnit()));
	}

	public final int betUnit()
	{
		if ( state < 7 )
		{
			return smallBet;
		}
		else
		{
			return bigBet;
		}
	}

	private boolean hasMultiplePlayers()
	{
		if (((players != null)) && ((countPlayers() >= 2)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean hasMultipleReady()
	{
		if (((players != null)) && ((countReadyPlayers() >= 2)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Zeroes each seat's state before a betting round and at cleanup.
	 */
	private void resetFlags()
	{
		for (int i = 0; i < 4; i++)
		{
			if (players[i] != null)
			{
				( players[i].state) =
						0;
			}
		}
	}

	/**
	 * Puts subMode 1 seats back to 0; state 0 then sets 1 again on seats with nothing left.
	 */
	public final void clearReadyFlags()
	{
		for (int i = 0; i < 4; i++)
		{
			if ((players[i] != null) && ( players[i].subMode == 1 ))
			{
				players[i].subMode = 0;
			}
		}
	}

	private void markEmptyAsLeft()
	{
		for (int i = 0; i < 4; i++)
		{
			if ((players[i] != null) && (players[i].remaining == 0))
			{
				players[i].subMode = 1;
			}
		}
	}

	private void removeDoneSlots()
	{
		for (int i = 0; i < 4; i++)
		{
			if ((players[i] != null) && ( players[i].active ))
			{
				players[i] = null;
			}
		}
	}

	/**
	 * Only broke bots are removed, and turn moves to the next occupied seat not flagged active
	 * after each removal.
	 */
	private void removeEmptySlots()
	{
		for (int i = 0; i < 4; i++)
		{
			if ((players[i] != null) && (players[i].remaining == 0) && (( players[i] ) instanceof BotPlayer))
			{
				players[i] = null;
				turn = nextActivePlayer(turn);
			}
		}
	}

	/**
	 * Builds a 192-byte table. Four 40-byte seat records come first, with an empty seat written as
	 * 0xFF then zeros. At 160 follow mySeat, a deck length byte and the deck bytes, then a board
	 * length byte (twice the card count) with all codes followed by all special flags. Then come
	 * selected, turn, state, target and stepCount, and finally the pot in three little-endian
	 * bytes.
	 */
	final public byte[] serialize()
	{
		int offset = 0;
		byte[] out = new byte[192];
		if (players == null)
		{
			players = new Entity[4];
		}
		for (int i = 0; i < 4; i++)
		{
			if (players[i] != null)
			{
				byte[] bytes = players[i].serialize();
				System.arraycopy(bytes, 0, out,  40*i, bytes.length);
			}
			else
			{
				byte[] bytes = new byte[  40];
				bytes[0] = (byte)0xFF;
				System.arraycopy(bytes, 0, out,  40*i,
				                 bytes.length);
			}
		}
		offset += 160;

		out[offset++] = (byte)MessageDispatcher.mySeat;

		if (tileBoard == null)
		{
			tileBoard = new Deck();
			tileBoard.x = -100;
		}

		byte[] tmp = tileBoard.toBytes();
		out[offset++] = (byte)tmp.length;
		System.arraycopy(tmp, 0, out, offset, tmp.length);
		offset += tmp.length;
		if (tiles == null)
		{
			out[offset++] = 0;
		}
		else
		{
			byte[] bytes = new byte[2 * tiles.size()];
			out[offset++] = (byte)bytes.length;

			for (int index = 0; index < (bytes.length / 2); index++)

			{
				bytes[index] = (byte)(( ( Card ) ( tiles.elementAt(index))).code);

				bytes[index + bytes.length / 2] = (
						(( ( Card ) ( tiles.elementAt(index))).special) ? (byte)0x01 : (byte)0x00);
			}

			System.arraycopy(bytes, 0, out, offset, bytes.length);
			offset += bytes.length;
		}

		out[offset++] = (byte)selected;
		out[offset++] = (byte)turn;
		out[offset++] = (byte)state;
		out[offset++] = (byte)target;
		out[offset++] = (byte)stepCount;

		// Example: a pot of 70000 = 0x011170 is written as 0x70, 0x11, 0x01; only amounts below
		// 16777216 fit.
		for (int i = 0; i < 3; i++)
		{
			out[offset+i] = ((byte)(( (pot.amount >> 8 * i)) & 0xFF) );
		}

		return out;
	}

	/**
	 * Applies a table made by serialize. It validates the buffer, arms the takeover timeout, drops
	 * moving owned cards, then rebuilds seats, deck, board, step fields and pot. Existing seats
	 * read their record; an empty seat whose record starts with 0x01 gets a new HumanPlayer at
	 * humanIndex, a PlayerPanel in mode 2, or a BotPlayer otherwise.
	 */
	final public void restore( byte[] data2)

	{
		if (!isWellFormed(data2))
		{
			return;
		}
		// 1200 ticks before onTick lets the human take over.
		timeout = (200 * 6);


		if (sprites != null)
		{
			try
			{
				for (int index2 = (sprites.size() - 1); index2 >= 0; index2--)

				{
					if (( ( sprites.elementAt(index2)) instanceof Card ) &&
							((
							( ( Card ) ( sprites.elementAt(index2))).owner) !=
							null))
					{
						sprites.removeElementAt(index2);
					}
				}
			}
			catch (Throwable t)
			{
				sprites.removeAllElements();
			}
		}


		int seat;
		int offset = 0;
		for (
				int index = 0; index < 4; index++)

		{
			seat = index;

			byte[] in = new byte[ 40 ];
			System.arraycopy(data2, 0 +  40*index, in, 0, 40);
			// A record starting with 0xFF leaves the seat as it is; the seat is not cleared.
			if ((in[0] == (byte)0xFF))
			{
				offset += 40;
			}
			else
			{
				offset += 40;
				if ( ( index ) ==
						 humanIndex )
				{
					if ((players[seat] == null) && (in[0] == (
							byte)0x01))
					{
						HumanPlayer hp;
						(
								hp = new HumanPlayer(this)).update();
						hp.originX = slotX[humanIndex];
						hp.originY =
								slotY[humanIndex];
						hp.deserialize(in);
						addHuman(hp, seat);
					}
					else
					{
						players[seat].deserialize(in);
					}
				}
				else
				{
					if (((players[seat] == null)) && ((in[0] == (
							byte)0x01)))
					{
						if (( mode == 2 ))
						{
							PlayerPanel panel;
							(
									panel = new PlayerPanel(this))
									.deserialize(in);
							addRemote(panel, seat);
						}
						else
						{
							BotPlayer bp;
							(bp =
									new BotPlayer(this)).originX =
									slotX[seat];
							bp.originY =
									slotY[seat];
							bp.deserialize(in);
							addBot( bp, seat);
						}
					}
					else
					{
						players[seat].deserialize(in);
					}


				}
			}

		}

		// skip the seat byte
		offset++;

		// Lengths are read as signed bytes, and isWellFormed has already rejected negative ones.
		byte[] tmp = new byte[data2[offset++]];
		System.arraycopy(data2, offset, tmp, 0, tmp.length);
		tileBoard = new Deck();
		tileBoard.x = panelX;
		tileBoard.y =
				panelY;
		tileBoard.fromBytes(tmp);
		offset += tmp.length;
		tiles =
				new Vector();
		tmp = new byte[data2[offset++]];
		if (tmp.length != 0)
		{
			// For n = length/2 cards, each code is at offset and its flag at offset + n. The loop
			// moves past the codes, and the next line moves past the flags; with three cards, the
			// codes take 0..2, the flags 3..5, and offset ends 6 further.
			for (int index = 0; index < (tmp.length / 2); index++)

			{
				Card c;
				(
						c = new Card(data2[offset])).posX =
						tileX + 16*index;
				c.posY = tileY;
				c.faceUp = true;
				c.special =
						(data2[offset + tmp.length / 2] != 0x00);
				tiles.addElement(c);
				offset++;
			}

			offset += tmp.length / 2;
		}

		// Read as signed bytes, so -1 survives the round trip.
		selected = data2[offset++];
		turn = data2[offset++];
		state = data2[offset++];
		target = data2[offset++];
		stepCount = data2[offset++];

		int amount = 0;
		if (pot == null)
		{
			pot = new ChipPile(0, strings[31]);
		}
		pot.x = potX;
		pot.y = potY;
		// & 0xFF keeps each byte unsigned before it is shifted into place.
		for (int j = 0; j < 3; j++)
		{
			amount += (data2[offset+j] & 0xFF) <<  8 * j;
		}
		pot.setAmount(amount);
	}

	/**
	 * Requires non-negative deck and board lengths that fit, eight bytes left for the step fields
	 * and pot, and selected, turn and target within -1..3, since these are used as seat indexes.
	 */
	private static boolean isWellFormed(byte[] data)
	{
		int offset = 40 * 4 + 1;
		if ((data == null) || (data.length < offset + 1))
		{
			return false;
		}
		int deckLength = data[offset++];
		if ((deckLength < 0) || (offset + deckLength + 1 > data.length))
		{
			return false;
		}
		offset += deckLength;
		int tileLength = data[offset++];
		if ((tileLength < 0) || (offset + tileLength + 8 > data.length))
		{
			return false;
		}
		offset += tileLength;
		// Offsets of selected, turn and target; state at offset + 2 is not range checked.
		int[] seatFields = { offset, offset + 1, offset + 3 };
		for (int i = 0; i < seatFields.length; i++)
		{
			if ((data[seatFields[i]] < -1) || (data[seatFields[i]] > 3))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Cancels a running countdown along with its banner and message.
	 */
	private void resetPause()
	{
		setSoftKeys(LABEL_MENU, -1);
		delayTimer = -1;
		showBanner = false;
		message = null;
	}

	/**
	 * Clears the menu, help and input flags, and creates the shared text field, the dialog and a
	 * menu of type 2 in mode 2 or 1 otherwise, sized to the table area.
	 */
	private static void initStatics()
	{
		showingMenu = false;
		showingHelp = false;
		inputActive = false;
		GameScreen2.nameField = new TextBox();
		GameScreen2.dialog = new TextPanel();
		menu = new ListMenu();
		menu.setup(mode == 2 ? 2 : 1, 0, 0, 128, barY);
		menu.selected = 0;
		menu.scroll = 0;
	}

	/**
	 * Layers help, name entry and menu; the menu is drawn only when neither help nor text entry is
	 * active.
	 */
	private static void drawMenu(Graphics g)
	{
		GameScreen2.paintBackground(g);
		drawGradient(g, 0, 0, 128, barY, 0x3F1507, 0x3F1507);

		if (showingHelp)
		{
			GameScreen2.dialog.onPaint(g);
		}

		if (inputActive)
		{
			drawOutlinedText( g, strings[59], 64, 0, Graphics.TOP | Graphics.HCENTER,  0xFF0000,  0);

			GameScreen.smallFont.getHeight();
			GameScreen2.nameField.drawX = (128 - g.getFont().stringWidth(GameScreen2.nameField.text)) / 2;
			GameScreen2.nameField.drawY = (barY - GameScreen.smallFont.getHeight()) / 2;
			GameScreen2.nameField.onPaint(g);
		}

		if ((showingMenu) && (!showingHelp && !inputActive))
		{
			menu.onPaint(g);
		}
	}

	/**
	 * Runs while the menu shows. Key -7 closes help, fire in the text field sends its text, and
	 * the menu key on row id 11 or fire on row id 29 closes the menu; otherwise help, the field or
	 * the menu gets the tick. Choices arrive through nextScreen, and handled values are reset to
	 * -1.
	 */
	private void handleMenu()
	{
		if ( pressedKey == -7 && showingHelp )
		{
			showingHelp = false;
			PokerUtil.pressedKey = 0;
		}
		// Fire coming from KEY_NUM5 does not submit. The text is sent as writeUTF bytes through
		// sendData and shown above the human for 40.
		if ( ((
				( pressedKey ) == Canvas.FIRE)) &&
				(( lastKeyCode ) != Canvas.KEY_NUM5) &&
				(inputActive) &&
				(( GameScreen2.nameField.text.length()) != 0))
		{
			greeting = GameScreen2.nameField.text;
			byte[] data = null;
			try
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();

				DataOutputStream out = new DataOutputStream(bytes);

				out.writeUTF( GameScreen2.nameField.text);
				data = bytes.toByteArray();

				bytes.close();
			}
			catch (Throwable e)
			{
			}

			MessageDispatcher.session.sendData(MessageDispatcher.gameId, data);
			inputActive = false;
			showingMenu = false;
			PokerUtil.pressedKey = 0;

			if ((players != null) && (players[humanIndex] != null) && (players[humanIndex].visible))
			{
				setSoftKeys(LABEL_MENU, -1);
			}
			else
			{
				setSoftKeys(LABEL_MENU, -1);
			}

			players[humanIndex].showMessage(GameScreen2.nameField.text, 40);
			return;
		}
		if ((( !showingHelp ) &&
				!( inputActive ) && (
				( pressedKey ) == (
				(byte) 0xF9))) && (
				( menu.rows[menu.selected][3]) == 11 ) ||
				( pressedKey == Canvas.FIRE) &&
				(menu.rows[menu.selected][0] == 29))
		{
			showingMenu = false;
			if ((players != null) && (players[humanIndex] != null) && (players[humanIndex].visible))
			{
				setSoftKeys(LABEL_MENU, -1);
			}
			else
			{
				setSoftKeys(LABEL_MENU, -1);
			}
			menu.selected = 0;
			menu.scroll = 0;
			PokerUtil.pressedKey = 0;
			return;
		}

		if (showingHelp)
		{
			GameScreen2.dialog.onTick();
		}

		if (inputActive)
		{
			// The menu key with the cursor at 0 leaves text entry.
			if ( GameScreen2.nameField.cursor == 0 && ( pressedKey == (
					(byte) 0xF9)) )
			{
				inputActive = false;
			}
			else
			{
				GameScreen2.nameField.onTick();
			}
		}

		if ((showingMenu) && (!showingHelp && !inputActive))
		{
			menu.onTick();
		}

		// These values open the help dialog at full size with the big font. Value 20 opens text
		// entry seeded with the last sent greeting, limited to 15 characters or what fits in 128
		// pixels.
		if (( nextScreen == 9 ) ||
				( nextScreen == 8 ) ||
				( nextScreen == 30 )
				|| (( nextScreen == 24 ) &&
				( saveData[5]==0)))
		{
			final TextPanel scrollableTextBox;
			( scrollableTextBox =
					GameScreen2.dialog ).configure(
					GameScreen2.getDialogTitle( nextScreen),
					GameScreen2.getDialogMessage( nextScreen),
					null, 0, 0,
					( 128 ),
					barY );
			nextScreen =( -1 );
			showingHelp = true;
			GameScreen2.dialog.hasFrame = true;
			GameScreen2.dialog.useBigFont = true;
			setSoftKeys( LABEL_BACK, -1);
		}
		else if (nextScreen == 20)
		{
			nextScreen = ( -1 );
			GameScreen2.nameField.setup(greeting, Math.min(15, charCapacity(smallFont, 128)), INPUT_MODE);
			GameScreen2.nameField
					.setColors( 0xFFD800,
					           0xFFD800,  0,  0 );
			GameScreen2.nameField.refresh();
			GameScreen2.nameField.focused = true;
			inputActive = true;
		}
		else
		{
			// Value 100 quits in mode 2. Otherwise it clears saveData[374] and offers a score of
			// final remaining minus the starting amount, setting nextScreen to 21 when addScore
			// accepts. Value 24 sets that flag and stores the game.
			if (nextScreen == 100)
			{
				if (( mode ) == 2)
				{
					quitToTitle();
				}
				else
				{
					saveData[374] = ( 0 );
					menu.selected = 0;
					menu.scroll = 0;
					PokerUtil.pressedKey = 0;
					GameScreen2.menu.setMode(0);
					if (GameScreen2.addScore(
							(players[humanIndex].label),
							(players[humanIndex].remaining
									-TIME_LIMITS[saveData[1]])))
					{
						GameScreen2.menu.setMode(0);
						ListMenu.selectById(32);
						nextScreen =( 21 );
					}
				}
			}
			else if (nextScreen == 24)
			{
				saveData[374] = ( 1 );
				PokerUtil.pressedKey = 0;
				saveState();
			}
		}
	}

	/**
	 * Pings the current game if one exists, resets MessageDispatcher and sets nextScreen to 100.
	 */
	private static void quitToTitle()
	{
		GameScreen2.menu.setMode(0);
		ListMenu.selectById(23);
		if ( MessageDispatcher.gameId != 0 )
		{
			MessageDispatcher.session.sendPing(MessageDispatcher.gameId);
		}
		MessageDispatcher.reset();
		nextScreen = 100;
	}

	/**
	 * Only stores the raw key code for handleMenu's KEY_NUM5 test.
	 */
	final public void onKey( int key)
	{
		lastKeyCode = key;
	}

	/**
	 * Advances the step machine once if the human's timer is above 1. It then fills empty seats
	 * with tmp bots holding 0 remaining, so every record is written from an entity, serializes,
	 * and removes the placeholders. Settings are stored at 375..378, and loadState drops tmp seats
	 * after restore.
	 */
	final public void saveState()
	{
		try
		{
			if ((players != null))
			{
				for (int index = 0; index < 4; index++)
				{
					if ((players[index] != null) && (players[index] instanceof HumanPlayer))
					{
						if ((( ( HumanPlayer )( players[index] ))
								.timer > 1))
						{
							advanceState();
						}
						break;
					}
				}
			}
		}
		catch (Throwable t)
		{
		}
		for (int index = 0; index < 4; index++)
		{
			if (players[index] == null)
			{
				BotPlayer bp;
				(bp = new BotPlayer(this)).label = "tmp";
				bp.remaining = 0;
				addBot( bp, index);
			}
		}

		byte[] state = serialize();
		for (int index = 0; index < 4; index++)
		{
			if ((players[index] != null) && (players[index].label.compareTo("tmp") == 0))
			{
				players[index] = null;
			}
		}

		// 192 bytes from 182 end at 373, just below the flag at 374 and the settings at 375..378.
		System.arraycopy(state, 0, saveData, 182, state.length);
		saveData[375] = saveData[1];
		saveData[376] = saveData[46];
		saveData[377] = saveData[6];
		saveData[378] = (byte)humanIndex;
		saveGame();
	}

	/**
	 * Restores the stored settings before chooseStakes, so the bets match the saved row, then
	 * calls restore. A game stored at state 3 or earlier restarts the hand at state 0. Otherwise
	 * the human resumes if it was selected, or the step machine continues.
	 */
	private void loadState()
	{
		saveData[1] = saveData[375];
		saveData[46] = saveData[376];
		saveData[6] = saveData[377];
		humanIndex = saveData[378];
		chooseStakes();

		// 40*4 + 32 = 192, the size of the serialize buffer.
		byte[] data = new byte[ ( 40 )* 4 + 32 ];
		System.arraycopy(saveData, 182, data, 0, data.length);

		restore(( data));

		for (int i = ( 0 ); i < 4; i++)
		{
			if ((players[i] != null) && (players[i].label.compareTo("tmp") == 0))
			{
				players[i] = null;
			}
		}

		if ( state <= 3 )
		{
			state = ( 0 );
			advanceState();
		}
		else
		{
			if (( selected ) == humanIndex)
			{
				players[humanIndex].reset();
			}
			else
			{
				advanceState();
			}
		}
	}
}
