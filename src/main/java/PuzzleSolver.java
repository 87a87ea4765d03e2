/**
 * Drives a computer player's turns on a 4-row, 14-column puzzle board and a 24-slot wheel.
 * chooseAction weighs solving, buying a vowel and spinning from the board's hidden and shown
 * letter counts, the player's score and the per-player tuning bytes set in the constructor.
 * pickSpin searches the wheel for the richest run of slots and turns its middle into a stop value.
 * pickLetter rebuilds letterScores from letterWeights with noise, adds points for word parts that
 * fit the board through scorePattern, then lets fallbackLetter choose. chooseAction sets inDanger,
 * which changes what fallbackLetter returns on the next letter pick.
 */
public final class PuzzleSolver
{
    //=========================================================
    //  MEMBER VARIABLES
    //=========================================================

    /** Letter frequency weights (index A=0..Z=25) */
    private byte[] letterWeights = { 28, 11, 23, 17, 37,  9, 13, 15, 18,
                                      1,  6, 28, 15, 34, 17, 16,  1, 36,
                                     30, 35,  9,  5,  7,  2,  9,  1 };

    /** Per-letter AI score accumulator */
    private byte[] letterScores = new byte[26];

    Cell avatar;

    public int total;

    /** Current score */
    public int score;

    public int points;

    public byte difficulty;

    public boolean finished;

    public boolean active = true;

    public boolean bonus;

    public boolean flagged;

    /** Player display label */
    public String label;

    /** Set when the spin score is high; makes fallbackLetter take an unrevealed consonant */
    public boolean inDanger;

    /** Randomized per-difficulty tuning values */
    public byte risk;

    /**
     * Higher values narrow the random offset in pickSpin, since it draws from randomBelow(11 -
     * level).
     */
    public byte level;

    /**
     * Used as the run length that pickSpin scores on the wheel, as the gate for each tier of word
     * parts in pickLetter, and to shrink both the noise and the boost in computeScores.
     */
    public byte size;

    /**
     * Adds six points per unit to the solve value in chooseAction.
     */
    public byte tempo;

    //=========================================================
    //  CONSTRUCTOR
    //=========================================================

    public PuzzleSolver()
    {
        // The tuning bytes keep their default 0 here, so pickSpin scores runs of zero slots and
        // pickLetter checks no word parts.
        difficulty = 5;
        score = 0;
        label = "";
        avatar = new Cell();
    }

    /**
     * The difficulty parameter picks the tuning ranges and is not stored in the difficulty field.
     * Values other than 0, 1 and 2 fall to the default branch, which zeroes all four tuning bytes.
     */
    public PuzzleSolver(int difficulty, int hair, int skin, int clothes, int index)
    {
        total = 0;
        score = 0;
        // Players are numbered from one, so index 0 fills "%p" with 1.
        label = TextRenderer.replaceWithInt(Localizer.strings[19], "%p", index + 1);

        // Randomized tuning parameters per difficulty
        switch (difficulty)
        {
            case 0:
                // Each tier raises the base of size, level and risk. Tempo's base goes down as
                // difficulty rises, but its random spread widens.
                this.size  = (byte)(1 + RandomMath.randomBelow(4));
                this.level = (byte)(1 + RandomMath.randomBelow(4));
                this.risk  = (byte)(3 + RandomMath.randomBelow(4));
                this.tempo = (byte)(7 + RandomMath.randomBelow(4));
                break;

            case 1:
                this.size  = (byte)(4 + RandomMath.randomBelow(4));
                this.level = (byte)(3 + RandomMath.randomBelow(4));
                this.risk  = (byte)(5 + RandomMath.randomBelow(4));
                this.tempo = (byte)(3 + RandomMath.randomBelow(6));
                break;

            case 2:
                this.size  = (byte)(8 + RandomMath.randomBelow(3));
                this.level = (byte)(5 + RandomMath.randomBelow(5));
                this.risk  = (byte)(8 + RandomMath.randomBelow(3));
                this.tempo = (byte)(1 + RandomMath.randomBelow(7));
                break;

            default:
                this.tempo  = 0;
                this.level = 0;
                this.size = 0;
                this.risk  = 0;
                break;
        }

        this.avatar = new Cell(hair, skin, clothes);
    }

