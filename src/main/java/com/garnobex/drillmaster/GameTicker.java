package com.garnobex.drillmaster;

import android.content.Context;

import java.util.TimerTask;

/**
 * Per-tick dispatcher that chooses which updater runs from gameState.pathBudget.
 */
public class GameTicker
{
	GameStateUpdater stateUpdater;
	ScreenUpdater screenUpdater;
	
	public GameTicker()
	{ 
		stateUpdater = new GameStateUpdater();
		screenUpdater = new ScreenUpdater();
	}
	
	public void updateGame(Main main, TimerTask timerTask, Context context, LevelState gameState, TouchState touch, GameResources resources, SoundManager sound)
	{
		// carry the last tick's finished flag into exploding, then mark this tick
		gameState.exploding = gameState.finished;
		
		gameState.finished = true;
		
		// update all timers
		gameState.animTimer += gameState.timeScale;
		// Wraps by subtracting, so any overshoot carries over: 65535 plus 2 becomes 1.
		if (gameState.animTimer >= 65536)
			gameState.animTimer -= 65536;
		
		gameState.frameCount = (gameState.frameCount + 1) % 65536;
		
		gameState.regions.reset();
		
		gameState.overlayButtons.deactivate();
		
		// A pathBudget of ±1 or ±2 runs the logo and loading states, and 3 runs the game. Any other
		// value only advances the timers.
		if(gameState.pathBudget == 1 || gameState.pathBudget == -1 || gameState.pathBudget == 2 || gameState.pathBudget == -2)
		{
			stateUpdater.updateLogoAndLoading(context, gameState, resources, touch);
		}
		else if(gameState.pathBudget == 3)
		{
			// pending nuts sound
			if(gameState.resources.purchased && gameState.sound.soundPoolLoaded)
			{
				// The flag is cleared only when the sound actually plays, so it waits while the
				// pool is unloaded.
				gameState.resources.purchased = false;
				
				gameState.sound.playSound(gameState.sound.nutSound, 0.99f);
			}
			
			// A levelStatus of ±100 or beyond uses the screen updater, and exactly ±1 uses the
			// frame updater. Other values run neither.
			if(gameState.levelStatus >= 100 || gameState.levelStatus <= -100)
			{
				screenUpdater.updateScreen(main, context, gameState, resources, touch);
			}
			else
			{
				if(Math.abs(gameState.levelStatus) == 1)
					stateUpdater.updateFrame(context, gameState, resources, sound, touch);
			}
			
		    gameState.adManager.tick(context, gameState.timeScale);
		}
	}
}
