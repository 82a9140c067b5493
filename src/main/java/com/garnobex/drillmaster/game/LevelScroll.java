/*
 * Moves a scroll line, scrollY, down the level through a schedule of stop positions, taking
 * stopDurations[i] time units to reach stop i from the previous stop. Each update runs three
 * parts: a strike that waits, rises and then dives at the player; tile changes and 24 falling
 * drops that crack and clear ice, run only while scrolling; and the schedule itself. When not
 * scrolling, update calls begin while the current stop lies above the grid bottom, and calls stop
 * once the schedule ends past the bottom. The fields stay shared between calls.
 */
package com.garnobex.drillmaster.game;

import android.content.Context;
import android.util.FloatMath;
import com.garnobex.drillmaster.LevelState;

public class LevelScroll {
	/**
	 * Positions are in world units, 600 per grid row, and only the first stopCount entries are
	 * read, paired by index with stopDurations.
	 */
	public int[] stopPositions;
	public int[] stopDurations;
	public int stopCount;
	public int[] dropX;
	public int[] dropY;
	public float[] dropFall;
	public float[] dropPosX;
	public float[] dropPosY;
	public float[] dropSpeedX;
	public float[] dropGravity;
	public float[] dropScale;
	public boolean scrolling;
	public float scrollY;
	public float scratchA;
	public float scratchB;
	public float elapsed;
	public int stopIndex;
	public int lastStopPosition;
	public boolean looping;
	public int strikeApexY;
	/**
	 * Holds 0 while waiting out waitDuration, 1 while rising to strikeApexY and 2 while diving.
	 */
	public int strikePhase;
	public float waitTime;
	public int waitDuration;
	public float strikeX;
	public float strikeY;
	public float strikeStepX;
	public float strikeDy;

	public LevelScroll() {
		this.stopPositions = new int[16];
		this.stopDurations = new int[16];
		this.stopCount = 0;
		this.dropX = new int[24];
		this.dropY = new int[24];
		this.dropFall = new float[24];
		this.dropPosX = new float[24];
		this.dropPosY = new float[24];
		this.dropSpeedX = new float[24];
		this.dropGravity = new float[24];
		this.dropScale = new float[24];
		this.scrolling = false;
		this.scrollY = 0.0F;
		this.scratchA = 0.0F;
		this.scratchB = 0.0F;
		this.elapsed = 0.0F;
		this.stopIndex = 0;
		this.lastStopPosition = 0;
		this.looping = false;
		this.waitDuration = 0;
	}

	private void resetDrop(LevelState state, int index) {
		// This spreads x from 1000 left of the camera to 1000 past the view's right edge, so with
		// viewWidth 1000 it falls between cameraX-1000 and cameraX+2000.
		this.dropX[index] = state.cameraX + (int) (Math.random() * (state.viewWidth + 2000)) - 1000;
		this.dropY[index] = (int) (this.scrollY - Math.random() * 300.0) - 450;
		this.dropSpeedX[index] = (float) ((Math.random() - 0.5D) * 100.0D);
		this.dropGravity[index] = (float) (Math.random() * 3.0 + 3.0);
		this.dropFall[index] = -10.0F;
		this.dropPosX[index] = (float) this.dropX[index];
		// Starting dropFall at -10 puts the drop 100*gravity below dropY. As dropFall climbs to 0
		// over 5 time units the drop rises, and after that it falls.
		this.dropPosY[index] = (float) this.dropY[index] + this.dropFall[index] * this.dropFall[index] * this.dropGravity[index];
		this.dropScale[index] = (float) (Math.random() + 0.3330000042915344);
	}

	public void reset() {
		this.scrolling = false;
		this.elapsed = 0.0F;
		this.stopIndex = 0;
		this.lastStopPosition = 0;
		// lastStopPosition was just zeroed, so the scroll restarts from 0.
		this.scrollY = (float) this.lastStopPosition;
		this.strikePhase = 0;
		this.waitTime = 0.0F;
	}

