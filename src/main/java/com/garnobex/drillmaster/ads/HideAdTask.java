package com.garnobex.drillmaster.ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.garnobex.drillmaster.NumberView;

class HideAdTask implements Runnable
{
	final AdManager owner;
	private final NumberView gameLayout;

	HideAdTask(AdManager instance, NumberView layout)
	{
		this.owner = instance;
		this.gameLayout = layout;
	} 

	/**
	 * Runs on the UI thread. It destroys the banner, hides the strip and gives the game view full
	 * height; errors, such as an unbuilt layout, are swallowed.
	 */
	public void run()
	{
		try
		{
			owner.destroyBanner();
			
			owner.bannerLayout.setVisibility(View.GONE);
			gameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		} 
		catch(Exception e) { }
	}
}
