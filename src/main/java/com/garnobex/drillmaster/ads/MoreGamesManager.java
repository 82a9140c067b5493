/*
 * Loads the games list and picks which entries and images fill the on-screen tiles. The
 * constructor parses moregames/index.txt into list. randomize or setIndex then choose firstIndex
 * and update the following indices, and load decodes one bitmap per tile for the current indices.
 * The index fields are the state shared between those calls and decodeBitmaps. list is null when
 * parsing fails; decodeBitmaps checks for that, but randomize, setIndex and nextIndex take a
 * remainder by list.size(), so they need a loaded, non-empty list.
 */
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
 * Shows up to tileCount tiles from the app list in moregames/index.txt. Tile one is list entry
 * firstIndex, the others are secondIndex to sixthIndex, and each tile gets one bitmap.
 */
public class MoreGamesManager
{
    /**
     * Compared with the manager's type, not an entry's: a manager built with this type accepts
     * entries of every type.
     */
    public static final String GENERIC = "any";

    /**
     * Indexed by tileSizeIndex, so tileSizeIndex must be 0 or 1. Any other value makes every image
     * lookup throw, the empty catches swallow it, and no new bitmap is loaded.
     */
    public static final String[] PREFIXES = { "med_", "large_" };

    public boolean enabled;
    /**
     * Positions in list, one per tile. They start as 0 to 5, so tiles map to the first entries
     * until randomize or setIndex runs.
     */
    public int firstIndex;
    public int secondIndex;
    public int thirdIndex;
    public int fourthIndex;
    public int fifthIndex;
    public int sixthIndex;

    /**
     * Tiles three to five are used when tileCount is at least their number, but tile six only when
     * tileCount equals 6, so a value of 7 stops at five tiles.
     */
    public int tileCount;
    public int titleWidth;
    public int tileSizeIndex;
    public int linkSizeIndex;
    /**
     * Entries with this id are left out of list.
     */
    public String currentId;
    public String type;

    /**
     * One decoded image per tile, null until load and after recycleBitmaps. A tile whose image
     * fails to open or decode stays null.
     */
    public Bitmap firstBitmap;
    public Bitmap secondBitmap;
    public Bitmap thirdBitmap;
    public Bitmap fourthBitmap;
    public Bitmap fifthBitmap;
    public Bitmap sixthBitmap;

    public MoreGamesList list;

    public MoreGamesManager
    (Context context, String currentAppId, String appType, int tileSizeIndex, int linkSizeIndex, int titleWidth, int tileCount)
    {
        this.tileCount = tileCount;
        this.titleWidth = titleWidth;
        this.tileSizeIndex = tileSizeIndex;
        this.linkSizeIndex = linkSizeIndex;
        currentId = currentAppId;
        type = appType;

        enabled = false;
        firstIndex = 0;
        secondIndex = 1;
        thirdIndex = 2;
        fourthIndex = 3;
        fifthIndex = 4;
        sixthIndex = 5;

        // Parsed last, after currentId, type and titleWidth are set, because MoreGamesList.add
        // reads them as each entry is added.
        list = loadApps(context);
    }

    /**
     * secondIndex is always set, but thirdIndex to sixthIndex only once tileCount reaches 3 to 6.
     * Indices wrap, so a short list repeats entries: size 4, start 2 gives 3, 0, 1, 2.
     */
    private void updateIndices(int startIndex)
    {
        secondIndex = nextIndex(startIndex);

        if (tileCount >= 3)
        {
            thirdIndex = nextIndex(secondIndex);
        }

        if (tileCount >= 4)
        {
            fourthIndex = nextIndex(thirdIndex);
        }

        if (tileCount >= 5)
        {
            fifthIndex = nextIndex(fourthIndex);
        }

        if (tileCount == 6)
        {
            sixthIndex = nextIndex(fifthIndex);
        }
    }

    /**
     * Wraps to 0 past the end: with size 5, index 4 gives 0. An empty list makes the remainder
     * divide by zero.
     */
    private int nextIndex(int currentIndex)
    {
        return (currentIndex + 1) % list.size();
    }