    //=========================================================
    //  METHODS
    //=========================================================

    /**
     * Picks the next action: 1 to solve, 2 to buy a vowel, 0 to spin, as GameScreen state 2 reads it.
     */
    public final byte chooseAction(GameScreen screen)
    {
        inDanger = false;
        int solveScore = 0;
        int vowelScore = 0;
        int spinScore  = 0;

        // solve value grows with the revealed share of the board
        int hiddenCount = screen.boardView.countHidden();
        // Solve and spin values divide by hiddenCount + revealedCount, so the board must hold at
        // least one letter cell.
        int revealedCount = screen.boardView.countShownLetters();
        if (!screen.bonusShown)
            solveScore +=
                ((revealedCount * 100) / (hiddenCount + revealedCount)
                + tempo * 6 + risk * 4);

        // vowel value grows with the weight of the best unused vowel
        if (!screen.wordDone && score >= 250)
            vowelScore +=
                ((pickVowel(screen.boardView)) * 100 / 37
                + (10 - risk) * 4 + (score / 250) * 4);

        // spin value grows with the hidden share of the board
        spinScore +=
            ((hiddenCount * 80) / (hiddenCount + revealedCount)
            + size * 2 + risk);

        // Example: 6 hidden and 14 shown, with size 4, risk 5 and tempo 3. Solve is 1400/20 + 18 +
        // 20 = 108. Spin is 480/20 + 8 + 5 = 37, which is below 80 - 2*4 = 72, so inDanger stays
        // false. With E unused and score 500, vowel is 100 + 20 + 8 = 128. That beats solve, so
        // the method returns 2.
        computeScores();
        // A larger size lowers the threshold, so more hidden boards set inDanger. That blocks the
        // vowel choice here and makes fallbackLetter pick a board consonant.
        if (spinScore >= (80 - 2 * size))
            inDanger = true;

        // choose best action based on value
        if (solveScore >= spinScore && solveScore >= vowelScore)
            return 1;
        else if (vowelScore >= spinScore && vowelScore >= solveScore && !inDanger && score >= 250)
            return 2;
        else
            return 0;
    }

    /**
     * Tries the vowels in the order E, A, I, O, U and returns the weight of the first one not
     * used: 37, 28, 18, 17 or 9. It returns 0 when all five are used. Dividing by 37 in
     * chooseAction scales E to 100.
     */
    private int pickVowel(PuzzleScreen screen)
    {
        if (!screen.usedLetters[toIndex('E')]) return letterWeights[toIndex('E')];
        if (!screen.usedLetters[toIndex('A')]) return letterWeights[toIndex('A')];
        if (!screen.usedLetters[toIndex('I')]) return letterWeights[toIndex('I')];
        if (!screen.usedLetters[toIndex('O')]) return letterWeights[toIndex('O')];
        if (!screen.usedLetters[toIndex('U')]) return letterWeights[toIndex('U')];
        return 0;
    }

    private byte toIndex(char c)
    {
        // Expects an uppercase A to Z character; any other character gives an index outside the
        // 26-entry arrays.
        return (byte)(c - 'A');
    }

