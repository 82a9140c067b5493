/*
 * Handles taps on the link area of the ad strip, and only while pathBudget is 3. With a network
 * reported, it opens adLink in a viewing activity. Otherwise it plays the rejection sound and
 * switches the level status to -117.
 */
package com.garnobex.drillmaster.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.garnobex.drillmaster.LevelState;

class AdLinkClickListener implements android.view.View.OnClickListener
{
	final AdManager owner;
	private final LevelState gameState;
	private final Context context;

	AdLinkClickListener(AdManager owner, LevelState gameState, Context context)
	{
		this.owner = owner;
		this.gameState = gameState;
		this.context = context;
	}

	@Override
	public void onClick(View v)
	{
		if(gameState.pathBudget == 3)
		{
			gameState.sound.playClick();
			
			if(AdManager.isNetworkAvailable(context))
				try { context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(owner.adLink))); } catch(Exception e) { }
			else
			{
				// play rejection sound
				if(gameState.sound != null)
					gameState.sound.playNoSound();
				
				// store level status
				if(Math.abs(gameState.levelStatus) != 117)
					gameState.networkErrorReturn = gameState.levelStatus;
				
				// networkErrorReturn is saved just before this unless the status is already ±117,
				// so repeated taps do not overwrite the status to return to.
				gameState.setLevelStatus(null, -117);				
			}
		}
	}
}
