/*
 * Acts as the listener for an AdMob AdView and records whether its last load succeeded or failed.
 * createAdView builds the view and sends the first request. loadAd and setBannerVisible post to a
 * Handler made in the constructor, so the object must be built on a thread with a Looper. After a
 * failure, isAdAvailable returns false, and AdManager.tick then asks for a reload.
 */
package com.garnobex.drillmaster.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAd extends AdListener
{
	public boolean adsEnabled;
	
	// ad banner
	AdView adView;
	/**
	 * 0 means no result yet, 1 means the last load failed and 2 means an ad loaded.
	 */
	private int loadState;
	AdRequest adRequest;

	private Handler uiHandler;
    
	public BannerAd(boolean enabled)
	{
		// Below API 7, adsEnabled is forced to false, so AdManager never adds the view and pause,
		// resume, destroy and visibility calls do nothing.
		adsEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1 ? false : enabled;

		uiHandler = new Handler();
		
		loadState = 0;
	}
  
	@Override
	public void onAdClosed()
	{
	}
	
	@Override
	public void onAdFailedToLoad(int error)
	{
		loadState = 1;
	}
	
	@Override
	public void onAdLeftApplication()
	{
	}
	
	@Override 
	public void onAdOpened()
	{
	}
	
	@Override
	public void onAdLoaded() 
	{
		loadState = 2;
	}
	
	public View createAdView(Context context)
	{
		// The context must be an Activity, or the cast throws.
		adView = new AdView((Activity)context);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(this);
		adRequest = new AdRequest.Builder().build();
		// Load the adView with the ad request. 
		adView.loadAd(adRequest);
		
		return adView;
	}
	
	/**
	 * True while a load is pending or has succeeded. Only a failure makes it false.
	 */
	public boolean isAdAvailable()
	{
		return (loadState != 1);
	}
	
	public void destroyAd()
	{
		if(adsEnabled)
		{
			if(adView != null)
				adView.destroy();	
		}
	}
	
	public void pauseAd()
	{
		if(adsEnabled)
		{
			if(adView != null)
				adView.pause();
		}
	}
	
	public void resumeAd()
	{
		if(adsEnabled)
	    {
			if(adView != null)
				adView.resume();
	    }
	}
	
	public void setBannerVisible(boolean visible)
	{
		if(adsEnabled)
	    {
			if(adView != null)
			{
				try { uiHandler.post(new SetVisibilityTask(this, visible)); }
				catch(Exception e) { }
			}
	    }
	}
	
	/**
	 * Has no adsEnabled check and does nothing until createAdView has set adView.
	 */
	public void loadAd()
	{
		if(adView != null)
		{
			try { uiHandler.post(new LoadAdTask(this)); }
    		catch(Exception e) { }
		}
	}
}
