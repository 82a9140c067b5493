package com.garnobex.drillmaster.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnobex.drillmaster.GameResources;
import com.garnobex.drillmaster.LevelState;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Shows up to count tiles from the app list in moregames/index.txt. Tile one is list entry
 * current, the others are frame1 to frame5, and each tile gets one bitmap.
 */
public class MoreGamesManager
{
    public static final String GENERIC = "any";

    /**
     * Indexed by sizeIndex, so sizeIndex must be 0 or 1. Any other value makes every image lookup
     * throw, the empty catches swallow it, and no new bitmap is loaded.
     */
    public static final String[] PREFIXES = { "med_", "large_" };

    public boolean enabled;
    public int current;
    public int frame1;
    public int frame2;
    public int frame3;
    public int frame4;
    public int frame5;

    public int count;
    public int width;
    public int sizeIndex;
    public int layout;
    public String currentId;
    public String type;

    public Bitmap firstBitmap;
    public Bitmap secondBitmap;
    public Bitmap thirdBitmap;
    public Bitmap fourthBitmap;
    public Bitmap fifthBitmap;
    public Bitmap sixthBitmap;

    public MoreGamesList list;

    public MoreGamesManager
    (Context context, String currentAppId, String appType, int tileSize, int layoutType, int titleWidth, int tileCount)
    {
        count = tileCount;
        width = titleWidth;
        sizeIndex = tileSize;
        layout = layoutType;
        currentId = currentAppId;
        type = appType;

        enabled = false;
        current = 0;
        // Placeholder tile indices until randomize or setIndex runs updateIndices.
        frame1 = 1;
        frame2 = 2;
        frame3 = 3;
        frame4 = 4;
        frame5 = 5;

        // Null when the index cannot be read or parsed. randomize and setIndex need a non-null
        // list with at least one entry.
        list = loadApps(context);
    }

    /**
     * frame1 is always set, but frame2 to frame5 only once count reaches 3 to 6. Indices wrap, so
     * a short list repeats entries: size 4, start 2 gives 3, 0, 1, 2.
     */
    private void updateIndices(int startIndex)
    {
        frame1 = nextIndex(startIndex);

        if (count >= 3)
        {
            frame2 = nextIndex(frame1);
        }

        if (count >= 4)
        {
            frame3 = nextIndex(frame2);
        }

        if (count >= 5)
        {
            frame4 = nextIndex(frame3);
        }

        if (count == 6)
        {
            frame5 = nextIndex(frame4);
        }
    }

    /**
     * A list size of zero makes the modulo throw.
     */
    private int nextIndex(int currentIndex)
    {
        return (currentIndex + 1) % list.size();
    }

    /**
     * Any exception, in the loop or outside it, makes this return null rather than a partial list.
     * An app is added only at its closing tag, and the list's add applies the id and type filters.
     */
    private MoreGamesList loadApps(Context context)
    {
        InputStream inStream;

        MoreGamesList appList = new MoreGamesList(this);
        MoreGamesApp app = null;

        try
        {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();

            inStream = context.getAssets().open("moregames/index.txt");
            parser.setInput(inStream, "UTF-8");

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                try
                {
                    // Advancing before the checks skips the initial START_DOCUMENT event.
                    eventType = parser.next();

                    if (eventType == XmlPullParser.START_TAG)
                    {
                        if (parser.getName().equals("app"))
                        {
                            app = new MoreGamesApp(this);

                            for (int i = 0; i < parser.getAttributeCount(); i++)
                            {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);

                                if (name.equals("id"))
                                {
                                    app.appId = value;
                                }

                                if (name.equals("name"))
                                {
                                    app.name = value;
                                }

                                if (name.equals("image"))
                                {
                                    app.image = value;
                                }

                                if (name.equals("type"))
                                {
                                    app.type = value;
                                }

                                if (name.equals("url"))
                                {
                                    app.url = value;
                                }

                                if (name.equals("text"))
                                {
                                    app.text = value;
                                }

								if (name.equals("version"))
								{
									// A version that is not an integer throws here and aborts the
									// whole load.
									app.version = Integer.parseInt(value);
								}
                            }
                        }
                    }
					else if (eventType == XmlPullParser.END_TAG)
                    {
                        if (parser.getName().equals("app"))
                        {
                            appList.add(app);
                        }
                    }
                }
                catch (Exception e)
                {
                    try
                    {
                        inStream.close();
                    }
                    catch (Exception e1)
                    {
                        // Error closing input stream
                    }

                    return null;
                }
            }

