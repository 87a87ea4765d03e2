import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class TrophyManager
{
	// total number of trophies
	final static int MAX_TROPHIES = 16;

	// separation of trophies into seperate, smaller lists by group
	final static byte[] GROUP_SIZES = { 3, 3, 3, 2 };

	// flags set to true if trophy is earned
	boolean[] unlocked = new boolean[MAX_TROPHIES];
	
	// descriptions of each trophy
	String[] descriptions = new String[MAX_TROPHIES];

	// titles for trophy groups
	String[] titles = new String[4];

	// flag set to true only if a trophy was just earned for the first time
	boolean changed = false;

	// name of the RecordStore to use
	private String recordName = "WoFTrophy";

	// link to the loaded award flags
	BadgeStore badges;


	// get trophy data from trophy data file (based on language) and load earned trophies from record store
	// the first four lines are group titles, the remaining lines are trophy descriptions
	public TrophyManager(BadgeStore g)
	{
		// local variables
		int c = 0;
		int i;
		int line = 0;
		StringBuffer s = new StringBuffer();
		InputStream input = null;

		// reset all trophy status
		for (i = 0; i < MAX_TROPHIES; i++)
		{
			unlocked[i] = false;
		}

		// store the link to the award flags
		badges = g;

		// load trophy text file
		try
		{
			// open stream
			input = getClass().getResourceAsStream("/trophy_" + WoFApp.getLanguage() + ".txt");

			// loop through file grabbing text and saving based on line fed
			while (c != -1)
			{
				// read next character
				c = input.read();

				// if eol char, or the end of an unfinished last line, new string
				if (c == '\n' || c == -1 && s.length() > 0)
				{
					// store trophy info string into string array based on grouping
					if (line <= 3)
					{
						titles[line++] = s.toString();
					}
					else
					{
						descriptions[line++ - 4] = s.toString();
					}

					// empty string
					s.delete(0, s.length());
				}
				else
				{
					// add character to string
					s.append((char)c);
				}
			}
			input.close();
		} 
		catch (Exception ex)
		{
		}

		// load previously earned trophies
		load();
	}


	// handles group checks for determining if a trophy has been awarded
	// returns true if a new trophy has been awarded
	public final boolean checkGroup(int group)
	{
		// set flag to false to reset changed flag
		changed = false;

		// run checks based on group
		switch (group)
		{
			case 0:
				// Groups 0 to 8 need every award in their range of badges.earned; a single missing
				// one returns false without unlocking.
				for (int i = 0; i <= 4; i++)
				{
					if (!badges.earned[i])
					{
						return false;
					}
				}
				unlock(0);
				break;

			case 1:
				for (int i = 5; i <= 11; i++)
				{
					if (!badges.earned[i])
					{
						return false;
					}
				}
				unlock(1);
				break;

			case 2:
				for (int i = 12; i <= 14; i++)
				{
					if (!badges.earned[i])
					{
						return false;
					}
				}
				unlock(2);
				break;

			case 3:
				for (int i = 15; i <= 19; i++)
				{
					if (!badges.earned[i])
					{
						return false;
					}
				}
				unlock(3);
				break;

			case 4:
				for (int i = 20; i <= 26; i++)
				{
					if (!badges.earned[i])
					{
						return false;
					}
				}
				unlock(4);
				break;

			case 5:
				for (int i = 27; i <= 29; i++)
				{
					if (!badges.earned[i])
					{
						return false;
					}
				}
				unlock(5);
				break;

			case 6:
				for (int i = 30; i <= 34; i++)
				{
					if (!badges.earned[i])
					{
						return false;
					}
				}
				unlock(6);
				break;

			case 7:
				for (int i = 35; i <= 41; i++)
				{
					if (!badges.earned[i])
					{
						return false;
					}
				}
				unlock(7);
				break;

			case 8:
				for (int i = 42; i <= 44; i++)
				{
					if (!badges.earned[i])
					{
						return false;
					}
				}
				unlock(8);
				break;

			// requires trophies 2, 5 and 8
			case 9:
				// Group 9 depends on trophies unlocked by groups 2, 5 and 8, so it must be checked
				// after them.
				if (unlocked[2] && unlocked[5] && unlocked[8])
				{
					unlock(9);
				}
				break;
		}

		// report whether a trophy was newly unlocked
		return changed;
	}


	// loads group data from record store
	private void load()
	{
		// load data from RecordStore
		try
		{
			RecordStore rs = null;

			// open the existing store
			rs = RecordStore.openRecordStore(recordName, false);

			// store the bits
			byte[] bytes = rs.getRecord(1);

			// read group states
			for (int i = 0; i < MAX_TROPHIES; i++)
			{
				unlocked[i] = SaveManager.readBool(bytes, i);
			}
			rs.closeRecordStore();
		} 
		catch (Exception ex)
		{
		}
	}


	// save current trophy data based on unlocked flags
	public final void save()
	{
		// local variables
		int i;

		// create byte array to hold the group data
		byte[] bytes = new byte[MAX_TROPHIES];

		// save to RecordStore
		try
		{
			// open store for writing
			RecordStore rs = RecordStore.openRecordStore(recordName, true);

			// write group states
			for (i = 0; i < MAX_TROPHIES; i++)
			{
				SaveManager.writeBool(bytes, i, unlocked[i]);
			}

			try
			{
				// setRecord fails on a fresh store with no record 1; the following addRecord then
				// creates it as record 1.
				rs.setRecord(1, bytes, 0, bytes.length);
			} 
			catch (Exception e)
			{
				try
				{
					rs.addRecord(bytes, 0, bytes.length);
				} 
				catch (Exception e2)
				{
				}
			}

			rs.closeRecordStore();
		} 
		catch (Exception ex)
		{
		}
	}


	// unlock a trophy and trigger a save operation
	public final boolean unlock(int index)
	{
		// only unlock trophy if it is not already done!
		if (!unlocked[index])
		{
			// set flag
			unlocked[index] = true;

			// save data
			save();

			// set changed flag
			changed = true;

			// success
			return true;
		}

		// could not earn trophy
		return false;
	}


	// returns the total number of trophies earned
	public final int countUnlocked()
	{
		int count = 0;

		for (int i = 0; i < unlocked.length; i++)
		{
			if (unlocked[i])
			{
				count++;
			}
		}

		return count;
	}


	// clear trophies
	public final void reset()
	{
		// delete record store
		try
		{
			// delete any existing store
			RecordStore.deleteRecordStore(recordName);

			// set all trophies back to "locked"
			for (int i = 0; i < MAX_TROPHIES; i++)
			{
				unlocked[i] = false;
			}
		} 
		catch (Exception ex)
		{
		}
		
		// save data
		save();
	}
}
