/*
 * Shows one reward at a time from a flat array of earned flags, either badges for one level or
 * trophies, grouped into rows, with a strip of on/off circles for the current row. The constructor
 * picks row sizes and images for the mode and places offset at the first reward of the first row.
 * onKeyPressed moves between rows and along a row, keeping offset equal to the start of the
 * current row plus cursor. paint reads index, cursor and offset to draw the header, the big earned
 * or missed image, the reward title, the circle strip and the arrows. Pressed and released keys
 * set and clear the arrow flags that paint uses to pick arrow frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReelView {

	private WoFApp app;

	private Image imageHit;
	private Image prevRowArrow, nextRowArrow;
	private Image imageOn;
	private Image imageSelector, leftArrow, rightArrow;
	private Image imageOff;
	private Image imageMiss;
	private Image imageBronze;
	private Image imageGold;

	/**
	 * mode picks which row table (BadgeStore.thresholds for the level, or
	 * TrophyManager.GROUP_SIZES) and which SaveManager arrays are used everywhere below.
	 */
	int mode; // 0 is badge; 1 is trophy
	int level;
	/**
	 * Static, so every ReelView shares these and each constructor overwrites them; rowLength
	 * always holds the size of the row at index.
	 */
	private static int rowCount = 4;
	private static int rowLength = 12;
	/**
	 * index is the current row, cursor the position within it, offset the flat array position of
	 * the selected reward, so offset - cursor is the row's first entry.
	 */
	private int index, cursor, offset;
	/**
	 * Set on key press and cleared on key release; paint uses them to choose the pressed arrow
	 * frame and the highlighted text scheme.
	 */
	boolean upActive = false;
	boolean downActive = false;
	boolean leftActive = false;
	boolean rightActive = false;

	public ReelView(WoFApp app, int mode, int level) {
		this.mode = mode;
		this.level = level;
		index = 0;
		cursor = 0;
		offset = 0;
		this.app = app;
		switch (this.mode) {
		case 0: // BADGE
			rowCount = BadgeStore.thresholds[level].length;
			rowLength = BadgeStore.thresholds[level][index];
			// All levels share one flat earned array, so offset skips every earlier level's
			// rewards, counting each level as having as many rows as level 0. Example: level 2
			// with level rows {3,5} and {4,4} starts at 3+5+4+4 = 16.
			for (int x = 0; x < level; x++) {
				for (int y = 0; y < BadgeStore.thresholds[0].length; y++) {
					offset += BadgeStore.thresholds[x][y];
				}
			}
			imageHit = ImageLoader.loadImage(3);
			imageMiss = ImageLoader.loadImage(4);
			imageOn = ImageLoader.loadImage(5);
			imageSelector = ImageLoader.loadImage(6);
			imageOff = ImageLoader.loadImage(7);
			break;
		case 1: // TROPHY
			rowCount = TrophyManager.GROUP_SIZES.length;
			rowLength = TrophyManager.GROUP_SIZES[index];
			// Trophy offsets start at 0, since only badges are split by level.
			SpriteSheet scratchedPad = new SpriteSheet();
			try {
				imageHit = ImageLoader.loadImage(8);
				imageMiss = ImageLoader.loadImage(9);
				imageOn = ImageLoader.loadImage(10);
				imageSelector = ImageLoader.loadImage(11);
				imageOff = ImageLoader.loadImage(12);
				// recolored variants of the hit image (source rgb -> target rgb)
				scratchedPad.load(1, ImageLoader.paths[8]);
				// These five mappings turn the hit image into the gold variant, which is captured
				// before the next recoloring.
				scratchedPad.recolor(63, 62, 60, 124, 92, 4);
				scratchedPad.recolor(136, 137, 137, 184, 163, 45);
				scratchedPad.recolor(173, 174, 175, 208, 193, 89);
				scratchedPad.recolor(206, 208, 209, 228, 220, 146);
				scratchedPad.recolor(105, 102, 100, 173, 149, 26);
				scratchedPad.createImage();
				this.imageGold = Image.createImage(scratchedPad.image);
				// The sources here are the gold targets above, so this must run after the gold
				// image is made; it turns the gold pixels into bronze.
				scratchedPad.recolor(124, 92, 4, 127, 37, 14);
				scratchedPad.recolor(184, 163, 45, 186, 109, 74);
				scratchedPad.recolor(208, 193, 89, 210, 151, 120);
				scratchedPad.recolor(228, 220, 146, 229, 193, 171);
				scratchedPad.recolor(173, 149, 26, 176, 74, 51);
				scratchedPad.createImage();
				this.imageBronze = Image.createImage(scratchedPad.image);
			} catch (Exception e) {
			}
		}
		// The arrow images are loaded for both modes.
		try {
			leftArrow = ImageLoader.loadImage(13);
			rightArrow = ImageLoader.loadImage(46);
			nextRowArrow = ImageLoader.loadImage(14);
			prevRowArrow = ImageLoader.loadImage(47);
		} catch (Exception e) {
		}
	}

	public final void paint(Graphics g) {

		// bg
		g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
		// Two text schemes: the row header is highlighted while up or down is held, the reward
		// title while left or right is held.
		g.drawImage(app.screen.game.imgFrame, 0, GameCanvas.height,
				g.BOTTOM | g.LEFT);

		// footer box
		g.fillRect(0, GameCanvas.height - 25, GameCanvas.width, 25);
		// footer box outline
		g.setColor(0x2B3FA8);
		g.drawLine(0, GameCanvas.height - 26, GameCanvas.width,
				GameCanvas.height - 26);
		g.setColor(0x0563DD);
		g.drawLine(0, GameCanvas.height - 27, GameCanvas.width,
				GameCanvas.height - 27);
		g.setColor(0xFFFFFF);

		int colorScheme;
		if (upActive || downActive)
			colorScheme = TextRenderer.KIND_C;
		else
			colorScheme = TextRenderer.KIND_D;
		int color2Scheme;
		if (leftActive || rightActive)
			color2Scheme = TextRenderer.KIND_F;
		else
			color2Scheme = TextRenderer.KIND_D;
		if (mode == 0) {
			// first determine if 1 or 2 line non-scrolling message, badge
			int footerMargin = 23;
			// A header that wraps to two lines lifts the text by one line height minus 1. Example
			// with line height 12: one line draws at y = height - 35, two lines at height - 46, so
			// both end just above the footer.
			if (TextRenderer.wrapText(SaveManager.badges.headers[index],
					GameCanvas.width, colorScheme).length == 1)
				footerMargin += 0;
			else
				footerMargin += TextRenderer.lineHeight(colorScheme) - 1;
			TextRenderer
					.drawWrapped(
							g,
							SaveManager.badges.headers[index],
							colorScheme,
							-1,
							GameCanvas.height - footerMargin
									- TextRenderer.lineHeight(colorScheme),
							GameCanvas.width, false, false, 0, 0, 0);
		} else if (mode == 1) {
			// first determine if 1 or 2 line non-scrolling message, trophy
			int footerMargin = 23;
			if (TextRenderer.wrapText(SaveManager.trophies.titles[index],
					GameCanvas.width, colorScheme).length == 1)
				footerMargin += 0;
			else
				footerMargin += TextRenderer.lineHeight(colorScheme) - 1;
			TextRenderer
					.drawWrapped(
							g,
							SaveManager.trophies.titles[index],
							colorScheme,
							-1,
							GameCanvas.height - footerMargin
									- TextRenderer.lineHeight(colorScheme),
							GameCanvas.width, false, false, 0, 0, 0);
		}
		// to show there are more rows above, draw up arrow
		if (index > 0) {
			// The arrow images hold two frames side by side; the clip shows half the width, and
			// drawing half a width further left while active shows the pressed frame.
			g.setClip(221, 175 - prevRowArrow.getHeight(),
					prevRowArrow.getWidth() / 2, prevRowArrow.getHeight());
			if (upActive)
				g
						.drawImage(prevRowArrow, 221
								- (prevRowArrow.getWidth() / 2), 175, g.BOTTOM
								| g.LEFT);
			else
				g.drawImage(prevRowArrow, 221, 175, g.BOTTOM | g.LEFT);
			g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		}
		// The down arrow's top sits one pixel plus the up arrow's height below y 175, where the up
		// arrow's bottom is.
		int tempY = 175 + 1 + prevRowArrow.getHeight();
		// to show there are more rows below, draw down arrow
		if (index < rowCount - 1) {
			g.setClip(221, tempY, nextRowArrow.getWidth() / 2, nextRowArrow
					.getHeight());
			if (downActive)
				g.drawImage(nextRowArrow, 221 - (nextRowArrow.getWidth() / 2),
						tempY, g.TOP | g.LEFT);
			else
				g.drawImage(nextRowArrow, 221, tempY, g.TOP | g.LEFT);
			g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		}
		// hit or miss reward
		if (mode == 0) {
			// The big image reflects only the selected reward at offset.
			if (SaveManager.badges.earned[offset])
				g.drawImage(imageHit, GameCanvas.width / 2, 75, g.HCENTER
						| g.TOP);
			else
				g.drawImage(imageMiss, GameCanvas.width / 2, 75, g.HCENTER
						| g.TOP);
		} else if (mode == 1) {
			if (SaveManager.trophies.unlocked[offset]) {
				// For trophies, the earned image depends on the row: bronze for row 0, gold for
				// row 2, and the plain hit image for rows 1 and 3. Other rows draw nothing when
				// earned.
				if (index == 0)
					g.drawImage(imageBronze, GameCanvas.width / 2, 75, g.HCENTER
							| g.TOP);
				if (index == 1 || index == 3)
					g.drawImage(imageHit, GameCanvas.width / 2, 75, g.HCENTER
							| g.TOP);
				if (index == 2)
					g.drawImage(imageGold, GameCanvas.width / 2, 75, g.HCENTER
							| g.TOP);
			} else
				g.drawImage(imageMiss, GameCanvas.width / 2, 75, g.HCENTER
						| g.TOP);
		}
		// left arrow
		if (cursor > 0) {
			// Left and right arrows stack their two frames vertically, so the clip shows half the
			// height and the active draw shifts up by half a height.
			g.setClip(35, 85, leftArrow.getWidth(), leftArrow.getHeight() / 2);
			if (leftActive)
				g.drawImage(leftArrow, 35, 85 - (leftArrow.getHeight() / 2),
						g.LEFT | g.TOP);
			else
				g.drawImage(leftArrow, 35, 85, g.LEFT | g.TOP);
			g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		}
		// right arrow
		if (cursor < rowLength - 1) {
			g.setClip(GameCanvas.width - 35 - rightArrow.getWidth(), 85,
					rightArrow.getWidth(), rightArrow.getHeight() / 2);
			if (rightActive)
				g.drawImage(rightArrow, GameCanvas.width - 35,
						85 - (rightArrow.getHeight() / 2), g.RIGHT | g.TOP);
			else
				g.drawImage(rightArrow, GameCanvas.width - 35, 85, g.RIGHT
						| g.TOP);
			g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		}
		// title of the selected reward
		if (mode == 0)
			TextRenderer.drawWrapped(g,
					SaveManager.badges.badgeNames[offset],
					color2Scheme, -1, 10, GameCanvas.width, false, false, 0, 0,
					0);
		else if (mode == 1)
			TextRenderer.drawWrapped(g,
					SaveManager.trophies.descriptions[offset],
					color2Scheme, -1, 10, GameCanvas.width, false, false, 0, 0,
					0);

		// The strip is centred on the screen. With an odd length the middle reward sits on the
		// centre line; j = 0 draws that middle circle twice, once for each side.
		if (rowLength % 2 == 1) {
			// For rowLength 5 the row's entries 2-j go left and 2+j go right, so j = 2 draws
			// entries 0 and 4 at the ends. The selector starts two circle widths plus gaps left of
			// centre and moves one circle width plus 2 pixels per cursor step.
			for (int j = 0; j < rowLength / 2 + 1; j++) {
				if (mode == 0) {
					// badge circles
					g.drawImage(// to left
							SaveManager.badges.earned[offset - cursor
									+ (rowLength / 2)
									- j] ? imageOn : imageOff,
							(GameCanvas.width >> 1) - (j * (imageOn.getWidth() + 2)),
							GameCanvas.height - imageOn.getHeight() - 3,
							g.TOP | g.HCENTER);
					g.drawImage(// to right
							SaveManager.badges.earned[offset - cursor
									+ (rowLength / 2)
									+ j] ? imageOn : imageOff,
							(GameCanvas.width >> 1) + (j * (imageOn.getWidth() + 2)),
							GameCanvas.height - imageOn.getHeight() - 3,
							g.TOP | g.HCENTER);
				} else {
					// trophy circles to left
					g.drawImage(
							SaveManager.trophies.unlocked[offset - cursor
									+ (rowLength / 2)
									- j] ? imageOn : imageOff,
							(GameCanvas.width >> 1) - (j * (imageOn.getWidth() + 2)),
							GameCanvas.height - imageOn.getHeight() - 3,
							g.TOP | g.HCENTER);
					// trophy circles to right
					g.drawImage(
							SaveManager.trophies.unlocked[offset - cursor
									+ (rowLength / 2)
									+ j] ? imageOn : imageOff,
							(GameCanvas.width >> 1) + (j * (imageOn.getWidth() + 2)),
							GameCanvas.height - imageOn.getHeight() - 3,
							g.TOP | g.HCENTER);
				}
			}
			// selector
			g
					.drawImage(
							imageSelector,
							(GameCanvas.width >> 1)
									- ((rowLength / 2) * (imageOn.getWidth() + 2))
									+ (cursor * (imageOn.getWidth() + 2)),
							GameCanvas.height - imageOn.getHeight() - 3, g.TOP
									| g.HCENTER);
		} else {
			// With an even length no circle sits on the centre; the two inner circles sit half a
			// circle width plus 1 pixel either side. For rowLength 4, entries 1 and 2 are inner
			// and 0 and 3 outer; the selector at cursor 0 lines up with entry 0.
			for (int j = 0; j < rowLength / 2; j++) {
				if (mode == 0) {
					// badge circles
					g.drawImage(// to left
							SaveManager.badges.earned[offset - cursor
									+ (rowLength / 2) - 1 - j] ? imageOn
									: imageOff,
							(GameCanvas.width >> 1)
									- (j * (imageOn.getWidth() + 2))
									- (imageOn.getWidth() / 2) - 1,
							GameCanvas.height - imageOn.getHeight() - 3,
							g.TOP | g.HCENTER);
					g.drawImage(// to right
							SaveManager.badges.earned[offset - cursor
									+ (rowLength / 2) + j] ? imageOn
									: imageOff,
							(GameCanvas.width >> 1)
									+ (j * (imageOn.getWidth() + 2))
									+ (imageOn.getWidth() / 2) + 1,
							GameCanvas.height - imageOn.getHeight() - 3,
							g.TOP | g.HCENTER);
				} else {
					// trophy circles to left
					g.drawImage(
							SaveManager.trophies.unlocked[offset - cursor
									+ (rowLength / 2) - 1 - j] ? imageOn
									: imageOff,
							(GameCanvas.width >> 1)
									- (j * (imageOn.getWidth() + 2))
									- (imageOn.getWidth() / 2) - 1,
							GameCanvas.height - imageOn.getHeight() - 3,
							g.TOP | g.HCENTER);
					// trophy circles to right
					g.drawImage(
							SaveManager.trophies.unlocked[offset - cursor
									+ (rowLength / 2) + j] ? imageOn
									: imageOff,
							(GameCanvas.width >> 1)
									+ (j * (imageOn.getWidth() + 2))
									+ (imageOn.getWidth() / 2) + 1,
							GameCanvas.height - imageOn.getHeight() - 3,
							g.TOP | g.HCENTER);
				}
			}
			// selector
			g
					.drawImage(
							imageSelector,
							(GameCanvas.width >> 1)
									- (((rowLength / 2) - 1) * (imageOn
											.getWidth() + 2))
									- (imageOn.getWidth() / 2) - 1
									+ (cursor * (imageOn.getWidth() + 2)),
							GameCanvas.height - imageOn.getHeight() - 3, g.TOP
									| g.HCENTER);
		}
		// Drawn last so it stays above the circle strip and footer.
		g.drawImage(MenuScreen.moreImage, GameCanvas.width - 2,
				GameCanvas.height - 1, g.BOTTOM | g.RIGHT);
	}

	/**
	 * Clears only the matching arrow flag; other keys are ignored.
	 */
	public final void onKeyReleased(int key) {
		switch (key) {
		case
		// for arrow animating, pressed triggers, released un-triggers
		-4: // right
			rightActive = false;
			break;
		case -3: // left
			leftActive = false;
			break;
		case -2: // down
			downActive = false;
			break;
		case -1: // up
			upActive = false;
			break;
		}
	}

	/**
	 * Key codes -1 to -4 are up, down, left, right, as in onKeyReleased.
	 */
	public final void onKeyPressed(int key) {
		switch (key) {
		case
		// return to menu
		-7:
			app.screen.setPhase((byte) 0);
			break;
		case -1: {
			if (index > 0) {
				// Removing cursor reaches the current row's start and removing the previous row's
				// size reaches that row's start. Example: rows {3,5}, index 1, cursor 2, offset
				// start+5 becomes start+0.
				if (mode == 0)
					offset -= BadgeStore.thresholds[level][index - 1]
							+ (cursor);
				else if (mode == 1)
					offset -= TrophyManager.GROUP_SIZES[index - 1]
							+ (cursor);
				cursor = 0;
				upActive = true;
			}
			// On the top row nothing moves; rowLength is still refreshed from the new index so it
			// matches the row.
			index = (byte) Math.max(0, index - 1);
			if (mode == 0)
				rowLength = BadgeStore.thresholds[level][index];
			else if (mode == 1)
				rowLength = TrophyManager.GROUP_SIZES[index];
			break;
		}
		case -2: {
			if (index < rowCount - 1) {
				// Adding the current row's size minus cursor lands on the next row's first entry.
				// Example: row of 3, cursor 1, offset start+1 becomes start+3.
				if (mode == 0)
					offset += BadgeStore.thresholds[level][index]
							- cursor;
				else if (mode == 1) 
						offset += TrophyManager.GROUP_SIZES[index]
								- cursor;
				cursor = 0;
				downActive = true;
			}
			// Clamped to the last row, where offset was left unchanged above.
			index = (byte) Math.min(rowCount - 1, index + 1);
			if (mode == 0)
				rowLength = BadgeStore.thresholds[level][index];
			else if (mode == 1)
				rowLength = TrophyManager.GROUP_SIZES[index];
			break;
		}
		// offset moves only when cursor can move, keeping offset - cursor at the row start.
		case -3: {
			if (cursor > 0) {
				offset--;
				leftActive = true;
			}
			cursor = (byte) Math.max(0, cursor - 1);
			break;
		}
		// Same clamping at the row's right end, rowLength - 1.
		case -4: {
			if (cursor < rowLength - 1) {
				offset++;
				rightActive = true;
			}
			cursor = (byte) Math.min(rowLength - 1, cursor + 1);
			break;
		}
		}
	}
}
