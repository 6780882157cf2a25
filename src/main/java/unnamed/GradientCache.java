package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

// Draws gradients on a graphics object from cache if possible
public final class GradientCache
{
    /** The maximum # of gradients in the cache */
    private final static int MAX_SIZE = 30;

    /** Cache */
    private static Vector cache;

    /**
     * Registers the class load with MultiME and creates the cache; staticClinitSuperClone repeats
     * this.
     */
    static
    {
        MultiME.classLoaded("GradientCache");
        cache = new Vector();
    }


    /** Attributes */
    private int fromColor;
    private int toColor;
    private boolean curved;
    private int length;
    private Image gradientImage;


    /** private constructor */
    private GradientCache(int fromColor, int toColor, int length, boolean curved, Image gradientImage)
    {
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.length = length;
        this.curved = curved;
        this.gradientImage = gradientImage;
    }


    /** returns whether this gradient cache format matches the format */
    private boolean matches(int fromColor, int toColor, int length, boolean curved)
    {
        // Width is not part of the key, because the image is one pixel wide and repeated across
        // columns.
        return(fromColor == this.fromColor &&
            toColor == this.toColor &&
            length == this.length && curved == this.curved);
    }


    /** draws a gradient on the given graphics context, may be repeated horizontally */
    public static void drawGradient(Graphics g, int x, int y, int width, int height, int color)
    {
        drawGradient(g, x, y, width, height, color, color, true);
    }


    /** draws a gradient between two colors, repeated horizontally over the width */
    public static void drawGradient(Graphics g, int x, int y, int width, int height, int fromColor, int toColor, boolean curved)
    {
        // look in the cache for the gradient
        int i;
        GradientCache gc = null;
        // Lookup and insert run under one lock so two threads cannot add the same gradient.
        synchronized(cache)
        {
            for(i = 0; i < cache.size(); i++)
            {
                gc = (GradientCache) cache.elementAt(i);
                // The height is the cached length.
                if(gc.matches(fromColor, toColor, height, curved)) break;
                else gc = null;
            }

            // if the gradient was not found in the cache
            if(gc == null)
            {
                // create the new gradient and add it into the cache
                gc = new GradientCache(fromColor, toColor, height, curved, createGradientImage(fromColor, toColor, height, curved));
                cache.addElement(gc);

                // keep the cache within its maximum size
                while(cache.size() > MAX_SIZE)
                {
                    // The oldest entry is dropped first. Hits do not reorder entries, so eviction
                    // follows insertion order.
                    cache.removeElementAt(0);
                }
            }
        }

        // draw the gradient image as requested
        for(i = 0; i <= width; i++)
        {
            // Draws the one-pixel column once for each x position.
            g.drawImage(gc.gradientImage, i+x, y, 0);
        }
    }

    /** creates the gradient image from the given data */
    private static Image createGradientImage(int fromColor, int toColor, int height, boolean curved)
    {
        // return the empty image
        if(height <= 0) return UiAssets.emptyImage;

        // set the colors array for the new gradient image
        int colors[] = new int[height];

        // if the gradient is a monocolor type
        if(fromColor == toColor)
        {
            // A single color needs no interpolation.
            int i = 0;
            for(; i < colors.length; i++)
            {
                colors[i] = fromColor;
            }
        }
        else
        {
            // incremental gradient
            int rf; int gf; int bf;
            int rt; int gt; int bt;
            int r2; int g2; int b2;
            int rd; int gd; int bd;


            // calculate from colors
            rf = (fromColor & 0xff0000) >> 16;
            gf = (fromColor & 0xff00) >> 8;
            bf = (fromColor & 0xff);
            rt = (toColor & 0xff0000) >> 16;
            gt = (toColor & 0xff00) >> 8;
            bt = (toColor & 0xff);

            // calculate color deltas to create the incremental gradient effect
            rd = rt - rf;
            gd = gt - gf;
            bd = bt - bf;

            // for each color in the image (forming the gradient)
            for(int i = 0; i < colors.length; i++)
            {
                // incremental color calculation
                r2 = (rf+rd*i / height) & 0xff;
                g2 = (gf+gd*i / height) & 0xff;
                b2 = (bf+bd*i / height) & 0xff;
                // set color
                colors[i] = (r2<<16) | (g2<<8) | (b2);
            }
        }

        // if the gradient is to be curved
        if(curved)
        {
            // Only the top half is lightened, so the bottom stays unchanged.
            int alpha;
            int r; int g; int b;

            // get the half length
            int hl = colors.length / 2;
            // for each color
            for(int i = 0; i < hl; i++)
            {
                // Alpha falls from 45+hl at the top to 46 at the middle. For a height of 10, hl is
                // 5 and alpha runs from 50 down to 46.
                alpha = 0x2d+hl-i;
                // spread the alpha top color
                r = (colors[i] & 0xff0000) >> 16;
                g = (colors[i] & 0xff00) >> 8;
                b = (colors[i] & 0xff);
                colors[i] = blendChannel(alpha, r, g, b);
            }
        }

        // finally return the generated image
        return Image.createRGBImage(colors, 1, colors.length, false);
    }

    /**
     * Blends each channel toward 255 by alpha/255. For example, 0 with alpha 50 gives 50, and 255
     * stays 255.
     */
    private static int blendChannel(int alpha, int r, int g, int b)
    {
        return((r*(255-alpha)+alpha*0xff)/0xff) << 16 | ((g*(255-alpha)+
            alpha*0xff)/0xff) << 8 | ((b*(255-alpha)+alpha*0xff)/0xff);
    }

    /** Re-runs the static initialisation */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("GradientCache");
        cache = new Vector();
    }

    /** Clears the static state */
    public static void staticSuperCleaningRoutine()
    {
        // drawGradient fails on the null cache until staticClinitSuperClone runs again.
        cache = null;
    }
}
