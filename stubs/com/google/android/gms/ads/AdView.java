// Stand-in for the ad SDK's AdView (the SDK is not served here): a plain view that shows an "AD"
// badge in its corner and is clear elsewhere, as an empty banner is, so the strip's link image
// under it shows. There is no ad network, so every load reports a failure to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View
{
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdSize adSize = AdSize.BANNER;
	private AdListener adListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId) { }

	public void setAdSize(AdSize size)
	{
		adSize = size;
	}

	public void setAdListener(AdListener listener)
	{
		adListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		post(new Runnable() {
			public void run()
			{
				if(adListener != null)
					adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}

	public void pause() { }

	public void resume() { }

	public void destroy()
	{
		adListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int)(adSize.width * density), (int)(adSize.height * density));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float side = getHeight() * 0.4f;
		paint.setColor(Color.rgb(96, 96, 96));
		canvas.drawRect(0, 0, side * 1.5f, side, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(side * 0.7f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("AD", side * 0.75f, side * 0.75f, paint);
	}
}
