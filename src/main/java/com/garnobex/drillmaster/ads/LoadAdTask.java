/*
 * Resends the stored request on the UI thread, and is skipped until createAdView has built one.
 */
package com.garnobex.drillmaster.ads;

class LoadAdTask implements Runnable
{
	final BannerAd owner;

	LoadAdTask(BannerAd instance)
	{
		owner = instance;
	}

	public void run()
	{
		if(owner.adRequest != null)
			owner.adView.loadAd(owner.adRequest);
	}
}
