package com.garnobex.drillmaster;

import android.content.Context;

import com.garnobex.drillmaster.ads.AdManager;

public class GameStateUpdater2 {
	public void update(Context context, LevelState gameState, GameResources loader, TouchState scrollState) {
		if (gameState.pathBudget == 2 || gameState.pathBudget == -2) {
			gameState.exploding = false;
			// Negative states mark the first frame after a switch. The loading screen is shown on
			// this frame, and the heavy bitmap load waits until the next frame.
			if (gameState.pathBudget == -2) { // first change to loading state
				gameState.pathBudget = 2;
				loader.ready = false;
				loader.loadLoadingScreen(context);
				gameState.speedFactor = 0.0F;
				gameState.screen.playMusic(context, gameState.animStage, true);
			} else { // not first change to loading state
				if (loader.ready) {
					loader.recycleLoadingScreen();

					gameState.restartRequested = true;
					gameState.pathBudget = 3;
					if (Math.abs(gameState.levelStatus) == 1 && gameState.mode == 0) {
						gameState.mode = 5;
						gameState.screen.setMusicDucked(true);
					}
					// The level is started with a negative levelStatus.
					gameState.startLevel(scrollState, -Math.abs(gameState.levelStatus));
				} else {
					gameState.screen.initSoundPool(context);
					loader.loadBitmaps(context);
					loader.onStart(context);
					loader.ready = true;
				}
			}
		}

		else if (gameState.pathBudget == 1 || gameState.pathBudget == -1) {
			gameState.exploding = false;

			if (gameState.pathBudget == -1) {
				gameState.pathBudget = 1;
				gameState.speedFactor = 0.0F;
				loader.ready = false;
				loader.loadLogo(context);
			}

			if (gameState.pathBudget == 1) {
				gameState.speedFactor += gameState.timeScale;
				// Bitmaps are loaded at 30, while the logo is fully opaque, so the pause is hidden
				// before the fade-out starts at 50.
				if (!loader.ready && gameState.speedFactor >= 30.0F) {
					loader.loadBitmaps(context);
					loader.loadProgress(context);
					loader.ready = true;
					gameState.screen.initSoundPool(context);

					gameState.preferences.showBanner(context, gameState);
				}

				if (gameState.speedFactor >= 60.0F) {
					loader.recycleLogo();
					gameState.restartRequested = true;

					gameState.pathBudget = 3;

					// spareId counts down one step per logo pass. Level -130 starts once, when it
					// reaches 0 and a network is available, and -1 stops later passes. With no
					// network it stays 0 and is tried again next time.
					if (gameState.spareId >= 0) {

						if (gameState.spareId > 0) {
							gameState.spareId--;
						}

						if (gameState.spareId == 0 && AdManager.isNetworkAvailable(context)) {
							gameState.startLevel(scrollState, -130);
							gameState.spareId = -1;
						} else {
							gameState.startLevel(scrollState, -101);
						}
					} else {
						gameState.startLevel(scrollState, -101);
					}
					gameState.preferences.blackoutBackground();
					gameState.screen.playMusic(context, gameState.animStage, true);
				}
			}
		}
	}
}
