/*
 * Paints the screen backdrop for two values of pathBudget, with other values drawing nothing.
 * Value 1 fills white and centers the splash logo, faded by logoTimer; value 2 fills dark blue and
 * draws one row of the loading sprite, chosen by languageId.
 */
package com.garnobex.drillmaster;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

public class BackgroundRenderer {

	public void draw(NumberView view, LevelState gameState, Canvas canvas) {
		if (gameState.pathBudget == 1) {
			canvas.drawColor(Color.rgb(255, 255, 255));
			Paint paint = view.plainPaint;
			// Fades in over logoTimer 0–10, stays opaque to 50 and fades out 50–60. For example,
			// 5 gives alpha 127 and 55 also gives 127.
			int alpha = 255;
			if (gameState.logoTimer < 10) {
				alpha = (int) (255 * gameState.logoTimer / 10F);
				// Clamping keeps alpha in 0–255 when logoTimer is negative or past 60.
				if (alpha < 0) {
					alpha = 0;
				} else if (alpha > 255) {
					alpha = 255;
				}
				paint.setAlpha(alpha);
			} else if (gameState.logoTimer > 50) {
				alpha = (int) (255 * (60 - gameState.logoTimer) / 10F);
				if (alpha < 0) {
					alpha = 0;
				} else if (alpha > 255) {
					alpha = 255;
				}
				paint.setAlpha(alpha);
			} else {
				paint.setAlpha(alpha);
			}
			int offset = 0;
			if (gameState.adManager.adsEnabled) {
				// Converts 250 density-independent units to pixels: at densityDpi 320 this is 500,
				// moving the logo center down 250 pixels.
				offset = 250 * gameState.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
			}
			view.drawBitmapAt(canvas, view.splashLogo, gameState.viewWidth / 2, (offset + gameState.viewHeight) / 2, paint, 4);
		}

		else if (gameState.pathBudget == 2) {
			canvas.drawColor(Color.rgb(0, 50, 100));
			int w = 6 * view.loadingSprite.getWidth() / gameState.tileSize;
			int h = 48;
			// Sprite rows are stacked 48 pixels apart, so languageId 2 selects the row starting at
			// y 96.
			int y = 48 * gameState.languageId;
			view.drawBitmapRegion(canvas, view.loadingSprite, gameState.viewWidth / 2, gameState.viewHeight / 2, 0, y, w, h, null, 4);
		}
	}
}
