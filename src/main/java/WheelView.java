/*
 * Draws and animates a 24-slot prize wheel with javax.microedition.lcdui Graphics. The constructor
 * places every slot on fixed-point polar coordinates and loads the wedge artwork. setupRound and
 * the setSlot family rewrite slot values and colours. updateSpin acts only after startSpin has set
 * spinning; it rotates the slot arrays one step whenever the step delay has passed, and
 * recalculates that delay as the step count falls. drawIfDirty repaints only after such a step or
 * when forced; getPrize reads slot 4, and offset records how far the arrays have rotated from the
 * base tables.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WheelView {
   /**
    * Base value for each of the 24 slots. In draw, -1, -2, -3, 0 and -4 are shown as images
    * (bankrupt, free-spin, lose-turn, jackpot and mystery images respectively), positive values
    * below 9999 are shown as digits, and 10000 shows bonus art.
    */
   static final int[] wedgeValues = {600, 300, 700, 450, 350, 800, -3,
         300, 400, 600, -1, 900, 300, 500,
         900, 300, 400, 550, 800, 500, 300,
         600, 300, 2500};
   /**
    * Packed 0xRRGGBB colours, parallel to wedgeValues, that draw paints over the arc of slots
    * whose value is 1..999 or 9999.
    */
   static final int[] wedgeColors = {11567806, 16669463, 5289611, 16356284,
         11567806, 16521505, 15594976, 16356284,
         15332655, 11567806, 0, 16669463, 5289611,
         16757521, 16521505, 16356284, 15332655,
         11567806, 16669463, 5289611, 16757521,
         16521505, 15332655, 0};
   /**
    * Live slot values and colours; advanceSlots rotates them, so slot i holds base wedge (i +
    * offset) % 24 until a setter overwrites it.
    */
   int[] slotValues = new int[24];
   int[] slotColors = new int[24];
   /**
    * Row index into the bonus art for slots holding 10000, rotated together with the values; -1
    * hides the art. The -1 entries sit at 0, 9, 14 and 20, the indices that round 4 gives larger
    * values.
    */
   int[] slotStates = new int[]{-1, 5, 5, 5, 5, 5, 5, 5, 5, -1, 5, 5, 5, 5, -1,
         4, 3, 2, 1, 0, -1, 5, 5, 5};
   /**
    * Digit-cell centres on radii of 70, 60, 51 and 42 per 168 of diameter, used for the first to
    * fourth digit of a numeric label.
    */
   int[] labelX1 = new int[24];
   int[] labelY1 = new int[24];
   int[] labelX2 = new int[24];
   int[] labelY2 = new int[24];
   int[] labelX3 = new int[24];
   int[] labelY3 = new int[24];
   int[] labelX4 = new int[24];
   int[] labelY4 = new int[24];
   /**
    * Centres for the special-wedge images at radius 75/168 of diameter; pieceX/pieceY use radius
    * 80/168.
    */
   int[] slotX = new int[24];
   int[] slotY = new int[24];
   /**
    * Round-4 prizes by slot index; advanceSlots does not rotate this array.
    */
   int[] slotPrizes = new int[24];
   int[] pieceX = new int[24];
   int[] pieceY = new int[24];
   int height;
   int width;
   int originX;
   int originY;
   int centerX;
   int centerY;
   int diameter;
   int pointerX;
   int pointerY;
   /**
    * Number of steps taken modulo 24, used to find where a base wedge has rotated to.
    */
   int offset;
   /**
    * Remaining step count; advanceSlots lowers it and updateSpin compares it with speedThresholds.
    */
   int spinSpeed;
   /**
    * Kept as a field only because draw uses it as its loop counter.
    */
   int drawIndex;
   int cellWidth;
   int cellHeight;
   int pieceWidth;
   int pieceHeight;
   int bankruptWidth;
   int bankruptHeight;
   int bonusCellWidth;
   int bonusCellHeight;
   /**
    * 0 or 1, selecting the left or right half of the pointer image; each step toggles it.
    */
   int pointerFrame = 0;
   Image bankruptImage;
   Image loseTurnImage;
   Image freeSpinImage;
   Image jackpotImage;
   Image mysteryImage;
   Image bonusArtImage;
   Image cellStrip;
   Image pointerImage;
   Image rimImage;
   Image pieceImage;
   long lastTick;
   long currentTick;
   long idleSince;
   boolean spinning;
   boolean dirty;
   boolean showLabels = true;

   /**
    * Static, so spin timing is shared by every WheelView instance.
    */
   private static long elapsed;
   /**
    * Step-count bands: while spinSpeed is above speedThresholds[k+1] and at most
    * speedThresholds[k], a step lasts about speedSteps[k+1] ms.
    */
   private static final int[] speedThresholds = {32, 20, 10, 3, 0};
   private static final int[] speedSteps = {35, 50, 80, 160, 350};
   private static int speedLevel;
   private static int stepDelay;
   /**
    * Millisecond budget that the spin is meant to use; updateSpin spreads what is left over the
    * remaining fast steps.
    */
   private static int remainingTime;

   public WheelView(int width, int height, int wheelSize) {
      new SpriteSheet();
      this.width = width;
      this.height = height;
      // Example: wheelSize 168 gives diameter 188 and originY = height - 56 - 14, so most of the
      // wheel lies below the screen and only the upper slots are drawn.
      this.diameter = wheelSize + 20;
      this.originX = this.width / 2 - wheelSize / 2 - 12;
      this.originY = this.height - wheelSize / 3 - 14;
      // Positions depend on originX, originY and diameter, so they must be set before this call.
      this.layoutSlots();

      // Any failure while loading an image is swallowed, leaving the remaining images null and the
      // cell sizes zero.
      try {
         this.pieceImage = ImageLoader.loadImage(25);
         this.cellStrip = ImageLoader.loadImage(26);
         this.pointerImage = ImageLoader.loadImage(27);
         this.rimImage = ImageLoader.loadImage(29);
         this.bankruptImage = Image.createImage(new StringBuffer().append(
               "/wedge_bankrupt_").append(
               WoFApp.getLanguageIndex() != 2 ? "en" : WoFApp.getLanguage()).append(
               ".png").toString());
         this.loseTurnImage = Image
               .createImage(new StringBuffer()
                     .append("/wedge_loseturn_")
                     .append(
                           WoFApp.getLanguageIndex() != 1 && WoFApp.getLanguageIndex() != 2
                                 && WoFApp.getLanguageIndex() != 4 ? WoFApp.getLanguage() : "es").append(
                           ".png").toString());
         this.freeSpinImage = Image
               .createImage(new StringBuffer().append(
                     "/wedge_freespin_").append(WoFApp.getLanguage()).append(
                     ".png").toString());
         this.jackpotImage = Image.createImage(
               "/wedge_jackpot_en.png");
         this.mysteryImage = Image
               .createImage("/wedge_mystery.png");
         this.bonusArtImage = Image.createImage("/bonus-art_"
               + (WoFApp.getLanguageIndex() < 4 ? "en" : WoFApp.getLanguage()) + ".png");
         // The cell strip is cut into 9 columns (one per drawing position) and 10 rows (one per
         // digit 0-9); pieces use 7 columns, and the bonus art uses 9 columns and 6 rows.
         this.cellWidth = this.cellStrip.getWidth() / 9;
         this.cellHeight = this.cellStrip.getHeight() / 10;
         this.pieceWidth = this.pieceImage.getWidth() / 7;
         this.pieceHeight = this.pieceImage.getHeight();
         this.bankruptWidth = this.bankruptImage.getWidth();
         this.bankruptHeight = this.bankruptImage.getHeight();
         this.bonusCellWidth = this.bonusArtImage.getWidth() / 9;
         this.bonusCellHeight = this.bonusArtImage.getHeight() / 6;
      } catch (Exception ignored) {
      }
   }

   public final void refresh() {
      WoFApp.collectGarbage();
   }

   /**
    * Applies per-round overrides to the slots; rounds other than 1-4 change nothing. Call it after
    * resetSlots, because it only overwrites selected slots.
    */
   public final void setupRound(int round) {
      switch (round) {
      case 1:
         if (this.showLabels) {
            this.setSlot(-2, 12, 0);
         }
         break;
      case 2:
         this.setSlot(3500, 23, 0);
         if (this.showLabels) {
            this.setSlot(-2, 12, 0);
         }

         this.setSlot(0, 19, 11141120);
         this.setSlot(-1, 20, 16777215);
         break;
      case 3:
         this.setSlot(5000, 23, 0);
         this.setSlot(-1, 0, 16777215);
         this.setSlot(-4, 13, 0);
         this.setSlot(-4, 19, 0);
         break;
      case 4:
         // Round 4 fills every slot with 10000, then gives four slots distinct values and colours.
         // Those four slots get no bonus art because slotStates is reset to -1 at the same
         // indices.
         for (int i = 0; i < 24; ++i) {
            this.setSlot(10000, i, 5592405);
         }

         this.setSlot(40000, 0, 11141120);
         this.setSlot(30000, 9, 43520);
         this.setSlot(20000, 14, 170);
         this.setSlot(50000, 20, 11184640);
         this.slotStates = new int[]{-1, 5, 5, 5, 5, 5, 5, 5, 5, -1, 5, 5, 5, 5,
               -1, 4, 3, 2, 1, 0, -1, 5, 5, 5};

         for (int i = 0; i < 24; ++i) {
            this.slotPrizes[i] = 25000;
         }

         // place six distinct higher prizes on random, still-default slots
         for (int i = 0; i < 6; ++i) {
            // A slot that already holds an upgrade is redrawn by decrementing i, so the six tiers
            // always land on six different slots; the loop repeats until it finds free slots.
            int slot;
            if (this.slotPrizes[slot = RandomMath.randomBelow(24)] == 25000) {
               switch (i) {
               case 0:
                  this.slotPrizes[slot] = 30000;
                  break;
               case 1:
                  this.slotPrizes[slot] = 35000;
                  break;
               case 2:
                  this.slotPrizes[slot] = 40000;
                  break;
               case 3:
                  this.slotPrizes[slot] = 45000;
                  break;
               case 4:
                  this.slotPrizes[slot] = 50000;
                  break;
               case 5:
                  this.slotPrizes[slot] = 100000;
               }
            } else {
               --i;
            }
         }
      }

   }

   /**
    * Integer-only trigonometry: each coordinate is centre + (R * diameter / 168) * (sin or cos *
    * 1000 >> 16) / 1000. For example, with diameter 188 and R = 80 the radius is 15040 / 168 = 89
    * pixels.
    */
   private void layoutSlots() {
      this.centerX = this.originX + this.diameter / 2;
      this.centerY = this.originY + this.diameter / 2;

      // positions on several radii for each of the 24 slots, using fixed-point angles
      for (int i = 0; i < 24; ++i) {
         this.slotValues[i] = wedgeValues[i];
         this.slotColors[i] = wedgeColors[i];
         // The angle argument is (2 * i * 205887) / 24 + 17156, so neighbouring slots differ by a
         // fixed step; y grows downward, so increasing i runs clockwise on screen.
         this.pieceY[i] = this.centerY + 80 * this.diameter / 168
               * (RandomMath.sin(2 * i * 205887 / 24
                     + 17156) * 1000 >> 16) / 1000;
         this.pieceX[i] = this.centerX + 1 + 80 * this.diameter
               / 168
               * (RandomMath.cos(2 * i * 205887 / 24 + 17156) * 1000 >> 16)
               / 1000;
         this.labelY1[i] = this.centerY + 70 * this.diameter / 168
               * (RandomMath.sin(2 * i * 205887 / 24
                     + 17156) * 1000 >> 16) / 1000;
         this.labelX1[i] = this.centerX + 70 * this.diameter / 168
               * (RandomMath.cos(2 * i * 205887 / 24 + 17156) * 1000 >> 16)
               / 1000;
         this.labelY2[i] = this.centerY + 60 * this.diameter / 168
               * (RandomMath.sin(2 * i * 205887 / 24
                     + 17156) * 1000 >> 16) / 1000;
         this.labelX2[i] = this.centerX + 60 * this.diameter / 168
               * (RandomMath.cos(2 * i * 205887 / 24 + 17156) * 1000 >> 16)
               / 1000;
         this.labelY3[i] = this.centerY + 51 * this.diameter / 168
               * (RandomMath.sin(2 * i * 205887 / 24
                     + 17156) * 1000 >> 16) / 1000;
         this.labelX3[i] = this.centerX + 51 * this.diameter / 168
               * (RandomMath.cos(2 * i * 205887 / 24 + 17156) * 1000 >> 16)
               / 1000;
         this.labelY4[i] = this.centerY + 42 * this.diameter / 168
               * (RandomMath.sin(2 * i * 205887 / 24
                     + 17156) * 1000 >> 16) / 1000;
         this.labelX4[i] = this.centerX + 42 * this.diameter / 168
               * (RandomMath.cos(2 * i * 205887 / 24 + 17156) * 1000 >> 16)
               / 1000;
         this.slotY[i] = this.centerY + 75 * this.diameter / 168
               * (RandomMath.sin(2 * i * 205887 / 24
                     + 17156) * 1000 >> 16) / 1000;
         this.slotX[i] = this.centerX + 75 * this.diameter / 168
               * (RandomMath.cos(2 * i * 205887 / 24 + 17156) * 1000 >> 16)
               / 1000;
      }

      // The pointer uses one fixed angle and the largest radius, 94/168 of diameter, so it sits
      // outside the wedges.
      this.pointerY = this.centerY + 94 * this.diameter / 168
            * (RandomMath.sin(338854)
                  * 1000 >> 16) / 1000;
      this.pointerX = this.centerX + 94 * this.diameter / 168
            * (RandomMath.cos(338854)
                  * 1000 >> 16) / 1000;
   }

   /**
    * Indices outside 0..23 are ignored without error.
    */
   public final void setSlot(int value, int index, int color) {
      if (index < 24 && index >= 0) {
         this.slotValues[index] = value;
         this.slotColors[index] = color;
      }

   }

   /**
    * Because slot 4 holds base wedge (offset + 4) % 24 after offset steps, this puts the base
    * wedge now under slot 4 into the given index, whatever that index is.
    */
   public final void resetSlot(int index) {
      if (index < 24 && index >= 0) {
         this.slotValues[index] = wedgeValues[(this.offset + 4) % 24];
         this.slotColors[index] = wedgeColors[(this.offset + 4) % 24];
      }

   }

   public final void setBankruptSlot() {
      // (19 - offset + 24) % 24 is the index where base wedge 19 has rotated to; with offset 5
      // that is slot 14. The + 24 keeps the operand positive.
      this.slotValues[(19 - this.offset + 24) % 24] = 800;
      this.slotColors[(19 - this.offset + 24) % 24] = 5289611;
   }

   public final void setLoseTurnSlots() {
      // Uses the same mapping as setBankruptSlot: base wedge 13 becomes 500 and base wedge 19
      // becomes 1000, wherever they have rotated.
      this.slotValues[(13 - this.offset + 24) % 24] = 500;
      this.slotColors[(13 - this.offset + 24) % 24] = 16757521;
      this.slotValues[(19 - this.offset + 24) % 24] = 1000;
      this.slotColors[(19 - this.offset + 24) % 24] = 5289611;
   }

   public final int getPrize(int round) {
      // Resetting pointerFrame makes the next draw use the first pointer frame.
      this.pointerFrame = 0;
      return round == 4 ? this.slotPrizes[4] : this.slotValues[4];
   }

   /**
    * One wheel step: it rotates values, colours and states left by one, so the old slot 0 moves to
    * 23.
    */
   private void advanceSlots() {
      int firstValue = this.slotValues[0];
      int firstColor = this.slotColors[0];
      int firstState = this.slotStates[0];

      for (int i = 0; i < 23; ++i) {
         this.slotValues[i] = this.slotValues[i + 1];
         this.slotColors[i] = this.slotColors[i + 1];
         this.slotStates[i] = this.slotStates[i + 1];
      }

      this.slotValues[23] = firstValue;
      this.slotColors[23] = firstColor;
      this.slotStates[23] = firstState;
      // It always subtracts 1, plus 2 while above 30, plus 1 while above 20 after that. For
      // example, 40 goes to 39, then 37, then 36, and 21 becomes 20.
      --this.spinSpeed;
      if (this.spinSpeed > 30) {
         this.spinSpeed -= 2;
      }

      if (this.spinSpeed > 20) {
         --this.spinSpeed;
      }

      // Moving lastTick forward makes updateSpin measure the next delay from this step.
      this.lastTick = this.currentTick;
      if (this.pointerFrame == 1) {
         this.pointerFrame = 0;
      } else {
         this.pointerFrame = 1;
      }

      this.offset = (this.offset + 1) % 24;
      this.dirty = true;
   }

   public final boolean drawIfDirty(Graphics g, boolean animating,
         boolean forceRedraw, int scrollY) {
      // With forceRedraw false, a dirty wheel is still not drawn unless animating is true; the
      // return value tells the caller whether the screen changed.
      if (forceRedraw || animating && this.dirty) {
         this.draw(g, scrollY);
         return true;
      }
      return false;
   }

   private void draw(Graphics g, int scrollY) {
      this.dirty = false;
      // Limits drawing to the wheel's bounding box, one pixel larger than the diameter.
      g.setClip(this.originX, this.originY, this.diameter + 1,
            this.diameter + 1);

      // Fills only slots 2..10 as 15-degree arcs. With drawIndex 2 the arc covers 23 to 38
      // degrees, counterclockwise from three o'clock. A value that matches no case keeps the
      // colour from the previous arc.
      for (this.drawIndex = 2; this.drawIndex <= 10; ++this.drawIndex) {
         if (this.slotValues[this.drawIndex] == -1) {
            g.setColor(0);
         } else if (this.slotValues[this.drawIndex] == -2) {
            g.setColor(5355148);
         } else if (this.slotValues[this.drawIndex] == -3) {
            g.setColor(16777215);
         } else if (this.slotValues[this.drawIndex] == 0) {
            g.setColor(14287619);
         } else if (this.slotValues[this.drawIndex] >= 1000
               && this.slotValues[this.drawIndex] < 10000) {
            g.setColor(13088438);
         } else if (this.slotValues[this.drawIndex] == -4) {
            g.setColor(1983614);
         } else if (this.slotValues[this.drawIndex] == 40000) {
            g.setColor(5593577);
         } else if (this.slotValues[this.drawIndex] == 10000) {
            g.setColor(15780491);
         } else if (this.slotValues[this.drawIndex] == 20000) {
            g.setColor(5739791);
         } else if (this.slotValues[this.drawIndex] == 50000) {
            g.setColor(15291787);
         } else if (this.slotValues[this.drawIndex] == 30000) {
            g.setColor(15809853);
         }

         g.fillArc(this.originX, this.originY - scrollY, this.diameter,
               this.diameter, this.drawIndex * 15 - 7, 15);
         // Values 1..999 and 9999 are painted a second time in their own slotColors entry.
         if (this.slotValues[this.drawIndex] > 0 && this.slotValues[this.drawIndex] < 1000
               || this.slotValues[this.drawIndex] == 9999) {
            g.setColor(this.slotColors[this.drawIndex]);
            g.fillArc(this.originX, this.originY - scrollY, this.diameter,
                  this.diameter, this.drawIndex * 360 / 24 - 7, 15);
         }
      }

      // Positions 13..21 show slot 23 - drawIndex, so position 13 shows slot 10 and 21 shows slot
      // 2. These are the slots the arc loop filled; layout angles turn clockwise, while fillArc
      // angles turn counterclockwise.
      for (this.drawIndex = 13; this.drawIndex < 22; ++this.drawIndex) {
         int imageX = this.slotX[this.drawIndex] - this.bankruptWidth / 2;
         int imageY = this.slotY[this.drawIndex] - this.bankruptHeight / 2
               - scrollY;
         g.setClip(this.slotX[this.drawIndex] - this.bankruptWidth / 2 - 1,
               this.slotY[this.drawIndex] - this.bankruptHeight / 2 - scrollY,
               this.bankruptWidth + 2, this.bankruptHeight);
         if (this.slotValues[24 - this.drawIndex - 1] == -1) {
            // Anchor 20 is TOP | LEFT, so imageX and imageY are the top-left corner.
            g.drawImage(this.bankruptImage, imageX, imageY, 20);
         } else if (this.slotValues[24 - this.drawIndex - 1] == -2) {
            g.drawImage(this.freeSpinImage, imageX, imageY, 20);
         } else if (this.slotValues[24 - this.drawIndex - 1] == -3) {
            g.drawImage(this.loseTurnImage, imageX, imageY, 20);
         } else if (this.slotValues[24 - this.drawIndex - 1] == 0) {
            g.drawImage(this.jackpotImage, imageX, imageY, 20);
         } else if (this.slotValues[24 - this.drawIndex - 1] == -4) {
            g.drawImage(this.mysteryImage, imageX, imageY, 20);
         }
      }

      g.setColor(0);

      for (this.drawIndex = 13; this.drawIndex < 22; ++this.drawIndex) {
         int thousands;
         if (this.slotValues[24 - this.drawIndex - 1] > 0
               && this.slotValues[24 - this.drawIndex - 1] < 9999) {
            // The label has four digits from 1000 up and three digits below that. Labels 3 and 4
            // always draw digit row 0.
            thousands = this.slotValues[24 - this.drawIndex - 1] >= 1000 ? 1 : 0;
            // A cell is skipped when its top is at or below the screen bottom.
            if (this.labelY1[this.drawIndex] - this.cellHeight / 2 - scrollY < this.height) {
               g.setClip(this.labelX1[this.drawIndex] - this.cellWidth / 2,
                     this.labelY1[this.drawIndex] - this.cellHeight / 2
                           - scrollY, this.cellWidth, this.cellHeight);
               // The clip shows column drawIndex - 13 of the strip, and the row equals the leading
               // digit. For example, 600 gives row 6 and 2500 gives row 2.
               g.drawImage(this.cellStrip, this.labelX1[this.drawIndex]
                     - ((this.drawIndex - 12) * this.cellWidth - this.cellWidth
                           / 2), this.labelY1[this.drawIndex] - this.cellHeight
                     / 2 - scrollY - this.cellHeight
                     * (this.slotValues[24 - this.drawIndex - 1] / (thousands != 0 ? 1000
                           : 100)), 20);
            }

            if (this.labelY2[this.drawIndex] - this.cellHeight / 2 - scrollY < this.height) {
               g.setClip(this.labelX2[this.drawIndex] - this.cellWidth / 2,
                     this.labelY2[this.drawIndex] - this.cellHeight / 2
                           - scrollY, this.cellWidth, this.cellHeight);
               // Second digit: the value minus its leading-digit part, divided by 10 (or by 100
               // from 1000 up). For example, 550 gives 5 and 2500 gives 5.
               g.drawImage(this.cellStrip, this.labelX2[this.drawIndex]
                     - ((this.drawIndex - 12) * this.cellWidth - this.cellWidth
                           / 2), this.labelY2[this.drawIndex] - this.cellHeight
                     / 2 - scrollY - this.cellHeight
                     * ((this.slotValues[24 - this.drawIndex - 1] - this.slotValues[24 - this.drawIndex - 1]
                           / (thousands != 0 ? 1000 : 100) * (thousands != 0 ? 1000
                           : 100))
                           / (thousands != 0 ? 100 : 10)), 20);
            }

            if (this.labelY3[this.drawIndex] - this.cellHeight / 2 - scrollY < this.height) {
               g.setClip(this.labelX3[this.drawIndex] - this.cellWidth / 2,
                     this.labelY3[this.drawIndex] - this.cellHeight / 2
                           - scrollY, this.cellWidth, this.cellHeight);
               g.drawImage(this.cellStrip, this.labelX3[this.drawIndex]
                     - ((this.drawIndex - 12) * this.cellWidth - this.cellWidth
                           / 2),
                     this.labelY3[this.drawIndex] - this.cellHeight / 2
                           - scrollY, 20);
            }

            if (this.pieceY[this.drawIndex] - this.pieceHeight / 2 - scrollY < this.height) {
               g.setClip(this.pieceX[this.drawIndex] - this.pieceWidth / 2 - 1,
                     this.pieceY[this.drawIndex] - this.pieceHeight / 2
                           - scrollY + 3, this.pieceWidth, this.pieceHeight);
               // The piece image is chosen by the column drawIndex - 14 and drawn 3 pixels lower
               // than its centre point.
               g.drawImage(this.pieceImage, this.pieceX[this.drawIndex]
                     - (this.drawIndex - 14) * this.pieceWidth - this.pieceWidth
                     / 2, this.pieceY[this.drawIndex] - this.pieceHeight / 2
                     - scrollY + 3, 20);
            }

            if (thousands != 0
                  && this.labelY4[this.drawIndex] - this.cellHeight / 2 - scrollY < this.height) {
               g.setClip(this.labelX4[this.drawIndex] - this.cellWidth / 2,
                     this.labelY4[this.drawIndex] - this.cellHeight / 2
                           - scrollY, this.cellWidth, this.cellHeight);
               g.drawImage(this.cellStrip, this.labelX4[this.drawIndex]
                     - ((this.drawIndex - 12) * this.cellWidth - this.cellWidth
                           / 2),
                     this.labelY4[this.drawIndex] - this.cellHeight / 2
                           - scrollY, 20);
            }
         } else if (this.slotStates[24 - this.drawIndex - 1] != -1
               && this.slotValues[24 - this.drawIndex - 1] == 10000
               && this.labelY1[this.drawIndex] - this.bonusCellHeight / 2
                     - scrollY < this.height) {
            g.setClip(this.labelX1[this.drawIndex] - this.bonusCellWidth / 2
                  - 1, this.labelY1[this.drawIndex] - this.bonusCellHeight / 2
                  - scrollY, this.bonusCellWidth, this.bonusCellHeight);
            // For 10000 slots, the bonus art column is drawIndex - 13 and the row is that slot's
            // slotStates value (0..5).
            g.drawImage(this.bonusArtImage, this.labelX1[this.drawIndex]
                  - ((this.drawIndex - 12) * this.bonusCellWidth
                        - this.bonusCellWidth / 2), this.labelY1[this.drawIndex]
                  - this.bonusCellHeight / 2 - scrollY
                  - this.slotStates[24 - this.drawIndex - 1] * this.bonusCellHeight, 20);
         }
      }

      g.setClip(0, 0, this.width, this.height);
      // Anchor 40 is BOTTOM | RIGHT, so the rim's bottom-right corner sits at the screen's right
      // edge, 17 pixels above the bottom, moved by scrollY.
      g.drawImage(this.rimImage, this.width, this.height - scrollY
            - 13 - 4, 40);
      g.setColor(8635029);
      int thousands = 0;
      // The hub is the upper half of a 102-pixel disc centred on the wheel.
      g.fillArc(this.centerX - 51, this.centerY - scrollY - 51, 102, 102, 0,
            180);
      // The clip is half the pointer image wide; shifting the image by pointerFrame halves shows
      // one of two frames.
      g.setClip(this.pointerX, this.pointerY - scrollY,
            this.pointerImage.getWidth() / 2, this.pointerImage.getHeight());
      g.drawImage(this.pointerImage, this.pointerX - this.pointerFrame
            * this.pointerImage.getWidth() / 2, this.pointerY - scrollY, 20);
      g.setClip(0, 0, this.width, this.height);
   }

   /**
    * Starts a spin of the given step count, capped at 50; updateSpin then drives it.
    */
   public final void startSpin(int steps) {
      this.spinSpeed = steps;
      if (this.spinSpeed > 50) {
         this.spinSpeed = 50;
      }

      this.currentTick = System.currentTimeMillis();
      this.lastTick = this.currentTick;
      this.spinning = true;
      // About five seconds of spin time, used later to spread the remaining delay over the steps.
      remainingTime = 4990;

      // pick the first speed level whose threshold the step count exceeds
      for (speedLevel = 4; this.spinSpeed > speedThresholds[speedLevel]
            && speedLevel-- != 0; ) {
         ;
      }

      // Trace: 25 steps stop the loop at level 0 because 25 <= 32, and the increment gives level 1
      // with a 50 ms delay. With 50 steps the loop ends at -1 through the post-decrement, giving
      // level 0 with a 35 ms delay.
      ++speedLevel;
      stepDelay = speedSteps[speedLevel];
   }

   /**
    * Call this repeatedly after startSpin. It takes at most one step per call, and only once more
    * than stepDelay ms have passed since the last step.
    */
   public final void updateSpin() {
      this.currentTick = System.currentTimeMillis();
      if (this.spinning) {
         elapsed = this.currentTick - this.lastTick;
         if (elapsed > stepDelay) {
            this.advanceSlots();
            // A gap of 900 ms or more (for example after a pause) is charged as only stepDelay, so
            // a stall does not use up the budget.
            if (elapsed < 900L) {
               remainingTime = (int) (remainingTime - elapsed);
            } else {
               remainingTime -= stepDelay;
            }

            // When the step count falls into the next band, speedLevel moves one slower.
            // slowPhaseTime is the fixed time of the bands below the old level; from level 1 that
            // is 3*350 + 7*160 + 10*80 = 2970 ms.
            if (this.spinSpeed != 0 && this.spinSpeed <= speedThresholds[speedLevel]) {
               int slowPhaseTime = 0;

               for (int level = 4; level > speedLevel; --level) {
                  slowPhaseTime += (speedThresholds[level - 1] - speedThresholds[level])
                        * speedSteps[level];
               }

               // This replaces the old band's base delay with the new one, for example 50 becoming
               // 80.
               stepDelay -= speedSteps[speedLevel];
               ++speedLevel;
               stepDelay += speedSteps[speedLevel];
               // While still in a fast band, the time left after the slow bands is spread over the
               // remaining steps. For example, remaining 4000 ms and 20 steps give 80 + (4000 -
               // 2970) / 20 = 131 ms.
               if (speedLevel < 3) {
                  stepDelay = speedSteps[speedLevel]
                        + (remainingTime - slowPhaseTime) / this.spinSpeed;
               }

            }
         } else {
            // Records when a call found no step due.
            this.idleSince = System.currentTimeMillis();
         }
      }
   }

   /**
    * Restores base values and colours only; offset and slotStates keep their current values.
    */
   public final void resetSlots() {
      for (int i = 0; i < 24; ++i) {
         this.slotValues[i] = wedgeValues[i];
         this.slotColors[i] = wedgeColors[i];
      }

   }
}
