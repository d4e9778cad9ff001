/*
 * Plays the connected, failed and disconnected alert sounds for SmartWifiNotifier on the handler's
 * thread. Each play method drops queued requests and posts one message. handleMessage then checks
 * the notifier's settings and the device state, limits each sound to one start per five-second
 * window, and plays a raw resource on the ring stream at the ring volume.
 */
package com.pritario.smartwifi.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.pritario.smartwifi.smartwifipro_googleplay.R;

import java.io.IOException;

/** 알림 사운드를 재생하는 Handler */
public final class SoundHandler extends Handler
{
	//Instance 변수
	final SmartWifiNotifier notifier;

	/** Constructor */
	public SoundHandler(SmartWifiNotifier notifier) {
		super();
		// The notifier supplies powerManager, settings, wifiStateSource, soundEnabled and context,
		// all of which handleMessage reads.
		this.notifier = notifier;
	}
    
	/** Connected 시 전달 받는다*/
	public final void playConnectedSound() {
		// Removing all three queued requests means that when several calls come in before the
		// looper runs, only the latest sound plays.
		removeMessages(0x1);
		removeMessages(0x2);
		removeMessages(0x3);
		sendEmptyMessageDelayed(0x1, 0);
	}

	/** Failed 시 전달 받는다*/
	public final void playFailedSound() {
		removeMessages(0x1);
		removeMessages(0x2);
		removeMessages(0x3);
		sendEmptyMessageDelayed(0x2, 0);
	}

	/** Disconnected 시 전달 받는다*/
	public final void playDisconnectedSound() {
		removeMessages(0x1);
		removeMessages(0x2);
		removeMessages(0x3);
		sendEmptyMessageDelayed(0x3, 0);
	}

	/** 알림 화면 On 및 설정값 동기화 및 와이파이 연결 후 MediaPlayer 설정한다*/
	@Override
	public final void handleMessage(Message msg) {
	    MediaPlayer mediaPlayer = null;
	    int fileResource = 0;
	    
	    // These checks run before the marker message is posted, so a request dropped here does not
	    // start a five-second window.
	    if (!notifier.powerManager.isScreenOn() || !notifier.settings.getNetworkAlarm() || !notifier.wifiStateSource.isWifiEnabled())
	        return;

	    switch (msg.what) {
	        case 1:
	            // Message 100 marks the window: while one is pending, no player is created, so a
	            // repeat within five seconds stays silent. Each request posts another 100, so the
	            // window lasts until five seconds after the latest request.
	            if (!hasMessages(100))
	                mediaPlayer = new MediaPlayer();
	            sendEmptyMessageDelayed(100, 5000L);
	            fileResource = R.raw.call_wifi_connected;
	            break;

	        case 2:
	            if (!hasMessages(200))
	                mediaPlayer = new MediaPlayer();
	            sendEmptyMessageDelayed(200, 5000L);
	            fileResource = R.raw.call_wifi_failed;
	            break;

	        case 3:
	            if (!hasMessages(300))
	                mediaPlayer = new MediaPlayer();
	            sendEmptyMessageDelayed(300, 5000L);
	            fileResource = R.raw.call_wifi_disconnected;
	            break;

	        // The marker messages 100, 200 and 300 also end up here and do nothing.
	        default:
	            return;
	    }
	    
	    if (notifier.soundEnabled && mediaPlayer != null) {
	        try {
	            AudioManager audioManager;
	            TelephonyManager telephonyManager = (TelephonyManager) notifier.context.getSystemService(Context.TELEPHONY_SERVICE);
	            // No sound plays during a ringing or active call, and the player is released
	            // because it will not be started.
	            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
	                    || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
	                mediaPlayer.release();
	                return;
	            }
	            audioManager = (AudioManager) notifier.context.getSystemService(Context.AUDIO_SERVICE);
	            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT 
	                    || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
	                mediaPlayer.release();
	                return;
	            }
	            mediaPlayer.setDataSource(notifier.context, Uri.parse("android.resource://"
	                    + notifier.context.getPackageName() + "/" + fileResource));
	            // Scales playback to the ring setting: a ring volume of 3 out of a maximum of 7
	            // gives 3/7, about 0.43 on each channel.
	            float volumeRate = (float) audioManager.getStreamVolume(AudioManager.STREAM_RING)
	                    / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	            mediaPlayer.setVolume(volumeRate, volumeRate);
	            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
	            mediaPlayer.prepare();
	            // The player is released once the sound has played.
	            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                public void onCompletion(MediaPlayer player) {
	                    player.release();
	                }
	            });
	            mediaPlayer.start();
	        } catch (IllegalArgumentException e) {
	        } catch (SecurityException e) {
	        } catch (IllegalStateException e) {
	        } catch (IOException e) {
	        }
	    }

	    super.handleMessage(msg);
	}
}
