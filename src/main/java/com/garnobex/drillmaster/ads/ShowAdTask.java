package com.garnobex.drillmaster.ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.garnobex.drillmaster.NumberView;

class ShowAdTask implements Runnable
{
	final AdManager owner;
	private final NumberView gameLayout;

	ShowAdTask(AdManager instance, NumberView layout)
	{
		this.owner = instance;
		this.gameLayout = layout;
	} 

	/**
	 * Shows the strip again and shrinks the game view back to the gameViewHeight computed in
	 * buildContentView.
	 */
	public void run()
	{
		try
		{
			owner.bannerLayout.setVisibility(View.VISIBLE);
			gameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, owner.gameViewHeight));
		} 
		catch(Exception e) { }
	}
}
