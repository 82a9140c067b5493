package com.garnobex.drillmaster.game;

/**
 * Holds six parallel slots, matching the six entries of durations and slots.
 */
public class EffectTimers {
	public int[] counters;
	public boolean[] flags;
	public int phase;
	public int kind;
	public long value;
	public long startedAt;
	public long totalTime;
	public int amount;
	public boolean finished;
	public boolean looping;
	public int repeats;

	public static final int[] durations = new int[]{200, 100, 200, 150, 150, 500};
	public static final int[] slots = new int[]{2, 0, 6, 7, 8, 9};

	public EffectTimers() {
		this.counters = new int[6];
		this.flags = new boolean[6];
		this.reset();
	}

	public void reset() {
		for(int i = 0; i < 6; ++i) {
			this.counters[i] = 0;
			this.flags[i] = false;
		}

		this.phase = 0;
		this.kind = 0;
		this.value = 0L;
		this.startedAt = 0L;
		this.totalTime = 0L;
		this.amount = 0;
		this.finished = false;
		this.looping = false;
		this.repeats = 1;
	}

	public void start(int kind, int value, int amount) {
		this.kind = kind;
		this.value = (long)value;
		this.amount = amount;
		// Time is wall-clock milliseconds, independent of the game's timeScale.
		this.startedAt = System.currentTimeMillis();
	}

	public void clearFlags() {
		for(int i = 0; i < 6; ++i) {
			this.flags[i] = false;
		}

	}

	public boolean isRunning() {
		// This is false only when finished, looping, and no repeats are left.
		return !this.finished || !this.looping || this.repeats > 0;
	}
}
