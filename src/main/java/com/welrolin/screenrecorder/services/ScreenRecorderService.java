/*
 * An IntentService that runs screen recording. Static helpers put an action string on an intent
 * and start the service, and onHandleIntent handles each action in turn on its worker thread:
 * start, stop, pause, resume, query, or end a segment. A single static EncoderConfig, guarded by
 * lock, holds the active recording, and the service treats a non-null recorder as "recording".
 * Starting gets a MediaProjection, attaches a video encoder and sometimes an audio encoder to the
 * recorder, then starts the encoders and the muxer; stopping stops the recorder and sets it to
 * null. When a recording ends, onRecordFinished reports an error, shows the result, or starts the
 * next segment, then records the file in the database and may rename it, while state changes go
 * out as a FlagSet on EventBus.
 */
package com.welrolin.screenrecorder.services;

import org.greenrobot.eventbus.EventBus;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.RecordErrorActivity;
import com.welrolin.screenrecorder.activities.RecordResultActivity;
import com.welrolin.screenrecorder.activities.ShakeStopRecordActivity;
import com.welrolin.screenrecorder.activities.SpaceWarningActivity;
import com.welrolin.screenrecorder.ad.ResultCardAdFactory;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.utils.FileUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.utils.MediaFileUtils;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.widget.ScreenListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import unnamed.RecordCreatedEvent;
import unnamed.FontItem;
import unnamed.EnabledFlag;
import unnamed.FlagSet;
import unnamed.ShakeDetector;
import unnamed.AppSettings;
import unnamed.AudioEncoder2;
import unnamed.EncoderBase;
import unnamed.EncoderConfig;
import unnamed.VideoEncoder;
import unnamed.RecordPathUtils;
import unnamed.Analytics;
import unnamed.XRecorderDbHelper;

public class ScreenRecorderService extends IntentService implements EncoderConfig.Callback {

	/**
	 * Set by both static start helpers and cleared as soon as onHandleIntent takes an intent,
	 * including a null one.
	 */
	private static boolean startRequested = false;
	// only one recorder instance
	private static EncoderConfig recorder;
	/**
	 * callback methods from encoder
	 */
	private final static EncoderBase.Listener emptyCallback = new EncoderBase.Listener() {
		// Both callbacks do nothing; the encoders are given this listener, while the end of a
		// recording reaches the service through onRecordFinished.
		@Override
		public void onStarted(final EncoderBase screenRecorder) {
		}

		@Override
		public void onStopped(final EncoderBase screenRecorder) {
		}
	};
	/**
	 * Monitor held by the start, stop, pause and resume paths and by the state snapshot in
	 * notifyRecordState whenever they create, null or query recorder.
	 */
	private static Object lock = new Object();
	/**
	 * Taken from the application in onCreate, falling back to the system service; turns the stored
	 * projection intent into a MediaProjection.
	 */
	private MediaProjectionManager mediaProjectionManager;

	/**
	 * Starts this service with the given action.
	 */
	public static void startAction(final Context context, String action) {
		// Marks a start as requested before the intent is sent; IntentService queues intents and
		// handles them one at a time on its worker thread.
		startRequested = true;
		final Intent intent = new Intent(context, ScreenRecorderService.class);
		intent.setAction(action);
		try {
			// Any exception from startService is printed and reported, and the action is dropped.
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Analytics.logException(new Exception("IllegalStateException: ScreenRecorderService"));
		}
	}

	/**
	 * Starts this service with the given action and a record error code.
	 */
	public static void startActionWithErrorCode(final Context context, String action, int errorCode) {
		// Same as startAction, but the code travels in the RecordErrorCode extra, which the
		// ACTION_STOP_DUE_TO_ERROR branch reads with -1 as its default.
		startRequested = true;
		final Intent intent = new Intent(context, ScreenRecorderService.class);
		intent.setAction(action);
		intent.putExtra("RecordErrorCode", errorCode);
		try {
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Analytics.logException(new Exception("IllegalStateException: ScreenRecorderService"));
			// A failed send also resets the settings, which startAction does not do.
			AppSettings.getInstance().reset();
		}
	}

	private ScreenListener screenListener;
	/**
	 * True from onCreate until the first non-null intent is handled.
	 */
	private boolean serviceCreated;

