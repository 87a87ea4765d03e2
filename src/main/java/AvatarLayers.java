/*
 * Loads up to three avatar layer images (skin, hair and clothes) from PNG resources picked by a
 * Cell's skin, hair and clothes values. The constructor hands off to loadLayers, whose type
 * chooses which layers to reload. draw paints whatever images were last loaded at one point, and
 * the size getters report the skin image alone.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AvatarLayers {

	/**
	 * Each stays null until a load succeeds; a failed load keeps whatever image was there before.
	 */
	private Image hairImage, skinImage, clothImage;
        
          public AvatarLayers(Cell cell, int type) {

		loadLayers(cell, type);
	}

	/**
	 * Types 0 and 1 reload all three layers, 2 only hair, 3 only clothes; any other type loads
	 * nothing.
	 */
	public final void loadLayers(Cell cell, int type) {

        switch (type) {
            case 0:
            case 1:
                loadHair(cell);
                loadSkin(cell);
                loadClothes(cell);
                
                break;
            case 2:
                loadHair(cell);
                break;
            case 3:
                loadClothes(cell);
                break;
        }
	}

	public final void loadHair(Cell cell) {

		String hairFilename = "";
		// A skin above 3 shifts the index by 3 into the second file set: skin 5 with hair 1 gives
		// 4, hairm2.png, while skin 2 with hair 1 gives 1, hairf2.png. An index outside 0 to 5
		// leaves the name empty.
		switch (cell.hair + (cell.skin > 3 ? 3 : 0)) {
			case 0:
				hairFilename = "/personas/hairf1.png";
				break;
			case 1:
				hairFilename = "/personas/hairf2.png";
				break;
			case 2:
				hairFilename = "/personas/hairf3.png";
				break;
			case 3:
				hairFilename = "/personas/hairm1.png";
				break;
			case 4:
				hairFilename = "/personas/hairm2.png";
				break;
			case 5:
				hairFilename = "/personas/hairm3.png";
				break;
		}
		// Any load exception is swallowed, so hairImage keeps its earlier value.
		try {hairImage = Image.createImage(hairFilename);} catch (Exception e) {}
	}

	public final void loadClothes(Cell cell) {

		String clothesFilename = "";
		// Uses the same skin-based offset as loadHair, so hair and clothes come from the same file
		// set.
		switch (cell.clothes + (cell.skin > 3 ? 3 : 0)) {
			case 0:
				clothesFilename = "/personas/clothf1.png";
				break;
			case 1:
				clothesFilename = "/personas/clothf2.png";
				break;
			case 2:
				clothesFilename = "/personas/clothf3.png";
				break;
			case 3:
				clothesFilename = "/personas/clothm1.png";
				break;
			case 4:
				clothesFilename = "/personas/clothm2.png";
				break;
			case 5:
				clothesFilename = "/personas/clothm3.png";
				break;
		}
		try {clothImage = Image.createImage(clothesFilename);} catch (Exception e) {}
	}

	public final void loadSkin(Cell cell) {

		String skinFilename = "";
		switch (cell.skin) {
			case 0:
				skinFilename = "/personas/skinf1.png";
				break;
			case 1:
				skinFilename = "/personas/skinf2.png";
				break;
			case 2:
				skinFilename = "/personas/skinf3.png";
				break;
			case 3:
				skinFilename = "/personas/skinf4.png";
				break;
			case 4:
				skinFilename = "/personas/skinm1.png";
				break;
			case 5:
				skinFilename = "/personas/skinm2.png";
				break;
			case 6:
				skinFilename = "/personas/skinm3.png";
				break;
			case 7:
				skinFilename = "/personas/skinm4.png";
				break;
		}
		try {skinImage = Image.createImage(skinFilename);} catch (Exception e) {}
	}

	/**
	 * Anchor 20 is Graphics.TOP | Graphics.LEFT; skin goes first so hair and clothes paint over
	 * it.
	 */
	public final void draw(Graphics g, int drawX, int drawY, Cell self) {

		g.drawImage(skinImage, drawX, drawY, 20);
		g.drawImage(hairImage, drawX, drawY, 20);
		g.drawImage(clothImage, drawX, drawY, 20);
	}

	/**
	 * Returns 0 if the skin image never loaded.
	 */
	public final int getHeight() {

		if (skinImage == null) {return 0;}
		else {return skinImage.getHeight();}
	}

	public final int getWidth() {

		if (skinImage == null) {return 0;}
		else {return skinImage.getWidth();}
	}
}
