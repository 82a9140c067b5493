package com.garnobex.drillmaster.ads;

import android.graphics.Color;

class ResetBackgroundTask implements Runnable
{
	final AdManager owner;

	ResetBackgroundTask(AdManager instance)
	{
		this.owner = instance;
	} 

	public void run()
	{
		try 
		{ 
			// Switches the strip and root from the white set in buildContentView to black.
			owner.bannerLayout.setBackgroundColor(Color.rgb(0, 0, 0));
			owner.rootLayout.setBackgroundColor(Color.rgb(0, 0, 0)); 
		}
		catch(Exception e) { }
	}
}