	public ScreenRecorderService() {
		super("ScreenRecorderService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		serviceCreated = true;
		super.onCreate();

		screenListener = ScreenListener.getInstance();
		// Unless the app is set to keep recording with the screen off, turning the screen off
		// stops an active recording and unlocking then opens its result.
		screenListener.setStateListener(new ScreenListener.ScreenStateListener() {
			@Override
			public void onScreenOff() {
				if(ScreenRecorderApp.getInstance().isKeepRecordWhenScreenOff()) {
					return;
				}

				if (recorder != null) {
					// The save path is stored through setResolution and the fullscreen flag is
					// set, so onUserPresent can later find this file and open it.
					ScreenRecorderApp.getInstance().setResolution(recorder.getSavePath());
					ScreenRecorderApp.getInstance().setFullscreen(true);
					FloatingService.startAction(ScreenRecorderApp.getInstance(), "ACTION_RECYCLE_FLOAT_VIEW");
					try{
						// The stop goes through a new intent rather than a direct call, so it is
						// handled on the worker thread after any intents already queued.
						ScreenRecorderService.startAction(ScreenRecorderApp.getInstance(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
					}catch (Exception e){
						Analytics.logException(e);
					}
				}
			}

			@Override
			public void onUserPresent() {
				if(ScreenRecorderApp.getInstance().isKeepRecordWhenScreenOff()) {
					return;
				}

				// The result screen opens only if a screen-off stop happened and its file still
				// exists; the flag is cleared either way.
				if (ScreenRecorderApp.getInstance().isFullscreen()) {
					if (StorageUtils.fileExists(ScreenRecorderApp.getInstance().getResolution())) {
						RecordResultActivity.start(ScreenRecorderService.this, ScreenRecorderApp.getInstance().getResolution(), 1);
					}
				}
				ScreenRecorderApp.getInstance().setFullscreen(false);
			}

			@Override
			public void onScreenOn() {

			}
		});

		// The application's manager is preferred; the start paths set it to null when getting a
		// projection fails, and then the system service is used here.
		if (ScreenRecorderApp.getInstance() != null) {
			this.mediaProjectionManager = ScreenRecorderApp.getInstance()
					.getProjectionManager();
		}
		if (null == this.mediaProjectionManager) {
			this.mediaProjectionManager = (MediaProjectionManager) this
					.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		}
	}

	@Override
	protected void onHandleIntent(@Nullable final Intent intent) {
		// A null intent only clears the request flag.
		if(intent == null) {
			startRequested = false;
			return;
		}

		serviceCreated = false;
		startRequested = false;

		String action = intent.getAction();

		// Each action is matched by its full string; unknown actions and
		// START_DUE_TO_FILE_SIZE_TO_BIG do nothing, and most other branches end by publishing the
		// new state.
		if ("com.serenegiant.service.ScreenRecorderService.ACTION_START_DUE_TO_FILE_SIZE_TO_BIG".equals(action)) {
			return;
		} else
		if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_FILE_SIZE_TO_BIG".equals(action)) {
			// Ends the current segment without telling FloatingService, then publishes
			// recording=true, paused=false so listeners see one ongoing recording across segments.
			stopForFileSizeLimit(this);
			resetSegmentState();
			return;
		} else
		if ("com.serenegiant.service.ScreenRecorderService.ACTION_START".equals(action)) {
			// A fresh start resets settings, turns pro mode off and empties the recent-file list,
			// so onRecordFinished will take the result-screen branch, not the segment branch.
			AppSettings.getInstance().reset();
			ScreenRecorderApp.getInstance().setProModeEnabled(false);
			ScreenRecorderApp.getInstance().getRecentFiles().clear();

			// With 70 MB or less free, nothing starts and a warning screen is shown instead.
			if(hasEnoughSpace()) {
				AppSettings.getInstance().setResumePending(false);
				startRecording(intent);
			} else {
				SpaceWarningActivity.start(this);
			}

			notifyRecordState();
		} else
		if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP".equals(action)) {
			stopRecording(this);
			notifyRecordState();
		} else
		if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_ERROR".equals(action)) {
			// If onRecordFinished sees an error it reads this code: -1 shows a toast and logs
			// Block, -2 logs LackVideoFrame, any other value logs EncodeStateError and opens the
			// error screen.
			int errorCode = intent.getIntExtra("RecordErrorCode", -1);
			AppSettings.getInstance().setErrorCode(errorCode);
			stopRecording(this);
			notifyRecordState();
		} else
		if ("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS".equals(action)) {
			notifyRecordState();
		} else
		if ("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE".equals(action)) {
			pauseRecording(this);
			notifyRecordState();
		} else
		if ("com.serenegiant.service.ScreenRecorderService.ACTION_RESUME".equals(action)) {
			// If free space ran out while paused, the recording is stopped instead of resumed and
			// the resume is marked pending.
			if(hasEnoughSpace()) {
				resumeRecording(this);
			} else {
				AppSettings.getInstance().setResumePending(true);
				stopRecording(this);
			}

			notifyRecordState();
		} else
		if ("com.serenegiant.service.ScreenRecorderService.ACTION_OUT_OF_LIMIT".equals(action)) {
			// Unregisters this instance's screen listener so screen-off and unlock no longer act,
			// then stops with a resume marked pending.
			AppSettings.getInstance().setResumePending(true);
			if (screenListener != null) {
				screenListener.unregister();
				screenListener = null;
			}

			stopRecording(this);
			notifyRecordState();
		}
	}

