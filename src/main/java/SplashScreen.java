import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
{
	// flags set to true when the splash screen has been shown
	public boolean finished = false;

	// current stage of the splash screen (incremented as it transistions)
	public int stage;

	// last stage of the splash screen
	private int maxStage;

	// flag set to true during transitions between stages
	private boolean needsRedraw = true;

	// flag set to true once the next stage's image is loaded
	private boolean hasNext = false;

	// variables to delay screen drawing when needed
	private long lastPaintTime = 0;

	// images cached for both current and next stage
	private Image currentImage = null, nextImage = null, hintImage = null;

	// play time info
	private long stageStart, stageDuration = 0, nextDuration = 0;


	// exception check for proper image ID
	public SplashScreen(int maxIds)
	{
		if(maxIds < 0)
		{
			throw new IllegalArgumentException();
		}
		finished = false;
		hasNext = false;
		stage = 0;
		maxStage = maxIds;
	}


	// handles drawing of splash screen images and the progress bar
	public final void paint(Graphics g, int fade)
	{
		// draw a progress bar
		try
		{
			// delay screen drawing
			if (!needsRedraw && (System.currentTimeMillis() - lastPaintTime) < 100)
			{
				return;
			}
			needsRedraw = false;
			lastPaintTime = System.currentTimeMillis();

			int w = g.getClipWidth();
			int h = g.getClipHeight();

			// draw the black background every time to allow for opaque images that don't scale to full screen
			g.setColor(0x000000);
			g.fillRect(0, 0, w, h);

			if (!WoFApp.restarting)
			{
				// draw the current stage image in the center of the screen
                                if (currentImage != null)
                                {
                                    g.drawImage(currentImage, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
                                }

				// on the last stage also show the hint image
				if (stage >= maxStage)
				{
					// show the image at the top of the screen
					g.drawImage(hintImage, w / 2, 20, Graphics.TOP | Graphics.HCENTER);

					// for languages other than english also show image 38 in the center
					if (WoFApp.getLanguage() != "en")
					{
						g.drawImage(ImageLoader.loadImage(38), w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
					}
				}
			}
			else
			{
				// while restarting show the loading text on a black background
				TextRenderer.drawLine(g, Locale.loadingText(), 9, -1, 100, false, false, null, 0, 0, 0);
				g.setClip(0, 0, w, h);
			}
		} 
		finally
		{
			// always draw the loading progress
			drawProgress(g, fade);
		}
	}


	// sets a flag to allow the screen to be drawn
	public final void requestRedraw()
	{
		needsRedraw = true;
	}


	// is redraw requested?
	public final boolean needsRedraw()
	{
		return needsRedraw;
	}


	// preload the next image
	public final void loadStage(int id, int duration)
	{
		if (id < 0)
		{
			nextImage = null;
		}
		else
		{
			nextImage = ImageLoader.reloadImage(id);

			// image 34 also needs the hint image
			if (id == 34)
			{
				// if language is en, just load it, otherwise reload it
				if (WoFApp.getLanguage() == "en")
				{
					hintImage = ImageLoader.loadImageVariant(38, "en");
				}
				else
				{
					hintImage = ImageLoader.reloadImageVariant(38, "en");
				}
			}
		}
		nextDuration = duration;
		hasNext = true;
	}


	// check timers and loading states
	public final void tick()
	{
		// if finished, abort frame
		if (finished)
		{
			return;
		}

		// if the current stage is zero, save the start time as the stage start time
		if (stage == 0)
		{
			stageStart = System.currentTimeMillis();
		}

		// if next stage is loaded and the elapsed time for current stage has passed, show next stage
		if (hasNext && (System.currentTimeMillis() - stageStart) >= stageDuration)
		{
			// increment next stage and mark success
			stage++;

			// check to see if we should shut down
			if (stage > maxStage)
			{
				finished = true;
			}
			else
			{
				// maintain stage durations for splash screen
				stageDuration = nextDuration;

				// update images
				currentImage = nextImage;
				nextDuration = 0;
				nextImage = null;

				// we have a good working area to perform GC
				WoFApp.collectGarbage();
			}

			hasNext = false;

			// reset stage timer
			stageStart = System.currentTimeMillis();

			// flag a redraw
			needsRedraw = true;
		}
	}


	// draws the progress bar at the bottom of the screen
	private void drawProgress(Graphics graphics, int fade)
	{
		int x = 0, w = graphics.getClipWidth(), h = graphics.getClipHeight();

		// draw black border outline
		graphics.setColor(0x000000);
		graphics.fillRect(w / 8 - 2, h * 7 / 8 - 10 + 4, w * 3 / 4 + 4, 6 + 2);

		// draw white background
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(w / 8, h * 7 / 8 - 9 + 4, w * 3 / 4, 6);

		// draw the progress fill
		graphics.setColor(0x5555AA);
		// fade is a percentage; 50 on a 176-wide clip fills 50 * 132 / 100 = 66 pixels.
		graphics.fillRect(w / 8, h * 7 / 8 - 9 + 4, fade * (w * 3 / 4) / 100, 6);

	}
}
