/*
 * Sets the side image to the adImages drawable at backgroundIndex on the UI thread, swallowing
 * errors.
 */
package com.garnobex.drillmaster.ads;

class ShowNextBackgroundTask implements Runnable
{
	final AdManager owner;

	ShowNextBackgroundTask(AdManager instance)
	{
		this.owner = instance;
	} 

	public void run()
	{
		try { owner.adActionLayout.setBackgroundResource(AdManager.adImages[owner.backgroundIndex]); } 
		catch(Exception e) { }
	}
}
