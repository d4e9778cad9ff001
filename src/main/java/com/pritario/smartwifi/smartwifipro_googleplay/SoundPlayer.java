package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * The screen's sounds (res/raw): the scan-done sound, the menu page and menu slide sounds, and
 * one effect per connection stage (1 authenticated, 2 IP obtained, 3 connected, 4 internet OK).
 * Nothing plays while muted. The sounds are loaded when built and again on resume after a
 * destroy; pause stops what plays.
 */
public final class SoundPlayer implements Lifecycle {

	private static final int[] EFFECTS = { R.raw.sound_step1, R.raw.sound_step2, R.raw.sound_step3,
		R.raw.sound_step4 };

	private final Context context;
	private SoundPool pool;
	private int scanSound;
	private int paperSound;
	private int menuSound;
	private final int[] effectSounds = new int[EFFECTS.length];
	private boolean muted = false;

	public SoundPlayer(Context context) {
		this.context = context;
		load();
	}

	private void load() {
		pool = new SoundPool.Builder().setMaxStreams(4)
			.setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
			.build();
		scanSound = pool.load(context, R.raw.sound_scan, 1);
		paperSound = pool.load(context, R.raw.sound_paper, 1);
		menuSound = pool.load(context, R.raw.sound_menu, 1);
		for (int i = 0; i < EFFECTS.length; i++) {
			effectSounds[i] = pool.load(context, EFFECTS[i], 1);
		}
	}

	private void play(int soundId) {
		if (muted || pool == null) {
			return;
		}
		pool.play(soundId, 1f, 1f, 1, 0, 1f);
	}

	public void playScanSound() {
		play(scanSound);
	}

	public void playPaperSound() {
		play(paperSound);
	}

	public void playMenuSound() {
		play(menuSound);
	}

	/** Plays the effect of a connection stage, 1 to 4; other numbers play nothing. */
	public void playEffect(int stage) {
		if (stage >= 1 && stage <= effectSounds.length) {
			play(effectSounds[stage - 1]);
		}
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public void toggleMute() {
		muted = !muted;
	}

	@Override
	public void onResume() {
		if (pool == null) {
			load();
		}
	}

	@Override
	public void onPause() {
		if (pool != null) {
			pool.autoPause();
		}
	}

	@Override
	public void onDestroy() {
		if (pool != null) {
			pool.release();
			pool = null;
		}
	}
}
