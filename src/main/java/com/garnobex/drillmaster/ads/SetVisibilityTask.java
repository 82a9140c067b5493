/*
 * Shows or removes the banner view on the UI thread. GONE frees its space, and errors are
 * swallowed.
 */
package com.garnobex.drillmaster.ads;

import android.view.View;

class SetVisibilityTask implements Runnable
{
	final BannerAd owner;
	private final boolean visible;

	SetVisibilityTask(BannerAd instance, boolean visible)
	{
		this.owner = instance;
		this.visible = visible;
	} 

	public void run()
	{
		try { owner.adView.setVisibility(visible ? View.VISIBLE : View.GONE); }
		catch(Exception e) { }
	}
}
