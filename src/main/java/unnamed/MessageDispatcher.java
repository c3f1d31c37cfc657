/*
 * Decodes packets from the poker connection and applies them to the table state held in static
 * fields. handleMessage takes either a byte array, whose first byte selects the handler, or an
 * Exception, which drops the connection; an empty array leads to a login request instead. Join and
 * seat-list packets fill playerNames, playerData and seatValues and fix mySeat and gameId. Later
 * packets for that gameId update GameScreen's players: text messages, departures and patches to
 * the serialized table state. reset returns the fields to their no-game values, disconnect closes
 * and forgets the session, and processing is raised while handleMessage runs and cleared on each
 * exit.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final  class MessageDispatcher extends PokerUtil
{
  /**
   * Values of the local seat: slot 0 holds one byte from the packet and slots 1..count hold longs.
   * It is allocated with 10 slots on first use, and after the local join it is the same array as
   * playerData[mySeat].
   */
  public static long[] seatValues;
  /**
   * Names per seat, 0 to 3; an empty string marks a seat reported free or left.
   */
  public static String[] playerNames;
  /**
   * Last serialized table state, patched in place by type-8 packets before being restored.
   */
  public static byte[] stateBytes;
  /**
   * Four seats by ten values, laid out like seatValues; -1 in slot 0 marks an empty seat.
   */
  public static long[][] playerData;
  /**
   * mySeat stays -1 until a local join is accepted; playerCount counts occupied seats.
   */
  public static int mySeat = -1, playerCount = 0;
  public static PokerConnection session;
  public static boolean processing;
  /**
   * Id of the joined game; 0 means none, and only then is a local join offer taken.
   */
  public static long gameId;

  /**
   * Handles one event from the connection. Each switch case returns on its own, so only an empty
   * array reaches the login call after the switch. Any Throwable, such as an EOFException from a
   * packet shorter than its handler expects, is caught and sends the UI to screen 15. Nothing is
   * done while session is null.
   */
  public static void handleMessage(Object vector)
  {
    processing = true;
    if (session != null)
    {
      try
      {
        byte[] packet;
        DataInputStream stream;

        if (vector instanceof byte[])
        {
          if ((packet = (byte[]) vector).length != 0)
          {
            switch ((stream = new DataInputStream(new ByteArrayInputStream(packet))).
              read())
            {
              case 1:
                // Type 1 answers with a heartbeat before being parsed as a join record.
                session.sendHeartbeat();
                // falls through to the join handling of case 3
              case 3:
              {
                // Join records need the table screen; on any other screen the packet is dropped
                // unread.
                if (!(GameCanvas.screen instanceof GameScreen))
                {
                  return;
                }
                // Join layout: game id (long), seat (byte), name (UTF), first seat value (byte),
                // then a count byte and that many longs.
                long sessionId = stream.readLong();
                int handValue = stream.read();
                String name = stream.readUTF();
                int replacementValue = stream.read();
                // Seats are 0..3; read() returns -1 at the end of the stream, which this check
                // also rejects.
                if (handValue < 0 || handValue >= 4)
                {
                  return;
                }
                // A join carrying the name from readString(10, 18), the value sent as the login's
                // second argument, is this client's own seat.
                boolean isLocal = name.equals(PokerUtil.readString(10, 18));
                if (isLocal)
                {
                  // When a game is already held, or the screen is a GameScreen2, the offered game
                  // is only answered with sendPing and not taken.
                  if (gameId != 0L)
                  {
                    session.sendPing(sessionId);
                    return;
                  }
                  else if (GameCanvas.screen instanceof GameScreen2)
                  {
                    session.sendPing(sessionId);
                    return;
                  }
                  // Accepting the game makes the seat both mySeat and GameScreen.humanIndex, and
                  // drops any stale state bytes.
                  gameId = sessionId;
                  mySeat = handValue;
                  GameScreen.humanIndex = mySeat;
                  playerCount++;
                  stateBytes = null;
                  if (seatValues == null)
                  {
                    seatValues = new long[10];
                  }

                  seatValues[0] = replacementValue;
                  int count = stream.read();
                  // count must stay below 10 so slots 1..count fit: count 9 fills slots 1..9,
                  // while count 10 is rejected after slot 0 has already been written.
                  if (count >= seatValues.length)
                  {
                    return;
                  }
                  for (int index = 1; index <= count; index++)
                  {
                    seatValues[index] = stream.readLong();
                  }

                  // New 4x10 tables; the local row is replaced by the seatValues array itself, so
                  // later writes to seatValues show up in playerData[mySeat].
                  playerData = new long[4][10];
                  playerNames = new String[4];
                  playerNames[handValue] = name;
                  playerData[handValue] = seatValues;
                  HumanPlayer player;
                  (player = new HumanPlayer(null)).label = playerNames[mySeat];
                  player.subMode = 1;
                  player.frames = PokerUtil.saveData[9];
                  // Slot 1 gives the starting remaining amount, raised to at least 200: 150
                  // becomes 200, 500 stays 500.
                  player.remaining = Math.max((int) playerData[mySeat][1], 200);
                  byte[] playerBytes = player.serialize();
                  // The new player's bytes go out at offset handValue * 40 (seat 2 gives 80), with
                  // -1 as the last argument, before the player takes its seat on the table.
                  session.sendMove(gameId, handValue * 40,
                            playerBytes, 0, playerBytes.length,
                            -1);
                  ((GameScreen) GameCanvas.screen).addHuman(player,
                    mySeat);
                }
                else
                {
                  // Another player's join is applied only to the game already accepted.
                  if (sessionId != gameId)
                  {
                    return;
                  }

                  playerNames[handValue] = name;
                  playerData[handValue][0] = replacementValue;
                  int count = stream.read();
                  if (count >= playerData[handValue].length)
                  {
                    return;
                  }
                  for (int index = 1; index <= count; index++)
                  {
                    playerData[handValue][index] = stream.readLong();
                  }

                  // The same floor of 200 as the local seat.
                  playerData[handValue][1] = Math.max(playerData[handValue][1],
                    200L);
                  playerCount++;
                  // An existing player object at that seat has its active flag cleared.
                  if (
                    ((GameScreen) GameCanvas.screen).players != null &&
                    ((GameScreen) GameCanvas.screen).players
                    [handValue] != null)
                  {
                    ((GameScreen) GameCanvas.screen).players
                      [handValue].active = false;
                  }

                  PokerUtil.playMidi(4);
                }
                return;
              }
              case 4:
              {
                if (!(GameCanvas.screen instanceof GameScreen))
                {
                  return;
                }

                // Seat-list layout: game id, a short count, then per seat a UTF name and, unless
                // the name is empty, a byte and a count-prefixed list of longs, as in a join.
                int joinedCount = 0;

                if (gameId == stream.readLong())
                {
                  int count = stream.readShort();
                  // A list longer than the seat table is rejected before any entry is read.
                  if (playerNames != null && count > playerNames.length)
                  {
                    return;
                  }
                  for (int index = 0; index < count; index++)
                  {
                    String playerName;
                    int valueCount;

                    // The local entry goes into seatValues, which after the join is also
                    // playerData[mySeat].
                    if ((playerName = stream.readUTF()).
                      equals(PokerUtil.readString(10, 18)))
                    {
                      joinedCount++;
                      seatValues[0] = stream.read();
                      valueCount = stream.read();
                      if (valueCount >= seatValues.length)
                      {
                        return;
                      }
                      for (int valueIndex = 1; valueIndex <= valueCount; ++valueIndex)
                      {
                        seatValues[valueIndex] = stream.readLong();
                      }
                      playerNames[index] = playerName;
                    }
                    else if (playerName.length() == 0)
                    {
                      if (playerNames[index] == null)
                      {
                        playerNames[index] = "";
                      }

                      playerData[index][0] = -1L;
                    }
                    else
                    {
                      joinedCount++;
                      playerNames[index] = playerName;
                      playerData[index][0] = stream.read();
                      valueCount = stream.read();
                      if (valueCount >= playerData[index].length)
                      {
                        return;
                      }
                      for (int valueIndex = 1; valueIndex <= valueCount; ++valueIndex)
                      {
                        playerData[index][valueIndex] = stream.readLong();
                      }
                    }
                  }
                  // playerCount is rebuilt from the list, counting every named seat, the local one
                  // included.
                  playerCount = joinedCount;
                }
                return;
              }
              case 6:
              {
                String playerName;
                // Type 6 refreshes the local seat's values by name and shows the name and
                // seatValues[1] in the lobby dialog; entries for other names are ignored.
                if ((playerName = stream.readUTF()).
                  equals(PokerUtil.readString(10, 18)))
                {
                  if (seatValues == null)
                  {
                    seatValues = new long[10];
                  }
                  seatValues[0] = stream.read();
                  int count = stream.read();
                  if (count >= seatValues.length)
                  {
                    return;
                  }
                  for (int index = 1; index <= count; ++index)
                  {
                    seatValues[index] = stream.readLong();
                  }
                  String summary =
                    PokerUtil.strings[48] + ": " + playerName + "\n" +
                    PokerUtil.strings[97] + ": " + seatValues[1] + "\n";
                  GameScreen2.dialog.setText(summary);
                }
                return;
              }
              case 2:
                // The packet is already in memory, so reading goes on after the close: a UTF
                // string is skipped and the next byte becomes GameScreen2.selectedMode.
                disconnect();
                stream.readUTF();
                GameScreen2.selectedMode = stream.read();
                if (GameCanvas.screen instanceof GameScreen2)
                {
                  // On screen 13 the lobby dialog is changed in place and connectStep becomes 1;
                  // otherwise the next screen is 15.
                  if (PokerUtil.currentScreen == 13)
                  {
                    GameScreen2.dialog.title =
                      PokerUtil.strings[55];
                    GameScreen2.dialog.setText(PokerUtil.strings[57]);
                    GameScreen2.connectStep = 1;
                    PokerUtil.setSoftKeys(PokerUtil.LABEL_BACK, -1);
                  }
                  else
                  {
                    PokerUtil.nextScreen = 15;
                  }
                }
                else
                {
                  PokerUtil.nextScreen = 15;
                }
                return;
              // Types 7, 17 and 12 are accepted and ignored.
              case 7:
                return;
              case 17:
                return;
              case 11:
              {
                if (!(GameCanvas.screen instanceof GameScreen))
                {
                  return;
                }
                // Text-message layout: game id, a short length with that many raw bytes decoded in
                // the platform charset, then the sender's name; every seat with that name shows
                // the text through showMessage(msg, 40).
                long sessionId = stream.readLong();
                byte[] data = new byte[stream.readShort()];

                stream.readFully(data);
                String playerName = stream.readUTF();
                String msg = new String(data, 0, data.length);
                if (GameCanvas.screen instanceof GameScreen &&
                    ((GameScreen) GameCanvas.screen).players != null &&
                  sessionId == gameId)
                {
                  for (int index = 0; index < playerNames.length; index++)
                  {
                    if (playerNames[index] != null &&
                      playerName.equals(playerNames[index]) &&
                      ((GameScreen) GameCanvas.screen).players[index] != null)
                    {
                      ((GameScreen) GameCanvas.screen).players[index].showMessage(msg, 40);
                    }
                  }
                }
                return;
              }
              case 9:
              {
                if (!(GameCanvas.screen instanceof GameScreen))
                {
                  return;
                }
                // A player leaving the current game: the first seat with that name is emptied, its
                // slot 0 set to -1 and its name to "", and playerCount drops by one.
                long sessionId = stream.readLong();
                if (sessionId == gameId)
                {
                  String playerName = stream.readUTF();
                  for (int index = 0; index < playerNames.length; index++)
                  {
                    if (playerNames[index] != null &&
                      playerName.equals(playerNames[index]))
                    {
                      playerCount--;
                      playerData[index][0] = -1L;
                      playerNames[index] = "";
                      // The seat's player object is set to mode 1 and marked active; while
                      // resultTimer is positive it is removed outright, and the target and turn
                      // checks below are skipped.
                      if (((GameScreen) GameCanvas.screen).players != null && ((GameScreen) GameCanvas.screen).players[index] != null)
                      {
                        ((GameScreen) GameCanvas.screen).players[index].setMode(1);
                        ((GameScreen) GameCanvas.screen).players[index].active =
                          true;
                        if (GameScreen.resultTimer > 0)
                        {
                          ((GameScreen) GameCanvas.screen).players[index] =
                            null;
                          return;
                        }
                      }

                      // If the leaver was the target, the target moves to the seat before it.
                      if (((GameScreen) GameCanvas.screen).target ==
                        index)
                      {
                        ((GameScreen) GameCanvas.screen).target =
                          ((GameScreen) GameCanvas.screen).prevPlayer(((GameScreen) GameCanvas.screen).target);
                      }

                      // If the leaver held the selected seat and at least two ready players
                      // remain, advanceState moves play on.
                      if (((GameScreen) GameCanvas.screen).countReadyPlayers() >=
                          2 &&
                          ((GameScreen) GameCanvas.screen).selected == index)
                      {
                        ((GameScreen) GameCanvas.screen).advanceState();
                      }

                      // Stopping at the first match means a duplicate name empties only one seat.
                      break;
                    }
                  }
                }

                return;
              }
              case 15:
              {
                // Game-list layout: a short count, then per game its id, a short count of UTF
                // names and one byte; each listed id is answered with sendPing before the dialog
                // moves to connectStep 2.
                int gameCount = stream.readShort();
                for (; 0 < gameCount; --gameCount)
                {
                  long listedId = stream.readLong();
                  int nameCount = stream.readShort();
                  for (int index = 0; index < nameCount; ++index)
                  {
                    stream.readUTF();
                  }

                  stream.read();
                  session.sendPing(listedId);
                }

                GameScreen2.dialog.title = PokerUtil.strings[127];
                GameScreen2.dialog.setText(PokerUtil.strings[86]);
                GameScreen2.connectStep = 2;
                PokerUtil.setSoftKeys(-1, PokerUtil.LABEL_CONTINUE);
                new String(packet, 3,
                  packet.length - 3);
                return;
              }
              case 16:
              {
                // Ranking layout: the entry count total, the local position me, and the short
                // others giving the rank numbering after me.
                int total = stream.read();
                int me = stream.read();
                int others = stream.readShort();
                int lineCount = total;

                // A "***" line for this client is added at index me only when me < total. For
                // example, total 3, me 1 and others 50 give "1. …", "***", "51. …", "52. …". When
                // me >= total, all lines are numbered index + 1.
                if (me < total)
                {
                  lineCount++;
                }

                String[] scoreLines = new String[lineCount];
                for (int index = 0; index < lineCount;
                     ++index)
                {
                  if (index == me)
                  {
                    scoreLines[index] = "***";
                  }
                  else
                  {
                    StringBuffer buffer = new StringBuffer();
                    if (index < me)
                    {
                      buffer.append(index + 1);
                    }
                    else
                    {
                      buffer.append(others + index -
                                    me);
                    }
                    buffer.append(". ");
                    buffer.append(stream.readUTF());
                    buffer.append(' ');
                    buffer.append(stream.readLong());
                    scoreLines[index] = buffer.toString();
                  }
                }

                GameScreen2.dialog.setLines(scoreLines);
                processing = true;
                return;
              }
              case 22:
              {
                // A signed short length, then that many bytes for SaveStore.startRun; a length of
                // 0 or less does nothing more.
                int size = stream.readShort();
                byte[] storeBytes;

                if (size > 0)
                {
                  storeBytes = new byte[size];
                  stream.readFully(storeBytes);
                  SaveStore.startRun(storeBytes);
                }
                return;
              }
              case 8:
              {
                if (!(GameCanvas.screen instanceof GameScreen))
                {
                  return;
                }
                // Type 8 carries table-state patches and applies only to the current game.
                long sessionId = stream.readLong();
                if (gameId != sessionId)
                {
                  return;
                }
                else
                {
                  int offset = stream.readShort();
                  int dataSize;

                  // A size of 0 asks for the full state. Only seat 0 answers: it calls onEnter,
                  // then sends the whole serialization with the selected seat.
                  if ((dataSize = stream.readShort()) == 0)
                  {
                    if (mySeat != 0)
                    {
                      return;
                    }

                    ((GameScreen) GameCanvas.screen).onEnter();
                    stateBytes = ((GameScreen) GameCanvas.screen).serialize();
                    session.sendMove(gameId, 0, stateBytes, 0,
                            stateBytes.length, ((GameScreen) GameCanvas.screen).selected);
                    return;
                  }
                  else
                  {
                    stateBytes = ((GameScreen) GameCanvas.screen).
                                   serialize();

                    // The patch must fit inside the serialized state: with 300 bytes, offset 290
                    // and size 10 pass, while offset 291 fails.
                    if (offset < 0 || dataSize < 0 ||
                        offset > stateBytes.length - dataSize)
                    {
                      return;
                    }

                    for (int index = 0; index < dataSize; ++index)
                    {
                      stateBytes[offset + index] = stream.readByte();
                    }

                    // One byte after the patch is read and dropped before the patched bytes are
                    // restored.
                    stream.readByte();
                    ((GameScreen) GameCanvas.screen).restore(stateBytes);
                  }

                  // If this client is the seat returned by nextPlayer(-1), the table is in state 0
                  // and at least two players sit, it clears the ready flags and broadcasts the
                  // state with state -2 and selected -1, then sets its own state back to 0. A
                  // received state of -2 instead starts the hand.
                  if ((mySeat == ((GameScreen) GameCanvas.screen).nextPlayer(-1)) &&
                      ((GameScreen) GameCanvas.screen).state == 0 && ((GameScreen) GameCanvas.screen).countPlayers() >= 2)
                  {
                    ((GameScreen) GameCanvas.screen).clearReadyFlags();
                    ((GameScreen) GameCanvas.screen).state = -2;
                    ((GameScreen) GameCanvas.screen).selected =-1;
                    // This local variable shadows the field, so the field keeps the restored
                    // state.
                    byte[] stateBytes = ((GameScreen) GameCanvas.screen).serialize();

                    session.sendMove(gameId, 0, stateBytes, 0, stateBytes.length,
                            ((GameScreen) GameCanvas.screen).selected);
                    ((GameScreen) GameCanvas.screen).state = 0;
                  }
                  else if (((GameScreen) GameCanvas.screen).state == -2)
                  {
                    ((GameScreen) GameCanvas.screen).startHand();
                  }
                  else if (((GameScreen) GameCanvas.screen).state !=
                             5 &&
                             ((GameScreen) GameCanvas.screen).state !=
                             7 &&
                             ((GameScreen) GameCanvas.screen).state !=
                             9 &&
                             ((GameScreen) GameCanvas.screen).state !=
                             12 ||
                             playerCount < 2)
                  {
                    // Reached when state is not 5, 7, 9 or 12, or fewer than two players count;
                    // play under way with this client selected resets its player. In states 5, 7,
                    // 9 and 12 with two or more players, the table advances instead.
                    if (((GameScreen) GameCanvas.screen).state > 0 &&
                      playerCount >= 2 &&
                      ((GameScreen) GameCanvas.screen).selected == mySeat)
                    {
                      ((GameScreen) GameCanvas.screen).players[mySeat].reset();
                    }
                  }
                  else
                  {
                    ((GameScreen) GameCanvas.screen).advanceState();
                  }
                }

                return;
              }
              case 12:
                return;
              default:
                return;
            }
          }
          // an empty packet asks for the login
          session.sendLogin("Poker", PokerUtil.readString(10, 18), PokerUtil.readString(54, 18));
        }
        else if (vector instanceof Exception)
        {
          // An Exception delivered instead of bytes drops the session and moves to screen 15.
          disconnect();
          PokerUtil.nextScreen = 15;
        }
      }
      catch (Throwable e)
      {
        processing = false;
        PokerUtil.nextScreen = 15;
      }
      finally
      {
        processing = false;
      }
    }
    // Reached when session is null; returns inside the try are covered by the finally block.
    processing = false;
  }

  /**
   * session is cleared before close, so later calls to handleMessage do nothing.
   */
  public static void disconnect()
  {
    if (session != null)
    {
      PokerConnection connection = session;
      session = null;
      connection.close();
    }
  }

  /**
   * gameId 0 lets the next local join be accepted; session is left as it is.
   */
  public static void reset()
  {
    playerNames = null;
    gameId = 0L;
    seatValues = null;
    playerData = null;
    mySeat = -1;
    playerCount = 0;
    stateBytes = null;
  }
}
