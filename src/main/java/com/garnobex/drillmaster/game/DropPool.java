package com.garnobex.drillmaster.game;

import com.garnobex.drillmaster.LevelState;

/**
 * A fixed pool of 128 drops. add ignores new drops when full. Removed drops keep their slot with
 * type -1 until reset.
 */
public class DropPool {
	public int[] xs;
	public float[] ys;
	public int[] types;
	public float[] timers;
	public boolean[] canFall;
	public int count;
	public int exitX;
	public float exitY;

	public DropPool() {
		this.xs = new int[128];
		this.ys = new float[128];
		this.types = new int[128];
		this.timers = new float[128];
		this.canFall = new boolean[128];
		this.reset();
	}

	public void reset() {
		this.count = 0;
		this.exitX = 0;
		this.exitY = 0.0F;
	}

	public void remove(int index) {
		// Only the type changes. canFall stays true, so the slot still falls.
		this.types[index] = -1;
	}

	public void add(int type, int x, int y, float timer) {
		if(this.count < 128) {
			this.xs[this.count] = x;
			this.ys[this.count] = (float)y;
			this.types[this.count] = type;
			this.timers[this.count] = timer;
			this.canFall[this.count] = true;
			++this.count;
		}
	}

	public void update(LevelState state, float timeDelta) {
		for(int i = 0; i < this.count; ++i) {
			// Only type 3 expires, and only when it was given a positive timer.
			if(this.types[i] == 3 && this.timers[i] > 0.0F) {
				this.timers[i] -= timeDelta;
				if(this.timers[i] <= 0.0F) {
					this.types[i] = -1;
				}
			}

			if(this.canFall[i]) {
				// A drop falls 40 units per time unit while the tile below is under
				// MIN_GROUND_KIND. Otherwise it snaps to the grid.
				if(state.tileKindAt(this.xs[i], this.ys[i] + 600F) < LevelState.MIN_GROUND_KIND) {
					this.ys[i] += 40.0F * timeDelta;
				} else {
					this.ys[i] = state.alignToGrid(this.ys[i]);
				}
			}

			// Drops left inside a MIN_SOLID_KIND or higher tile are removed. Type 20 also grants
			// an extra life and a tip.
			if(state.tileKindAt(this.xs[i], this.ys[i]) >= LevelState.MIN_SOLID_KIND) {
				if(this.types[i] == 20) {
					this.remove(i);
					state.player.extraLives++;
					state.player.tipCount++;
				} else if(this.types[i] == 3) {
					this.remove(i);
				} else if(this.types[i] == 9) {
					this.remove(i);
				}
			}
		}

		// The exit settles only after all keys are collected and while the player is in
		// state 0.
		if(state.player.keysLeft <= 0 && state.player.state == 0) {
			if(state.tileKindAt(this.exitX, this.exitY + 600F) < LevelState.MIN_GROUND_KIND) {
				this.exitY += 40.0F * timeDelta;
			} else {
				this.exitY = state.alignToGrid(this.exitY);
			}
		}
	}
}
