package com.garnobex.drillmaster;

import android.content.Context;

import java.util.TimerTask;

/**
 * Per-tick dispatcher that chooses which updater runs from gameState.pathBudget.
 */
public class GameTicker
{
	GameStateUpdater stepUpdater;
	ScreenUpdater blockUpdater;
	
	public GameTicker()
	{ 
		stepUpdater = new GameStateUpdater();
		blockUpdater = new ScreenUpdater();
	}
	
	public void updateGame(Main main, TimerTask timerTask, Context context, LevelState gameState, TouchState scroll, GameResources resources, SoundManager sound)
	{
		// carry the last tick's finished flag into exploding, then mark this tick
		gameState.exploding = gameState.finished;
		
		gameState.finished = true;
		
		// update all timers
		gameState.waitTimer += gameState.timeScale;
		// Wraps by subtracting, so any overshoot carries over: 65535 plus 2 becomes 1.
		if (gameState.waitTimer >= 65536)
			gameState.waitTimer -= 65536;
		
		gameState.waitCount = (gameState.waitCount + 1) % 65536;
		
		gameState.hintTracker.reset();
		
		gameState.stateHandler.deactivate();
		
		// A pathBudget of ±1 or ±2 runs the logo and loading states, and 3 runs the game. Any other
		// value only advances the timers.
		if(gameState.pathBudget == 1 || gameState.pathBudget == -1 || gameState.pathBudget == 2 || gameState.pathBudget == -2)
		{
			stepUpdater.update(context, gameState, resources, scroll);
		}
		else if(gameState.pathBudget == 3)
		{
			// pending nuts sound
			if(gameState.resources.purchased && gameState.screen.soundPoolLoaded)
			{
				// The flag is cleared only when the sound actually plays, so it waits while the
				// pool is unloaded.
				gameState.resources.purchased = false;
				
				gameState.screen.playSound(gameState.screen.nutSound, 0.99f);
			}
			
			// A levelStatus of ±100 or beyond uses the screen updater, and exactly ±1 uses the
			// frame updater. Other values run neither.
			if(gameState.levelStatus >= 100 || gameState.levelStatus <= -100)
			{
				blockUpdater.updateScreen(main, context, gameState, resources, scroll);
			}
			else
			{
				if(Math.abs(gameState.levelStatus) == 1)
					stepUpdater.updateFrame(context, gameState, resources, sound, scroll);
			}
			
		    gameState.preferences.tick(context, gameState.timeScale);
		}
	}
}