    /**
     * Finds the best-scoring run of wheel slots, then offsets the stop
     * randomly from its middle; a higher level narrows the offset.
     **/
    public final int pickSpin(WheelView wheel)
    {
        int bestStartIndex = 0;
        int bestTotal = 0;
        byte landSize = size;

        // Scan for the best-scoring run of landSize slots
        for (int startIndex = 0; startIndex < 24; startIndex++)
            {
                int sectionTotal = 0;
                // Slot indexes wrap with % 24, so a run that starts near the end of the wheel
                // continues from slot 0.
                for (int curr = 0; curr < landSize; curr++)
                    {
                        // values 0 and below mark special slots
                        switch (wheel.slotValues[(startIndex + curr) % 24])
                            {
                            case -4:
                                sectionTotal += 500;
                                break;
                            case -3:
                                sectionTotal -= 2000;
                                break;
                            case -2:
                                sectionTotal += 1000;
                                break;
                            case -1:
                                sectionTotal -= 5000;
                                break;
                            case 0:
                                sectionTotal += 5000;
                                break;
                            default:
                                sectionTotal += wheel.slotValues[(startIndex + curr) % 24];
                                break;
                            }
                    }
                // Only a strictly larger total replaces the best, so ties keep the earliest start.
                // If no run totals above 0, the start stays at slot 0.
                if (sectionTotal > bestTotal)
                    {
                        bestTotal = sectionTotal;
                        bestStartIndex = startIndex;
                    }
            }

        // Offset the stop to either side of the run's middle
        int randomValue = 1 + RandomMath.randomBelow(10);
        int decision;
        // Example: best start 10 with size 4 gives a middle of 12. Adding an offset of 3 gives
        // decision 15.
        if (randomValue > 5)
            decision = (bestStartIndex + landSize/2 + RandomMath.randomBelow(11 - level)) % 24;
        else
            decision = (bestStartIndex + landSize/2 - RandomMath.randomBelow(11 - level)) % 24;

        // Reverses the slot order and shifts it by 4, so decision 15 gives 24 - 15 + 4 = 13.
        // Java's % keeps the sign, so a subtracted offset past slot 0 leaves decision negative and
        // the stop above 28.
        int wheelStop = (24 - decision) + 4;

        return wheelStop;
    }

    /**
     * Scores letters by common word parts found on the board (more parts
     * are checked at a higher size) and returns the chosen letter.
     * vowelOnly 1 allows only vowels, 2 only consonants.
     */
    public final byte pickLetter(PuzzleScreen screen, byte vowelOnly)
    {
        // Each call starts from fresh noisy base scores, so pattern points from earlier calls do
        // not carry over.
        letterScores = computeScores();

        // Suggest S when the puzzle's name ends in S
        if (screen.puzzle.name.endsWith("S") && size > 5
            && !screen.usedLetters[toIndex('S')] && vowelOnly != 1)
            return 'S';
        else if (size > 8)
            {
                // The tiers are not exclusive: a size of 9 or more runs all five groups unless S
                // was returned. Type 3 counts matches anywhere, 2 suffixes, 1 prefixes and 0 whole
                // words.
                scorePattern(screen, "IES", (byte) 3);
                scorePattern(screen, "VES", (byte) 3);
                scorePattern(screen, "GING", (byte) 3);
                scorePattern(screen, "CHES", (byte) 3);
                scorePattern(screen, "IEVE", (byte) 3);
            }
        if (size > 7)
            {
                scorePattern(screen, "CHR", (byte) 3);
                scorePattern(screen, "OUGH", (byte) 3);
                scorePattern(screen, "OUND", (byte) 3);
                scorePattern(screen, "OULD", (byte) 3);
                scorePattern(screen, "IGHT", (byte) 3);
            }
        if (size > 6)
            {
                scorePattern(screen, "ING", (byte) 2);
                scorePattern(screen, "ATE", (byte) 2);
                scorePattern(screen, "FY", (byte) 2);
                scorePattern(screen, "EN", (byte) 2);
                scorePattern(screen, "ENT", (byte) 2);
                scorePattern(screen, "ITY", (byte) 2);
                scorePattern(screen, "ER", (byte) 2);
                scorePattern(screen, "OR", (byte) 2);
                scorePattern(screen, "AL", (byte) 2);
                scorePattern(screen, "ISE", (byte) 2);
                scorePattern(screen, "OUS", (byte) 2);
                scorePattern(screen, "FUL", (byte) 2);
                scorePattern(screen, "NCE", (byte) 2);
                scorePattern(screen, "NESS", (byte) 2);
                scorePattern(screen, "ABLE", (byte) 2);
                scorePattern(screen, "TION", (byte) 2);
                scorePattern(screen, "ARY", (byte) 2);
                scorePattern(screen, "DOM", (byte) 2);
                scorePattern(screen, "SHIP", (byte) 2);
                scorePattern(screen, "BILE", (byte) 2);
                scorePattern(screen, "CIAN", (byte) 2);
                scorePattern(screen, "SION", (byte) 2);
            }
        if (size > 5)
            {
                scorePattern(screen, "SUB", (byte) 1);
                scorePattern(screen, "INTER", (byte) 1);
                scorePattern(screen, "DE", (byte) 1);
                scorePattern(screen, "CO", (byte) 1);
                scorePattern(screen, "BE", (byte) 1);
                scorePattern(screen, "OUT", (byte) 1);
                scorePattern(screen, "OVER", (byte) 1);
                scorePattern(screen, "UNDER", (byte) 1);
                scorePattern(screen, "RE", (byte) 1);
                scorePattern(screen, "TRI", (byte) 1);
                scorePattern(screen, "MIS", (byte) 1);
                scorePattern(screen, "PRE", (byte) 1);
                // IN is checked both as a prefix here and as a whole word below, so a size above 5
                // can score it twice.
                scorePattern(screen, "IN", (byte) 1);
                scorePattern(screen, "UN", (byte) 1);
                scorePattern(screen, "DIS", (byte) 1);
                scorePattern(screen, "TRANS", (byte) 1);
            }
        if (size > 4)
            {
                scorePattern(screen, "OF", (byte) 0);
                scorePattern(screen, "THE", (byte) 0);
                scorePattern(screen, "AND", (byte) 0);
                scorePattern(screen, "AN", (byte) 0);
                scorePattern(screen, "IN", (byte) 0);
                scorePattern(screen, "ON", (byte) 0);
                scorePattern(screen, "TO", (byte) 0);
                scorePattern(screen, "FOR", (byte) 0);
                scorePattern(screen, "AS", (byte) 0);
                scorePattern(screen, "THAT", (byte) 0);
                scorePattern(screen, "WHO", (byte) 0);
            }
        // Adding 65 turns the 0 to 25 index into its ASCII capital letter.
        return (byte)(fallbackLetter(screen, vowelOnly) + 65);
    }

