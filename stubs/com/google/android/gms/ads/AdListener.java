// Stand-in for the ad SDK's AdListener (the SDK is not served here): only the callbacks the game overrides.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdClosed() { }

	public void onAdFailedToLoad(int errorCode) { }

	public void onAdLeftApplication() { }

	public void onAdOpened() { }

	public void onAdLoaded() { }
}