            inStream.close();
        }
        catch (Exception e)
        {
            return null;
        }

        return appList;
    }

    private void decodeBitmaps
	(Context context, GameResources moreGames, LevelState gameState)
    {
        // The previous tile images are released before new ones are decoded.
        recycleBitmaps();

        moreGames.setDensityScale(gameState.tileSize);

        InputStream inStream;

        if (list != null)
        {
            try
            {
                // Each tile has its own try, so a missing or unreadable image skips only that
                // tile.
                inStream = context.getAssets().open("moregames/" + PREFIXES[sizeIndex] + list.get(current).image);
                firstBitmap = BitmapFactory.decodeStream(inStream, null, moreGames.argbOptions);
                inStream.close();
            }
            catch (Exception e)
            {
            }

            try
            {
                inStream = context.getAssets().open("moregames/" + PREFIXES[sizeIndex] + list.get(frame1).image);
                secondBitmap = BitmapFactory.decodeStream(inStream, null, moreGames.argbOptions);
                inStream.close();
            }
            catch (Exception e)
            {
            }

            if (count >= 3)
            {
                try
                {
                    inStream = context.getAssets().open("moregames/" + PREFIXES[sizeIndex] + list.get(frame2).image);
                    thirdBitmap = BitmapFactory.decodeStream(inStream, null, moreGames.argbOptions);
                    inStream.close();
                }
                catch (Exception e)
                {
                }
            }

            if (count >= 4)
            {
                try
                {
                    inStream = context.getAssets().open("moregames/" + PREFIXES[sizeIndex] + list.get(frame3).image);
                    fourthBitmap = BitmapFactory.decodeStream(inStream, null, moreGames.argbOptions);
                    inStream.close();
                }
                catch (Exception e)
                {
                }
            }

            if (count >= 5)
            {
                try
                {
                    inStream = context.getAssets().open("moregames/" + PREFIXES[sizeIndex] + list.get(frame4).image);
                    fifthBitmap = BitmapFactory.decodeStream(inStream, null, moreGames.argbOptions);
                    inStream.close();
                }
                catch (Exception e)
                {
                }
            }

            if (count == 6)
            {
                try
                {
                    inStream = context.getAssets().open("moregames/" + PREFIXES[sizeIndex] + list.get(frame5).image);
                    sixthBitmap = BitmapFactory.decodeStream(inStream, null, moreGames.argbOptions);
                    inStream.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public void recycleBitmaps()
    {
        if (firstBitmap != null)
        {
            firstBitmap.recycle();
            firstBitmap = null;
        }

        if (secondBitmap != null)
        {
            secondBitmap.recycle();
            secondBitmap = null;
        }

        if (thirdBitmap != null)
        {
            thirdBitmap.recycle();
            thirdBitmap = null;
        }

        if (fourthBitmap != null)
        {
            fourthBitmap.recycle();
            fourthBitmap = null;
        }

        if (fifthBitmap != null)
        {
            fifthBitmap.recycle();
            fifthBitmap = null;
        }

        if (sixthBitmap != null)
        {
            sixthBitmap.recycle();
            sixthBitmap = null;
        }
    }

    public void randomize(Context context)
    {
        // Picks current from the last count entries. Example: size 10, count 4 gives a random int
        // 0 to 3, so current is 9, 8, 7 or 6. A list shorter than count wraps: size 3, count 4
        // gives 2, 1, 0 or 2.
        current = (list.size() - 1) - ((int) (Math.random() * count)) % list.size();
        updateIndices(current);
    }

    public void setIndex(Context context, int newIndex)
    {
        // The first tile is the entry after newIndex, wrapping: size 5, newIndex 4 gives 0.
        current = (newIndex + 1) % list.size();
        updateIndices(current);
    }

    public void load(Context context, GameResources moreGames, LevelState gameState)
    {
        decodeBitmaps(context, moreGames, gameState);
    }
}