    /**
     * Adds score to the pattern's letters for each place the pattern fits on the board.
     * type 0: whole word, 1: prefix, 2: suffix, 3: anywhere.
     */
    private void scorePattern(PuzzleScreen screen, String pattern, byte type)
    {
        // matchCount is a byte, so it wraps after 127 matches. Each match adds 10 per pattern
        // letter to a byte score, which stops at 127.
        byte matchCount = 0;

        // A pattern that passes column 13 continues at column 0 of the next row, through the
        // division and modulo by 14. Spots that would run past row 3 are dropped.
        for (int row = 0; row < 4; row++)
            spot: for (int col = 0; col < 14; col++)
                {
                    boolean match = false;
                    for (int i = 0; i < pattern.length(); i++)
                        {
                            int dr = row + (col + i) / 14;
                            int dc = (col + i) % 14;
                            if (dr >= 4) { match = false; break; }
                            // A flagged cell must hold the pattern's letter, and at least one such
                            // cell is needed for a match. An unflagged non-blank cell acts as a
                            // wildcard whatever letter it holds. A blank, or a flagged cell with
                            // another letter, ends the spot.
                            if (screen.puzzle.cells[dr][dc] == pattern.charAt(i)
                                && screen.puzzle.flagged[dr][dc])
                                match = true;
                            else if ((screen.puzzle.cells[dr][dc] != 37 && screen.puzzle.flagged[dr][dc])
                                     || screen.puzzle.cells[dr][dc] == 37) // 37 marks a blank
                                { match = false; break; }
                        }

                    if (!match) continue;

                    // skip the spot when a hidden letter of the match was already used
                    if (col + pattern.length() < 14)
                        {
                            // This check runs only when the match ends before column 13, so spots
                            // that end in column 13 or wrap to the next row skip it.
                            for (int i = 0; i < pattern.length(); i++)
                                {
                                    if (!screen.puzzle.flagged[row][col + i]
                                        && screen.usedLetters[toIndex(pattern.charAt(i))])
                                        continue spot;
                                }
                        }

                    // validate word boundaries for pattern type
                    switch (type)
                        {
                        // For interior spots, a whole word needs a blank on both sides. Spots at
                        // column 0, spots ending at column 13 and wrapped spots count without the
                        // neighbour check. Example: THE at columns 3 to 5 counts when columns 2
                        // and 6 are blank.
                        case 0:
                            if (col != 0
                                && col + pattern.length() != 14
                                && col > 0
                                && col + pattern.length() - 1 < 14
                                && (screen.puzzle.cells[row][col - 1] != 37
                                    || screen.puzzle.cells[row][col + pattern.length()] != 37))
                                break;
                            matchCount++;
                            break;
                        // For an interior prefix, a blank must come before it and a letter after
                        // it.
                        case 1:
                            if (col != 0
                                && col + pattern.length() != 14
                                && col > 0
                                && col + pattern.length() - 1 < 14
                                && (screen.puzzle.cells[row][col - 1] != 37
                                    || screen.puzzle.cells[row][col + pattern.length()] == 37))
                                break;
                            matchCount++;
                            break;
                        // For an interior suffix, a letter must come before it and a blank after
                        // it. Column 0 has no left-hand check here, so a spot there always counts.
                        case 2:
                            if (col + pattern.length() != 14
                                && col > 0
                                && col + pattern.length() - 1 < 14
                                && (screen.puzzle.cells[row][col - 1] == 37
                                    || screen.puzzle.cells[row][col + pattern.length()] != 37))
                                break;
                            matchCount++;
                            break;
                        case 3:
                            matchCount++;
                            break;
                        default:
                            break;
                        }
                }

        // each match adds score to word letters
        for (int i = 0; i < matchCount; i++)
            for (int j = 0; j < pattern.length(); j++)
                letterScores[toIndex(pattern.charAt(j))] = (byte)Math.min(127, letterScores[toIndex(pattern.charAt(j))] + 10);
    }

