/*
 * Holds a framed text area's label and body text and paints them with TextRenderer. setText and
 * setLabel raise the dirty flag, and setText also asks the owner's game to redraw. drawIfDirty
 * clears the flag as it paints, so each change is drawn once.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBlock {

	String label; // label text
	String text;
	Vector lines = new Vector();
	int top;
	int width, height;
	/**
	 * Sum of the pixel padding that explicit line breaks add, recomputed by each setText.
	 */
	int extraHeight = 0;
	boolean dirty;
	GameCanvas owner;

	public TextBlock(GameCanvas newOwner, int newHeight, int newTop) {

		owner = newOwner;
		text = "";
		width = GameCanvas.width - 10;
		height = newHeight;
		top = newTop;
	}

	public final void setTop(int padding, int newTop) {

		// A negative value leaves top unchanged.
		if (newTop >= 0) {top = newTop;}
	}

	public final void setHeight(int newHeight) {

		height = newHeight;
	}

	public final void setText(String newText) {

		int lastLine = 0;
		extraHeight = 0;
		text = newText;

		// pad each explicit line break out to the end of its wrapped row
		for (int i=0; i < newText.length(); i+=1) {
			if (newText.charAt(i) == '\n') {
				// The modulo binds before the subtraction. With width 230 a row is 220, so a
				// 500-pixel segment leaves 500 % 220 = 60 and adds 160.
				extraHeight += width - 10 - TextRenderer.textWidth(newText.substring(lastLine, i), 9) % (width - 10);
				lastLine = i + 1;
			}
		}
		owner.game.needRedraw = true;
		dirty = true;
	}

	public final void appendLine(String newMessage) {

		// An empty body takes the message as its text; later messages only go into lines.
		if (text.compareTo("") == 0) {setText(newMessage);}
		else {lines.addElement(newMessage);}
	}

	public final void setLabel(String newLabel) {

		label = newLabel.trim();
		dirty = true;
	}

	public final void drawIfDirty(Graphics g, boolean useCache) {

		// Both flags must be true, otherwise nothing is painted and dirty stays set.
		if (useCache && dirty) {drawContent(g);}
	}

	private void drawContent(Graphics g) {

		int lastY = top + 6; // initial padding

		// Cleared before the height check, so a zero-height block still counts as drawn.
		dirty = false;
		if (height == 0) {return;}

		if (owner.game.wordDone && (owner.game.state == 11 || owner.game.state == 9)) {

			g.setColor(0xA2844F);
			g.fillTriangle(GameScreen.pointCoord(GameScreen.wedgeShapeB, GameScreen.wedgeShapeB.length - 1, 0), GameScreen.pointCoord(GameScreen.wedgeShapeB, GameScreen.wedgeShapeB.length - 1, 1), GameScreen.pointCoord(GameScreen.wedgeShapeB, GameScreen.wedgeShapeB.length - 1, 2), GameScreen.pointCoord(GameScreen.wedgeShapeB, GameScreen.wedgeShapeB.length - 1, 3), GameScreen.pointCoord(GameScreen.wedgeShapeB, GameScreen.wedgeShapeB.length - 1, 4), GameScreen.pointCoord(GameScreen.wedgeShapeB, GameScreen.wedgeShapeB.length - 1, 5));
			// Reuses index pairs 0-1 and 4-5 from the first triangle and adds 6-7, so together
			// they fill a four-cornered shape.
			g.fillTriangle(GameScreen.pointCoord(GameScreen.wedgeShapeB, GameScreen.wedgeShapeB.length - 1, 0), GameScreen.pointCoord(GameScreen.wedgeShapeB, GameScreen.wedgeShapeB.length - 1, 1), GameScreen.pointCoord(GameScreen.wedgeShapeB, GameScreen.wedgeShapeB.length - 1, 4), GameScreen.pointCoord(GameScreen.wedgeShapeB, GameScreen.wedgeShapeB.length - 1, 5), GameScreen.pointCoord(GameScreen.wedgeShapeB, GameScreen.wedgeShapeB.length - 1, 6), GameScreen.pointCoord(GameScreen.wedgeShapeB, GameScreen.wedgeShapeB.length - 1, 7));
		}

		// The label's drawn height plus a 6-pixel gap pushes the body down.
		if (label != null && label.length() > 0) {lastY += TextRenderer.drawWrapped(g, label, TextRenderer.KIND_C, -1, lastY, width-4, false, false, 0,0,0);lastY+=6;}
		// If the label already fills the block, the body is skipped.
		if (lastY > top + height) {return;}
		TextRenderer.drawWrappedSpaced(g, text, 9, -1, lastY, width-4, false, false, 0,0,0, -2);
	}
}
