/*
 * Plays short effects through a SoundPool and looping background music through a MediaPlayer, and
 * each of the two is gated by its own enable flag. initSoundPool creates the pool and fills the
 * sound ID fields through loadSounds. Until it runs, and after releaseSoundPool, the play and stop
 * methods do nothing and playSound returns 0. playMusic picks a track by its index into
 * musicTracks and sets the volume from the track and the duck state. setMusicDucked changes the
 * volume of a track that is already playing.
 */
package com.garnobex.drillmaster;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundManager
{
	// sound pool
	public int nutSound, star1Sound, star2Sound, star3Sound, nutPickupSound, heartLostSound, deadSound,
	keySound, teleportSound, itemSound, helpSound, drill0Sound, drill1Sound, drill2Sound, drill3Sound,
	drillFastSound, brick1Sound, brick2Sound, bonusSound, doorSound, setBombSound, logSound, iceSound,
	boomSound, clickSound, shopSound, noSound, closeSound;
   
	/**
	 * Stays null until initSoundPool runs and is set back to null by releaseSoundPool, so every
	 * play and stop path checks it first.
	 */
	private SoundPool soundPool;
	/**
	 * Becomes true as soon as the load calls have been issued and false on release, so callers can
	 * use it to tell whether the pool exists.
	 */
	public boolean soundPoolLoaded;

	// music player
	private MediaPlayer musicPlayer;
	/**
	 * Holds -1 when no player exists; otherwise it is an index into musicTracks.
	 */
	public int currentMusic;
	public boolean musicPlaying;
	/**
	 * While true, music plays at 0.333 whatever the track.
	 */
	public boolean musicDucked;

	// configuration
	public boolean soundEnabled;
	public boolean musicEnabled;

	// music resources
	public static final int[] musicTracks = new int[] { R.raw.music0, R.raw.music1, R.raw.music2, R.raw.music3 };

	public SoundManager(Context context)
	{
		soundPool = null;
		musicPlayer = null;

		soundEnabled = true; musicEnabled = true;
		soundPoolLoaded = false;
		currentMusic = -1; musicPlaying = false;
		musicDucked = false;
	}

	/**
	 * Builds the pool only when sound is enabled and no pool exists yet, so calling this again
	 * does not reload the sounds. The pool allows up to 8 streams at once.
	 */
	public void initSoundPool(Context context)
	{
		if(soundEnabled)
		{
			if(soundPool == null)
			{
				soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

				loadSounds(context);

				soundPoolLoaded = true;
			}
		}
	}

	public void releaseSoundPool()
	{
		if(soundPool != null)
		{
			soundPool.release();

			soundPool = null;
		}

		soundPoolLoaded = false;
	}

	/**
	 * Clamps the volume into 0 to 0.99, so 1.5 becomes 0.99 and -0.2 becomes 0. Returns the stream
	 * ID from SoundPool.play, or 0 when sound is disabled or there is no pool.
	 */
	public int playSound(int soundID, float volume)
	{
		int ret = 0;

		if(soundEnabled)
		{
			if(soundPool != null)
			{
				if(volume > 0.99f)
					volume = 0.99f;
				else if(volume < 0)
					volume = 0;

				ret = soundPool.play(soundID, volume, volume, 1, 0, 1.0f);
			}
		}

		return ret;
	}

	/**
	 * A streamID of 0 is skipped, so the result of a playSound that did nothing can be passed
	 * straight in.
	 */
	public void stopSound(int streamID)
	{
		if(soundEnabled)
		{
			if(soundPool != null)
			if(streamID != 0)
				soundPool.stop(streamID);
		}
	}

	/**
	 * The speed bands end at 1.25, 1.875 and 2.8125. For example, a drillRate of 2.0 fails the
	 * first two tests, passes the third and plays drill2Sound.
	 */
	public int playDrillSound(float drillRate)
	{
		int ret = 0;

		if(soundEnabled)
		{
			if(soundPool != null)
			{
				// select sound according to drill speed
				if(drillRate < 10.0f/8.0f)
					ret = playSound(drill0Sound, 0.99f);
				else if(drillRate < 15.0f/8.0f)
					ret = playSound(drill1Sound, 0.99f);
				else if(drillRate < 9.0f/3.2f)
					ret = playSound(drill2Sound, 0.99f);
				else
					ret = playSound(drill3Sound, 0.99f);
			}
		}

		return ret;
	}

	public void playNoSound()
	{
		playSound(noSound, 0.99f);
	}

	public void playClick()
	{
		playSound(clickSound, 0.75f);
	}

	/**
	 * The track must be 0 to 3, an index into musicTracks. A new or forced track replaces the
	 * player. Track 3 plays at 0.99 and the others at 0.666, and ducking overrides both with
	 * 0.333. If MediaPlayer.create returns null, the old music has already been stopped and
	 * currentMusic stays -1.
	 */
	public void playMusic(Context context, int track, final boolean force)
	{
		if(musicEnabled)
		{
			if(track != currentMusic || force)
			{
				// if existing music is playing, stop it
				if(musicPlaying)
					stopMusic();

				// start play of new track
				musicPlayer = MediaPlayer.create(context, musicTracks[track]);

				if(musicPlayer != null)
				{
					currentMusic = track;

					float vol = 0.666f;

					if(track == 3)
						vol = 0.99f;

					if(musicDucked)
						musicPlayer.setVolume(0.333f, 0.333f);
					else
						musicPlayer.setVolume(vol, vol);

					musicPlayer.setLooping(true);
					musicPlayer.start();

					musicPlaying = true;
				}
			}
			else
			{
				// Same track without force: a stopped player is rewound with seekTo(0), so it
				// resumes from the start rather than from where it stopped.
				if(musicPlayer != null)
				if(!musicPlaying)
				{
					musicPlayer.seekTo(0);
					musicPlayer.start();
					musicPlaying = true;
				}
			}
		}
	}

	/**
	 * isPlaying can throw on a player in the wrong state, so the check is wrapped and release
	 * still runs. Resetting currentMusic to -1 makes the next playMusic of any track build a new
	 * player.
	 */
	public void stopMusic()
	{
		if(musicEnabled)
		{
			// stop current music
			if(musicPlayer != null)
			{
				try { if(musicPlayer.isPlaying()) { musicPlayer.stop(); } }
				catch(Exception e) { }
				musicPlayer.release();

				musicPlayer = null;

				currentMusic = -1;
				musicPlaying = false;
			}
		}
	}
    
	/**
	 * The flag is stored even with music disabled or no player, so the next playMusic picks it up.
	 * The volumes mirror those chosen in playMusic.
	 */
	public void setMusicDucked(boolean ducked)
	{
		musicDucked = ducked;
		
		if(musicEnabled)
		{
			if (musicPlayer != null)
			{
				if(ducked)
					musicPlayer.setVolume(0.333f, 0.333f);
				else
				if(currentMusic == 3)
					musicPlayer.setVolume(0.99f, 0.99f);
				else
					musicPlayer.setVolume(0.666f, 0.666f);
			}
		}
	}

	/**
	 * Requires soundPool to be non-null and is called from initSoundPool right after the pool is
	 * created. Each load returns the sound ID that playSound needs.
	 */
	public void loadSounds(Context context)
	{
		nutSound = soundPool.load(context, R.raw.nuts, 1);
		star1Sound = soundPool.load(context, R.raw.star1, 1);
		star2Sound = soundPool.load(context, R.raw.star2, 1);
		star3Sound = soundPool.load(context, R.raw.star3, 1);
		nutPickupSound = soundPool.load(context, R.raw.nut, 1);
		heartLostSound = soundPool.load(context, R.raw.heartlost, 1);
		deadSound = soundPool.load(context, R.raw.dead, 1);
		keySound = soundPool.load(context, R.raw.key, 1);
		teleportSound = soundPool.load(context, R.raw.teleport, 1);
		itemSound = soundPool.load(context, R.raw.item, 1);
		helpSound = soundPool.load(context, R.raw.help, 1);
		drill0Sound = soundPool.load(context, R.raw.drill0, 1);
		drill1Sound = soundPool.load(context, R.raw.drill1, 1);
		drill2Sound = soundPool.load(context, R.raw.drill2, 1);
		drill3Sound = soundPool.load(context, R.raw.drill3, 1);
		drillFastSound = soundPool.load(context, R.raw.drillfast, 1);
		brick1Sound = soundPool.load(context, R.raw.brick1, 1);
		brick2Sound = soundPool.load(context, R.raw.brick2, 1);
		bonusSound = soundPool.load(context, R.raw.bonus, 1);
		doorSound = soundPool.load(context, R.raw.door, 1);
		setBombSound = soundPool.load(context, R.raw.setbomb, 1);
		logSound = soundPool.load(context, R.raw.log, 1);
		iceSound = soundPool.load(context, R.raw.ice, 1);
		boomSound = soundPool.load(context, R.raw.boom, 1);
		clickSound = soundPool.load(context, R.raw.click, 1);
		shopSound = soundPool.load(context, R.raw.shop, 1);
		noSound = soundPool.load(context, R.raw.no, 1);
		closeSound = soundPool.load(context, R.raw.close, 1);
    }
}
