/*
 * Runs one game of a letter-guessing puzzle board with a prize wheel for a human player at index 0
 * and two computer players, as a state machine keyed by byte state codes. paint is called each
 * frame: it first lets expired Stopwatch timers change state, then redraws the board, wheel, power
 * meter, letter picker, message and status views as the per-state flags in app.objectFlags select,
 * then runs the logic of the current state, while onKey changes state from key codes. setState
 * performs each state's entry actions and often chains straight into another state, and
 * pendingState and returnState carry the state to enter after a confirmation or pause and the
 * wheel outcome that led to picking a letter. startRound or restoreGame must run before paint or
 * onKey, because they create the views and the opponents that both methods use. readLevel
 * separately parses quoted level data from a stream into a MenuSet.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
	WoFApp app;

	/**
	 * Static, set in the constructor from GameCanvas rather than from the width and height
	 * arguments, and read by the static pointCoord to scale wedge shapes.
	 */
	static int screenWidth;
	static int screenHeight;

	/**
	 * Written by setMode and restoreGame; mode 8 is the board used to type the player label, mode
	 * 4 carries opponent points across games, and modes 3, 5, 6 and 7 set survivalMode.
	 */
	byte gameMode;
	/**
	 * Assigned only inside setState, so every state change runs that state's entry actions.
	 */
	byte state;
	/**
	 * State that finishTurn, confirmTimer expiry and the end of the wedgeShapeB animation enter
	 * next; finishTurn puts it back to 2 after using it.
	 */
	byte pendingState;
	/**
	 * Set to the wheel-outcome state (19 to 24) on entry, so applyHit knows after a spin which
	 * outcome to apply once a letter is found.
	 */
	byte returnState;

	/**
	 * Each row holds four x,y corners in a 176 by 208 layout that pointCoord scales to the screen;
	 * the quad is filled as triangles (0,1,2) and (0,2,3). State 17 steps through the nine rows,
	 * and later frames of the final round keep drawing row wedgeIndex - 1.
	 */
	static final int [][] wedgeShapeA =
	{
		{124, 148, 124, 183, 129, 183, 129, 148},
		{107, 140, 113, 174, 120, 174, 114, 140},
		{88, 134, 103, 167, 111, 163, 96, 131},
		{70, 129, 92, 159, 100, 153, 78, 122},
		{54, 125, 82, 149, 90, 141, 62, 116},
		{39, 120, 72, 140, 79, 128, 45, 109},
		{25, 117, 61, 129, 66, 114, 28, 103},
		{11, 115, 50, 117, 51, 101, 12, 97},
		{6, 114, 38, 114, 38, 98, 6, 98},
	};

	/**
	 * Eleven quads stepped through by state 18 before updateTimers enters pendingState, using the
	 * same corner layout and scaling as wedgeShapeA.
	 */
	static final int [][] wedgeShapeB =
	{
		{7, 92, 7, 112, 48, 125, 48, 105},
		{12, 85, 12, 110, 55, 140, 55, 115},
		{21, 77, 21, 106, 59, 156, 59, 126},
		{34, 71, 34, 104, 58, 169, 58, 136},
		{50, 66, 51, 104, 54, 169, 58, 136},
		{48, 148, 48, 191, 70, 106, 70, 63},
		{37, 150, 37, 191, 93, 101, 93, 60},
		{27, 144, 27, 191, 115, 115, 115, 68},
		{19, 132, 19, 191, 136, 141, 136, 82},
		{16, 121, 16, 188, 148, 161, 148, 94},
		{9, 109, 9, 185, 167, 185, 167, 109},
	};

	/**
	 * Row into wedgeShapeA or wedgeShapeB; states 17 and 18 reset it to 0, and restoreGame sets it
	 * to 9 for the final round so paint draws row 8.
	 */
	int wedgeIndex = 0;

	Image imgFrame;
	Image imgBar;
	PuzzleScreen boardView;
	WheelView wheelView;
	ScrollBar powerMeter;
	LetterPicker letterPicker;
	TextBlock messageView;
	StatusBar statusBar;

	/**
	 * Cleared while showMessage's popup is up and set again when messageTimer expires; a computer
	 * in state 6 waits for it before finishing its letter pick.
	 */
	boolean messageVisible;
	/**
	 * True in the final round (round 4 or later); it skips the spin-or-buy choice, changes scoring
	 * in states 9 and 10 and ends the game after a failed solve.
	 */
	boolean hasInput;
	byte hintCounter = 0;
	/**
	 * Passed to every letterPicker move and to pickLetter: 2 after a spin, 1 when buying a letter,
	 * and 2 then 1 while the final-round letters are picked.
	 */
	byte cursorDir;
	/**
	 * How many final-round letters have been picked into typedLetters; state 13 moves to the
	 * reveal when it reaches 4.
	 */
	byte letterCount;
	/**
	 * Chooses the outcome of a pending buy: 0 adds penaltyUnits * 1000 to the score, 1 draws a
	 * second random result that either clears the score or sets the bonus.
	 */
	byte retryFlag;
	/**
	 * Slot 0 is played from the keys; slots 1 and 2 are created by pickRandomTiles or restoreGame
	 * and act through chooseAction, pickSpin and pickLetter.
	 */
	PuzzleSolver [] players = new PuzzleSolver[3];
	String popupText = "";
	/**
	 * Highlighted action in state 2: 0 spins the wheel, 1 starts a solve and 2 buys a letter for
	 * 250.
	 */
	byte focusIndex = 0;
	/**
	 * In state 2 these count hidden letters that are not vowels (wrongCount) and vowels
	 * (rightCount); firstOpen and lastOpen bound which of the three actions are offered.
	 */
	byte wrongCount;
	byte rightCount;
	byte firstOpen;
	byte lastOpen;
	/**
	 * Action code that chooseAction returned for the current computer turn; paint acts on it once
	 * 250 ms have passed.
	 */
	byte shotResult;
	byte shotValue;
	boolean bonusShown;
	int hintTicks = 0;
	int swayOffset = 0;
	boolean wordDone;
	boolean confirmPending;
	boolean timeoutPending;
	boolean buyPending;
	boolean skipPending;
	boolean roundLost;
	byte roundNumber = 1;
	byte playerIndex = 0;
	byte playerCount = 1;
	boolean roundOver;
	boolean survivalMode;
	boolean lastRound;
	/**
	 * Starts at 5000 per game and grows by each positive round-2 prize; it is added to the score
	 * when a flagged player reveals the last letter or a solve follows the offer made while
	 * timeoutPending.
	 */
	int timeLimit;
	/**
	 * Four letters picked in the final round, shown after the fixed set and rebuilt from
	 * usedLetters by restoreGame.
	 */
	byte [] typedLetters = new byte[4];
	/**
	 * While pauseTimer, messageTimer, solvedTimer, buyTimer, confirmTimer or letterTimer runs,
	 * onKey ignores keys unless suppressInput is set.
	 */
	Stopwatch messageTimer;
	Stopwatch buyTimer;
	Stopwatch confirmTimer;
	Stopwatch blinkTimer;
	Stopwatch shakeTimer;
	Stopwatch solvedTimer;
	Stopwatch failTimer;
	Stopwatch pauseTimer;
	Stopwatch swayTimer;
	Stopwatch letterTimer;
	int elapsedTicks;
	long startMillis;
	long nowMillis;
	/**
	 * Time of the last computer step; states 2 and 8 act only once 100 or 250 ms have passed since
	 * it, so computer moves are visible.
	 */
	long lastShotMillis;
	int attemptCount;
	/**
	 * Count of cells that the last revealLetter call uncovered; 0 means a miss, and a buy outcome
	 * pays it times 1000.
	 */
	int penaltyUnits;
	int prize = 0;

	/**
	 * needClear wipes the board area, needFullRepaint the area below the board, and needRedraw
	 * alone the whole screen; paint clears each flag when it uses it.
	 */
	boolean needFullRepaint = false;
	boolean needClear = false;
	boolean needRedraw = true;
	boolean needBlink = true;
	boolean keepBuying = false;
	/**
	 * Set by restoreGame so that re-entering the saved state does not add the round score to
	 * totals a second time; setState's finally block clears it.
	 */
	boolean skipTurnSave = false;
	/**
	 * With app.testKeys, a digit key in state 3 puts its value here and the next spin uses it
	 * instead of the power meter.
	 */
	int keyDigit = 0;
	boolean hasDigit = false;
	/**
	 * 19 means no override: state 5 lists only 20 to 24, so with 19 the wheel prize decides the
	 * outcome.
	 */
	int keyAction = 19;
	/**
	 * Set when a survival game ends because the player's difficulty reached 0.
	 */
	public boolean restartFlag = false;
	/**
	 * Lets exactly one key through the timer guards in onKey, which clears it at once.
	 */
	public boolean suppressInput = false;
	private int redrawCounter = 0;


	/*-------------------------------------------------------------------------------
	GameScreen( ) 

		Game screen constructor
	 *------------------------------------------------------------------------------*/

	public GameScreen(WoFApp app, int width, int height)
	{
		this.app = app;
		// Screen size comes from the static GameCanvas fields, so every GameScreen shares the same
		// scaling.
		screenWidth = GameCanvas.width;
		screenHeight = GameCanvas.height;
		messageTimer = new Stopwatch();
		buyTimer = new Stopwatch();
		confirmTimer = new Stopwatch();
		swayTimer = new Stopwatch();
		shakeTimer = new Stopwatch();
		solvedTimer = new Stopwatch();
		failTimer = new Stopwatch();
		blinkTimer = new Stopwatch();
		pauseTimer = new Stopwatch();
		letterTimer = new Stopwatch();
		// loadImages also creates boardView when none exists, so it is ready before startRound.
		loadImages();

		// Only the human slot exists here; opponents are created by startRound through
		// pickRandomTiles or by restoreGame.
		players[0] = new PuzzleSolver();
	}


	/*-------------------------------------------------------------------------------
	loadImages( )
		
		Load background images.
	 *------------------------------------------------------------------------------*/

	public final void loadImages()
	{
		imgFrame = ImageLoader.loadImage(35);
		imgBar = ImageLoader.loadImage(36);
		if (boardView == null)
			boardView = new PuzzleScreen(app);
	}


	public final void initHud()
	{
		// refreshHud uses wheelView without a check, so initHud, startRound or restoreGame must
		// run first.
		if (wheelView == null)
			wheelView = new WheelView(screenWidth, screenHeight, 310);
	}

	public final void refreshHud()
	{
		wheelView.refresh();
	}


	/*-------------------------------------------------------------------------------
	startRound( )

		Configure the board for a new game.
	 *------------------------------------------------------------------------------*/

	public final void startRound()
	{
		// Read before pickRandomTiles replaces the opponents; mode 4 keeps these below.
		int points1 = players[1] != null ? players[1].points : 0;
		// Opponent points are read before pickRandomTiles replaces slots 1 and 2, so mode 4 can
		// copy them onto the new opponents below.
		int points2 = players[2] != null ? players[2].points : 0;
		pickRandomTiles();

		// Survival mode gives the current player a difficulty of 5 at the start of each game;
		// finishTurn counts it down.
		if (survivalMode)
			players[playerIndex].difficulty = 5;

		// A fresh array drops any final-round letters picked in the previous game.
		typedLetters = new byte[4];

		if (boardView == null)
			boardView = new PuzzleScreen(app);

		if (wheelView == null)
			wheelView = new WheelView(screenWidth, screenHeight, 310);
		if (letterPicker == null)
			letterPicker = new LetterPicker(this);

		if (players[0] == null)
			players[0] = new PuzzleSolver();
		// The avatar renderer is reset on every start, while powerMeter is built once using the
		// avatar width.
		players[0].avatar.resetRenderer();
		if (powerMeter == null)
			powerMeter = new ScrollBar(screenWidth, screenHeight, players[0].avatar.getWidth());

		if (gameMode == 4)
		{
			players[1].points = points1;
			players[2].points = points2;
		}

		if (messageView == null)
		{
			// The message area starts one text line below the board and ends 25 pixels above the
			// bottom, leaving room for the status bar; for example boardTop 13, a 100-pixel board
			// and a 12-pixel line give textTop 125.
			int textTop = PuzzleScreen.boardTop + boardView.boardImage.getHeight() + TextRenderer.lineHeight(9);

			messageView = new TextBlock(app.screen, screenHeight - textTop - 25, textTop);
		}

		if (statusBar == null)
			statusBar = new StatusBar(screenHeight - 25, this);

		// Label entry replaces the board with a fixed 4 by 14 layout whose eight cells in row 2,
		// columns 3 to 10, are revealed; handleSolved later reads those cells back as the label.
		if (gameMode == 8)
		{
			// Board used for entering the player label
			boardView = new PuzzleScreen(app);
			boardView.puzzle = new LevelTable(Localizer.strings[0], "%%%%%%%%%%%%%% %%%%%%%%%%%%%% %%%ZZZZZZZZ%%% %%%%%%%%%%%%%%".getBytes());
			boardView.puzzle.revealed[2][10] = true;
			boardView.puzzle.revealed[2][9] = true;
			boardView.puzzle.revealed[2][8] = true;
			boardView.puzzle.revealed[2][7] = true;
			boardView.puzzle.revealed[2][6] = true;
			boardView.puzzle.revealed[2][5] = true;
			boardView.puzzle.revealed[2][4] = true;
			boardView.puzzle.revealed[2][3] = true;

			setState((byte) 8);
			// Each character of the current label is placed and the cursor advanced, so the
			// existing label starts filled in.
			for (int i = 0; i < players[0].label.length(); i++)
				placeLetter((byte) players[0].label.charAt(i));
			return;
		}

		// Game-wide values go back to their start values before the first round; totals reset only
		// for the human player.
		roundNumber = 1;
		playerIndex = 0;
		players[0].bonus = false;
		players[0].finished = false;
		players[0].total = 0;
		attemptCount = 0;
		elapsedTicks = 0;
		timeLimit = 5000;
		timeoutPending = false;
		skipPending = false;
		wheelView.showLabels = true;
		wheelView.resetSlots();
		boardView.reset();
		// Mode 4 loads the round-1 puzzle and waits in state 15 until onKey starts the turn; other
		// modes begin the turn at once.
		if (gameMode != 4)
			beginTurn();
		else {
			boardView.loadPuzzle((int) roundNumber);
			setState((byte) 15);
		}
		needBlink = true;
	}


	public final void restoreGame(GameState saved, boolean useFallbackPuzzle)
	{
		typedLetters = new byte[4];

		if (boardView == null)
			boardView = new PuzzleScreen(app);

		if (wheelView == null)
			wheelView = new WheelView(screenWidth, screenHeight, 310);
		if (letterPicker == null)
			letterPicker = new LetterPicker(this);

		if (players[0] == null)
			players[0] = new PuzzleSolver();
		players[0].avatar.resetRenderer();

		// Opponents are rebuilt from the saved appearance values instead of being drawn at random.
		players[1] = new PuzzleSolver(gameMode, saved.player1Hair, saved.player1Skin, saved.player1Clothes, 1);
		players[2] = new PuzzleSolver(gameMode, saved.player2Hair, saved.player2Skin, saved.player2Clothes, 2);

		if (powerMeter == null)
			powerMeter = new ScrollBar(screenWidth, screenHeight, players[0].avatar.getWidth());

		// The -1 load gives a board that selectPuzzle below replaces with the saved or fallback
		// puzzle.
		boardView.loadPuzzle(-1);

		// Restores each player's values; the loop reads three entries from every saved array, so
		// each must hold at least three.
		for (int i = 0; i < 3; i++)
		{
			players[i].total = saved.totals[i];
			players[i].score = saved.roundScores[i];
			players[i].points = saved.points[i];
			players[i].difficulty = saved.difficulties[i];
			players[i].risk = saved.risks[i];
			players[i].level = saved.levels[i];
			players[i].size = saved.sizes[i];
			players[i].tempo = saved.tempos[i];
			players[i].risk = saved.risks[i];
			players[i].flagged = saved.flagged[i];
			players[i].finished = saved.finished[i];
			players[i].label = saved.labels[i];
		}

		// Restores the 26 used-letter flags, indexed from A.
		for (int i = 0; i < 26; i++)
			boardView.usedLetters[i] = saved.usedLetters[i];

		survivalMode = saved.survivalMode;
		gameMode = saved.gameMode;
		roundNumber = saved.roundNumber;
		playerIndex = saved.playerIndex;
		playerCount = saved.playerCount;
		hasInput = saved.hasInput;
		timeLimit = saved.timeLimit;
		wordDone = saved.wordDone;
		bonusShown = saved.bonusShown;
		app.saveSlot = saved.saveSlot;
		prize = saved.prize;
		hintCounter = saved.hintCounter;
		cursorDir = saved.cursorDir;

		if (messageView == null)
		{
			int textTop = PuzzleScreen.boardTop + boardView.boardImage.getHeight() + TextRenderer.lineHeight(9);

			messageView = new TextBlock(app.screen, screenHeight - textTop - 25, textTop);
		}

		if (statusBar == null)
			statusBar = new StatusBar(screenHeight - 25, this);

		wheelView.showLabels = saved.showLabels;
		wheelView.resetSlots();
		// The wheel is laid out for the saved round before any state is entered.
		wheelView.setupRound(roundNumber);

		// Rounds after the third are the final round, so input mode is forced on and wedgeIndex is
		// set so paint draws the last wedgeShapeA row.
		if (roundNumber > 3)
		{
			hasInput = true;
			wedgeIndex = 9;
		}

		letterCount = 0;

		// A game saved while solving the final round has no typedLetters saved, so they are
		// rebuilt in A to Z order from used letters, skipping the six letters state 12 reveals and
		// stopping at four.
		if (hasInput && saved.state == 8)
		{
			byte count = 0;
			for (byte index = 0; index < 26; index++)
			{
				if (boardView.usedLetters[index])
				{
					byte letter;
					if ((letter = (byte) (index + 65)) != 82 && letter != 83 && letter != 84 && letter != 76 && letter != 78 && letter != 69)
						typedLetters[count++] = letter; index = (byte) (letter - 65);
					if (count > 3)
						break;
				}
			}
		}

		// useFallbackPuzzle makes selectPuzzle choose with -1 indexes instead of the saved set and
		// puzzle numbers.
		if (useFallbackPuzzle)
			boardView.selectPuzzle(-1, -1, roundNumber);
		else
		{
			boardView.selectPuzzle(saved.setIndex, saved.puzzleIndex, roundNumber);
		}

		// Copies the saved reveal flags; in the final round all guesses are cleared so the solve
		// starts empty.
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 14; j++)
			{
				boardView.puzzle.revealed[i][j] = saved.revealed[i][j];
				boardView.puzzle.flagged[i][j] = saved.shown[i][j];
				if (hasInput)
					boardView.guesses[i][j] = 0;
			}
		}

		// A nonzero saved solve time backdates startMillis by that amount, and the finished flag
		// makes state 8 keep that start time instead of taking a new one.
		if (saved.solveMillis != 0L)
		{
			app.screen.finished = true;
			startMillis = System.currentTimeMillis() - saved.solveMillis;
		}

		// Round 2 uses the lower board layout, the same values setState applies when state 0 is
		// entered.
		if (roundNumber == 2)
		{
			PuzzleScreen.boardTop = 26;
			letterPicker.top = 153;
			int textTop = PuzzleScreen.boardTop + boardView.boardImage.getHeight() + TextRenderer.lineHeight(9);

			messageView.setHeight(screenHeight - textTop - 25);
			messageView.setTop(-1, textTop);
		}

		// Keeps states 9 and 10 from adding the round score again; setState's finally block clears
		// it after this one call.
		skipTurnSave = true;
		setState(saved.state);
		// A game saved in state 0 is moved on at once as if the confirm key were pressed.
		if (state == 0)
			onKey(-5);
		needBlink = true;
	}


	/*-------------------------------------------------------------------------------
	beginTurn( )

		Start a new game round.
	 *------------------------------------------------------------------------------*/

	public final void beginTurn()
	{
		// Outside survival mode the starting player rotates with the round: round 1 gives 0, round
		// 2 gives 1, round 3 gives 2 and round 4 gives 0 again.
		if (!survivalMode)
			playerIndex = (byte) ((roundNumber - 1) % 3);
		boardView.loadPuzzle((int) roundNumber);
		roundOver = false;
		roundLost = false;
		for (int i = 0; i < 3; i++)
			if (players[i] != null)
				players[i].score = 0;
		// The final round is played only by the human: in survival it needs a total above 0,
		// otherwise a total strictly above both opponents, so a tie does not qualify.
		if (roundNumber >= 4)
		{
			hasInput = true;
			players[0].finished = false;
			if (survivalMode && players[0].total > 0 || !survivalMode && players[0].total > players[1].total && players[0].total > players[2].total)
			{
				playerIndex = 0;
				letterCount = 0;
				messageView.setLabel(Localizer.strings[4]);
				messageView.setText(Localizer.strings[5]);
			}
			else
			{
				// Without the final round, mode 4 sets lastRound and goes to state 10, while other
				// modes set roundOver so the next key in state 0 ends the game.
				messageView.setLabel(Localizer.strings[6]);
				if (gameMode == 4)
				{
					lastRound = true;
					messageView.setText(Localizer.strings[8]);
					setState((byte) 10);
					return;
				}
				messageView.setText(Localizer.strings[7]);
				roundOver = true;
			}
		}
		else
		{
			// Rounds 1 to 3 reset the human's difficulty, the one-time notices and the action
			// cursor before showing the round title and puzzle name.
			players[0].difficulty = 5;
			bonusShown = false;
			wordDone = false;
			hasInput = false;
			messageView.setLabel(TextRenderer.replaceAll(Localizer.strings[1], "%%", ordinalText(roundNumber)));
			messageView.setText(new StringBuffer().append(TextRenderer.replaceAll(Localizer.strings[2], "%%", boardView.puzzle.name)).append(Localizer.strings[3]).toString());
			powerMeter.reset();
			focusIndex = 0;
		}
		setState((byte) 0);
	}


	/*-------------------------------------------------------------------------------
	setMode( )

		Set current game mode. Additional modes can be added here.
	 *------------------------------------------------------------------------------*/

	public final void setMode(byte mode)
	{
		// Modes 3, 5, 6 and 7 are survival games: one player keeps the turn and difficulty counts
		// down on each failed turn.
		switch (mode)
		{
		case 3:
		case 5:
		case 6:
		case 7:
			survivalMode = true;
			break;
		default:
			survivalMode = false;
		}
		gameMode = mode;
	}


	/*-------------------------------------------------------------------------------
	setState( )

		Set current game state.
	 *------------------------------------------------------------------------------*/

	private void setState(byte newState)
	{
		try
		{
			// A confirmation requested while still in state 0 goes straight to action choice
			// instead.
			if (state == 0 && newState == 11)
				state = 2;
			else
				state = newState;
			needRedraw = true;
			switch (state)
			{
			case 0:
				// Round 2 moves the board and letter picker down 13 pixels; the message area is
				// then sized again from the new board bottom.
				if (roundNumber == 2)
				{
					PuzzleScreen.boardTop = 26;
					letterPicker.top = 153;
				}
				else
				{
					PuzzleScreen.boardTop = 13;
					letterPicker.top = 140;
				}
				int textTop = PuzzleScreen.boardTop + boardView.boardImage.getHeight() + TextRenderer.lineHeight(9);
				messageView.setHeight(screenHeight - textTop - 25);
				messageView.setTop(-1, textTop);

				wheelView.resetSlots();
				wheelView.setupRound(roundNumber);
				// Used letters are cleared and the game is saved at the start of each round.
				for (int i = 0; i < 26; i++)
					boardView.usedLetters[i] = false;
				app.saveManager.selectSave(gameMode);
				app.saveManager.save();
				return;

			case 1: // Start of play; wait for the board to settle
				// revealNextColumn in paint measures from this time.
				boardView.lastTime = System.currentTimeMillis();
				app.audio.play((byte) 1);
				confirmPending = false;
				timeoutPending = false;
				buyPending = false;
				return;

			case 2: // Choose player action
			{
				// hintTicks restarts so the highlighted action label starts its animation again;
				// shakeTimer advances it every 50 ms.
				hintTicks = 0;
				shakeTimer.start(50L);
				retryFlag = 0;
				skipPending = false;
				app.saveManager.selectSave(gameMode);
				app.saveManager.save();

				// Offer to solve when the player's flag is set
				if (players[0].flagged)
				{
					timeoutPending = true;
					messageView.setLabel(Localizer.strings[11]);
					messageView.setText(Localizer.strings[12]);
					// After the confirmation, confirmTimer or a key returns to state 2, and onKey
					// clears the flag so the offer is not repeated.
					pendingState = 2;
					setState((byte) 11); // Confirmation state
					return;
				}

				// Resolve the pending choice
				if (buyPending)
				{
					messageView.setLabel(Localizer.strings[53]);
					// The human sees the offer and chooses with keys in state 11; a computer's
					// choice is made here at random and buyTimer resolves it in handleTimeout.
					if (playerIndex == 0)
						messageView.setText(TextRenderer.replaceWithInt(Localizer.strings[48], "%m", penaltyUnits * 1000));
					else
					{
						if (RandomMath.randomBelow(2) == 1)
						{
							String message = TextRenderer.replaceWithInt(TextRenderer.replaceWithInt(Localizer.strings[88], "%p", (playerIndex + 1)), "%m", (penaltyUnits * 1000));

							messageView.setText(message);
							retryFlag = 0;
						}
						else
						{
							String message = TextRenderer.replaceWithInt(Localizer.strings[89], "%p", (playerIndex + 1));

							messageView.setText(message);
							retryFlag = 1;
						}
						buyTimer.start(2000L);
					}
					pendingState = 2;
					setState((byte) 11);
					return;
				}

				// Resets the action range and board cursor before deciding which actions are
				// offered.
				lastOpen = 0;
				firstOpen = 0;
				wrongCount = 0;
				rightCount = 0;
				boardView.row = 0;
				boardView.col = 0;
				focusIndex = 0;

				// Outside the final round, buying (lastOpen 2) is offered only with a score of at
				// least 250; a board with no hidden vowels drops buying, and one with no hidden
				// consonants drops spinning by raising firstOpen.
				if (!hasInput)
				{
					// Check what is allowed for available hidden letters
					if (players[playerIndex].score >= 250)
						lastOpen = 2;
					else
						lastOpen = 1;

					// Every guess cell is set to 37, the value that marks a cell with no letter,
					// while hidden letters are counted.
					for (int i = 0; i < 4; i++)
						for (int j = 0; j < 14; j++)
						{
							boardView.guesses[i][j] = 37;
							if (boardView.puzzle.cells[i][j] != 37 && !boardView.puzzle.flagged[i][j])
								if (LetterPicker.isVowel(boardView.puzzle.cells[i][j]))
									rightCount++;
								else
									wrongCount++;
						}
					if (rightCount == 0)
					{
						lastOpen = 1;
						// wordDone and bonusShown make each notice appear only once per round;
						// beginTurn clears both.
						if (!wordDone)
						{
							app.audio.play((byte) 6);
							wordDone = true;
							messageView.setLabel(Localizer.strings[13]);
							if (playerIndex == 0)
								messageView.setText(new StringBuffer().append(Localizer.strings[14]).append(Localizer.strings[3]).toString());
							else
								messageView.setText(new StringBuffer().append(Localizer.strings[15]).append(Localizer.strings[3]).toString());
							pendingState = 2;
							setState((byte) 11);
						}
					} else if (wrongCount == 0)
					{
						firstOpen = 1;
						focusIndex = 1;
						if (!bonusShown)
						{
							app.audio.play((byte) 6);
							bonusShown = true;
							messageView.setLabel(Localizer.strings[16]);
							if (playerIndex == 0)
								messageView.setText(new StringBuffer().append(Localizer.strings[17]).append(Localizer.strings[3]).toString());
							else
								messageView.setText(new StringBuffer().append(Localizer.strings[18]).append(Localizer.strings[3]).toString());
							pendingState = 2;
							setState((byte) 11);
						}
					}
				}
				else
				{
					// In the final round no action is chosen; guesses are only cleared.
					for (int i = 0; i < 4; i++)
						for (int j = 0; j < 14; j++)
							boardView.guesses[i][j] = 37;
				}
				// Choose action for active player (computer)
				if (playerIndex != 0)
				{
					// The computer decides now, and paint carries out the decision 250 ms later.
					lastShotMillis = nowMillis = System.currentTimeMillis();
					shotResult = players[playerIndex].chooseAction(this);
				}
			}
			return;

			case 3: // Start spinning wheel
				// The wheel slides in from an offset of -140; updateTimers moves it 8 pixels every
				// 50 ms.
				swayOffset = -140;
				swayTimer.start(50L);
				return;

			case 4: // Spin wheel
				// keyAction returns to no override before each spin.
				keyAction = 19;
				app.audio.play((byte) 3);
				// The human's spin strength comes from where the power meter stops, or a digit key
				// when app.testKeys is set; a computer's comes from pickSpin.
				if (playerIndex == 0)
				{
					if (hasDigit)
					{
						wheelView.startSpin(keyDigit);
						return;
					}
					wheelView.startSpin(powerMeter.stopAndGetPosition());
					return;
				}
				wheelView.startSpin(players[playerIndex].pickSpin(wheelView));
				return;

			case 5: // Wheel has stopped. Depending on the result, choose action.
				app.audio.stopTrack();
				powerMeter.reset();
				// In round 2 a positive prize also raises timeLimit by that amount.
				if (roundNumber == 2 && wheelView.getPrize(roundNumber) > 0)
					timeLimit += wheelView.getPrize(roundNumber);
				swayTimer.start(50L);
				// With app.testKeys, a key pressed during the spin forces one of the outcome
				// states 20 to 24 regardless of the prize.
				if (app.testKeys)
					switch (keyAction)
					{
					case 20:
						setState((byte) 20);
						return;
					case 21:
						setState((byte) 21);
						return;
					case 22:
						setState((byte) 22);
						return;
					case 23:
						setState((byte) 23);
						return;
					case 24:
						setState((byte) 24);
						return;
					}
				// Negative and zero prizes are special outcomes with their own states; the listed
				// large values start the wedge animation of state 17, and any other value is an
				// ordinary prize in state 19.
				switch (wheelView.getPrize(roundNumber))
				{
				case -4:
					setState((byte) 23);
					return;
				case -3:
					setState((byte) 20);
					return;
				case -2:
					setState((byte) 22);
					return;
				case -1:
					setState((byte) 21);
					return;
				case 0:
					setState((byte) 24);
					return;
				case 25000:
				case 30000:
				case 35000:
				case 40000:
				case 45000:
				case 50000:
				case 100000:
					setState((byte) 17);
					return;
				default:
					setState((byte) 19);
					return;
				}

			case 6: // Pick a letter
				break;

			case 7: // Reveal the guessed letters
				boardView.lastTime = System.currentTimeMillis();
				return;

			case 8: // Solve the board
				hintTicks = 0;
				shakeTimer.start(50L);
				for (int i = 0; i < 4; i++)
					for (int j = 0; j < 14; j++)
						if (boardView.puzzle.flagged[i][j])
							boardView.guesses[i][j] = boardView.puzzle.cells[i][j];
				// Flagged cells are copied into the guesses, and then the board and letter picker
				// cursors go to their first positions.
				boardView.moveCursor(true);
				letterPicker.row = -1;
				letterPicker.col = -1;
				letterPicker.moveRow(true, (byte) 0);
				skipPending = false;
				// After a restore, the backdated startMillis is kept so the solve time continues;
				// otherwise a new solve time starts now.
				if (app.screen.finished)
				{
					boardView.lastTime = startMillis;
					app.screen.finished = false;
				}
				else
					boardView.lastTime = startMillis = System.currentTimeMillis();
				if (playerIndex != 0)
					lastShotMillis = nowMillis = startMillis;
				return;

			case 9: // Puzzle solved by the human player
				app.saveManager.selectSave(gameMode);
				app.saveManager.save();
				boardView.resetCursors();
				app.audio.play((byte) 8);

				messageView.setLabel(Localizer.strings[38]);
				// In the final round the solve pays the wheel prize plus 10000 if the bonus is
				// set, adds it to the total and updates badges and statistics by mode; skipPending
				// shows the other text without paying.
				if (hasInput)
				{
					if (!skipPending)
					{
						switch (gameMode)
						{
						case 0:
						case 1:
						case 2:
						case 4:
							SaveManager.badges.incrementCounter(0, 9);
							break;
						case 3:
						case 5:
							SaveManager.badges.incrementCounter(0, 2);
							break;
						case 6:
							SaveManager.badges.incrementCounter(0, 16);
							break;
						}
						if (!skipTurnSave)
						{
							players[playerIndex].score += wheelView.getPrize(roundNumber);
							if (players[playerIndex].bonus)
								players[playerIndex].score += 10000;
							players[playerIndex].total += players[playerIndex].score;
						}
						// The message always shows the human's score and total, since only the
						// human plays the final round.
						String message = TextRenderer.replaceWithInt(TextRenderer.replaceWithInt(Localizer.strings[39], "%m", players[0].score), "%t", players[0].total);

						messageView.setText(message);
					} else
					{
						messageView.setLabel(Localizer.strings[40]);

						String message = TextRenderer.replaceWithInt(TextRenderer.replaceWithInt(Localizer.strings[41], "%%", wheelView.getPrize(roundNumber)), "%t", players[0].total);

						messageView.setText(message);
					}
					switch (gameMode)
					{
					case 0:
					case 1:
					case 2:
					case 4:
						SaveManager.statistics.addToCounter(2, 0, players[0].total);
						break;
					case 3:
					case 5:
						SaveManager.statistics.addToCounter(1, 0, players[0].total);
						break;
					case 6:
						SaveManager.statistics.addToCounter(3, 0, players[0].total);
						break;
					}
				}
				else
				{
					// In rounds 1 to 3 a solve adds at least 1000 to the total: a round score of
					// 600 adds 1000, one of 2400 adds 2400.
					if (!skipTurnSave)
					{
						if (players[playerIndex].bonus)
							players[playerIndex].score += 10000;
						players[playerIndex].total += Math.max(1000, players[playerIndex].score);
					}
					String message = TextRenderer.replaceWithInt(TextRenderer.replaceWithInt(Localizer.strings[42], "%m", Math.max(1000, players[playerIndex].score)), "%t", players[playerIndex].total);

					messageView.setText(new StringBuffer().append(message).append(Localizer.strings[3]).toString());
				}
				skipPending = false;
				return;

			case 10: // Next player or round
				confirmTimer.reset();
				// Nothing is shown or paid when lastRound or skipPending is set; otherwise,
				// outside survival, the current player's total grows by at least 1000 as in state
				// 9.
				if (lastRound || skipPending){
				}
				else
				{
					messageView.setLabel(Localizer.strings[43]);
					if (survivalMode)
						messageView.setText(new StringBuffer().append(Localizer.strings[44]).append(Localizer.strings[3]).toString());
					else
					{
						messageView.setText(new StringBuffer().append(Localizer.strings[45]).append(Localizer.strings[3]).toString());
						if (!skipTurnSave)
							players[playerIndex].total += Math.max(1000, players[playerIndex].score);
					}
				}
				skipPending = false;
				return;

			case 11:
			case 14:
			default:
				return;

			case 12: // Reveal RSTLNE
			{
				// revealLetter is called for the six fixed letters named in the case comment.
				boardView.revealLetter((byte) 82);
				boardView.revealLetter((byte) 83);
				boardView.revealLetter((byte) 84);
				boardView.revealLetter((byte) 76);
				boardView.revealLetter((byte) 78);
				boardView.revealLetter((byte) 69);
			}
			return;

			case 13: // Pick extra letters for the final round
				// Final-round picking starts with cursorDir 2 and then reaches the shared picker
				// reset below.
				cursorDir = 2;
				break;

			case 16: // Game over
			{
				// Ends the game: except on the label board, the save is deleted, a badge counter
				// for the mode is raised and WoFApp.scoreB grows by 1.
				typedLetters = new byte[4];
				if (gameMode != 8)
				{
					app.saveManager.deleteSave(gameMode);
					switch (gameMode)
					{
					case 0:
					case 1:
					case 2:
					case 4:
						SaveManager.badges.incrementCounter(0, 7);
						WoFApp.scoreB += 1;
						break;
					case 3:
					case 5:
						SaveManager.badges.incrementCounter(0, 0);
						WoFApp.scoreB += 1;
						break;
					case 6:

						SaveManager.badges.incrementCounter(0, 14);
						WoFApp.scoreB += 1;
						break;
					}

					// Mode 7 leaves the menu state alone, and the label board returns to the state
					// stored in app.menuReturnState.
					if (gameMode != 7) {
						app.screen.menu.setState((byte) 23);
					}
				} else
				{
					app.screen.menu.setState( app.menuReturnState);
				}
				app.screen.setPhase((byte) 0);
				// Mode 6 shows the final total against prize in the menu input box, choosing the
				// text by whether the total beat it.
				if (gameMode == 6)
				{
					if (players[0].total > prize)
					{
						String message = TextRenderer.replaceWithInt(TextRenderer.replaceWithInt(Localizer.strings[75], "%t", players[0].total), "%%", prize);

						app.screen.menu.inputBox.setText(message);
					}
					else
					{
						String message = TextRenderer.replaceWithInt(TextRenderer.replaceWithInt(Localizer.strings[76], "%t", players[0].total), "%%", prize);

						app.screen.menu.inputBox.setText(message);
					}
					app.screen.menu.inputActive = true;
				}
			}
			return;

			case 17:
			case 18:
				// Both wedge animations start at row 0 and advance every 80 ms in updateTimers.
				wedgeIndex = 0;
				shakeTimer.start(200L);
				return;

			case 19:
				// States 19 to 24 record themselves in returnState and start a 2-second pause;
				// updateTimers then moves 19, 22, 23 and 24 on to letter picking and makes 20 and
				// 21 end the turn.
				returnState = state;
				if (playerIndex == 0)
					statusBar.showMessage(TextRenderer.replaceWithInt(Localizer.strings[31], "%%", wheelView.getPrize(roundNumber)));
				pauseTimer.start(2000L);
				return;

			case 20:
				returnState = state;
				app.audio.play((byte) 5);
				if (playerIndex == 0)
					statusBar.showMessage(Localizer.strings[29]);
				else
					showMessage(TextRenderer.replaceWithInt(Localizer.strings[30], "%p", (playerIndex + 1)));
				needRedraw = true;
				pendingState = 2;
				pauseTimer.start(2000L);
				return;

			case 21:
				returnState = state;
				// This outcome clears the round score of the player who spun.
				players[playerIndex].score = 0;
				app.audio.play((byte) 7);
				if (playerIndex == 0)
					statusBar.showMessage(Localizer.strings[27]);
				else
					showMessage(TextRenderer.replaceWithInt(Localizer.strings[28], "%p", (playerIndex + 1)));
				needRedraw = true;
				pendingState = 2;
				pauseTimer.start(2000L);
				return;

			case 22:
				returnState = state;
				if (playerIndex == 0)
					statusBar.showMessage(Localizer.strings[84]);
				else
					showMessage(TextRenderer.replaceWithInt(Localizer.strings[85], "%p", (playerIndex + 1)));
				pauseTimer.start(2000L);
				return;

			case 23:
				returnState = state;
				if (playerIndex == 0)
					statusBar.showMessage(Localizer.strings[32]);
				else
					showMessage(TextRenderer.replaceWithInt(Localizer.strings[87], "%p", (playerIndex + 1)));
				pauseTimer.start(2000L);
				return;

			case 24:
				returnState = state;
				if (playerIndex == 0)
					statusBar.showMessage(Localizer.strings[37]);
				else
					showMessage(TextRenderer.replaceWithInt(Localizer.strings[86], "%p", (playerIndex + 1)));
				pauseTimer.start(2000L);
			return;
			}

			// Shared by states 6 and 13: reset the letter picker
			hintTicks = 0;
			// States 6 and 13 reach here through break: the letter picker is reset and, on a
			// computer's turn, its letter is chosen and applied at once.
			shakeTimer.start(50L);
			letterPicker.row = -1;
			letterPicker.col = -1;
			letterPicker.moveRow(true, cursorDir);
			letterPicker.fixedCell = false;
			if (playerIndex != 0)
			{
				lastShotMillis = nowMillis = System.currentTimeMillis();
				shotValue = players[playerIndex].pickLetter(boardView, cursorDir);
				letterPicker.setCursorTo(shotValue);
				applyHit();
			}
			return;
		}
		finally
		{
			// Runs on every return path, including the nested setState calls, so skipTurnSave only
			// suppresses scoring for the first state change after restoreGame sets it.
			skipTurnSave = false;
		}
	}


	private void drawLabels(Graphics graphics)
	{
		// Labels start 25 pixels below the top of the message area; each drawWrapped call returns
		// the height it used, which moves the next label down.
		int y = messageView.top + 25;
		String[] labels = {Localizer.strings[72], Localizer.strings[73], Localizer.strings[74]};

		for (int i = 0; i < labels.length; i++)
		{
			// Only actions from firstOpen to lastOpen are drawn, and the focused one is animated
			// with hintTicks only after the wheel has finished sliding.
			if (i < firstOpen || i > lastOpen)
				continue;
			if (i == focusIndex && !swayTimer.running)
				y += TextRenderer.drawWrapped(graphics, labels[i], TextRenderer.KIND_F, -1, y, screenWidth, false, true, 0, 0, hintTicks);
			else
				y += TextRenderer.drawWrapped(graphics, labels[i], TextRenderer.KIND_D, -1, y, screenWidth, false, false, 0, 0, 0);
		}
	}


	/*-------------------------------------------------------------------------------
	paint( )
	
		Paint the screen, handle timers and run the per-state game logic.
	 *------------------------------------------------------------------------------*/

	public synchronized final void paint(Graphics graphics)
	{
		// Timers run first because their expiry can change state before this frame is drawn.
		updateTimers();
		// A true result from either check ends the frame, so a state changed there is drawn on the
		// next call.
		if (handleSolved())
			return;
		if (handleTimeout())
			return;
		switch (state)
		{
		case 0:
		case 1:
		case 2:
		case 7:
		case 9:
		case 11:
			// In these states a 40 ms cursor blink starts whenever none is running.
			if (!blinkTimer.running && needBlink)
			{
				needBlink = false;
				blinkTimer.start(40L);
			}
		}
		// When the popup time ends, the popup text is cleared and messageVisible lets a waiting
		// computer continue.
		if (messageTimer.isExpired())
		{
			popupText = "";
			messageVisible = true;
		}
		// The label board is redrawn in full on every frame.
		if (gameMode == 8)
			needRedraw = true;
		if (needRedraw || needFullRepaint)
		{
			needRedraw = false;

			graphics.setColor(0);

			// needClear clears only the board area and needFullRepaint only the area below it;
			// with neither, the whole screen is cleared and every view marked dirty.
			if (needClear)
			{
				needClear = false;
				graphics.fillRect(0, 0, screenWidth, PuzzleScreen.boardTop + boardView.boardImage.getHeight());
				boardView.dirty = true;
			}

			if (needFullRepaint)
			{
				needFullRepaint = false;
				graphics.fillRect(0, PuzzleScreen.boardTop + boardView.boardImage.getHeight(), screenWidth, screenHeight - (PuzzleScreen.boardTop + boardView.boardImage.getHeight()));
				letterPicker.dirty = true;
				messageView.dirty = true;
				powerMeter.dirty = true;
				wheelView.dirty = true;
			} else
			{
				letterPicker.dirty = true;
				messageView.dirty = true;
				powerMeter.dirty = true;
				wheelView.dirty = true;
				boardView.dirty = true;
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			}

			// The frame image is anchored bottom-left (Graphics.BOTTOM | Graphics.LEFT), 25 pixels
			// above the screen bottom during play and at the bottom on the label board and in
			// state 15.
			if (gameMode != 8 && state != 15)
				graphics.drawImage(imgFrame, 0, screenHeight - 25, 36);
			else
				graphics.drawImage(imgFrame, 0, screenHeight, 36);

			// The bar image is clipped to its own height just below the board and centred
			// horizontally (Graphics.TOP | Graphics.HCENTER).
			if (gameMode != 8 && state != 15)
			{
				graphics.setClip(0, PuzzleScreen.boardTop + boardView.boardImage.getHeight(), screenWidth, imgBar.getHeight());
				graphics.drawImage(imgBar, screenWidth >> 1, PuzzleScreen.boardTop + boardView.boardImage.getHeight(), 17);
			}

			graphics.setClip(0, 0, screenWidth, screenHeight);

			// A computer's popup is drawn only in states where the message view is not shown.
			if (playerIndex > 0 && !app.objectFlags[state][4])
				TextRenderer.drawWrapped(graphics, popupText, 9, -1, messageView.top + 20, screenWidth, false, false, 0, 0, 0);

			// During the final round the last wedge from the state-17 animation stays on screen in
			// these states.
			if (gameMode != 8 && hasInput && (app.objectFlags[state][2] || state == 12 || state == 7))
			{
				graphics.setColor(10650703);
				graphics.fillTriangle(pointCoord(wedgeShapeA, wedgeIndex - 1, 0), pointCoord(wedgeShapeA, wedgeIndex - 1, 1), pointCoord(wedgeShapeA, wedgeIndex - 1, 2), pointCoord(wedgeShapeA, wedgeIndex - 1, 3), pointCoord(wedgeShapeA, wedgeIndex - 1, 4), pointCoord(wedgeShapeA, wedgeIndex - 1, 5));
				graphics.fillTriangle(pointCoord(wedgeShapeA, wedgeIndex - 1, 0), pointCoord(wedgeShapeA, wedgeIndex - 1, 1), pointCoord(wedgeShapeA, wedgeIndex - 1, 4), pointCoord(wedgeShapeA, wedgeIndex - 1, 5), pointCoord(wedgeShapeA, wedgeIndex - 1, 6), pointCoord(wedgeShapeA, wedgeIndex - 1, 7));
			}
		}

		// The action labels are drawn only while the human chooses.
		if (state == 2 && playerIndex == 0)
			drawLabels(graphics);

		if (gameMode != 8 && state != 15)
			TextRenderer.drawLine(graphics, boardView.puzzle.name, 9, -1, PuzzleScreen.boardTop + boardView.boardImage.getHeight() + 1, false, false, null, 0, 0, 0);
		else if (gameMode == 8)
			TextRenderer.drawLine(graphics, boardView.puzzle.name, TextRenderer.KIND_A, -1, PuzzleScreen.boardTop, false, false, null, 0, 0, 0);

		// The second index into app.objectFlags selects a view: 0 power meter, 1 wheel, 2 letter
		// picker, 3 board, 4 message view and 5 status bar.
		wheelView.drawIfDirty(graphics, app.objectFlags[state][1], swayTimer.running, swayOffset);
		messageView.drawIfDirty(graphics, app.objectFlags[state][4]);
		// The human's letter picker is hidden after a round is lost, except on the label board.
		if (playerIndex == 0 && ( !roundLost || gameMode == 8))
			letterPicker.paint(graphics, app.objectFlags[state][2]);

		if (gameMode != 8)
			statusBar.paint(graphics, app.objectFlags[state][5]);
		else
		{
			// On the label board the solved and failed messages show for as long as their
			// one-second timers run.
			if (solvedTimer.running)
				TextRenderer.drawWrapped(graphics, Localizer.strings[77], 9, -1, screenHeight - TextRenderer.lineHeight(9), screenWidth, false, false, 0, 0, 0);
			if (failTimer.running)
				TextRenderer.drawWrapped(graphics, Localizer.strings[78], 9, -1, screenHeight - TextRenderer.lineHeight(9), screenWidth, false, false, 0, 0, 0);
			graphics.drawImage(MenuScreen.moreImage, screenWidth - 2, screenHeight - 1, 40);
		}

		// Only the human's power meter is shown; computers spin from pickSpin.
		if (playerIndex == 0)
			powerMeter.paint(graphics, app.objectFlags[state][0]);
		if (state != 15)
			boardView.paint(graphics, app.objectFlags[state][3], false);

		// Show the given and chosen letters in the final round
		if (roundNumber == 4 && gameMode != 8 && (state == 7 || state == 8 || state == 12 || state == 13))
			TextRenderer.drawWrapped(graphics, new StringBuffer().append("RSTLNE  ").append((char) typedLetters[0]).append((char) typedLetters[1]).append((char) typedLetters[2]).append((char) typedLetters[3]).toString(), 9, -1, screenHeight - 25 - TextRenderer.lineHeight(9) - 7, screenWidth, false, false, 0, 0, 0);

		// Each expired blink advances both cursors and repaints the board in blink mode; needBlink
		// lets the next blink start.
		if (blinkTimer.isExpired() && !needBlink)
		{
			boardView.cursorA.advance();
			boardView.cursorB.advance();
			boardView.paint(graphics, false, true);
			needBlink = true;
		}

		// While the label is being accepted, no state logic runs until handleSolved acts on
		// solvedTimer.
		if (solvedTimer.running)
			return;

		// Core game logic per state
		switch (state)
		{
		case 0: // Start of round
			return;

		case 1: // Wait for the board to settle
			// Columns are revealed one per frame; when none remain, play goes to action choice, or
			// straight to the spin in the final round.
			if (!boardView.revealNextColumn())
			{
				if (!hasInput)
					setState((byte) 2);
				else
					setState((byte) 3);
				break;
			}
			break;

		case 2: // Choose player action
			// The computer's chosen action starts 250 ms after it was chosen: any result other
			// than 1 or 2 spins, 1 solves and 2 buys a letter for 250.
			if (playerIndex != 0)
			{
				nowMillis = System.currentTimeMillis();
				switch (shotResult)
				{
				default:
					cursorDir = 2;
					if (nowMillis - lastShotMillis > 250L)
					{
						focusIndex = 0;
						setState((byte) 3);
						needRedraw = true;
						return;
					}
					break;
					// Solve
				case 1:
					if (nowMillis - lastShotMillis > 250L)
					{
						focusIndex = 1;
						setState((byte) 8);
						showMessage(TextRenderer.replaceWithInt(Localizer.strings[20], "%p", (playerIndex + 1)));
						needRedraw = true;
						return;
					}
					break;
					// Buy letter
				case 2:
					cursorDir = 1;
					if (nowMillis - lastShotMillis > 250L)
					{
						focusIndex = 2;
						players[playerIndex].score -= 250;
						setState((byte) 6);
						return;
					}
					break;
				}
			}
			break;

		case 3:
			powerMeter.update();
			break;

		case 4:
			// The wheel slows through updateSpin; after it stops, a full second passes before the
			// result is taken in state 5.
			if (wheelView.spinSpeed > 0)
			{
				wheelView.updateSpin();
				break;
			}
			if (System.currentTimeMillis() - wheelView.idleSince > 1000L)
				setState((byte) 5);
			break;

		case 5:
			// Moves to state 12 for the large prize values; setState(5) usually leaves this state
			// within the same call.
			switch (wheelView.getPrize(roundNumber))
			{
			case 25000:
			case 30000:
			case 35000:
			case 40000:
			case 45000:
			case 50000:
			case 100000:
				setState((byte) 12);
				break;
			}
			break;
		case 6:
			// A computer's picked letter is handled once its popup has closed, and its turn ends
			// when that revealLetter call returns 0.
			if (playerIndex != 0 && messageVisible)
			{
				messageVisible = false;
				if ((penaltyUnits = boardView.revealLetter(letterPicker.currentLetter())) == 0)
					finishTurn();
				break;
			}
			break;

		case 7:
			// A lost round reveals the hidden letters, then shows the next-player screen, or in
			// the final round plays wedgeShapeB first.
			if (roundLost)
			{
				boardView.revealHidden(roundLost);
				if (!hasInput)
				{
					setState((byte) 10);
					return;
				}
				setState((byte) 18);
				pendingState = 10;
				return;
			}
			// revealHidden returns false when it has nothing more to reveal; what follows depends
			// on whether letters are still hidden.
			if (!boardView.revealHidden(roundLost))
			{
				// With letters still hidden the turn continues: action choice in rounds 1 to 3, or
				// the solve in the final round.
				if (!boardView.allLettersShown())
				{
					if (!hasInput)
					{
						setState((byte) 2);
						return;
					}
					setState((byte) 8);
					return;
				}
				// The last letter was revealed: a flagged player gains timeLimit, a pending buy is
				// resolved first, and then the human goes to the solved screen or a computer to
				// the next-player screen.
				if (!hasInput)
				{
					if (players[playerIndex].flagged)
					{
						players[playerIndex].score += timeLimit;
						players[playerIndex].flagged = false;
					}
					if (buyPending)
					{
						keepBuying = true;
						setState((byte) 2);
						return;
					}
					if (playerIndex == 0)
					{
						setState((byte) 9);
						return;
					}
					// Next player or round
					setState((byte) 10);
					return;
				}
				// In the final round wedgeShapeB plays before the solved screen; pendingState is
				// set after setState because entering 18 does not read it.
				setState((byte) 18);
				pendingState = 9;
				return;
			}
			break;

		case 8:
			// Cursor blinking is run here and the board's own blink flag is cleared on each frame.
			boardView.blinkCursor();
			boardView.blink = false;
			nowMillis = System.currentTimeMillis();
			if (playerIndex != 0)
			{
				// A computer solves one cell at a time: after 100 ms the picker shows the correct
				// letter for the cell, and after 250 ms it is placed and the cursor moves on.
				if (nowMillis - lastShotMillis > 100L)
				{
					letterPicker.setCursorTo(boardView.puzzle.cells[boardView.row][boardView.col]);
					boardView.setLetter(letterPicker.currentLetter());
				}
				if (nowMillis - lastShotMillis > 250L)
				{
					// placeLetter returns false when the cursor cannot move on, and then the
					// filled board is checked.
					if (!placeLetter(-1))
						checkWord();
					lastShotMillis = nowMillis;
				}
			}
			// skipPending ends the turn from inside the solve.
			if (skipPending)
			{
				finishTurn();
			}
			break;

		case 12:
			// When the letter reveal ends, final-round letter picking starts.
			if (!boardView.revealHidden(false))
			{
				setState((byte) 13);
				break;
			}
			break;

		case 14:
		case 15:
			break;

		case 17:
			// The state-17 wedge drawn for the current row over the whole screen; updateTimers
			// advances the row.
			graphics.setColor(10650703);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.fillTriangle(pointCoord(wedgeShapeA, wedgeIndex, 0), pointCoord(wedgeShapeA, wedgeIndex, 1), pointCoord(wedgeShapeA, wedgeIndex, 2), pointCoord(wedgeShapeA, wedgeIndex, 3), pointCoord(wedgeShapeA, wedgeIndex, 4), pointCoord(wedgeShapeA, wedgeIndex, 5));
			graphics.fillTriangle(pointCoord(wedgeShapeA, wedgeIndex, 0), pointCoord(wedgeShapeA, wedgeIndex, 1), pointCoord(wedgeShapeA, wedgeIndex, 4), pointCoord(wedgeShapeA, wedgeIndex, 5), pointCoord(wedgeShapeA, wedgeIndex, 6), pointCoord(wedgeShapeA, wedgeIndex, 7));
			break;

		case 18:
			// The state-18 wedge from wedgeShapeB, drawn the same way.
			graphics.setColor(10650703);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.fillTriangle(pointCoord(wedgeShapeB, wedgeIndex, 0), pointCoord(wedgeShapeB, wedgeIndex, 1), pointCoord(wedgeShapeB, wedgeIndex, 2), pointCoord(wedgeShapeB, wedgeIndex, 3), pointCoord(wedgeShapeB, wedgeIndex, 4), pointCoord(wedgeShapeB, wedgeIndex, 5));
			graphics.fillTriangle(pointCoord(wedgeShapeB, wedgeIndex, 0), pointCoord(wedgeShapeB, wedgeIndex, 1), pointCoord(wedgeShapeB, wedgeIndex, 4), pointCoord(wedgeShapeB, wedgeIndex, 5), pointCoord(wedgeShapeB, wedgeIndex, 6), pointCoord(wedgeShapeB, wedgeIndex, 7));
			break;

		case 16:
		default:
			break;
		}
	}


	/**
	 * Even columns are x and odd are y; x scales from 176 to screenWidth, and y scales from 208 to
	 * screenHeight and moves up 39.
	 */
	public static final int pointCoord(int[][] shape, int row, int col)
	{
		int raw = shape[row][col];
		int result;
		// On a 240 by 320 screen, x 124 gives 124 * 240 / 176 = 169 and y 148 gives 148 * 320 /
		// 208 - 39 = 188; integer division truncates both.
		if (col % 2 == 0)
			result = raw * screenWidth / 176;
		else
			result = raw * screenHeight / 208 - 39;
		return result;
	}


	/**
	 * Pauses every timer; startTimers resumes them, while stopTimers resets them.
	 */
	public final void resetTimers()
	{
		messageTimer.pause();
		buyTimer.pause();
		confirmTimer.pause();
		swayTimer.pause();
		shakeTimer.pause();
		solvedTimer.pause();
		failTimer.pause();
		blinkTimer.pause();
		pauseTimer.pause();
		letterTimer.pause();
	}


	public final void startTimers()
	{
		messageTimer.resume();
		buyTimer.resume();
		confirmTimer.resume();
		swayTimer.resume();
		shakeTimer.resume();
		solvedTimer.resume();
		failTimer.resume();
		blinkTimer.resume();
		pauseTimer.resume();
		letterTimer.resume();
	}


	public final void stopTimers()
	{
		messageTimer.reset();
		buyTimer.reset();
		confirmTimer.reset();
		swayTimer.reset();
		shakeTimer.reset();
		solvedTimer.reset();
		failTimer.reset();
		blinkTimer.reset();
		pauseTimer.reset();
		letterTimer.reset();
	}


	/*-------------------------------------------------------------------------------
	onKey( )

		Handle user input.
	 *------------------------------------------------------------------------------*/

	public synchronized final void onKey(int key)
	{
		// While the wheel slides in during state 3, keys are ignored.
		if (!suppressInput && shakeTimer.running && state == 3)
			return;
		// Keys are dropped while any waiting timer runs; suppressInput lets one key through and is
		// cleared here.
		if (!suppressInput && (pauseTimer.running || messageTimer.running || solvedTimer.running || buyTimer.running || confirmTimer.running || letterTimer.running))
			return;
		suppressInput = false;

		// With app.testKeys, key 35 outside setup states flags every letter cell and jumps to the
		// solved screen, or to the next-player screen on a computer's turn.
		if (app.testKeys && key == 35 && state != 15 && state != 11 && state != 0 && state != 1 && gameMode != 8)
		{
			for (int i = 0; i < 4; i++)
				for (int j = 0; j < 14; j++)
					if (boardView.puzzle.cells[i][j] != 37)
					boardView.puzzle.flagged[i][j] = true;
			if (playerIndex == 0)
			{
				if (!hasInput)
					setState((byte) 9);
				else
				{
					setState((byte) 18);
					pendingState = 9;
				}
			}
			else
				setState((byte) 10);
		}

		// On the label board only key -7 is handled here, and only while the label is not being
		// accepted; it ends the game and may return the menu to state 0.
		if (gameMode == 8)
		{
			if (solvedTimer.running)
				return;
			switch (key)
			{
			case -7:
				setState((byte) 16);
				if ((app.menuReturnState == 0 || app.menuReturnState == 1) && players[0].active)
					app.screen.menu.setState((byte) 0);
			return;
			}
		}

		// Keys -6 and -8 pause the game outside the label board and state 15, and selectSave runs
		// before the pause.
		if ((key == -6 || key == -8) && gameMode != 8 && state != 15 )
		{
			// With fewer than four final-round letters picked, selectSave runs while those letters
			// are marked unused, and they are marked used again afterwards.
			if (hasInput && letterCount < 4)
			{
				for (int i = 0; i < letterCount; i++)
					boardView.usedLetters[typedLetters[i] - 65] = false;
				app.saveManager.selectSave(gameMode);
				for (int i = 0; i < letterCount; i++)
					boardView.usedLetters[typedLetters[i] - 65] = true;
			} else
			{
				app.saveManager.selectSave(gameMode);
			}
			app.screen.pause();
			resetTimers();
			return;
		}

		// On a computer's turn keys act only in states 0, 4, 9, 10 and 11.
		if (playerIndex != 0 && state != 4 && state != 11 && state != 9 && state != 10 && state != 0)
			return;

		switch (state)
		{
		case 0: // Start of round
			// When beginTurn found the final round lost, any key in state 0 ends the game; mode 4
			// first clears points and playerCount.
			if (roundOver)
			{
				if (gameMode == 4)
				{
					playerCount = 1;
					for (int i = 0; i < 3; i++)
						if (players[i] != null)
							players[i].points = 0;
				}
				setState((byte) 16);
				return;
			}
			if (key == -5)
			{
				setState((byte) 1);
				return;
			}
			break;

		case 2: // The user will choose an action
			switch (key)
			{
			// Up and down move the focus through firstOpen to lastOpen and wrap round; with range
			// 1 to 2, moving down from 2 gives 1.
			case -1:
				focusIndex--;
				hintTicks = 0;
				needRedraw = true;
				if (focusIndex < firstOpen)
					focusIndex = lastOpen;
				break;

			case -2:
				focusIndex++;
				hintTicks = 0;
				needRedraw = true;
				if (focusIndex > lastOpen)
					focusIndex = firstOpen;
				break;

			// Confirming runs the focused action; buying takes 250 from the score before letter
			// picking.
			case -5:
				if (focusIndex == 0)
				{
					cursorDir = 2;
					setState((byte) 3);// Spin game wheel
				} else
					if (focusIndex == 2)
					{
						cursorDir = 1;
						players[playerIndex].score -= 250;
						setState((byte) 6);
					} else
						if (focusIndex == 1)
							setState((byte) 8); // Solve the puzzle
				break;
			}
			break;

		case 3: // Start spinning wheel
			// The spin needs the power meter to be moving, so a key during the slide-in does
			// nothing.
			if (key == -5 && powerMeter.moving)
			{
				hasDigit = false;
				setState((byte) 4);
			}
			if (app.testKeys && key >= 48 && key <= 57)
			{
				keyDigit = key - 48;
				hasDigit = true;
				setState((byte) 4);
				return;
			}
			break;

		case 4: // Wheel spinning
			// With app.testKeys, keys 1 to 6 during the spin choose the outcome state that state 5
			// applies, and key 8 sets the player's finished flag.
			if (app.testKeys)
				switch (key)
				{
				case 49: // 1
					keyAction = 19;
					break;
				case 50: // 2
					keyAction = 20;
					break;

				case 51: // 3
					keyAction = 21;
					break;

				case 52: // 4
					keyAction = 22;
					break;

				case 53: // 5
					keyAction = 24;
					break;

				case 54: // 6
					keyAction = 23;
					break;

				case 56: // 8
					players[playerIndex].finished = true;
					confirmPending = false;
					break;
				}
			break;

		case 5: // Wheel has stopped
			break;

		case 6: // Pick a letter
			switch (key)
			{
			// Confirm applies the highlighted letter; the arrow keys move the picker within the
			// cursorDir set.
			case -5:
				applyHit();
				break;

			case -1:
				letterPicker.moveRow(false, cursorDir);
				break;

			case -2:
				letterPicker.moveRow(true, cursorDir);
				break;

			case -3:
				letterPicker.moveColumn(false, cursorDir);
				break;

			case -4:
				letterPicker.moveColumn(true, cursorDir);
				break;
			}
			break;

		case 8: // Solve the board
			boardView.blink = false;
			switch (key)
			{
			case -1:
				letterPicker.moveRow(false, (byte) 0);
				break;

			case -2:
				letterPicker.moveRow(true, (byte) 0);
				break;

			case -3:
				letterPicker.moveColumn(false, (byte) 0);
				break;

			case -4:
				letterPicker.moveColumn(true, (byte) 0);
				break;

			case -5:
				byte letter;
				switch (letter = letterPicker.currentLetter())
				{
				// Done checks the board: on the label board the label is accepted when row 2,
				// column 3 holds a letter A to Z; otherwise checkWord judges the solve.
				case -10: // Done
					if (gameMode == 8)
					{
						char ch;
						if ((ch = (char) boardView.guesses[2][3]) >= 'A' && ch <= 'Z')
						{
							solvedTimer.start(1000L);
						} else
						{
							failTimer.start(1000L);
						}
					} else
					{
						checkWord();
					}
					break;

				case -3:
					boardView.moveCursor(true);
					break;

				// Moves the cursor back, and on the label board also clears the cell.
				case -2:
					boardView.moveCursor(false);
					if (gameMode == 8)
						boardView.setLetter((byte) 0);
					break;

				// Any other value is a letter: it is placed, and a board that is now solved is
				// checked at once.
				default:
					placeLetter(letter);
					if (boardView.isSolved())
						checkWord();
					break;
				}
				break;

			// Key -8 puts 32 in the current cell.
			case -8:
				boardView.setLetter((byte) 32);
				break;
			}
			break;

		case 9: // Puzzle solved by the human player
		case 10: // Next player or round
			// In rounds 1 to 3 the confirm key starts the next round, or ends a survival game once
			// difficulty has reached 0.
			if (!hasInput && key == -5 && !lastRound)
			{
				if (survivalMode && players[playerIndex].difficulty == 0)
				{
					restartFlag = true;
					setState((byte) 16);
					return;
				} else
				{
					roundNumber++;
					messageView.setText("");
					beginTurn();
					return;
				}
			}
			// After the final round, or with lastRound set, confirm ends the game outside mode 4.
			if (key == -5)
			{
				lastRound = false;
				if (gameMode != 4){
					messageView.setText("");
					setState((byte) 16);
				}
			}
			break;

		case 11: // Confirmation state
			// Confirm resolves whichever question is open, checked in the order confirmPending,
			// timeoutPending, buyPending; the meaning of the answer comes from comparing the shown
			// text with fixed strings.
			if (key == -5)
			{
				if (confirmPending)
				{
					confirmPending = false;
					if (messageView.text.compareTo(Localizer.strings[10]) == 0)
						players[playerIndex].finished = false;
					else
						if (messageView.text.compareTo(Localizer.strings[46]) == 0)
							if (survivalMode && (--players[playerIndex].difficulty == 0 && !hasInput))
							{
								roundLost = true;
								setState((byte) 7);
							}
							else
								if (!survivalMode)
								{
									playerIndex = (byte) ((playerIndex + 1) % 3);
									statusBar.messageMode = false;
								}
					// A 200 ms confirmTimer then enters pendingState through updateTimers.
					confirmTimer.start(200L);
				} else
					if (timeoutPending)
					{
						// The solve offer goes to state 8 only if the shown text is the accepting
						// one; otherwise pendingState stays 2.
						if (messageView.text.compareTo(Localizer.strings[47]) == 0)
							pendingState = 8; // Solve
						confirmTimer.start(200L);
					} else
						if (buyPending)
						{
							// Keeping the buy leaves for the solved or next-player screen when
							// keepBuying is set; retryFlag 0 pays penaltyUnits * 1000, for example
							// 3 letters pay 3000.
							buyPending = false;
							pendingState = 2;
							if (playerIndex != 0)
								buyTimer.start(2000L);
							if (keepBuying)
								if (playerIndex == 0)
									pendingState = 9;
								else
									pendingState = 10;
							if (retryFlag == 0)
							{
								players[playerIndex].score += penaltyUnits * 1000;
								confirmTimer.start(200L);
							}
							else
							{
								// The gamble then either clears the score and ends the turn
								// through letterTimer, or sets the bonus that state 9 pays as
								// 10000.
								if (RandomMath.randomBelow(2) != 1 && !keepBuying)
								{
									players[playerIndex].score = 0;
									app.audio.play((byte) 7);
									messageView.setLabel(Localizer.strings[52]);
									messageView.setText(Localizer.strings[51]);
									letterTimer.start(2000L);
								}
								else
								{
									players[playerIndex].bonus = true;
									messageView.setText(Localizer.strings[49]);
									confirmTimer.start(2000L);
								}
								keepBuying = false;
							}
						}
						else
							if (hasInput)
							{
								messageView.setText("");
								setState((byte) 16);
							}
							else
								confirmTimer.start(200L);

				// A skipped turn outside the final round passes to the next player, except in
				// survival mode.
				if (!hasInput && skipPending)
				{
					if (!survivalMode)
						playerIndex = (byte) ((playerIndex + 1) % 3);
					skipPending = false;
				}

				// The flag is cleared so state 2 does not offer the solve again.
				players[playerIndex].flagged = false;
				return;
			}
			if (playerIndex == 0 && (confirmPending || timeoutPending || buyPending))
			{
				// Up and down flip the shown text between the two strings of a pair; for the buy
				// pair they also set retryFlag to match, comparing against the text built with the
				// current penaltyUnits * 1000.
				if (key == -1 || key == -2)
				{
					if (messageView.text.compareTo(Localizer.strings[46]) == 0)
						messageView.setText(Localizer.strings[10]);
					else
						if (messageView.text.compareTo(Localizer.strings[10]) == 0)
							messageView.setText(Localizer.strings[46]);
						else
							if (messageView.text.compareTo(Localizer.strings[47]) == 0)
								messageView.setText(Localizer.strings[12]);
							else
								if (messageView.text.compareTo(Localizer.strings[12]) == 0)
									messageView.setText(Localizer.strings[47]);
								else
									if (messageView.text.compareTo(TextRenderer.replaceWithInt(Localizer.strings[48], "%m", (penaltyUnits * 1000))) == 0)
									{
										messageView.setText(TextRenderer.replaceWithInt(Localizer.strings[50], "%m", (penaltyUnits * 1000)));
										retryFlag = 1;
									}
									else
										if (messageView.text.compareTo(TextRenderer.replaceWithInt(Localizer.strings[50], "%m", (penaltyUnits * 1000))) == 0)
										{
											messageView.setText(TextRenderer.replaceWithInt(Localizer.strings[48], "%m", (penaltyUnits * 1000)));
											retryFlag = 0;
										}
					needRedraw = true;
					return;
				}
			}
			break;

		case 12: // Reveal RSTLNE
			break;

		case 13: // Pick extra letters for the final round
			switch (key)
			{
			case -5:
			{
				// The picked letter is stored; after the third, the picker switches to cursorDir 1
				// and moves to its first cell.
				letterPicker.selectLetter();
				typedLetters[letterCount++] = letterPicker.currentLetter();
				if (letterCount == 3)
				{
					cursorDir = 1;
					letterPicker.row = 0;
					letterPicker.col = 0;
				} else
					if (letterCount == 4)
					{
						for (int i = 0; i < 4; i++)
							boardView.revealLetter(typedLetters[i]);
						setState((byte) 7);
						return;
					}
				letterPicker.moveColumn(true, cursorDir);
				break;
			}

			case -4:
				letterPicker.moveColumn(true, cursorDir);
				break;

			case -3:
				letterPicker.moveColumn(false, cursorDir);
				break;

			case -2:
				letterPicker.moveRow(true, cursorDir);
				break;

			case -1:
				letterPicker.moveRow(false, cursorDir);
				break;
			}
			break;

		case 14:
		default:
			break;

		case 15: // Waiting to begin the round
			// State 15 starts the turn with -5 or -6, or leaves with -7 by setting the screen
			// phase to 0.
			if (key == -5 || key == -6)
			{
				beginTurn();
				return;
			}
			if (key == -7 )
			{
				app.screen.setPhase((byte) 0);
				return;
			}
			break;
		}
	}


	/**
	 * Requests a full repaint: whole screen, board area and every view are redrawn on the next
	 * paint.
	 */
	public final void requestRedraw()
	{
		needRedraw = true;
		needFullRepaint = true;
		needClear = true;
		letterPicker.dirty = true;
		messageView.dirty = true;
		powerMeter.dirty = true;
		wheelView.dirty = true;
		boardView.dirty = true;
	}


	public final void tickRedraw()
	{
		// requestRedraw runs on every sixth call: the counter is compared before it grows, so
		// calls at values 0 to 4 do nothing and the call at 5 resets it.
		if ((redrawCounter++) >= 5)
		{
			redrawCounter = 0;
			requestRedraw();
		}
	}


	/*-------------------------------------------------------------------------------
	# Game logic methods
	-------------------------------------------------------------------------------*/

	private void applyHit()
	{
		// The picker's letter is marked as picked, and the revealLetter count decides between a
		// miss and a hit.
		letterPicker.selectLetter();
		char ch = (char) letterPicker.currentLetter();

		if ((penaltyUnits = boardView.revealLetter(letterPicker.currentLetter())) == 0)
		{
			app.audio.play((byte) 5);
			// On a miss the next turn starts in state 2: the human's after letterTimer runs
			// finishTurn, a computer's after its popup closes and state 6 runs finishTurn.
			pendingState = 2;
			if (playerIndex == 0)
			{
				statusBar.showMessage(TextRenderer.replaceWithChar(Localizer.strings[33], "%l", ch));
				attemptCount++;
				letterTimer.start(2000L);
			}
			else
			{
				String hitPrefix = LetterPicker.isVowel((byte) ch) ? Localizer.strings[34] : Localizer.strings[35];

				String message = TextRenderer.replaceWithInt(hitPrefix, "%p", (playerIndex + 1));
				message = TextRenderer.replaceWithChar(message, "%l", ch);
				message = TextRenderer.replaceAll(message, "%%", letterCategory(ch));
				showMessage(new StringBuffer().append(message).append(Localizer.strings[36]).append(TextRenderer.replaceWithChar(Localizer.strings[33], "%l", ch)).toString());
			}
		}
		else
		{
			// On a hit the message uses the singular or plural text and shows the count before the
			// letter, such as "2 T".
			if (playerIndex == 0)
				statusBar.showMessage(TextRenderer.replaceAll(penaltyUnits > 1 ? Localizer.strings[95] : Localizer.strings[94], "%l", new StringBuffer().append(penaltyUnits).append(" ").append(ch).toString()));
			else
			{
				String hitPrefix = LetterPicker.isVowel((byte) ch) ? Localizer.strings[34] : Localizer.strings[35];

				String message = TextRenderer.replaceWithInt(hitPrefix, "%p", (playerIndex + 1));
				message = TextRenderer.replaceWithChar(message, "%l", ch);
				message = TextRenderer.replaceAll(message, "%%", letterCategory(ch));
				showMessage(new StringBuffer().append(message).append(Localizer.strings[36]).append(TextRenderer.replaceAll(penaltyUnits > 1 ? Localizer.strings[95] : Localizer.strings[94], "%l", new StringBuffer().append(penaltyUnits).append(" ").append(ch).toString())).toString());
			}
			// Only a letter chosen after a spin applies the wheel outcome recorded in returnState;
			// a bought letter does not.
			if (cursorDir == 2)
			{
				switch (returnState)
				{
				case 19:
					// An ordinary prize pays once per uncovered cell: a prize of 500 and 3 cells
					// adds 1500.
					players[playerIndex].score += wheelView.getPrize(roundNumber) * penaltyUnits;
					break;

				case 22:
					wheelView.showLabels = false;
					players[playerIndex].finished = true;
					wheelView.resetSlot(4);
					break;

				case 23:
					buyPending = true;
					wheelView.setLoseTurnSlots();
					break;

				case 24:
					players[playerIndex].flagged = true;
					wheelView.setBankruptSlot();
					break;
				}
			}
			// After a hit the uncovered letters are revealed in state 7, which decides whether the
			// turn continues.
			setState((byte) 7);
		}
	}


	private void finishTurn()
	{
		// The solve-time restore flag is cleared and a turn counter for the human is recorded by
		// mode.
		app.screen.finished = false;
		if (playerIndex == 0)
			switch (gameMode)
			{
			case 0:
			case 1:
			case 2:
			case 4:
				SaveManager.statistics.addToCounter(2, 1, 1);
				break;
			case 3:
			case 5:
				SaveManager.statistics.addToCounter(1, 1, 1);
				break;
			case 6:
				SaveManager.statistics.addToCounter(3, 1, 1);
				break;
			}
		// A player with the finished flag keeps the turn after a confirmation: the human answers
		// in state 11, while a computer's flag is cleared and confirmTimer returns to state 2
		// after 2 seconds.
		if (players[playerIndex].finished && !confirmPending)
		{
			confirmPending = true;
			if (playerIndex == 0)
			{
				messageView.setLabel(Localizer.strings[22]);
				messageView.setText(Localizer.strings[10]);
				pendingState = 2;
				setState((byte) 11);
				return;
			}
			messageView.setLabel(Localizer.strings[22]);
			messageView.setText(TextRenderer.replaceWithInt(Localizer.strings[23], "%p", (playerIndex + 1)));
			players[playerIndex].finished = false;
			pendingState = 2;
			setState((byte) 11);
			confirmTimer.start(2000L);
			return;
		}
		// In survival the same player continues; difficulty drops by one per failed turn, and at 0
		// outside the final round the round is lost.
		if (survivalMode)
		{
			if (survivalMode && (--players[playerIndex].difficulty == 0 && !hasInput))
			{
				roundLost = true;
				setState((byte) 7);
				return;
			}
		} else
			if (!skipPending)
			{
				// Otherwise the turn passes to the next player, wrapping from 2 to 0.
				playerIndex = (byte) ((playerIndex + 1) % 3);
				statusBar.messageMode = false;
			}
		
		// A skipped turn clears every lock, shows its message, and either loses the final round or
		// waits for confirmation before action choice.
		if (skipPending)
		{
			for (int i = 0; i < 4; i++)
			{
				for (int j = 0; j < 14; j++)
				{
					boardView.puzzle.locked[i][j] = false;
				}
			}
			messageView.setLabel(Localizer.strings[24]);
			messageView.setText(new StringBuffer().append(Localizer.strings[25]).append(Localizer.strings[3]).toString());
			if (hasInput)
			{
				roundLost = true;
				setState((byte) 7);
				return;
			}
			pendingState = 2;
			setState((byte) 11);
			return;
		}
		// Enters the requested state, then sets pendingState back to 2 for the next time.
		setState(pendingState);
		pendingState = 2;
	}


	// Puts a letter at the board cursor; -1 takes the picker's letter
	private boolean placeLetter(int letter)
	{
		// The lock is cleared before writing, so the cell under the cursor can always be written.
		boardView.puzzle.locked[boardView.row][boardView.col] = false;
		if (letter == -1)
			boardView.setLetter(letterPicker.currentLetter());
		else
			boardView.setLetter((byte) letter);
		// Returns moveCursor's result; a false value makes the computer solve in paint check the
		// board.
		return boardView.moveCursor(true);
	}


	private void checkWord()
	{
		app.screen.finished = false;
		// On a wrong solve, every guess not on a flagged cell is cleared back to 37.
		if (!boardView.isSolved())
		{
			for (int i = 0; i < 4; i++)
				for (int j = 0; j < 14; j++)
					if (!boardView.puzzle.flagged[i][j])
						boardView.guesses[i][j] = 37;
			// In rounds 1 to 3 the turn ends through finishTurn with a confirmation, or straight
			// to action choice when survival difficulty is already 0.
			if (!hasInput)
			{
				pendingState = 11;
				if (survivalMode && players[playerIndex].difficulty <= 0)
					pendingState = 2;
				else
				{
					messageView.setLabel("");
					messageView.setText(new StringBuffer().append(Localizer.strings[26]).append(Localizer.strings[3]).toString());
				}
				finishTurn();
				return;
			}
			// In the final round the solver starts again from the first cell instead of ending the
			// turn.
			boardView.row = 0;
			boardView.col = 0;
			boardView.moveCursor(true);
			boardView.setLetter(letterPicker.currentLetter());
			return;
		}
		// A solve that follows the solve offer also pays timeLimit.
		if (timeoutPending)
		{
			players[playerIndex].score += timeLimit;
			timeoutPending = false;
		}
		// The human goes to the solved screen, or plays wedgeShapeB first in the final round; a
		// computer goes to the next-player screen.
		if (playerIndex == 0)
		{
			if (!hasInput)
				setState((byte) 9);
			else
			{
				setState((byte) 18);
				pendingState = 9;
			}
		}
		else
			setState((byte) 10);
		// The rest of the board is revealed after the state change.
		boardView.revealHidden(true);
	}


	private void showMessage(String message)
	{
		// The popup timer restarts, so a new message gets its full 2 seconds even when one is
		// already showing.
		messageTimer.reset();
		popupText = message;
		messageVisible = false;
		messageTimer.start(2000L);
		needRedraw = true;
	}


	/**
	 * Timer expiries are checked in a fixed order each frame, and each can change state before the
	 * later checks run.
	 */
	private void updateTimers()
	{
		// letterTimer expiry
		if (letterTimer.isExpired())
			finishTurn();

		// confirmTimer expiry
		if (confirmTimer.isExpired())
			setState(pendingState);

		// pauseTimer expiry
		if (pauseTimer.isExpired())
			switch (state)
			{
			// After the pause for an outcome that allows a letter, letter picking starts;
			// messageVisible is cleared so a computer waits for its next popup.
			case 19:
			case 22:
			case 23:
			case 24:
				messageVisible = false;
				setState((byte) 6);
				break;

			// After the two outcomes that end the turn, finishTurn passes the turn on.
			case 20:
			case 21:
				messageVisible = false;
				finishTurn();
				break;
			}

		// swayTimer expiry
		if (swayTimer.isExpired())
		{
			// In state 3 the wheel slides in 8 pixels per 50 ms: from -140 it reaches 4 after 18
			// steps and is clamped to 0, and then the human's meter starts or a computer spins.
			if (state == 3)
			{
				swayOffset += 8;
				if (swayOffset < 0)
				{
					swayTimer.start(50L);
				} else
				{
					swayOffset = 0;
					if (playerIndex == 0)
						powerMeter.start();
					else
						setState((byte) 4);
				}
			} else
			{
				// In other states it slides back out to -140, repainting the area below the board
				// on each step.
				swayOffset -= 8;
				if (swayOffset > -140)
				{
					swayTimer.start(50L);
					needFullRepaint = true;
				} else
				{
					swayOffset = -140;
				}
			}
			wheelView.dirty = true;
		}

		// shakeTimer expiry
		if (shakeTimer.isExpired())
		{
			// In these input states shakeTimer only drives hintTicks every 50 ms, which animates
			// the highlighted label.
			if (state == 2 || state == 6 || state == 13 || state == 8)
			{
				hintTicks++;
				shakeTimer.start(50L);
				return;
			}
			if (state == 17)
			{
				// Each 80 ms step moves to the next wedge row; after the last of the nine rows the
				// letter reveal starts.
				if (++wedgeIndex == wedgeShapeA.length)
				{
					setState((byte) 12);
					return;
				}
				shakeTimer.start(80L);
				needRedraw = true;
				return;
			}
			if (state == 18)
			{
				// After the last of the eleven wedgeShapeB rows, pendingState is entered.
				if (++wedgeIndex == wedgeShapeB.length)
				{
					setState(pendingState);
					return;
				}
				shakeTimer.start(80L);
				needRedraw = true;
			}
		}
	}


	// Returns true if caller should return early
	private boolean handleSolved()
	{
		// Accepting the label reads row 2, columns 3 to 10, turning any non-letter cell into a
		// space and trimming the ends, so B, O, B and five empty cells give "BOB".
		if (solvedTimer.isExpired())
		{
			players[0].label = "";
			for (int i = 3; i < 11; i++)
			{
				char ch;
				if ((ch = (char) boardView.guesses[2][i]) >= 'A' && ch <= 'Z')
				{
					players[0].label = new StringBuffer().append(players[0].label).append(ch).toString();
				} else
				{
					players[0].label = new StringBuffer().append(players[0].label).append(' ').toString();
				}
			}
			players[0].label = players[0].label.trim();
			setState((byte) 16); // Game over
			// The menu state after the label depends on app.menuReturnState and whether the player
			// is active; otherwise the menu receives key -5.
			if (app.menuReturnState == 8)
			{
				app.screen.menu.setState((byte) 8);
				return true;
			}
			if (players[0].active)
				app.screen.menu.setState((byte) 11);
			else
				if (app.menuReturnState == 1)
					app.screen.menu.setState((byte) 1);
			else
				app.screen.menu.handleKey(-5);
			return true;
		} else
			if (failTimer.isExpired())
				needRedraw = true;
		return false;
	}


	// Returns true if caller should return early
	private boolean handleTimeout()
	{
		// An expired buyTimer resolves a computer's buy with the same rules as the human's
		// confirmation in onKey.
		if (buyTimer.isExpired())
		{
			if (buyPending)
			{
				buyPending = false;
				if (retryFlag == 0)
				{
					players[playerIndex].score += penaltyUnits * 1000;
					confirmTimer.start(2000L);
				} else
					if (RandomMath.randomBelow(2) == 1)
					{
						players[playerIndex].score = 0;
						app.audio.play((byte) 7);
						messageView.setLabel(Localizer.strings[52]);
						messageView.setText(Localizer.strings[51]);
						letterTimer.start(2000L);
					} else
					{
						players[playerIndex].bonus = true;
						messageView.setText(Localizer.strings[49]);
						confirmTimer.start(2000L);
					}
			}
			// The frame ends whenever buyTimer expires, with or without a pending buy.
			return true;
		}
		return false;
	}


	/*
	-------------------------------------------------------------------------------
		Parser for level text files.
	-------------------------------------------------------------------------------
	*/
	public final MenuSet readLevel(InputStream stream, boolean isCustom)
	{
		// Up to four tables are collected; 59 bytes fit four rows of 14 cells with three
		// separators, and 64 bytes hold a name.
		LevelTable[] tables = new LevelTable[4];
		int inTag = 0;
		StringBuffer text = new StringBuffer();
		int length = 0;
		int tableCount = 0;
		byte[] cellBytes = new byte[59];
		byte[] nameBytes = new byte[64];
		// app.bytesRead counts every byte read from the stream.
		app.bytesRead = 0;

		try
		{
			int read;
			while ((read = stream.read()) != -1)
			{
				app.bytesRead++;
				if (inTag == 0)
				{
					// Outside quotes, whitespace and '=' are skipped, other bytes build the key
					// name, and a quote starts a value.
					if (isSpace(read) || read == 61)
						continue;

					if (read != 34)
					{
						text.append((char) read);
						continue;
					}

					inTag = 1;
					length = 0;
					continue;
				}

				// A closing quote ends the value and clears the key; for "cat" = "X", the key
				// becomes "cat", X goes to nameBytes[0], and the quote resets the key.
				if (read == 34)
				{
					if (text.toString().compareTo("gmd") == 0)
					{
						// A closing quote after a "gmd" value ends one table; nameBytes is zeroed so
						// the next "cat" starts empty, while cellBytes is overwritten in place.
						tables[tableCount++] = new LevelTable(nameBytes, cellBytes);
						for (int k = 0; k < nameBytes.length; k++)
							nameBytes[k] = 0;
						if (tableCount == 4)
						{
							// setNumber wraps within the set count of the puzzle bank before being used
							// as the slot index, then advances by one.
							if (WoFApp.setNumber >= WoFApp.puzzleSetCounts[WoFApp.puzzleBank])
								WoFApp.setNumber %= WoFApp.puzzleSetCounts[WoFApp.puzzleBank];
							int k = isCustom ? -1 : 0;
							int slotIndex;
							if (isCustom)
								slotIndex = -1;
							else
							{
								slotIndex = WoFApp.setNumber;
								WoFApp.setNumber = slotIndex + 1;
							}
							// Custom levels pass -1 for both the first value and the slot; others
							// pass 0 and the wrapped set number, so with 5 sets a setNumber of 7
							// uses slot 2 and leaves 3.
							return new MenuSet(k, slotIndex, tables);
						}
					}
					inTag = 0;
					text.setLength(0);
					length = 0;
					continue;
				}

				// Bytes of a "cat" value go to the name and those of a "gmd" value to the cells;
				// values of other keys are dropped.
				if (text.toString().compareTo("cat") == 0)
				{
					nameBytes[length++] = (byte) read;
					continue;
				}

				if (text.toString().compareTo("gmd") == 0)
					cellBytes[length++] = (byte) read;
			}
			// A stream that ends before the fourth table gives null.
			return null;
		}
		catch (Exception ex)
		{
			// Read errors, and a value longer than its buffer, end up here and give null.
			ex.printStackTrace();
		}
		return null;
	}


	/**
	 * Tab, line feed, carriage return and space count as whitespace.
	 */
	public static final boolean isSpace(int code)
	{
		switch (code)
		{
		case 9:
		case 10:
		case 13:
		case 32:
			return true;
		}
		return false;
	}


	/**
	 * Rounds 1 to 10 map to strings 54 to 63 in order; any other number gives an empty string.
	 */
	private String ordinalText(int index)
	{
		switch (index)
		{
		case 1:
			return Localizer.strings[54];
		case 2:
			return Localizer.strings[55];
		case 3:
			return Localizer.strings[56];
		case 4:
			return Localizer.strings[57];
		case 5:
			return Localizer.strings[58];
		case 6:
			return Localizer.strings[59];
		case 7:
			return Localizer.strings[60];
		case 8:
			return Localizer.strings[61];
		case 9:
			return Localizer.strings[62];
		case 10:
			return Localizer.strings[63];
		}
		return "";
	}


	// Creates the two opponents with tiles that differ from the player's and each other's
	private void pickRandomTiles()
	{
		// Each of opponent 1's values is drawn again until it differs from the player's: hair and
		// clothes from 0 to 2, skin from 0 to 7.
		int p1Set;
		while ((p1Set = RandomMath.randomBelow(3)) == players[0].avatar.hair) {}
		int p1Num;
		while ((p1Num = RandomMath.randomBelow(8)) == players[0].avatar.skin) {}
		int p1Idx;
		while ((p1Idx = RandomMath.randomBelow(3)) == players[0].avatar.clothes) {}
		int p2Set;
		// Opponent 2 must differ from both; with three choices, a player hair of 1 and opponent
		// hair of 0 leave only 2.
		do {
			p2Set = RandomMath.randomBelow(3);
		} while (p1Set == p2Set || p2Set == players[0].avatar.hair);
		int p2Num;
		do {
			p2Num = RandomMath.randomBelow(8);
		} while (p1Num == p2Num || p2Num == players[0].avatar.skin);
		int p2Idx;
		do {
			p2Idx = RandomMath.randomBelow(3);
		} while (p1Idx == p2Idx || p2Idx == players[0].avatar.clothes);

		// In mode 4 the first constructor argument grows with playerCount: 1 to 3 give 0, 4 to 7
		// give 1, and 8 or more give 2.
		if (gameMode == 4)
		{
			players[1] = new PuzzleSolver(Math.min(2, playerCount / 4), p1Set, p1Num, p1Idx, 1);
			players[2] = new PuzzleSolver(Math.min(2, playerCount / 4), p2Set, p2Num, p2Idx, 2);
			return;
		}
		players[1] = new PuzzleSolver(gameMode, p1Set, p1Num, p1Idx, 1);
		players[2] = new PuzzleSolver(gameMode, p2Set, p2Num, p2Idx, 2);
	}


	/**
	 * The twelve listed letter codes return string 80; every other character returns string 79.
	 */
	private String letterCategory(char ch)
	{
		switch (ch)
		{
		case 65:
		case 69:
		case 70:
		case 72:
		case 73:
		case 76:
		case 77:
		case 78:
		case 79:
		case 82:
		case 83:
		case 88:
			return Localizer.strings[80];
		case 66:
		case 67:
		case 68:
		case 71:
		case 74:
		case 75:
		case 80:
		case 81:
		case 84:
		case 85:
		case 86:
		case 87:
		default:
			break;
		case 89:
		case 90:
			break;
		}
		return Localizer.strings[79];
	}
}
