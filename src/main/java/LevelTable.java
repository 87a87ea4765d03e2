public final class LevelTable
{
	// the number of spaces in a bonus puzzle
	final static int BONUS_LETTER_COUNT = 59;
	// the number of columns in a word board
	final static int BOARD_COLUMNS = 14;
	// the number of rows in a word board
	final static int BOARD_ROWS = 4;
	// the name of the puzzle
	String name;
	// the board of characters
	byte[][] cells = new byte[BOARD_ROWS][BOARD_COLUMNS];
	// a corresponding flag array for knowing if each character has been revealed
	boolean[][] revealed = new boolean[BOARD_ROWS][BOARD_COLUMNS];
	// additional per-cell flags
	boolean[][] flagged = new boolean[BOARD_ROWS][BOARD_COLUMNS];
	// additional per-cell flags
	boolean[][] locked = new boolean[BOARD_ROWS][BOARD_COLUMNS];


	// parse out the null-terminated name and the board data separately
	public LevelTable(byte[] name, byte[] cells)
	{
		int count = 0;
		int row = 0;
		int col = 0;

		// loop until we find a null terminator
		while (name[count++] != 0)
		{
			// the name's length is now count - 1
		}

		// read in the name
		try
		{
			this.name = new String(name, 0, count-1, "ISO-8859-1");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// read in the board (into 2D array) from the byte array
		for (int i = 0; i < cells.length; i++)
		{
			// if not a space, store the character at current row and column
			if (cells[i] != 32)
			{
				this.cells[row][col++] = cells[i];
			}
			else
			{
				// a space skips to the next row
				row++;
				col = 0;
			}
		}
	}


	public LevelTable(String name, byte[] cells)
	{
		int row = 0;
		int col = 0;

		// set name
		this.name = new String(name);

		// read in the board (into 2D array) from the byte array
		for (int i = 0; i < BONUS_LETTER_COUNT; i++)
		{
			// if not a space, store the character at current row and column
			if (cells[i] != 32)
			{
				this.cells[row][col++] = cells[i];
			}
			else
			{
				// a space skips to the next row
				row++;
				col = 0;
			}
		}
	}
}