	/**
	 * The threshold is 70 * 1024 * 1024 = 73,400,320 bytes; the floating-window setting is passed
	 * through to FileUtils unchanged.
	 */
	public static boolean hasEnoughSpace() {
		// 70MB
		return FileUtils.getAvailableStorage(ScreenRecorderApp.getInstance().isShowFloatingWindow()) > 70f * 1024f * 1024f;
	}

	/**
	 * True when more than 100 * 1024 * 1024 = 104,857,600 bytes are available.
	 */
	public static boolean hasLowSpace() {
		// 100MB
		return FileUtils.getAvailableStorage(ScreenRecorderApp.getInstance().isShowFloatingWindow()) > 100f * 1024f * 1024f;
	}

	/**
	 * Reads recording and paused together under lock, then stores and posts them outside it;
	 * paused is false whenever no recorder exists.
	 */
	private static void notifyRecordState() {
		if(ScreenRecorderApp.getInstance() == null)
			return;

		boolean isRecording = false;
		boolean isPause = false;
		synchronized (lock) {
			isRecording = (recorder != null);
			isPause = isRecording ? recorder.isPaused() : false;
		}

		FlagSet settings = new FlagSet(isRecording, isPause);
		ScreenRecorderApp.getInstance().setSettings(settings);
		EventBus.getDefault().post(settings);
	}

	/**
	 * Posts recording=true, paused=false without checking recorder, and zeroes
	 * FloatingService.fileLength for the new segment.
	 */
	private static void resetSegmentState() {
		FloatingService.fileLength = 0;
		FlagSet settings = new FlagSet(true, false);
		ScreenRecorderApp.getInstance().setSettings(settings);
		EventBus.getDefault().post(settings);
	}

	////////////////////////////////////////////////////////////////////////////