	public void stop(LevelState state, Context context) {
		this.scrolling = false;
		// The track cycles through 0, 1 and 2 by level, so level 1 gives track 0.
		state.musicTrack = (state.levelNumber + 2) % 3;
		state.sound.playMusic(context, state.musicTrack, true);

		for (int i = 0; i < state.moles.size(); ++i) {
			state.moles.get(i).fast = false;
		}
	}

	public void update(LevelState state, Context context, float timeDelta) {
		if (stopCount > 0) {
			if (strikePhase == 0 && scrolling) {
				waitTime += timeDelta;
				if (waitTime >= waitDuration) {
					strikeY = scrollY + 300.0f;
					strikeX = (float)state.cameraX + (float)(Math.random() * state.viewWidth);
					// The apex lies 1000 to 2000 units above a start that is itself 300 below
					// scrollY.
					strikeApexY = (int)(strikeY - 1000.0f - Math.random() * 1000.0);
					strikePhase = 1;
				}
			} else if (strikePhase == 1) {
				strikeY -= 15.0f * timeDelta;
				if (strikeY <= (float)strikeApexY) {
					strikePhase = 2;
					float distance = FloatMath.sqrt((strikeX - state.player.posX) * (strikeX - state.player.posX) + (strikeY - state.player.posY) * (strikeY - state.player.posY));
					// A zero distance is set to 1, so the division below never divides by zero.
					if (distance == 0.0f) {
						distance = 1.0f;
					}
					// This builds a step 40 long, and subtracting it moves toward where the player
					// was at the apex. For a strike at (0,0) and the player at (300,400), the
					// distance is 500, strikeStepX is -24 and strikeX grows by 24 each update.
					strikeStepX = (strikeX - state.player.posX) * 40.0f / distance;
					strikeDy = (strikeY - state.player.posY) * 40.0f / distance;
				}
			} else if (strikePhase == 2) {
				strikeX -= strikeStepX;
				strikeY -= strikeDy;
				if (strikeX - (float)state.cameraX < -300.0f || strikeX - (float)state.cameraX > (float)(state.viewWidth + 300) || strikeY - (float)state.cameraY < -300.0f || strikeY > (float)(300 + 600 * state.gridHeight)) {
					strikePhase = 0;
					// Subtracting the wait rather than zeroing it keeps the extra time toward the
					// next strike.
					waitTime -= (float)waitDuration;
				}
			}
			if (scrolling) {
				// Rows from just under scrollY downward turn CELL_MARK_D into logs.
				for (int row = (int)(scrollY + 400.0f) / 600; row < state.gridHeight; ++row) {
					for (int col = 0; col < state.gridWidth; ++col) {
						if (state.tileGrid[row][col] == LevelState.CELL_MARK_D) {
							state.tileGrid[row][col] = LevelState.CELL_LOG;
						}
					}
				}
				// Rows strictly below the scroll row lose their ice and cracked ice.
				for (int row = (int)scrollY / 600 + 1; row < state.gridHeight; ++row) {
					for (int col = 0; col < state.gridWidth; ++col) {
						char cell = state.tileGrid[row][col];
						if (cell == LevelState.CELL_CRACKED_ICE || cell == LevelState.CELL_ICE) {
							state.tileGrid[row][col] = LevelState.CELL_EMPTY;
						}
					}
				}
				for (int i = 0; i < 24; ++i) {
					dropFall[i] += 2.0f * timeDelta;
					dropPosX[i] += dropSpeedX[i];
					dropPosY[i] = (float)dropY[i] + dropFall[i] * dropFall[i] * dropGravity[i];
					// The check on dropFall means a drop is recycled only once it is descending
					// below scrollY, never while it is still rising.
					if (dropPosY[i] > scrollY && dropFall[i] > 0.0f) {
						resetDrop(state, i);
					}
					int cellX = (int)dropPosX[i] / 600;
					// Adding 300 rounds y to the nearest row.
					int cellY = (int)(dropPosY[i] + 300.0f) / 600;
					if (cellX >= 0 && cellX < state.gridWidth && cellY >= 0 && cellY < state.gridHeight) {
						if (state.tileGrid[cellY][cellX] == LevelState.CELL_ICE) {
							state.tileGrid[cellY][cellX] = LevelState.CELL_CRACKED_ICE;
							resetDrop(state, i);
							for (int k = 0; k < 8; ++k) {
								state.fragments.emit(cellX * 600, cellY * 600, LevelState.CELL_ICE, false);
							}
							// Skipping the cracked-ice check means hit ice becomes cracked ice this update
							// instead of being cleared at once.
							continue;
						}
						if (state.tileGrid[cellY][cellX] == LevelState.CELL_CRACKED_ICE) {
							state.tileGrid[cellY][cellX] = LevelState.CELL_EMPTY;
							resetDrop(state, i);
							for (int k = 0; k < 8; ++k) {
								state.fragments.emit(cellX * 600, cellY * 600, LevelState.CELL_CRACKED_ICE, true);
							}
						}
					}
				}
			}
			if (stopIndex >= stopCount && !looping) {
				// Once a schedule that does not loop is done, scrollY stays clamped to the last
				// stop.
				scrollY = stopPositions[-1 + stopCount];
			} else {
				// begin runs only when the current stop is above the grid bottom (gridHeight*600).
				if (!scrolling && stopPositions[stopIndex] < state.gridHeight * 600) {
					begin(state, context, false);
				}
				elapsed += timeDelta;
				if (elapsed >= stopDurations[stopIndex]) {
					// The leftover time carries into the next segment, so a long timeDelta is not
					// lost.
					elapsed -= (float)stopDurations[stopIndex];
					lastStopPosition = stopPositions[stopIndex];
					stopIndex++;
					// In a loop, reaching the last stop when the final two are equal and past the
					// level bottom stops the lava early.
					if (stopIndex == stopCount - 1 && stopCount >= 2 && looping && stopPositions[stopCount - 1] == stopPositions[-2 + stopCount] && stopPositions[stopCount - 1] >= state.gridHeight * 600) {
						stop(state, context);
					}

					if (stopIndex >= stopCount) {
						if (!looping) {
							if (stopPositions[stopCount - 1] >= state.gridHeight * 600) {
								stop(state, context);
							}
						}
						if (!looping) {
							scrollY = stopPositions[stopCount - 1];
							return;
						}
						// Looping resumes at index 1, with stop 0 set to the last position, so the
						// next segment starts where this one ended.
						stopIndex = 1;
						stopPositions[0] = stopPositions[stopCount - 1];
					}
				}
				// interpolate the scroll offset between the previous and the current stop
				if (scrolling) {
					// This interpolates linearly from lastStopPosition to the current stop. For example,
					// from 0 to 1200 over 100 units, elapsed 25 gives 300.
					scrollY = (stopPositions[stopIndex] * elapsed + lastStopPosition * (stopDurations[stopIndex] - elapsed)) / stopDurations[stopIndex];
				}
			}
		}
	}

	/**
	 * Every mole is switched to fast mode, and all 24 drops restart around scrollY.
	 */
	public void begin(LevelState state, Context context, boolean force) {
		scrolling = true;
		// Starting the scroll snaps scrollY to the first stop, whatever scrollY held before.
		lastStopPosition = stopPositions[0];
		scrollY = lastStopPosition;
		state.musicTrack = 3;
		state.sound.playMusic(context, state.musicTrack, force);

		for (int i = 0; i < state.moles.size(); ++i) {
			state.moles.get(i).fast = true;
		}

		for (int i = 0; i < 24; ++i) {
			resetDrop(state, i);
		}
	}
}