    /**
     * Pull-parses the asset as XML. Each app start tag creates a new entry and copies its id,
     * name, image, type, url, text and version attributes, ignoring any others. The matching end
     * tag passes the entry to MoreGamesList.add, which may drop it. Any exception during parsing,
     * such as a version that Integer.parseInt rejects, closes the stream and returns null, so one
     * bad entry loses the whole list.
     */
    private MoreGamesList loadApps(Context context)
    {
        InputStream inStream;

        MoreGamesList appList = new MoreGamesList(this);
        MoreGamesApp app = null;

        try
        {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so a prefixed app tag still
            // matches.
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();

            inStream = context.getAssets().open("moregames/index.txt");
            parser.setInput(inStream, "UTF-8");

            int eventType = parser.getEventType();

            // next is called before the event is examined, so the initial START_DOCUMENT event is
            // skipped and the loop ends on END_DOCUMENT.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                try
                {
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
            // Also covers failures before the loop, such as creating the parser or opening the
            // asset.
            return null;
        }

        return appList;
    }

    /**
     * Frees the old bitmaps, then for each tile opens moregames/ plus PREFIXES[tileSizeIndex] plus
     * the entry's image. With tileSizeIndex 1 and image "a.png" the asset is
     * moregames/large_a.png. Each decode has its own try, so one missing image does not stop the
     * rest.
     */
    private void decodeBitmaps
	(Context context, GameResources resources, LevelState gameState)
    {
        // Recycling first nulls every field, so tiles beyond tileCount, and tiles that fail below,
        // end up null rather than keeping an old image.
        recycleBitmaps();

        // Set before any decode; each decode then passes argbOptions from the same resources
        // object.
        resources.setDensityScale(gameState.tileSize);

        InputStream inStream;

        if (list != null)
        {
            try
            {
                inStream = context.getAssets().open("moregames/" + PREFIXES[tileSizeIndex] + list.get(firstIndex).image);
                firstBitmap = BitmapFactory.decodeStream(inStream, null, resources.argbOptions);
                inStream.close();
            }
            catch (Exception e)
            {
            }

            try
            {
                inStream = context.getAssets().open("moregames/" + PREFIXES[tileSizeIndex] + list.get(secondIndex).image);
                secondBitmap = BitmapFactory.decodeStream(inStream, null, resources.argbOptions);
                inStream.close();
            }
            catch (Exception e)
            {
            }

            // Gated like updateIndices, so images are read only for tiles that tileCount enables.
            if (tileCount >= 3)
            {
                try
                {
                    inStream = context.getAssets().open("moregames/" + PREFIXES[tileSizeIndex] + list.get(thirdIndex).image);
                    thirdBitmap = BitmapFactory.decodeStream(inStream, null, resources.argbOptions);
                    inStream.close();
                }
                catch (Exception e)
                {
                }
            }

            if (tileCount >= 4)
            {
                try
                {
                    inStream = context.getAssets().open("moregames/" + PREFIXES[tileSizeIndex] + list.get(fourthIndex).image);
                    fourthBitmap = BitmapFactory.decodeStream(inStream, null, resources.argbOptions);
                    inStream.close();
                }
                catch (Exception e)
                {
                }
            }

            if (tileCount >= 5)
            {
                try
                {
                    inStream = context.getAssets().open("moregames/" + PREFIXES[tileSizeIndex] + list.get(fifthIndex).image);
                    fifthBitmap = BitmapFactory.decodeStream(inStream, null, resources.argbOptions);
                    inStream.close();
                }
                catch (Exception e)
                {
                }
            }

            if (tileCount == 6)
            {
                try
                {
                    inStream = context.getAssets().open("moregames/" + PREFIXES[tileSizeIndex] + list.get(sixthIndex).image);
                    sixthBitmap = BitmapFactory.decodeStream(inStream, null, resources.argbOptions);
                    inStream.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * A bitmap is recycled only if present and is then set to null, so a second call finds nothing
     * to recycle.
     */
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
        // Picks firstIndex from the last tileCount entries. Example: size 10, tileCount 4 gives a
        // random int 0 to 3, so firstIndex is 9, 8, 7 or 6. A list shorter than tileCount wraps:
        // size 3, tileCount 4 gives 2, 1, 0 or 2.
        firstIndex = (list.size() - 1) - ((int) (Math.random() * tileCount)) % list.size();
        // The following tiles then take the next entries, wrapping: size 10, firstIndex 8 and
        // tileCount 4 give 9, 0 and 1.
        updateIndices(firstIndex);
    }

    /**
     * Starts at the entry after newIndex, wrapping: size 5 and newIndex 4 give firstIndex 0, then
     * 1, 2 and so on for the other tiles.
     */
    public void setIndex(Context context, int newIndex)
    {
        firstIndex = (newIndex + 1) % list.size();
        updateIndices(firstIndex);
    }

    /**
     * Decodes images for whichever indices are current. Choosing them with randomize or setIndex
     * beforehand makes the images match that choice; otherwise the defaults 0 to 5 are used.
     */
    public void load(Context context, GameResources resources, LevelState gameState)
    {
        decodeBitmaps(context, resources, gameState);
    }
}
