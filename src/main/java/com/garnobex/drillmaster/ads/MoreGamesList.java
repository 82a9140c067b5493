/*
 * Keeps formatted games entries: add stores an entry only when its id differs from the manager's
 * currentId and its type equals the manager's type or that type is GENERIC.
 */
package com.garnobex.drillmaster.ads;

import java.util.ArrayList;

public class MoreGamesList
{
    final MoreGamesManager mgr;
    private ArrayList apps;

    public MoreGamesList(MoreGamesManager manager)
    {
        mgr = manager;

        apps = new ArrayList();
    }

    public int size()
    {
        return apps.size();
    }

    public MoreGamesApp get(int i)
    {
        return (MoreGamesApp)apps.get(i);
    }

    public void add(MoreGamesApp app)
    {
        if (!app.appId.equals(mgr.currentId))
        {
            if (app.type.equals(mgr.type) || mgr.type.equals(MoreGamesManager.GENERIC))
            {
                app.titleCase();
                app.splitTitle();
                apps.add(app);
            }
        }
    }
}