	// 录制设置相关
	private void releaseProjection() {
		// Stops the application's current projection, ignoring any failure, and clears the
		// reference in every case so a stopped projection is not handed out again.
		try {
			MediaProjection projection = ScreenRecorderApp.getInstance().getMediaProjection();
			if (projection != null) {
				projection.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ScreenRecorderApp.getInstance().setMediaProjection(null);
	}

	/**
	 * Starts the next segment from onRecordFinished when pro mode is on. Unlike startRecording, it
	 * releases the old projection before requesting a new one, builds EncoderConfig with true as a
	 * second argument, skips the audio probe and does not notify FloatingService.
	 */
	private void startNewRecording() {
		AppSettings.getInstance().reset();

		Analytics.trackEvent("RecordState", "PrepareStartRecord");

		ResultCardAdFactory.getInstance().preload();

		// Here the floating-window and sound flags follow the ad setting, whereas startRecording
		// takes them from StorageUtils.shouldUseDefault.
		boolean defaultEnabled = ScreenRecorderApp.getInstance().isAdEnabled();

		ScreenRecorderApp.getInstance().setShowFloatingWindow(defaultEnabled);
		ScreenRecorderApp.getInstance().setSoundEnabled(defaultEnabled);

		synchronized (lock) {
			// Does nothing while a recorder already exists.
			if (recorder == null) {
				final int densityDpi = ScreenRecorderApp.getInstance().getScreenDensity();
				// get MediaProjection
				releaseProjection();
				MediaProjection projection = null;
				try {
					projection = mediaProjectionManager.getMediaProjection(densityDpi, ScreenRecorderApp.getInstance().getProjectionIntent());
					ScreenRecorderApp.getInstance().setMediaProjection(projection);
					if (AppSettings.getInstance().isInternalAudio())
						configureAudioCapture(projection);
				} catch (Exception e) {
					ScreenRecorderApp.getInstance().setProjectionManager(null);
					ScreenRecorderApp.getInstance().setMediaProjection(null);
					notifyRecordState();
					e.printStackTrace();
				}

				if (projection != null) {
					getResources().getDisplayMetrics();

					Point screenSize = DisplayUtils.getScreenSize(this);

					try {
						recorder = new EncoderConfig(".mp4", true);
						// A recorder that reports ready straight after construction is treated as
						// an unexpected error and is stopped.
						if (!recorder.isReady()) {
							recorder.setCallback(this);
							recorder.prepare();

							// The encoder objects receive recorder in their constructors and are
							// not kept in this class; startEncoders then runs them, before muxing
							// starts.
							new VideoEncoder(recorder, emptyCallback, projection, screenSize.x, screenSize.y, 1);

							// Audio is added only when the hide-status-bar flag is set, which
							// checkAudioPermission last set to whether the probe returned 3.
							if (ScreenRecorderApp.getInstance().isHideStatusBar()) {
								new AudioEncoder2(recorder, emptyCallback);
							}

							recorder.startEncoders();
							recorder.startMuxing();

							ScreenRecorderApp.getInstance().setFileName(recorder.getSavePath());
							Analytics.trackEvent("RecordState", "StartRecord");

							registerShakeToStop();
							logRecordData(screenSize);
						} else {
							// unexpected error
							stopRecording(this);
							notifyRecordState();
						}
					} catch (IOException e) {
						e.printStackTrace();
						Analytics.logException(e);
						stopRecording(this);
						notifyRecordState();
					}
				} else {
					ScreenRecorderApp.getInstance().setMediaProjection(null);
				}
			}
		}
	}

	private void startRecording(final Intent intent) {
		Analytics.trackEvent("RecordState", "PrepareStartRecord");

		// Resets the length counters that formatDuration, buildRecordInfo, the shake check and the
		// segment logic read.
		FloatingService.fileLength = 0;
		FloatingService.lastFileLength = 0;
		ScreenRecorderApp.getInstance().setTimerEnabled(false);
		ScreenRecorderApp.getInstance().setCutoutEnabled(false);

		ResultCardAdFactory.getInstance().preload();

		boolean defaultEnabled = StorageUtils.shouldUseDefault();

		ScreenRecorderApp.getInstance().setShowFloatingWindow(defaultEnabled);
		ScreenRecorderApp.getInstance().setSoundEnabled(defaultEnabled);
		ScreenRecorderApp.getInstance().setAdEnabled(defaultEnabled);

		AppSettings.getInstance().setCaptureFlag(false);

		synchronized (lock) {
			if (recorder == null) {
				final int densityDpi = ScreenRecorderApp.getInstance().getScreenDensity();
				// get MediaProjection
				MediaProjection projection = null;
				// Probes once per start; true only when RECORD_AUDIO is granted and
				// detectAudioSource returned 3, and only then is an audio encoder added.
				boolean permitted = checkAudioPermission();
				try {
					// If a projection cannot be obtained again (IllegalStateException), the
					// projection already held by the application is reused; it is released only
					// once a new one is obtained.
					try {
						projection = mediaProjectionManager.getMediaProjection(densityDpi, ScreenRecorderApp.getInstance().getProjectionIntent());
						releaseProjection();
					} catch (IllegalStateException e) {
						e.printStackTrace();

						projection = ScreenRecorderApp.getInstance().getMediaProjection();
					}

					ScreenRecorderApp.getInstance().setMediaProjection(projection);

					// The capture config is built only when a resume is pending and microphone
					// permission is missing; audioActive records whether that happened.
					boolean configConfig = AppSettings.getInstance().isResumePending() && !AppSettings.getInstance().isAudioPermitted();
					if (configConfig)
						configureAudioCapture(projection);

					AppSettings.getInstance().setAudioActive(configConfig);
				} catch (Exception e) {
					ScreenRecorderApp.getInstance().setProjectionManager(null);
					releaseProjection();
					notifyRecordState();
					e.printStackTrace();
				}

				if (projection != null) {
					getResources().getDisplayMetrics();

					Point screenSize = DisplayUtils.getScreenSize(this);

					try {
						recorder = new EncoderConfig(".mp4");
						if (!recorder.isReady()) {
							recorder.setCallback(this);
							recorder.prepare();

							new VideoEncoder(recorder, emptyCallback, projection, screenSize.x, screenSize.y, 1);
							if (permitted)
								new AudioEncoder2(recorder, emptyCallback);


							recorder.startEncoders();
							recorder.startMuxing();

							Analytics.trackEvent("RecordState", "StartRecord");

							registerShakeToStop();

							// Vibration and FloatingService's ACTION_START_RECORD are undone by
							// stopRecording, which disables vibration and sends
							// ACTION_STOP_RECORD.
							ScreenRecorderApp.getInstance().setVibrateEnabled(true);
							FloatingService.startAction(this, "ACTION_START_RECORD");

							logRecordData(screenSize);

							// When microphone permission is granted, AudioSourceSelectedInternal
							// is stored as false.
							if (AppSettings.getInstance().isAudioPermitted()) {
								SharedPreferences preferences = PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext());
								preferences.edit().putBoolean("AudioSourceSelectedInternal", false).apply();
							}
						} else {
							// unexpected error
							stopRecording(this);
							notifyRecordState();
						}
					} catch (IOException e) {
						e.printStackTrace();
						Analytics.logException(e);
						stopRecording(this);
						notifyRecordState();
					}
				} else {
					ScreenRecorderApp.getInstance().setMediaProjection(null);
				}
			}
		}
	}

	private void configureAudioCapture(MediaProjection projection) {
		// Playback capture needs Android 10 (Q); earlier versions leave the stored config
		// untouched. A failed build stores null, because config stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			AudioPlaybackCaptureConfiguration config = null;
			try {
				config = new AudioPlaybackCaptureConfiguration.Builder(projection)
						.addMatchingUsage(AudioAttributes.USAGE_MEDIA)
						.addMatchingUsage(AudioAttributes.USAGE_GAME)
						.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
						.build();
			} catch (Exception e) {
				e.printStackTrace();
				Analytics.logException(e);
			}
			AppSettings.getInstance().setCaptureConfig(config);
		}
	}

