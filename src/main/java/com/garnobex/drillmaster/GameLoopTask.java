/*
 * Runs one game-loop tick on a timer thread, doing work only while the view's needsRedraw flag is
 * set. A tick either tears down sound, bitmaps and settings and cancels itself when paused, or
 * updates the time-scale history, touch state and game logic and then requests a frame. Drawing
 * clears needsRedraw, so no later tick proceeds until the flag is set again.
 */
package com.garnobex.drillmaster;

import java.util.TimerTask;

class GameLoopTask extends TimerTask {
	final Main activity;

	GameLoopTask(Main activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.gameView.needsRedraw) {
			// frame rate control and speed factor
			activity.lastTime = activity.startTime;
			activity.startTime = System.currentTimeMillis();
			if (activity.running) {
				// Clearing the flag before sleeping makes the 4-second delay happen only once each
				// time running is set.
				activity.running = false;
				try {
					Thread.sleep(4000);
				} catch (InterruptedException ignore) {
				}
			}

			if (activity.paused) {
				activity.sound.stopMusic();
				activity.sound.releaseSoundPool();
				activity.loader.recycleBitmaps();
				activity.loader.recycleScreen();
				activity.loader.recycleLogo();
				activity.loader.recycleLoadingScreen();
				activity.loader.onPause();
				activity.loader.saveSettings(activity.context);
				// Cancelling stops further runs, and released marks the teardown as done.
				this.cancel();
				activity.released = true;
			} // paused
			else {
				activity.gameState.prevTimeScale4 = activity.gameState.prevTimeScale3;
				activity.gameState.prevTimeScale3 = activity.gameState.prevTimeScale2;
				activity.gameState.prevTimeScale2 = activity.gameState.prevTimeScale1;
				activity.gameState.prevTimeScale1 = activity.gameState.timeScale;
				// 1.0 at 20 fps
				activity.gameState.timeScale = (activity.startTime - activity.lastTime) / 50F;

				activity.gameState.durationC = activity.gameState.durationB;
				activity.gameState.durationB = activity.gameState.durationA;
				// The guard avoids dividing by zero, leaving durationA unchanged; timeScale 2.0
				// gives 10.
				if (activity.gameState.timeScale > 0F) {
					activity.gameState.durationA = 20 / activity.gameState.timeScale;
				}
				// Averages the last three values before clamping, so the mean uses the unclamped
				// rate.
				activity.gameState.baseDuration = (activity.gameState.durationA + activity.gameState.durationB + activity.gameState.durationC) / 3F;

				if (activity.gameState.timeScale > 2F) {
					activity.gameState.timeScale = 2F;
				}
				if (activity.gameState.timeScale < 0F) {
					activity.gameState.timeScale = 0F;
				}

				activity.touchState.update(activity.gameState.timeScale, activity.gameState);
				activity.ticker.updateGame(activity, this, activity.context, activity.gameState, activity.touchState, activity.loader, activity.sound);

				if (activity.gameState.restartRequested || (activity.gameState.exploding && activity.gameState.finished) || activity.gameState.levelStatus < 0) {
					// don't draw anything
				} else {
					if (activity.gameView.needsRedraw) {
						activity.gameView.needsRedraw = false;

						// With hardware acceleration the draw is posted to the UI thread;
						// otherwise the frame is rendered directly on this timer thread.
						if (activity.hardwareAccelerated) {
							activity.gameView.postInvalidate();
						} else {
							activity.gameView.renderFrame(activity.gameState, activity.touchState);
						}
					} // needs redraw
				} // not restart
				// Reset on every unpaused tick, including ticks that skipped drawing.
				activity.gameState.restartRequested = false;
			} // not paused
		} // needs redraw
	}
}
