/*
 * Turns completed purchases into in-game currency. The constructor creates a BillingManager,
 * handing it this object, and runs with billing null if that throws an Error. onPurchased adds
 * 5000 nuts for either first-pack id or 15000 for either second-pack id, and sets purchased.
 * isFirstPack is true only for the two ids that end in "first".
 */
package com.garnobex.drillmaster.game;

import android.content.Context;

import com.garnobex.drillmaster.BillingManager;
import com.garnobex.drillmaster.GameResources;
import com.garnobex.drillmaster.LevelState;

public class PurchaseManager
{
    public Context context;
    public GameResources moreGames;
    public LevelState gameState;
    public boolean hidden;

    public boolean pending;
    public boolean purchased;
    public boolean restored;

    public BillingManager billing;

    public PurchaseManager(Context c, LevelState state, GameResources assets)
    {
        gameState = state;
        moreGames = assets;
        context = c;

        try
        {
            billing = new BillingManager(c, state, assets, this);
        }
        catch (Error e)
        {
            billing = null;
        }

        purchased = false;
    }

    public void onPurchased(String productId)
    {
        // An id matching neither pack adds nothing and leaves purchased as it was, but it still
        // reaches the banner and save steps.
        if (productId.equals("com.garnobex.drillmaster.goldpack1") || productId.equals("com.garnobex.drillmaster.goldpack1first"))
        {
            gameState.inventory.nuts += 5000;
            purchased = true;
        }
        else
        {
            if (productId.equals("com.garnobex.drillmaster.goldpack2") || productId.equals("com.garnobex.drillmaster.goldpack2first"))
            {
                gameState.inventory.nuts += 15000;
                purchased = true;
            }
        }

        // Any purchase turns the ads off for good, and the gold is saved after every call.
        if (gameState.adManager != null)
        {
            gameState.adManager.hideBanner(context, gameState.gameView);
        }

        moreGames.saveSettings(context);
    }

    public boolean isFirstPack(String productId)
    {
    	return (productId.equals("com.garnobex.drillmaster.goldpack1first") || 
    			productId.equals("com.garnobex.drillmaster.goldpack2first"));
    }
}
