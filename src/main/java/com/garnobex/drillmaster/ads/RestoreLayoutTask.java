/*
 * Hides the ad strip and gives the game view the full parent size on the UI thread. It neither
 * destroys the banner nor changes adsEnabled, and errors such as an unbuilt strip are swallowed.
 */
package com.garnobex.drillmaster.ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.garnobex.drillmaster.NumberView;

class RestoreLayoutTask implements Runnable
{
	final AdManager owner;
	private final NumberView gameLayout;

	RestoreLayoutTask(AdManager instance, NumberView layout)
	{
		this.owner = instance;
		this.gameLayout = layout;
	} 

	public void run()
	{
		try
		{
			// hide banner, make game layout full size
			owner.bannerLayout.setVisibility(View.GONE);
			gameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		} 
		catch(Exception e) { }
	}
}
