package com.garnobex.drillmaster.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

class LoadAdImageTask implements Runnable
{
	final AdManager owner;
	private final Context context;

	LoadAdImageTask(AdManager instance, Context context)
	{
		this.owner = instance;
		this.context = context;
	} 

	/**
	 * Skipped until nextAdImage has picked an index.
	 */
	public void run()
	{
		if(owner.linkIndex >= 0)
		{
			// load advertisement image for current index
			try
			{
				// The name is "flat_", then the link size prefix, then the entry's image. The app's
				// private files are tried first.
				InputStream adImageStream = context.openFileInput("flat_" + MoreGamesManager.PREFIXES[owner.moreGames.linkSizeIndex] + owner.moreGames.list.get(owner.linkIndex).image);
				Drawable image = Drawable.createFromStream(adImageStream, "");
				owner.adLinkLayout.setBackgroundDrawable(image);
				adImageStream.close();
			}
			catch(Exception e)
			{
				// try to load advertisement from assets
				try
				{
					// Falls back to the bundled copy under moregames/. If both fail, the previous
					// image stays.
					InputStream adImageStream = context.getAssets().open("moregames/flat_" + MoreGamesManager.PREFIXES[owner.moreGames.linkSizeIndex] + owner.moreGames.list.get(owner.linkIndex).image);
					Drawable image = Drawable.createFromStream(adImageStream, "");
					owner.adLinkLayout.setBackgroundDrawable(image);
					adImageStream.close();
				}
				catch(Exception e2) { }
			}
		}
	}
}
