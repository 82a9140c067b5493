/*
 * Manages a strip under the game view that holds a banner, a link image that rotates through the
 * more-games list, and a side image that rotates through adImages. buildContentView must run with
 * ads enabled before anything posts to uiHandler, because it creates the handler and the layouts.
 * Posts made earlier throw, and the surrounding catch blocks swallow the error. tick, fed
 * timeScale each game frame, counts down two timers that rotate the images and show or hide the
 * banner as the network comes and goes. adsEnabled is persisted, and hideBanner turns it off for
 * later launches too.
 */
package com.garnobex.drillmaster.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnobex.drillmaster.LevelState;
import com.garnobex.drillmaster.NumberView;
import com.garnobex.drillmaster.R;

public class AdManager
{
	/**
	 * Read from preferences with a default of true. Only hideBanner sets it to false.
	 */
	public boolean adsEnabled;

	// ad globals
	public static final int adImages[] = { R.drawable.rightbanner0, R.drawable.rightbanner1 };
	public RelativeLayout rootLayout, bannerLayout, adLinkLayout, adActionLayout;
	/**
	 * Stays 0 until buildContentView; ShowAdTask restores the game view to this height.
	 */
	int gameViewHeight;
	/**
	 * linkIndex starts at -1, so the first nextAdImage picks entry 0. backgroundIndex starts at
	 * the last image, so the first nextBackground wraps to 0, e.g. (1+1)%2 = 0.
	 */
	public int linkIndex, backgroundIndex;
	/**
	 * Both timers start at 0, so the first tick with a positive delta fires both rotations at
	 * once.
	 */
	public float linkTimer, backgroundTimer;
	public BannerAd banner;
	public MoreGamesManager moreGames;
	public String adLink;
    
	/**
	 * Created in buildContentView only when ads are enabled, and null before then.
	 */
	private Handler uiHandler;
    
	public AdManager(Context context)
	{
		banner = null;
		moreGames = null;
		
		// more games list
		moreGames = new MoreGamesManager(context, 
		    					        "drill master", 
		    					        "any", 
		    					        0, 
		    					        1, 
		    					        14, 
		    					        4);

		gameViewHeight = 0;
		adLink = "";

		// read the stored preference and create the banner on API level 9 and above
		adsEnabled = loadSettings(context);

		banner = null;

		// The banner is built only on API 9 and above. Catching Error leaves banner null if
		// construction fails at the linkage level instead of ending the app.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			try
			{
				// create the advertise instance
				banner = new BannerAd(true);
			} catch(Error e) { }
		}
		
