import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A PNG image with a mutable colour palette.
 * <p>
 * At load time the whole PNG file is read into {@code fileData}, and the
 * chunk following IHDR (expected to be PLTE) is parsed: {@code entries[i]}
 * stores the RGB colour of palette slot {@code i}.
 * <p>
 * {@link #recolor} changes one palette slot and calls {@link #buildPng} to patch
 * the palette and its CRC in {@code fileData}; {@link #createImage} then builds
 * a new {@link #image} from the patched bytes.
 */
public final class SpriteSheet
{
    //=========================================================
    //  MEMBER VARIABLES
    //=========================================================

    Image image;
    int imageWidth;
    /** PNG file data */
    byte[] fileData;

    int dataPos = 0;
    int entryCount = 0;
    int mode = 0;

    /** Scratch byte array for PLTE chunk type and data, used for the CRC */
    byte[] pngData;

    /** Palette color entries — one per indexed color slot in the PLTE chunk */
    SpriteEntry[] entries;

    /** Byte length of the resource as reported by available() */
    int dataLength;

    //=========================================================
    //  CONSTRUCTOR
    //=========================================================

    SpriteSheet()
    {
    }

    //=========================================================
    //  METHODS
    //=========================================================

    /**
     * Write the palette from {@code entries} back into {@code fileData}.
     * <p>
     * Writes the PLTE chunk type, then each palette entry as three bytes (R, G, B)
     * into both {@code fileData} (at {@link #dataPos}) and {@code pngData} (for CRC),
     * and finally appends the 4-byte CRC checksum.
     */
    final void buildPng()
    {
        int i = 0;
        // j starts at the palette data, so the chunk's length and type bytes in fileData are left
        // unchanged.
        int j = dataPos;
        byte[] pngData = this.pngData;
        // These are the ASCII bytes "PLTE". The PNG CRC covers the chunk type plus its data, which
        // is why the type is copied into pngData.
        pngData[i++] = 80;
        pngData[i++] = 76;
        pngData[i++] = 84;
        pngData[i++] = 69;
        for(int k = 0; k < entryCount; k++)
            {
                pngData[i++] = (byte)(entries[k].red & 0xff);
                pngData[i++] = (byte)(entries[k].green & 0xff);
                pngData[i++] = (byte)(entries[k].blue & 0xff);
                fileData[j++] = (byte)(entries[k].red & 0xff);
                fileData[j++] = (byte)(entries[k].green & 0xff);
                fileData[j++] = (byte)(entries[k].blue & 0xff);
            }

        int crcVal = crc(pngData, pngData.length);
        for(int l = 0; l < 4; l++)
            fileData[j++] = (byte)(crcVal >> 24 - (l << 3) & 0xff);
    }

    /** Create a MIDP Image from the assembled file data buffer. */
    final void createImage()
    {
        try
            {
                image = Image.createImage(fileData, 0, dataLength);
                return;
            }
        catch(Exception exception)
            {
                // A decode failure keeps the previous image.
                exception.toString();
            }
    }

    /**
     * Load a PNG from the given resource path.
     * <p>
     * Reads the PNG file bytes, parses the palette chunk to extract palette entries,
     * and creates a MIDP Image.
     *
     * @param type         value stored in {@code mode}
     * @param resourcePath resource path to the PNG file
     */
    final void load(int type, String resourcePath)
    {
        mode = type;

        Object obj = null;

        int headerLength = 0;
        int paletteLength = 0;
        try
            {
                obj = getClass().getResourceAsStream(resourcePath);
                // available() is taken as the whole file length. If the stream is null this
                // throws, the exception is swallowed, and fileData stays unset.
                dataLength = ((InputStream) (obj)).available();
                fileData = new byte[dataLength];
                if(obj != null)
                    {
                        new DataInputStream((InputStream) (obj)).readFully(fileData, 0, dataLength);
                        ((InputStream) (obj)).close();
                    }
            }
        catch(Exception exception) {
        }

        // Length of the first chunk (IHDR), stored at offset 8
        for(int i = 0; i < 4; i++)
            {
                // This reads the big-endian 32-bit length at offset 8.
                headerLength = (headerLength + (fileData[8 + i] & 0xff)) << 24 - (i << 3);
            }

        // Points to the length field of the next chunk, expected to be PLTE
        int dataPos = 16 + headerLength + 4;

        // palette data are recorded for each RGB triplet.
        // So the entry count is the number of data bytes, divided by 3.
        for(int j = 0; j < 4; j++)
            {
                paletteLength = (paletteLength + (fileData[dataPos + j] & 0xff)) << 24 - (j << 3);
            }
        // Example: a 48-byte palette holds 16 colours.
        entryCount = paletteLength / 3;

        pngData = new byte[4 + paletteLength];
        entries = new SpriteEntry[entryCount];
        for(int k = 0; k < entryCount; k++)
            entries[k] = new SpriteEntry();

        // skip length and type fields to the palette data
        dataPos += 8;

        this.dataPos = dataPos;
        for(int l = 0; l < entryCount; l++)
            {
                entries[l].red   = fileData[dataPos++] & 0xff;
                entries[l].green = fileData[dataPos++] & 0xff;
                entries[l].blue  = fileData[dataPos++] & 0xff;
            }
        try
            {
                image = Image.createImage(fileData, 0, fileData.length);
            }
        catch(Exception exception) {
        }
        imageWidth = image.getWidth();
        image.getHeight();

    }

    /**
     * Change a palette color in the PNG.
     *
     * @param oldR original red component to find
     * @param oldG original green component
     * @param oldB original blue component
     * @param newR replacement red component
     * @param newG replacement green component
     * @param newB replacement blue component
     * @return the palette index if found, else -1
     */
    final int recolor(int oldR, int oldG, int oldB, int newR, int newG, int newB)
    {
        // Only the first entry matching the old colour is changed. createImage must be called
        // afterwards to see the change.
        for(int i = 0; i < entryCount; i++)
            if(entries[i].red == oldR && entries[i].green == oldG && entries[i].blue == oldB)
                {
                    entries[i].setColor(newR, newG, newB);
                    buildPng();
                    return i;
                }

        return -1;
    }

    /**
     * Compute the CRC-32 table value for one byte.
     *
     * @param crcValue byte value to process
     * @return CRC-32 value after eight bit steps
     */
    final int crcStep(int crcValue)
    {
        int k = crcValue;
        for(int i = 0; i < 8; i++)
            if((k & 1) == 1)
                k = 0xedb88320 ^ k >>> 1;
            else
                k >>>= 1;

        return k;
    }

    /**
     * Compute a CRC checksum over a block of bytes.
     *
     * @param initialCrc starting CRC value
     * @param srcBytes   source byte array
     * @param srcLen     number of bytes to process
     * @return 32-bit CRC value
     */
    final int crcUpdate(int initialCrc, byte[] srcBytes, int srcLen)
    {
        int j = initialCrc;
        for(int i = 0; i < srcLen; i++)
            j = crcStep((j ^ srcBytes[i]) & 0xff) ^ j >>> 8;

        return j;
    }

    /**
     * Compute the CRC32 checksum over a block of bytes and flip the result.
     *
     * @param srcBytes source byte array
     * @param srcLen   number of bytes to process
     * @return 32-bit complemented CRC value
     */
    final int crc(byte[] srcBytes, int srcLen)
    {
        // Starting from all ones and inverting the result gives standard CRC-32.
        return ~crcUpdate(-1, srcBytes, srcLen);
    }
}
