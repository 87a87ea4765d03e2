/** One palette slot of a SpriteSheet: the RGB colour of an indexed PNG colour. */
public final class SpriteEntry
{
    int red;
    int green;
    int blue;

    /**
     * Stores the three channels as given; no clamping or range check is applied.
     */
    final void setColor(int red, int green, int blue)
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