		linkIndex = -1;
		backgroundIndex = adImages.length-1;
		resetTimers();
	}
    
	/**
	 * Returns true whenever ConnectivityManager reports any active network.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		return activeNetworkInfo != null;
	}
    
	public View buildContentView(Context context, NumberView gameLayout, LevelState gameState)
	{
		// in case ads are enabled
		if(adsEnabled)
		{
			uiHandler = new Handler();

			int adWidth, adHeight;
          
			// calculate layout borders
			adHeight = (50 * gameState.densityDpi)/DisplayMetrics.DENSITY_DEFAULT;
			// 50dp converted to pixels, e.g. 50*240/160 = 75 at 240 dpi. The game view gets
			// screenMinSide minus that strip.
			gameViewHeight = gameState.screenMinSide - adHeight;
          
			// map base layout to the main view and give it white background
			rootLayout = new RelativeLayout(context);
			rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			rootLayout.setBackgroundColor(Color.rgb(255, 255, 255));

			gameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, gameViewHeight));
			rootLayout.addView(gameLayout);

			// create view for the ad
			bannerLayout = new RelativeLayout(context);
			bannerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			bannerLayout.setBackgroundColor(Color.rgb(255, 255, 255));

			rootLayout.addView(bannerLayout);

			// place the banner at the bottom center
			RelativeLayout.LayoutParams adBannerParams = (RelativeLayout.LayoutParams)bannerLayout.getLayoutParams();
			adBannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adBannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bannerLayout.setLayoutParams(adBannerParams);

			// create layout for the right side image
			adActionLayout = new RelativeLayout(context);
			// The side image is 213dp wide, which is 213px at 160 dpi.
			adWidth = (213 * gameState.densityDpi)/DisplayMetrics.DENSITY_DEFAULT;
          
			// check if left side space remaining
			int maxWidth = gameState.screenMaxSide - (320 * gameState.densityDpi)/DisplayMetrics.DENSITY_DEFAULT;
			// The width is capped to the space left of the 320dp link area. For example, at 160
			// dpi a screenMaxSide of 480 leaves 480-320 = 160, which is below 213, so the width
			// becomes 160.
			if(maxWidth < adWidth)
				adWidth = maxWidth;

			adActionLayout.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, adHeight));

			RelativeLayout.LayoutParams adBannerLayoutParams = (RelativeLayout.LayoutParams)adActionLayout.getLayoutParams();
			adBannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			adActionLayout.setLayoutParams(adBannerLayoutParams);
			adActionLayout.setOnClickListener(new AdAreaClickListener(this, gameState));
			bannerLayout.addView(adActionLayout);

			// add advertisement to the new ad layout
			adLinkLayout = new RelativeLayout(context);

			// No alignment rule is added, so the 320dp link area sits at the strip's left edge,
			// opposite the right-aligned side image.
			adWidth = (320 * gameState.densityDpi)/DisplayMetrics.DENSITY_DEFAULT;

			adLinkLayout.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, adHeight));
			adLinkLayout.setOnClickListener(new AdLinkClickListener(this, gameState, context));

			bannerLayout.addView(adLinkLayout);
          
			// The root wraps the game view and the strip. With ads off, the game layout itself
			// becomes the content view.
			return rootLayout;
		}
		else
			return gameLayout;
	}
    
	public void resetTimers()
	{
		linkTimer = 0;
		backgroundTimer = 0.0f;
	}
    
	public boolean loadSettings(Context context)
	{
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences prefs = context.getSharedPreferences("com.garnobex.drillmaster.storage", 0);

		return prefs.getBoolean("adsEnabled", true);
	}
    
	public void saveSettings(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.garnobex.drillmaster.storage", 0);

		SharedPreferences.Editor editor = prefs.edit();
      
		editor.putBoolean("adsEnabled", adsEnabled);

		// commit writes synchronously, so the flag is stored before this returns.
		editor.commit();
	}
    
	public void pauseBanner()
	{
		if(adsEnabled)
		{
			if(banner != null)
				banner.pauseAd();
		}
	}
    
	public void resumeBanner(Context context)
	{
		if(adsEnabled)
	    {
			if(banner != null)
				banner.resumeAd();
	    }
	}
    
	public void destroyBanner()
	{
		if(adsEnabled)
		{
			if(banner != null)
				banner.destroyAd();	
		}
	}
    
	public void showBanner(Context context, LevelState gameState) 
	{
		if(adsEnabled)
		{
			if(banner != null)
			{
				// banner.adsEnabled is false below API 7. The view is added through the UI handler
				// because AddBannerTask touches views.
				if(banner.adsEnabled) 
					try { uiHandler.post(new AddBannerTask(this, context)); } 
			    	catch(Exception e) { }
			}
		}
	}
    
	public void hideBanner(Context context, NumberView gameLayout)
	{
		if(adsEnabled)
	    {
			// The flag is cleared before the post, so pause, resume, show and tick become no-ops
			// at once. Saving it makes loadSettings return false on later launches.
			adsEnabled = false;

			saveSettings(context);
	      
			try { uiHandler.post(new HideAdTask(this, gameLayout)); } 
			catch(Exception e) { }
	    }
	}
    
	/**
	 * Has no adsEnabled check. It only posts a task that either shows the strip at gameViewHeight
	 * or hides it and gives the game view full size.
	 */
	public void adjustGameLayout(NumberView gameLayout, boolean show)
	{
		if(show)
		{
			try { uiHandler.post(new ShowAdTask(this, gameLayout)); } 
			catch(Exception e) { }
		}
		else
		{
			try { uiHandler.post(new RestoreLayoutTask(this, gameLayout)); } 
			catch(Exception e) { }
		}
	}
    
	public void nextAdImage(Context context)
	{
		// moreGames.list must be non-empty, because a count of 0 makes the modulo throw.
		linkIndex = (linkIndex+1) % moreGames.list.size();
    	
		// adLink is updated on the calling thread before the image loads on the UI thread. The
		// index wraps, so with 3 entries it runs -1, 0, 1, 2, 0.
		adLink = moreGames.list.get(linkIndex).url;
	    
		try 
		{ 
			// make action in UI thread
			uiHandler.post(new LoadAdImageTask(this, context)); 
		} 
		catch(Exception e) { }
	}
    
	public void nextBackground()
	{
		// Wraps through adImages: 1 goes back to 0 with two images.
		backgroundIndex = (backgroundIndex+1) % adImages.length;
     
		try { uiHandler.post(new ShowNextBackgroundTask(this)); } 
		catch(Exception e) { }
	}
    
	/**
	 * moreGames is enabled even when ads are off, but the colours change only while ads are on.
	 */
	public void blackoutBackground()
	{
		moreGames.enabled = true;
	    
		if(adsEnabled)
		{
			try { uiHandler.post(new ResetBackgroundTask(this)); } 
			catch(Exception e) {  }
		}
	}
    
	public void tick(Context context, float delta)
	{
		// check if ad banner enabled
		if(adsEnabled)
		{
			// update ad animations
			linkTimer -= delta;

			// Adding 1000 instead of assigning it keeps any overshoot, so -3 becomes 997 and the
			// period stays 1000 units of timeScale. loadAd runs only after a failed load, because
			// isAdAvailable is false only in that case.
			if(linkTimer <= 0.0f)
			{
				linkTimer += 1000.0f;

				// show ad image
				nextAdImage(context);

				// check if banner is available
				if(banner != null)
				{
					if(isNetworkAvailable(context))
					{
						banner.setBannerVisible(true);
						
						if(!banner.isAdAvailable())
							banner.loadAd();
					}
					else
						banner.setBannerVisible(false);
				}
			}
	      
			backgroundTimer -= delta;
			// The side image rotates every 1800 units, which is also the step added here.
			if(backgroundTimer <= 0.0f)
			{
				backgroundTimer += 1800.0f;

				// show next side image
				nextBackground();
			}
		}
	}
}
