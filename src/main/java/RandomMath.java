import java.util.Random;

public final class RandomMath
{
    /** Global random number generator, used to provide variation in the game. */
    static Random random;

    static
    {
        random = new Random();
    }

    /**
     * Multiplies two 16.16 fixed-point values. The long product avoids overflow before the shift
     * back, so 65536 * 65536 gives 65536, that is, 1.0 * 1.0 = 1.0.
     */
    public static final int fixedMultiply(int a, int b)
    {
        return (int)((long)a * b >> 16);
    }

	/** Random number to be used for game. */
	public static final int randomBelow(int maxint)
	{
	    // The remainder is taken before Math.abs, so even Integer.MIN_VALUE gives 0..maxint-1.
	    // maxint must be positive.
	    return Math.abs(random.nextInt() % maxint);
	}
	
	/**
	 * Angles are in 16.16 units, where 102943, 205887 and 411774 are about pi/2, pi and 2*pi. The
	 * input is folded into the first quadrant, and then a short even polynomial in x = d*d is
	 * evaluated. The result comes out in 16.16 with 65536 standing for 1.0 at d = 0.
	 */
	public static final int cos(int d)
    {
        boolean f = false;

        if(d > 102943 && d <= 205887)
        {
            d = 205887 - d;
            f = true;
        } else
        if(d > 102943 && d <= 308830)
        {
            d -= 205887;
            f = true;
        } else
        if(d > 308830)
            d = 411774 - d;
        int x = fixedMultiply(d, d);
        int poly1 = fixedMultiply(2328, x) - 32551;
        int poly2 = fixedMultiply(poly1, x) + 65536;
        poly2 *= f ? -1 : 1;
        return poly2;
    }
	
	/**
	 * Uses the same folding, but the odd polynomial is multiplied by d, so the result is 0 at d =
	 * 0. sign negates the third and fourth quadrants.
	 */
	public static final int sin(int d)
    {
        byte sign = 1;

        if(d > 102943 && d <= 205887)
        {
            d = 205887 - d;
        } else
        if(d > 205887 && d <= 308830)
        {
            d -= 205887;
            sign = -1;
        } else
        if(d > 308830)
        {
            d = 411774 - d;
            sign = -1;
        }
        int x = fixedMultiply(d, d);
        int poly1 = fixedMultiply(498, x) - 10882;
        int i1 = fixedMultiply(poly1, x) + 65536;
        int poly2 = fixedMultiply(i1, d) * sign;
        return poly2;
    }
}
