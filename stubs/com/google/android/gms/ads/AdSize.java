// Stand-in for the ad SDK's AdSize (the SDK is not served here): the one banner size the game asks for.
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);

	public final int width, height;

	public AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