    /**
     * With inDanger set, returns the first unrevealed consonant on the board;
     * otherwise the best-scoring allowed letter that has not been used.
     */
    private int fallbackLetter(PuzzleScreen screen, byte vowelOnly)
    {
        // Any allowed unused letter can win, even with a score of 0; only if none is left does the
        // method return index 0, which is 'A'.
        byte bestScore = -1;
        int bestIndex = 0;

        // This branch scans in row order and returns the first unflagged consonant cell that is
        // not blank. It ignores usedLetters and vowelOnly.
        if (inDanger)
            {
                for (int row = 0; row < 4; row++)
                    for (int col = 0; col < 14; col++)
                        if (!screen.puzzle.flagged[row][col]
                            && !LetterPicker.isVowel(screen.puzzle.cells[row][col])
                            && screen.puzzle.cells[row][col] != 37)
                            return toIndex((char)screen.puzzle.cells[row][col]);
            }

        // Find the highest scoring remaining letter
        for (int i = 0; i < letterScores.length; i++)
            {
                // The strict > keeps the earlier letter on a tie, so equal scores favour letters
                // nearer A. vowelOnly 0 allows both vowels and consonants.
                if (letterScores[i] > bestScore && !screen.usedLetters[i]
                    && ((vowelOnly != 2 && LetterPicker.isVowel((byte)(i + 65)))
                        || (vowelOnly != 1 && !LetterPicker.isVowel((byte)(i + 65)))))
                    {
                        bestIndex = i;
                        bestScore = letterScores[i];
                    }
            }
        return bestIndex;
    }

    private byte[] computeScores()
    {
        byte[] scores = new byte[26];
        for (int i = 0; i < 26; i++)
            {
                int base = letterWeights[i];
                // Both factors are random, and the second one can be 0, which removes all noise
                // for that letter. A smaller size widens the first factor's range.
                int noise = (1 + RandomMath.randomBelow(11 - size)) * RandomMath.randomBelow(5);
                // Example: E has weight 37. With size 4, the noise draws 2 and 3 give (1+2)*3 = 9,
                // so the score is 37 - 9 + 7 = 35. The largest result is 37 + 11 = 48, which
                // always fits in a byte.
                scores[i] = (byte)Math.max(0, base - noise + (11 - size));
            }
        return scores;
    }
}
