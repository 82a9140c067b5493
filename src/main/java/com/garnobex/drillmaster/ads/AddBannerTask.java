package com.garnobex.drillmaster.ads;

import android.content.Context;

class AddBannerTask implements Runnable
{
	final AdManager owner;
	private final Context context;

	AddBannerTask(AdManager owner, Context context)
	{
		this.owner = owner;
		this.context = context;
	} 

	/**
	 * Needs the bannerLayout that buildContentView creates; any failure is swallowed.
	 */
	public void run()
	{
		try { owner.bannerLayout.addView(owner.banner.createAdView(context)); } 
		catch(Exception e) { }
	}
}
