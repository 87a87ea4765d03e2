/*
 * Animates a row of 13 arrow sprites that run around a fixed loop of corner points on a puzzle
 * board. advance steps every arrow one pixel at a time and calls turn before each step, so an
 * arrow changes course at the exact corner pixel; a turn starts a short cooldown for that arrow.
 * drawSprites reads the shared position, direction, cooldown and corner arrays to draw each arrow
 * and its corner dot. In mode 2 it also hides arrows that have crossed the middle of the bottom
 * row and reports when none are left.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ArrowTrack
{
	final static int ARROW_COUNT = 13;
	/**
	 * Serves both as the gap between neighbouring arrows and as the size of each arrow's square
	 * sprite slice.
	 */
	final static int WIDTH = 4;
	/**
	 * Number of one-pixel steps made by each advance call.
	 */
	final static int ADVANCE_DELAY = 6;
	final static int TURN_DELAY = 4;
	/**
	 * These names are the reverse of the motion: LEFT increases x and RIGHT decreases it.
	 */
	final static int LEFT = 0;
	final static int RIGHT = 1;
	final static int TOP = 3;
	final static int BOTTOM = 2;
	/**
	 * Corner points that turn matches by exact equality; this works only because each step moves
	 * one pixel along a line through these points.
	 */
	final static int[][] PATH = 
	{
		{ 8 * 26, 5 }, // top right
		{ 8 * 26, 24 },
		{ 8 * 26 + 13, 24 },
		{ 8 * 26 + 13, 67 },
		{ 8 * 26, 67 },
		{ 8 * 26, 86 },
		{ 21, 86 }, // bottom left
		{ 21, 67 },
		{ 7, 67 },
		{ 7, 24 },
		{ 21, 24 },
		{ 21, 5 }
	};
	int[] xs = new int[ARROW_COUNT];
	int[] ys = new int[ARROW_COUNT];
	int[] dirs = new int[ARROW_COUNT];
	int[] cooldowns = new int[ARROW_COUNT];
	/**
	 * Last corner each arrow reached, so the cooling dot is drawn at that corner.
	 */
	int[] pathIndex = new int[ARROW_COUNT];
        int mode;

	Image image;


	/**
	 * Track 2 starts on the bottom row (y 86) and any other track starts on the top row (y 5).
	 * Example: with a screen width of 240, left is 116, so with LEFT arrow 12 starts at 68 and
	 * arrow 0 leads. Any direction other than LEFT or RIGHT leaves every x at 0.
	 */
	public ArrowTrack(int track, int direction, int mode)
	{
		int left = GameCanvas.width / 2 - WIDTH;
		int top;

		if (track == 2)
		{
			top = PATH[6][1];
		}
		else
		{
			top = PATH[0][1];
		}

                this.mode= mode;

		// load drawables
		image = ImageLoader.loadImage(0);
		
		for (int k = 0; k < ARROW_COUNT; k++)
		{
			if (direction == LEFT)
			{
				xs[k] = left - k * WIDTH;
			}
			else if (direction == RIGHT)
			{
				xs[k] = left + k * WIDTH;
			}
			ys[k] = top;
			dirs[k] = direction;
		}
	}


	/**
	 * A cooldown of 4 set at step j ends the call at j - 2. So a dot is still showing at draw time
	 * only if the turn came in the last three of the six steps.
	 */
	final void advance()
	{
		for (int j = 0; j < ADVANCE_DELAY; j++)
		{
			for (int k = 0; k < ARROW_COUNT; k++)
			{
				// Turning before moving lets an arrow sitting on a corner leave it in its new
				// direction.
				turn(k);

				switch (dirs[k])
				{
					case LEFT:
						xs[k]++;
						break;
					case RIGHT:
						xs[k]--;
						break;
					case BOTTOM:
						ys[k]++;
						break;
					case TOP:
						ys[k]--;
						break;
				}

				if (cooldowns[k] > 0)
				{
					cooldowns[k]--;
				}
			}
		}
	}


	/**
	 * The new direction depends on the incoming one. Example: at PATH[0] (208, 5), an arrow moving
	 * with LEFT (+x) turns BOTTOM, and any other arrow turns RIGHT (-x).
	 */
	final void turn(int index)
	{
		// store direction
		int oldDir = dirs[index];

		if (xs[index] == PATH[0][0] && ys[index] == PATH[0][1])
		{
			dirs[index] = (dirs[index] == LEFT) ? BOTTOM : RIGHT;
			pathIndex[index] = 0;
		}
		else if (xs[index] == PATH[1][0] && ys[index] == PATH[1][1])
		{
			dirs[index] = (dirs[index] == BOTTOM) ? LEFT : TOP;
			pathIndex[index] = 1;
		}
		else if (xs[index] == PATH[2][0] && ys[index] == PATH[2][1])
		{
			dirs[index] = (dirs[index] == LEFT) ? BOTTOM : RIGHT;
			pathIndex[index] = 2;
		}
		else if (xs[index] == PATH[3][0] && ys[index] == PATH[3][1])
		{
			dirs[index] = (dirs[index] == BOTTOM) ? RIGHT : TOP;
			pathIndex[index] = 3;
		}
		else if (xs[index] == PATH[4][0] && ys[index] == PATH[4][1])
		{
			dirs[index] = (dirs[index] == RIGHT) ? BOTTOM : LEFT;
			pathIndex[index] = 4;
		}
		else if (xs[index] == PATH[5][0] && ys[index] == PATH[5][1])
		{
			dirs[index] = (dirs[index] == BOTTOM) ? RIGHT : TOP;
			pathIndex[index] = 5;
		}
		else if (xs[index] == PATH[6][0] && ys[index] == PATH[6][1])
		{
			dirs[index] = (dirs[index] == RIGHT) ? TOP : LEFT;
			pathIndex[index] = 6;
		}
		else if (xs[index] == PATH[7][0] && ys[index] == PATH[7][1])
		{
			dirs[index] = (dirs[index] == TOP) ? RIGHT : BOTTOM;
			pathIndex[index] = 7;
		}
		else if (xs[index] == PATH[8][0] && ys[index] == PATH[8][1])
		{
			dirs[index] = (dirs[index] == RIGHT) ? TOP : LEFT;
			pathIndex[index] = 8;
		}
		else if (xs[index] == PATH[9][0] && ys[index] == PATH[9][1])
		{
			dirs[index] = (dirs[index] == TOP) ? LEFT : BOTTOM;
			pathIndex[index] = 9;
		}
		else if (xs[index] == PATH[10][0] && ys[index] == PATH[10][1])
		{
			dirs[index] = (dirs[index] == LEFT) ? TOP : RIGHT;
			pathIndex[index] = 10;
		}
		else if (xs[index] == PATH[11][0] && ys[index] == PATH[11][1])
		{
			dirs[index] = (dirs[index] == TOP) ? LEFT : BOTTOM;
			pathIndex[index] = 11;
		}

		// if turn has changed, set cooldown timer
		if (oldDir != dirs[index])
		{
			cooldowns[index] = TURN_DELAY;
		}
	}


	/**
	 * Each arrow is clipped to a WIDTH square, and the image is shifted left by k * WIDTH so arrow
	 * k shows its own 4-pixel column of image 0. The caller's clip is saved here and restored at
	 * the end.
	 */
	final boolean drawSprites(Graphics graphics)
	{
		int moving = 0;
		boolean offCenter = false;
		int tempX = graphics.getClipX();
		int tempY = graphics.getClipY();
		int tempW = graphics.getClipWidth();
		int tempH = graphics.getClipHeight();

		for (int k = 0; k < ARROW_COUNT; k++)
		{
			// draw cooling dots
			if (cooldowns[k] > 0)
			{
				// The dot sits at the corner in pathIndex, not at the arrow's current position.
				graphics.setClip(WIDTH + PATH[pathIndex[k]][0], PuzzleScreen.boardTop + PATH[pathIndex[k]][1], WIDTH, WIDTH);
				graphics.drawImage(image, WIDTH + PATH[pathIndex[k]][0] - k * WIDTH, PuzzleScreen.boardTop + PATH[pathIndex[k]][1], Graphics.TOP | Graphics.LEFT);
			}

                        // check for out of band areas (for box dragging)
                        if(mode == 2)
                        {
                            // if arrow is moving toward lower x
                            if(dirs[k] == RIGHT)
                            {
                                // and it has passed the center on the bottom row
                                if(xs[k] < 113 && ys[k] == PATH[6][1])
                                {
                                    // In mode 2, an arrow on the bottom row that has crossed the
                                    // centre band is neither drawn nor counted.
                                    offCenter = true;
                                }
                            }
                            // if arrow is moving toward higher x
                            else if(dirs[k] == LEFT)
                            {
                                // and it has passed the center on the bottom row
                                if(xs[k] > 115 && ys[k] == PATH[6][1])
                                {
                                    offCenter = true;
                                }
                            }
                        }
                                                
                        // if not off center
                        if(!offCenter)
                        {
                            // Arrows inside the band get a narrowed clip. Example: at x 114 moving
                            // RIGHT, the clip width is 115 - 114 = 1.
                            if (mode == 2 &&    xs[k] < 115 && ys[k] == PATH[6][1] && dirs[k] == RIGHT)
                            {
                                graphics.setClip(GameCanvas.width / 2, PuzzleScreen.boardTop + ys[k], 115 - xs[k], WIDTH);

                            }
                            else if(mode == 2 &&   xs[k] > 113 && ys[k] == PATH[6][1] && dirs[k] == LEFT)
                            {
                                graphics.setClip(WIDTH + xs[k], PuzzleScreen.boardTop + ys[k], WIDTH + xs[k] - 113, WIDTH);

                            }
                            else
                            {
                                graphics.setClip(WIDTH + xs[k], PuzzleScreen.boardTop + ys[k], WIDTH, WIDTH);
                            }

                            graphics.drawImage(image, WIDTH + xs[k] - k * WIDTH, PuzzleScreen.boardTop + ys[k], Graphics.TOP | Graphics.LEFT);
                        }

			// count arrows still drawn on the track
			if(!offCenter)
			{
				moving++;
			}

                        // Cleared for each arrow so one hidden arrow does not hide the ones after
                        // it.
                        offCenter = false;
		}

		// reset graphics
		graphics.setClip(tempX, tempY, tempW, tempH);


		// true once no arrow was drawn
		if (moving == 0)
		{
			// Only mode 2 can hide arrows, so in any other mode every arrow is counted and the
			// method returns false.
			return true;
		}

		return false;
	}
}
