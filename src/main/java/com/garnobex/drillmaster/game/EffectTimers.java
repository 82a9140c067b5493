package com.garnobex.drillmaster.game;

/**
 * Holds six parallel slots, matching the six entries of durations and improvementIcons.
 */
public class EffectTimers {
	public int[] improvements;
	public boolean[] armed;
	public int nuts;
	public int offerId;
	public long offerDelay;
	public long startedAt;
	public long resumedAt;
	public int offerReward;
	public boolean videoTaken;
	public boolean installTaken;
	public int sharesLeft;

	public static final int[] durations = new int[]{200, 100, 200, 150, 150, 500};
	public static final int[] improvementIcons = new int[]{2, 0, 6, 7, 8, 9};

	public EffectTimers() {
		this.improvements = new int[6];
		this.armed = new boolean[6];
		this.reset();
	}

	public void reset() {
		for(int i = 0; i < 6; ++i) {
			this.improvements[i] = 0;
			this.armed[i] = false;
		}

		this.nuts = 0;
		this.offerId = 0;
		this.offerDelay = 0L;
		this.startedAt = 0L;
		this.resumedAt = 0L;
		this.offerReward = 0;
		this.videoTaken = false;
		this.installTaken = false;
		this.sharesLeft = 1;
	}

	public void startOffer(int offerId, int delay, int reward) {
		this.offerId = offerId;
		this.offerDelay = (long)delay;
		this.offerReward = reward;
		// Time is wall-clock milliseconds, independent of the game's timeScale.
		this.startedAt = System.currentTimeMillis();
	}

	public void disarmImprovements() {
		for(int i = 0; i < 6; ++i) {
			this.armed[i] = false;
		}

	}

	public boolean hasFreeOffers() {
		// This is false only when the video and install offers are taken and no shares are left.
		return !this.videoTaken || !this.installTaken || this.sharesLeft > 0;
	}
}