	// 设置摇一摇控制录制(shake camera control recording)
	private void registerShakeToStop() {
		// Registers only when ShakeToStopRecord is on; both stop paths turn shaking off again with
		// enableShake(false, null).
		SharedPreferences prefs = PrefsUtils.getPrefs(this);
		if (!prefs.getBoolean("ShakeToStopRecord", false)) {
			return;
		}

		ScreenRecorderApp.getInstance().enableShake(true, new ShakeDetector.ShakeListener() {
			@Override
			public void onShake(Vibrator vibrator) {
				// A shake stops only a running recording whose length exceeds
				// FloatingService.maxFileLength, and the preference is checked again at shake
				// time.
				if (recorder != null && recorder.isRecording()
						&& FloatingService.fileLength > FloatingService.maxFileLength) {
					SharedPreferences prefs = PrefsUtils.getPrefs(ScreenRecorderService.this);

					// The path is taken before stopRecording sets recorder to null, so it can be
					// passed to the follow-up screen.
					String result = recorder.getSavePath();

					if (prefs.getBoolean("ShakeToStopRecord", false)) {
						if (vibrator != null) {
							vibrator.vibrate(100);
						}

						Analytics.trackEvent("Save_Record", "ShakeStop");

						ScreenRecorderApp.getInstance().setTimerEnabled(true);
						stopRecording(ScreenRecorderService.this);

						notifyRecordState();
						// ShakeStopRecordActivity opens only while
						// HaveShowShakeToStopRecordActivity is false.
						if (!prefs.getBoolean("HaveShowShakeToStopRecordActivity", false)) {
							ShakeStopRecordActivity.launch(ScreenRecorderService.this, result);
						}
					}
				}
			}
		});
	}

	/**
	 * Combines RecordWithAudio (default true), RECORD_AUDIO permission and the probe. Example:
	 * permission granted, preference off, probe 3 gives autoStop false, internal audio true,
	 * hide-status-bar true, and a return value of true.
	 */
	private boolean checkAudioPermission() {

		SharedPreferences prefs = PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext());
		boolean enable = prefs.getBoolean(
				"RecordWithAudio", true);

		boolean permit = com.welrolin.screenrecorder.utils.PermissionUtils.hasPermission(
				ScreenRecorderApp.getAppContext(), Manifest.permission.RECORD_AUDIO);
		AppSettings.getInstance().setAudioPermitted(permit);

		// The probe runs before permission is checked, so it happens in every case.
		boolean silenced = (detectAudioSource() == 3);
		if (permit && enable) {
			ScreenRecorderApp.getInstance().setAutoStop(silenced);
		} else {
			ScreenRecorderApp.getInstance().setAutoStop(false);
		}

		if (!permit) {
			ScreenRecorderApp.getInstance().setHideStatusBar(false);
			AppSettings.getInstance().setInternalAudioEnabled(false);
			return false;
		} else {
			boolean internalAudioEnabled = silenced && !enable;
			AppSettings.getInstance().setInternalAudioEnabled(internalAudioEnabled);

			ScreenRecorderApp.getInstance().setHideStatusBar(silenced);
		}

