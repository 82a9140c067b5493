/*
 * Holds one games-list entry and derives two display forms of its name. The loader sets the public
 * fields from attribute values, then MoreGamesList.add calls titleCase and then splitTitle. Both
 * read only name; titleCase writes displayName and splitTitle writes titleLine1 and titleLine2.
 * splitTitle reads titleWidth through the owning manager, so that width must be set before entries
 * are added. Strings start empty and version at 0, so an attribute absent from the list leaves an
 * empty value rather than null.
 */
package com.garnobex.drillmaster.ads;

public class MoreGamesApp
{
    /**
     * Owning manager; only its titleWidth is read here.
     */
    final MoreGamesManager mgr;

    public String appId;
    public String name;
    public String url;
    public String type;
    public String image;
	public int version;
    public String text;

    public String titleLine1;
    public String titleLine2;
    public String displayName;

    public MoreGamesApp(MoreGamesManager manager)
    {
        mgr = manager;

        appId = "";
        name = "";
        url = "";
        type = "";
        image = "";
		version = 0;
        text = "";

        titleLine1 = "";
        titleLine2 = "";
        displayName = "";
    }

    /**
     * Lowercases each space-separated word, then capitalises its first letter unless it is one of
     * the exceptions, which stay lowercase even as the first word. Example: "GOLD AND the caves"
     * gives "Gold and The Caves". Each word must be non-empty because its first character is read,
     * so name may not be empty or hold doubled spaces.
     */
    public void titleCase()
    {
        int i, j;
        String newString;
        String[] exceptions = { "and", "or", "for", "of" };
        boolean isException = false;
        String[] words = name.split(" ");
        StringBuilder sb = new StringBuilder();

        for (i = 0; i < words.length; i++)
        {
            isException = false;
            if (i > 0)
            {
                sb.append(" ");
            }

            // Lowercasing first makes the exception match case-insensitive and leaves only the
            // first letter uppercase.
            words[i] = words[i].toLowerCase();

            for (j = 0; j < exceptions.length; j++)
            {
                if (words[i].equals(exceptions[j]))
                {
                    isException = true;
                    break;
                }
            }

            if (!isException)
            {
                newString = "";
                newString += words[i].charAt(0);
                newString = newString.toUpperCase();
                newString += words[i].substring(1);

                sb.append(newString);
            }
            else
            {
                sb.append(words[i]);
            }
        }

        displayName = sb.toString();
    }

    /**
     * Splits the raw name, not displayName, into at most two lines of about titleWidth characters.
     * Words after the third are dropped.
     */
    public void splitTitle()
    {
        String[] words;

        // The test is inclusive: a name exactly titleWidth long stays on one line.
        if (name.length() <= mgr.titleWidth)
        {
            // Short title, no need to split
            titleLine1 = name;
            titleLine2 = "";
        }
        else
        {
            words = name.split(" ");

            if (words.length == 1)
            {
                // Can't split a one-word title anyway
                titleLine1 = name;
                titleLine2 = "";
            }
            else
            {
                if (words.length == 2)
                {
                    // Should be split between the two words
                    titleLine1 = words[0];
                    titleLine2 = words[1];
                }
                else
                {
                    if (words.length >= 3)
                    {
                        // Three or more words -- put two of the first three on whichever line fits
                        if ((words[0].length() + words[1].length()) < mgr.titleWidth)
                        {
                            // The sum leaves out the joining space, so this line can reach
                            // titleWidth characters. Example with titleWidth 10: "Big Red Rocket
                            // Ship" sums 3 + 3 = 6, giving "Big Red" and "Rocket", and "Ship" is
                            // dropped.
                            titleLine1 = words[0] + " " + words[1];
                            titleLine2 = words[2];
                        }
                        else
                        {
                            if ((words[1].length() + words[2].length()) < mgr.titleWidth)
                            {
                                titleLine1 = words[0];
                                titleLine2 = words[1] + " " + words[2];
                            }
                            else
                            {
                                // Neither pair fits, so each line gets one word and words[2] is
                                // dropped as well.
                                titleLine1 = words[0];
                                titleLine2 = words[1];
                            }
                        }
                    }
                }
            }
        }
    }
}
