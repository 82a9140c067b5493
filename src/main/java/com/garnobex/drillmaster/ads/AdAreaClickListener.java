package com.garnobex.drillmaster.ads;

import android.view.View;

import com.garnobex.drillmaster.LevelState;

class AdAreaClickListener implements android.view.View.OnClickListener
{
	final AdManager owner;
	private final LevelState gameState;

	AdAreaClickListener(AdManager instance, LevelState state)
	{
		this.owner = instance;
		this.gameState = state;
	} 
	
	/**
	 * Reacts only when pathBudget is 3. Side image 0 switches to -112 if a free offer is left
	 * and -114 otherwise, and every other image starts -114.
	 */
	@Override
	public void onClick(View v)
	{
		if(gameState.pathBudget == 3)
		{
			gameState.sound.playClick();

			try
			{
				if(owner.backgroundIndex == 0)
				{
					if(gameState.inventory.hasFreeOffers())
						gameState.setLevelStatus(null, -112);
					else
						gameState.setLevelStatus(null, -114);
				}
				else
					gameState.setLevelStatus(null, -114);
			} 
			catch (Exception e) { } 
		}
	}
}