		return silenced;
	}

	/**
	 * Written by the recording-callback executor and read by the wait loop in detectAudioSource,
	 * hence volatile.
	 */
	private static volatile boolean audioSilenced = false;
	private static volatile boolean audioCallbackReceived = false;

	/**
	 * Returns 4 when no AudioRecord initialises, 1 when querying or starting throws, 2 when the
	 * record was not stopped before start, did not reach recording, or was reported silenced, else
	 * 3; synchronized so concurrent probes do not share the flags.
	 */
	public synchronized static int detectAudioSource() {
		AudioRecord audioRecord = null;
		int result = 4;

		audioCallbackReceived = false;
		audioSilenced = false;

		int minBufferSize = AudioRecord.getMinBufferSize(
				44100, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		// Starts at 25600 bytes; a larger minimum is rounded up to the next multiple of 1024 and
		// doubled, e.g. 30000 gives (29 + 1) * 1024 * 2 = 61440.
		int bufferSize = 25600;

		if (bufferSize < minBufferSize)
			bufferSize = ((minBufferSize / 1024) + 1) * 1024 * 2;

		// Tries sources in AudioEncoder2.audioSources order and keeps the first one that reaches
		// STATE_INITIALIZED.
		for (final int source : AudioEncoder2.audioSources) {
			try {
				audioRecord = new AudioRecord(source, 44100,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
					audioRecord = null;
			} catch (Exception e) {
				audioRecord = null;
			}
			if (audioRecord != null)
				break;
		}

		if (audioRecord == null)
			return 4;

		try {

			try {
				// A new record that is not in the stopped state yields 2; the usual stopped state
				// is provisionally 3.
				if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
					result = 2;

				} else {

					result = 3;
				}
			} catch (Exception e) {
				audioCallbackReceived = true;
				return 1;
			}

			// On Q and later, a provisional 3 registers a callback whose executor reads the active
			// configuration, notes whether the client is silenced, and sets audioCallbackReceived;
			// the callback itself adds nothing.
			if (result == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				final AudioRecord audioRecordCopy = audioRecord;
				audioRecord.registerAudioRecordingCallback(new Executor() {
					@Override
					public void execute(@NonNull Runnable command) {
						AudioRecordingConfiguration configuration = null;
						try {
							configuration = audioRecordCopy.getActiveRecordingConfiguration();
						} catch (Exception e) {
							e.printStackTrace();
							Analytics.logException(e);
						}

						if (configuration != null) {
							audioSilenced = configuration.isClientSilenced();
						}
						audioCallbackReceived = true;
					}
				}, new AudioManager.AudioRecordingCallback() {
					@Override
					public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
						super.onRecordingConfigChanged(configs);
					}
				});

			} else {
				// With no callback registered there is nothing to wait for, so the flag is set at
				// once.
				audioCallbackReceived = true;
			}

			audioRecord.startRecording();
			int recordingState = audioRecord.getRecordingState();

			// If startRecording did not take effect, the result drops to 2.
			if (recordingState != AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
				result = 2;
			}

			audioRecord.stop();

		} catch (Exception e) {
			audioCallbackReceived = true;
			return 1;
		} finally {

			int waitCount = 0;

			// Waits at most 11 checks of 100 ms (waitCount 0 to 10), about 1.1 s, for the
			// executor; the early returns set the flag first, so they skip the wait.
			while (!audioCallbackReceived && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && result == 3 && waitCount <= 10) {
				SystemClock.sleep(100);
				waitCount++;
			}
			if (audioRecord != null)
				audioRecord.release();
		}


		// A silenced report turns a 3 into a 2.
		if (audioSilenced && result != 2) {
			result = 2;
		}

		return result;
	}


	/**
	 * Like stopRecording, but for a segment boundary: it keeps pro mode and vibration, does not
	 * zero lastFileLength or send ACTION_STOP_RECORD, and saves the segment length in
	 * lastCheckTime for onRecordFinished.
	 */
	private static void stopForFileSizeLimit(Context c) {
		// empty file name
		ScreenRecorderApp.getInstance().setFileName("");
		ScreenRecorderApp.getInstance().enableShake(false, null);
		if (ScreenRecorderApp.getInstance().isShakeEnabled()) {
			Analytics.trackEvent("Save_Record", "Record_Camera");
		}
		Analytics.trackEvent("RecordState", "PrepareStopRecord");
		// Duration bucket label from formatDuration.
		Analytics.trackEvent("Du", formatDuration());
		Analytics.trackEvent("Record_Resolution", ScreenRecorderApp.getInstance().getAudioSource());

		SharedPreferences prefs = PrefsUtils.getPrefs(c);
		if (prefs.getBoolean("HideRecordFloatView", false)) {
			Analytics.trackEvent("Save_Record", "NoFloating");
		}

		ScreenRecorderApp.getInstance().setMediaProjectionReady(false);

		synchronized (lock) {
			if (recorder != null) {
				Analytics.trackEvent("RecordVideoInfo", buildRecordInfo());
				recorder.stop();
				// With recorder null, the next start may create a new one and notifyRecordState
				// reports not recording.
				recorder = null;

				FloatingService.lastCheckTime = FloatingService.fileLength;
			}
		}
	}

	private static void stopRecording(final Context c) {
		// Clears the accumulated segment length and pro mode, so the finish of this recording
		// takes the result-screen branch of onRecordFinished.
		FloatingService.lastFileLength = 0;

		ScreenRecorderApp.getInstance().setProModeEnabled(false);

		// empty file name
		ScreenRecorderApp.getInstance().setFileName("");

		ScreenRecorderApp.getInstance().setVibrateEnabled(false);
		ScreenRecorderApp.getInstance().enableShake(false, null);
		if (ScreenRecorderApp.getInstance().isShakeEnabled()) {
			Analytics.trackEvent("Save_Record", "Record_Camera");
		}
		Analytics.trackEvent("RecordState", "PrepareStopRecord");
		Analytics.trackEvent("Du", formatDuration());
		Analytics.trackEvent("Record_Resolution", ScreenRecorderApp.getInstance().getAudioSource());

		SharedPreferences prefs = PrefsUtils.getPrefs(c);
		if (prefs.getBoolean("HideRecordFloatView", false)) {
			Analytics.trackEvent("Save_Record", "NoFloating");
		}

		ScreenRecorderApp.getInstance().setMediaProjectionReady(false);

		synchronized (lock) {
			if (recorder != null) {
				Analytics.trackEvent("RecordVideoInfo", buildRecordInfo());
				recorder.stop();
				recorder = null;
				// FloatingService is told to stop only when a recorder actually existed.
				FloatingService.startAction(c, "ACTION_STOP_RECORD");
			}
		}
	}

	private static String formatDuration() {
		// fileLength / 1000 is bucketed: up to 30 gives "0.5min", up to 60 gives "1min", and above
		// that whole sixties plus one, e.g. 150 gives (int)(2.5) + 1 = "3min".
		float du = FloatingService.fileLength * 1.0f / 1000;

		if (du <= 30) {
			return 0.5 + "min";
		} else if (du <= 60) {
			return 1 + "min";
		} else {
			return ((int) (du / 60) + 1 + "min");
		}
	}

	private void logRecordData(Point screenSize) {
		Analytics.trackEvent("RecordDataResolution", AppSettings.getInstance().getResolutionLabel());
		Analytics.trackEvent("RecordDataFPS", AppSettings.getInstance().getFrameRate());
		Analytics.trackEvent("RecordDataQuality", AppSettings.getInstance().getQuality());

		// Audio label: Refuse when audio is disabled in settings, Yes when the autoStop flag is
		// set (plus AllowInternalAudio when internal audio is on), otherwise No.
		if (!AppSettings.getInstance().isAudioEnabled()) {
			Analytics.trackEvent("RecordDataAudio", "Refuse");
		} else if (ScreenRecorderApp.getInstance().isAutoStop()) {
			Analytics.trackEvent("RecordDataAudio", "Yes");
			if (AppSettings.getInstance().isInternalAudio())
				Analytics.trackEvent("RecordDataAudio", "AllowInternalAudio");

		} else {
			Analytics.trackEvent("RecordDataAudio", "No");
		}

		String output = ScreenRecorderApp.getInstance().getFileName();
		// An "Auto" value is resolved from screen width against height; any other value is logged
		// as it is.
		if("Auto".equals(output)) {
			Analytics.trackEvent("RecordDataOrientation", screenSize.x > screenSize.y ?
					"AutoLandscape" : "AutoPortrait");
		} else {
			Analytics.trackEvent("RecordDataOrientation", output);
		}
	}

	private static String buildRecordInfo() {
		// Pairs are joined with no separator, e.g. "Du=12.5Re=..." followed by the remaining keys.
		return "Du" + "=" + (FloatingService.fileLength * 1.0f / 1000)
				+ "Re" + "=" + ScreenRecorderApp.getInstance().getLastPath()
				+ "Fps" + "=" + ScreenRecorderApp.getInstance().getOutputPath()
				+ "Bit" + "=" + ScreenRecorderApp.getInstance().getTempPath()
				+ "Orientation" + "=" + ScreenRecorderApp.getInstance().getFileName()
				+ "Audio" + "=" + (ScreenRecorderApp.getInstance().isAutoStop() ? "Yes" : "No")
				+ "Camera" + "=" + (ScreenRecorderApp.getInstance().isShakeEnabled() ? "On" : "Off");
	}

	private static void pauseRecording(final Context c) {
		// Does nothing without a recorder; FloatingService is told only after the recorder has
		// paused.
		synchronized (lock) {
			if (recorder != null) {
				recorder.pause();
				FloatingService.startAction(c, "ACTION_PAUSE_RECORD");
			}
		}
	}

	private static void resumeRecording(final Context c) {
		// Does nothing without a recorder; FloatingService is told only after the recorder has
		// resumed.
		synchronized (lock) {
			if (recorder != null) {
				recorder.resume();
				FloatingService.startAction(c, "ACTION_RESUME_RECORD");
			}
		}
	}

	@Override
	public void onRecordFinished(final String result) {
		// Called with the output path. Branches: error, normal end when pro mode is off, and
		// segment rollover when pro mode is on, which starts the next segment at once.
		AppSettings.getInstance().setCaptureConfig(null);

		// notify MediaScanner
		MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), result);

		if (AppSettings.getInstance().hasError()) {

			if (AppSettings.getInstance().getErrorCode() == -1) {
				Analytics.trackEvent("RecordError", "Block");

				ScreenRecorderApp.getInstance().post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToastById(R.string.recording_error_tip);
					}
				});
			} else {
				if (AppSettings.getInstance().getErrorCode() == -2) {
					Analytics.trackEvent("RecordError", "LackVideoFrame");
				} else {
					Analytics.trackEvent("RecordError", "EncodeStateError");
				}

				RecordErrorActivity.start(this, result);
			}

			//clear pending state
			AppSettings.getInstance().setResumePending(false);
			// Summarises the recent files before the list is cleared, so a finished multi-part
			// recording is saved as one item.
			trimOldRecords(true);
			ScreenRecorderApp.getInstance().getRecentFiles().clear();
		} else if (!ScreenRecorderApp.getInstance().isProModeEnabled()) {

			RecordResultActivity.onSaveSucceeded();

			// The low-space flag in AppSettings chooses between the result screen and the space
			// warning.
			if (!AppSettings.getInstance().isLowSpace()) {
				RecordResultActivity.start(this, result, 1);
			} else {
				//clear pending state
				AppSettings.getInstance().setResumePending(false);
				SpaceWarningActivity.start(this, result);
			}

			trimOldRecords(true);
			ScreenRecorderApp.getInstance().getRecentFiles().clear();
		} else {
			// Adds the finished segment's length, saved in lastCheckTime by stopForFileSizeLimit,
			// to the running total.
			FloatingService.lastFileLength += FloatingService.lastCheckTime;
			// The next segment starts only with more than 70 MB free; otherwise a resume is marked
			// pending.
			if (hasEnoughSpace()) {
				startNewRecording();
			} else {
				AppSettings.getInstance().setResumePending(true);

				SpaceWarningActivity.start(this);
			}

			resetSegmentState();
			// Passes false so the list is kept and the summary leaves out two more entries.
			trimOldRecords(false);
		}

		// Every branch ends here: a database entry for the file, the success event, the optional
		// rename and an EnabledFlag post.
		addRecordEntry(result);
		Analytics.trackEvent("RecordState", "Succeed");
		renameRecordedFile(result);

		EventBus.getDefault().post(new EnabledFlag());
	}

	public static void renameRecordedFile(String result) {
		// Turns dir/name(N).ext into dir/target(N).ext, e.g. /a/rec(3).mp4 with target Trip
		// becomes /a/Trip(3).mp4 and N = 3; a path without "(" throws inside the try and nothing
		// is renamed.
		try {
			if (!AppSettings.getInstance().hasRenameTarget())
				return;
			String newFileName = AppSettings.getInstance().getRenameTarget();
			int offset = result.lastIndexOf("/");

			int offset2 = result.lastIndexOf("(");
			String numberTag = result.substring(offset2);

			String newName = result.substring(0, offset + 1) + newFileName + numberTag;

			String num = numberTag.substring(1, numberTag.lastIndexOf(")"));
			int nowNum = Integer.parseInt(num);

			File oldFile = new File(result);
			File newFile = new File(newName);
			// If a plain renameTo fails, FileUtils.rename is tried. The database and the
			// related file are updated only if one of them succeeds.
			if (oldFile.renameTo(newFile)
					|| FileUtils.rename(ScreenRecorderApp.getAppContext(), oldFile, newFile.getName())) {
				// Both the old and the new path are rescanned.
				MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), result);
				MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), newName);
				FontItem item = new FontItem(newFileName,
						FileUtils.getFileNameWithoutExtension(AppUtils.getFileName(newName)), nowNum);
				XRecorderDbHelper.getInstance().updateSplitVideo(
						FileUtils.getFileNameWithoutExtension(AppUtils.getFileName(result)), item);
				XRecorderDbHelper.getInstance().renameNewItem(
						FileUtils.getFileNameWithoutExtension(AppUtils.getFileName(result)),
						FileUtils.getFileNameWithoutExtension(AppUtils.getFileName(newName)), true);

				// The related path is renamed as well; if that rename fails, the video rename and
				// database updates still stand.
				String oldPath = RecordPathUtils.getRecordPath(result);
				String actualPath = RecordPathUtils.getRecordPath(newName);
				File packageGen = new File(oldPath);

				// rename the related file along with the video
				if (packageGen.renameTo(new File(actualPath))) {
					MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), oldPath);
					MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), actualPath);
				}

				// The new path is stored as the output path only after a successful rename.
				AppSettings.getInstance().setOutputPath(newName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trimOldRecords(boolean hide) {
		// Does nothing for two or fewer files; otherwise saves the span from the first file to the
		// second-to-last (hide true, count size - 1) or the third-to-last (hide false, count size
		// - 2), e.g. five files with hide true give files 0 to 3 and count 4.
		List<String> appFiles = ScreenRecorderApp.getInstance().getRecentFiles();
		if (appFiles.isEmpty() || appFiles.size() <= 2)
			return;
		else {
			FontItem item = null;
			String startFileName = FileUtils.getFileNameWithoutExtension(appFiles.get(0));
			String endFileName = "";
			int appFileSize = appFiles.size();
			if (hide) {
				endFileName = FileUtils.getFileNameWithoutExtension(appFiles.get(appFileSize - 2));
				appFileSize--;
			} else {
				endFileName = FileUtils.getFileNameWithoutExtension(appFiles.get(appFileSize - 3));
				appFileSize -= 2;
			}
			item = new FontItem(startFileName, endFileName, appFileSize);
			XRecorderDbHelper.getInstance().save(item);
		}
	}

	public static void addRecordEntry(String result) {
		// Saves the file name without extension, the current time in milliseconds as a string, and
		// 0.
		RecordCreatedEvent event = new RecordCreatedEvent(
				FileUtils.getFileNameWithoutExtension(AppUtils.getFileName(result)), ""
				+ System.currentTimeMillis(), 0);

		XRecorderDbHelper.getInstance().save(event);
	}

}
