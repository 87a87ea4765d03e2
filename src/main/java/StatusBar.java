import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusBar
{
	// pixel location of status bar vertical offset
	int barTop;

	// pixel size
	int width, height;

	// pixel size of centered section and padding
	int padding, labelX, sectionWidth;

	// status bar text
	String text;

	// simple array of lines to display for message mode
	boolean messageMode;
	private String[] lines;
	private int lineIndex;
	private String currentLine;

	// timer to manage message mode
	Stopwatch timer;

	// icon overlay image and random gameplay overlay image
	Image icon, overlayImage;

	// link back to game screen (for player data)
	GameScreen game;

	// for 2 minute timer
	long startTime;
	int minutes;
	int seconds;


	public StatusBar(int top, GameScreen g)
	{
		// initialize members
		messageMode = false;
		currentLine = "";
		text = "";

		// link back to game
		game = g;

		this.timer = new Stopwatch();

		// store status bar offset
		this.barTop = top;

		// store pixel and position sizing
		this.width = GameScreen.screenWidth;
		this.height = GameScreen.screenHeight;
		this.sectionWidth = width / 3;
		this.padding = 2;
		// The cash label sits in the right third, less padding and a further 29 pixels; with a
		// 176-pixel width that is 176 - 58 - 2 - 29 = 87.
		this.labelX = width - sectionWidth - padding - 29;

		// load icon overlay and overlay image
		try
		{
			this.icon = ImageLoader.loadImageVariant(39, WoFApp.getLanguage());
			this.overlayImage = ImageLoader.loadImage(37);
		} 
		catch (Exception ex)
		{
		}
	}


	// method to paint to the screen
	public final void paint(Graphics graphics, boolean visible)
	{
		// do not draw anything unless visible
		if (!visible)
		{
			return;
		}

		// draw the status bar contents
		drawBar(graphics);
	}


	private void drawBar(Graphics graphics)
	{
		// Clips to the bottom 30 pixels of the screen, so the bar fill below only shows inside
		// that band.
		graphics.setClip(0, height - 25 - 5, width, 30);

		// draw background
		if (game.playerIndex == 1)
		{
			graphics.setColor(0xF6E208);
		}
		else if (game.playerIndex == 2)
		{
			graphics.setColor(0xEE0000);
		}
		else
		{
			graphics.setColor(0x14FF);
		}
		graphics.fillRect(0, barTop, width, height - barTop);

		// draw lightest highlight
		if (game.playerIndex == 1)
		{
			graphics.setColor(0xFCF4A3);
		}
		else if (game.playerIndex == 2)
		{
			graphics.setColor(0xFFA8A8);
		}
		else
		{
			graphics.setColor(0x29ACFF);
		}
		graphics.drawLine(0, barTop - 1, width, barTop - 1);

		// draw lighter highlight
		if (game.playerIndex == 1)
		{
			graphics.setColor(0xFFB21B);
		}
		else if (game.playerIndex == 2)
		{
			graphics.setColor(0xB90000);
		}
		else
		{
			graphics.setColor(0x1800A0);
		}
		graphics.drawLine(0, barTop + 2, width, barTop + 2);

		// draw black background
		graphics.setColor(0x000000);
		graphics.drawLine(0, barTop - 2, width, barTop - 2);
		graphics.fillRect(0, barTop + 3, width, height - barTop - 4);

		// allow automatic message mode shifting if more than 1 line and current line shown for at least 3 seconds
		if (timer.isExpired())
		{
			// Advances only while a later wrapped line exists; lines must already be set by
			// showMessage, since the timer can only expire after nextLine has started it.
			if ((lines.length - 1) > lineIndex)
			{
				nextLine();
			}
			else
			{
				// a line starting with the prefix of message 31 is followed by message 66
				if (currentLine.startsWith(Localizer.strings[31].substring(0, Localizer.strings[31].indexOf('%'))))
				{
					showMessage(Localizer.strings[66]);
				}
				else
				{
					// end message mode
					messageMode = false;
				}
			}
		}

		// if not in message mode
		if (!messageMode)
		{
			// check for survival mode display
			if (game.survivalMode)
			{
				if (game.players[0].difficulty != 1)
				{
					text = TextRenderer.replaceWithInt(Localizer.strings[67], "%%", game.players[0].difficulty);
				}
				else
				{
					text = Localizer.strings[68];
				}
			}
			else
			{
				// get message for current player
				text = game.players[game.playerIndex].label;
			}

			// show the time limit once the first player has completed the word
			if (game.wordDone && game.playerIndex == 0)
			{
				if (game.skipPending)
				{
					text = TextRenderer.replaceAll(Localizer.strings[69], "%%", "0:00");
				}
				else
				{
					text = TextRenderer.replaceAll(Localizer.strings[69], "%%", "2:00");
				}
			}

			// if the current player is player 1 and in state 8 or 18, run the timer to manage the 2 minute session
			if (game.playerIndex == 0 && (game.state == 8 || game.state == 18))
			{
				// refresh the current time while the last tick is recent
				if (game.state == 8 && (System.currentTimeMillis() - Watchdog.lastTickTime) < 1000)
				{
					// startTime only moves forward while the last tick is under a second old, so
					// the countdown holds still whenever ticks stall.
					startTime = System.currentTimeMillis();
				}

				// get time displays and update message
				minutes = (int)(Math.max(0, ((game.startMillis + 120000) - startTime) / 1000 / 60));
				// Seconds are the whole seconds left minus the full minutes; 75000 ms left gives
				// 75 - 60 = 15, shown as "1:15".
				seconds = (int)(Math.max(0, ((game.startMillis + 120000) - startTime) / 1000 - minutes * 60));
				if (seconds > 9)
				{
					text = text = TextRenderer.replaceAll(Localizer.strings[69], "%%", "" + minutes + ":" + seconds);
				}
				else
				{
					text = text = TextRenderer.replaceAll(Localizer.strings[69], "%%", "" + minutes + ":0" + seconds);
				}

				// no time remaining
				if (minutes == 0 && seconds == 0)
				{
					game.skipPending = true;
				}
			}

			// current player name
			TextRenderer.drawLine(graphics, text, 9, padding + 2, barTop + (height - barTop) / 2 - TextRenderer.lineHeight(9) / 2 + 2, false, false, null, 0, 0, 0);

			// set screen label (do not show cash in game mode 8)
			if (game.gameMode != 8)
			{
				text = "" + game.players[game.playerIndex].score + "";
			}
			else
			{
				text = "";
			}

			// current player cash amount
			TextRenderer.drawLine(graphics, text, 9, labelX + (sectionWidth - TextRenderer.textWidth(text, 9)) / 2, barTop + (height - barTop) / 2 - TextRenderer.lineHeight(9) / 2 + 2, false, false, null, 0, 0, 0);

			// if checkmark is needed, show it (not for player 1 in state 3)
			if (game.players[game.playerIndex].flagged && (game.state != 3 || game.playerIndex != 0))
			{
				graphics.drawImage(icon, width / 2, barTop + (25 - icon.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
			}
		}
		else
		{
			// get current message
			TextRenderer.drawLine(graphics, currentLine, 9, width / 2 - TextRenderer.textWidth(currentLine, 9) / 2 - 15, barTop + (height - barTop) / 2 - TextRenderer.lineHeight(9) / 2 + 2, false, false, null, 0, 0, 0);
		}

		// if the round two intro is active, draw the random game play info
		if (game.roundNumber == 2)
		{
			text = TextRenderer.replaceWithInt(Localizer.strings[83], "%%", game.timeLimit);
			graphics.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawWrapped(graphics, text, 10, -1, 0, 176, false, false, 0, 0x000000, 0x000000);
		}

		// reset drawing state
		graphics.setClip(0, 0, width, height);

		// allow the staff to blink above all else
		game.players[game.playerIndex].avatar.draw(graphics, width - 41, height - 41, true);
	}


	// changes game message to the supplied string and breaks it into 3 seconds phrases
	public final void showMessage(String message)
	{
		// break into lines
		lines = TextRenderer.wrapText(message, GameCanvas.width - 40, 9);

		// show the first line
		lineIndex = -1;

		// show first line via nextline
		nextLine();
	}


	/**
	 * Restarts the 3 second timer for each line; the caller must make sure another line exists, or
	 * the array index goes out of range.
	 */
	public final void nextLine()
	{
		// increment line
		lineIndex++;
		timer.reset();

		// set the line and show it
		currentLine = lines[lineIndex];

		// start message
		messageMode = true;

		// start three seconds
		timer.start(3000);
	}
}
