/*
 * Drives a music playback screen. It sends play, pause, seek, skip, shuffle and repeat requests to
 * PlayerService as started-service intents and as CTL, REPEAT and SHUFFLE broadcasts.
 * PlayerReceiver writes the progress, duration and track-index broadcasts it receives back into
 * the views. The static isPlaying, isPause and isGetFFT flags and the mp3Infos list are state
 * shared by the UI, the receiver and a background startCon thread. Once RECORD_AUDIO is granted,
 * startCon samples the microphone and finds the dominant frequency with the nested FFT and Complex
 * classes; while a Bluetooth device is connected and music plays, it broadcasts a RateUtils string
 * through ACTION_SEND.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renterel.ble.foloveyou.constant.AppConstant;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.Mp3Info;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.service.PlayerService;
import com.renterel.ble.foloveyou.tool.Log;
import com.renterel.ble.foloveyou.ui.fragment.MusciControl_LocalFragment;
import com.renterel.ble.foloveyou.ui.view.BaseVisualizerView;
import com.renterel.ble.foloveyou.ui.view.CircleImageView;
import com.renterel.ble.foloveyou.util.MediaUtil;
import com.renterel.ble.foloveyou.util.RateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseActivity calls the hooks below: getLayoutId supplies the layout, initView does all setup and
 * initData is empty.
 */
public class PlayMusicActivity extends BaseActivity {

	private TextView musicTitle = null;
	private TextView musicArtist = null;
	private ImageView previousBtn;
	private ImageView repeatBtn;
	private ImageView playBtn;
	private ImageView shuffleBtn;
	private ImageView nextBtn;
	private SeekBar music_progressBar;

	private TextView currentProgress;
	private TextView finalProgress;

	/**
	 * The START broadcast rebuilds these against PlayerService.audioSessionId, and onDestroy
	 * releases the Visualizer.
	 */
	private Visualizer mVisualizer;
	private BaseVisualizerView mBaseVisualizerView;
	private Intent mIntent;
	private RelativeLayout seekbarLayout;
	private LinearLayout pp_lay;
	private LinearLayout ghq_lay;
	CircleImageView ivMusicAblum;

	/**
	 * Index into mp3Infos of the track shown. next_music and previous_music clamp it to the list
	 * bounds, and UPDATE_ACTION overwrites it with the received index after a bounds check.
	 */
	private int listPosition;
	private Animation albumanim;

	/**
	 * onRequestPermissionsResult matches this request code. The array lists every permission that
	 * hasBasePhoneAuth must find granted before the capture thread may start.
	 */
	private static final int authBaseRequestCode = 19;
	private static final String[] authBaseArr = new String[] { Manifest.permission.RECORD_AUDIO };

	private String title;
	private String artist;
	private String url;
	private startCon thread;
	/**
	 * Message code sent with a full play request; initViews, firstplay and listplay set it to
	 * PLAY_MSG.
	 */
	private int flag;

	/**
	 * Every assignment here keeps isNoneShuffle the inverse of isShuffle. The repeat button moves
	 * repeatState only between isNoneRepeat and isCurrentRepeat, so the isAllRepeat cases only
	 * break.
	 */
	private boolean isNoneShuffle;
	private boolean isShuffle;
	private final int isCurrentRepeat = 1;
	private final int isAllRepeat = 2;
	private final int isNoneRepeat = 3;
	private int repeatState;
	private int currentTime;
	private boolean isLastMusic;
	private boolean isFirstMusic;
	/**
	 * True until a full play request carrying url and listPosition has been sent. While it is
	 * true, play, next and seek send that first request instead of a control message, and previous
	 * only shows a toast. An UPDATE_ACTION at index 0 with no repeat sets it back to true.
	 */
	private boolean isFirstTime = true;
	private PlayerReceiver playerReceiver;
	private AudioManager am;
	int maxVolume;
	int currentVolume;
	/**
	 * Seek position held back until a duration arrives; -1 means no seek is pending. While it is
	 * not -1, PlayerReceiver ignores MUSIC_CURRENT, so the thumb stays where the user left it.
	 */
	private int frist_progress = -1;
	/**
	 * Broadcast action names shared with other components; PlayerReceiver listens for START,
	 * UPDATE_ACTION, MUSIC_CURRENT and MUSIC_DURATION.
	 */
	public static final String SHUFFLE_ACTION = "com.xtkj.ble.dolp.SHUFFLE_ACTION";
	public static final String REPEAT_ACTION = "com.xtkj.ble.dolp.REPEAT_ACTION";
	public static final String UPDATE_ACTION = "com.xtkj.ble.dolp.UPDATE_ACTION";
	public static final String CTL_ACTION = "com.xtkj.ble.dolp.CTL_ACTION";
	public static final String MUSIC_CURRENT = "com.xtkj.ble.dolp.MUSIC_CURRENT";
	public static final String MUSIC_DURATION = "com.xtkj.ble.dolp.MUSIC_DURATION";
	public static final String START = "com.xtkj.ble.dolp.START";
	public static final String SHOW_LRC = "com.xtkj.ble.dolp.SHOW_LRC";
	public static final String MUSIC_PLAYING = "com.xtkj.ble.dolp.MUSIC_PLAYING";
	/**
	 * Visualizer height in dp, multiplied by display density: 50 at a density of 2.0 gives 100 px.
	 */
	private static final float VISUALIZER_HEIGHT_DIP = 50f;
	private Runnable callback = new Runnable() {

		@Override
		public void run() {
		}
	};
	/**
	 * Bound to the looper of the thread that builds the activity. Message 0 carries a seek
	 * position in arg1; the MUSIC_DURATION branch posts it once a pending seek has been scaled to
	 * the duration. postDelayed also uses this handler.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.setAction("com.xtkj.ble.dolp.MUSIC_SERVICE");
				intent.putExtra("url", url);
				intent.putExtra("listPosition", listPosition);
				intent.putExtra("MSG", AppConstant.PlayerMsg.PROGRESS_CHANGE);
				intent.putExtra("progress", msg.arg1);// 进度
				intent.setPackage(getPackageName());
				startService(intent);
				// Clearing the pending seek lets MUSIC_CURRENT update the views again.
				frist_progress = -1;
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Static so that startCon and other classes can read them; isPlaying gates the thread's
	 * broadcasts. initViews and onDestroy reset them.
	 */
	public static boolean isPlaying;
	public static boolean isPause;
	/**
	 * Playlist shared at class level; initView either copies entries into it or replaces it with
	 * the list from the intent.
	 */
	public static List<Mp3Info> mp3Infos = new ArrayList<Mp3Info>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_playmusic;
	}

	@Override
	protected void initView() {
		setTitle(getString(R.string.SoundControlMode));
		setLeftImgClickListener();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ivMusicAblum = findViewById(R.id.iv_music_ablum);
		// The list is static, so clearing it first keeps out entries from an earlier instance.
		mp3Infos.clear();
		mIntent = getIntent();
		int intExtra = mIntent.getIntExtra("local", -1);
		// With local == 1 the entries are copied from the fragment's static list, so a later clear
		// of mp3Infos leaves the fragment's list intact. Otherwise the field is replaced by the
		// deserialized list from the intent.
		if (intExtra == 1) {
			listPosition = mIntent.getIntExtra("position", -1);
			mp3Infos.addAll(MusciControl_LocalFragment.mp3Infos);
		} else {
			listPosition = mIntent.getIntExtra("position", -1);
			@SuppressWarnings("unchecked")
			List<Mp3Info> arrayListExtra = (List<Mp3Info>) mIntent.getSerializableExtra("musci_list");
			mp3Infos = arrayListExtra;
		}
		startService(new Intent(this, PlayerService.class));
		musicTitle = findViewById(R.id.musicTitle);
		musicArtist = findViewById(R.id.musicArtist);
		previousBtn = findViewById(R.id.previous_music);
		repeatBtn = findViewById(R.id.repeat_music);
		playBtn = findViewById(R.id.play_music);
		shuffleBtn = findViewById(R.id.shuffle_music);
		nextBtn = findViewById(R.id.next_music);
		music_progressBar = findViewById(R.id.audioTrack);
		currentProgress = findViewById(R.id.current_progress);
		finalProgress = findViewById(R.id.final_progress);

		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		setViewOnclickListener();
		// initViews resets isPlaying to false, so the branch below always runs firstplay or
		// listplay.
		initViews();
		registerReceiver();
		seekbarLayout = findViewById(R.id.seekbarLayout);
		pp_lay = findViewById(R.id.pp_lay);
		ghq_lay = findViewById(R.id.ghq_lay);
		ghq_lay.setVisibility(View.GONE);
		// isFirstTime starts true on a new instance, so firstplay is taken; it sends PLAY_MSG with
		// url and listPosition. The flag is cleared first so the buttons treat the track as
		// already started.
		if (isFirstTime) {
			isFirstTime = false;
			if (!isPlaying) {
				firstplay();
			}
		} else {
			if (!isPlaying) {
				listplay();
			}
		}
		// Starts the microphone thread now, or after the permission dialog.
		initNavi();
	}

	/**
	 * Asks PackageManager about each entry of authBaseArr for this package and returns false at
	 * the first one not granted.
	 */
	private boolean hasBasePhoneAuth() {
		PackageManager pm = this.getPackageManager();
		for (String auth : authBaseArr) {
			if (pm.checkPermission(auth, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private void initNavi() {
		if (!hasBasePhoneAuth()) {
			// On this path the thread starts only from onRequestPermissionsResult.
			this.requestPermissions(authBaseArr, authBaseRequestCode);
			return;
		} else {
			thread = new startCon();
			thread.requestStart();
			thread.start();
		}
	}

	/**
	 * 动态权限回调方法
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == authBaseRequestCode) {
			// Only the first result is checked, which fits authBaseArr having a single entry.
			// Denial closes the screen.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				thread = new startCon();
				thread.requestStart();
				thread.start();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting isGetFFT true and isPlaying false stops the capture loop's broadcasts before the
		// loop is asked to exit.
		isGetFFT = true;
		isPlaying = false;
		isPause = true;
		mp3Infos.clear();
		unregisterReceiver(playerReceiver);
		try {
			if (thread != null) {
				// requestExit stops and releases the AudioRecord from this thread; the loop then
				// leaves at its next check of FALG.
				if (thread.isStart()) {
					thread.requestExit();
				}
			}
			if (mVisualizer != null) {
				mVisualizer.setEnabled(false);
				mVisualizer.release();
			}
		} catch (Exception e) {

		}
		try {
			stopService(new Intent(this, PlayerService.class));
		} catch (Exception e) {

		}
		// Runs 200 ms later, after the thread and service have been stopped. It sends the zero
		// command only if BluetoothService reports a connection at that moment.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
					Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
					intent.putExtra("STR", "Vibrate:0;");
					sendBroadcast(intent);
				}
			}
		}, 200);
	}

	/**
	 * Covers the playback broadcasts plus the GATT connect and disconnect actions that swap the
	 * connection icon.
	 */
	private void registerReceiver() {
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(START);
		filter.addAction(UPDATE_ACTION);
		filter.addAction(MUSIC_CURRENT);
		filter.addAction(MUSIC_DURATION);
		filter.addAction("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED");
		filter.addAction("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 26 及以上使用带 flags 的注册方法
			registerReceiver(playerReceiver, filter, RECEIVER_EXPORTED);
		} else {
			registerReceiver(playerReceiver, filter);
		}
	}

	/**
	 * Resets the modes to no shuffle and no repeat, and playback to paused with isGetFFT true,
	 * then shows the current track. Requires listPosition to be a valid index whenever mp3Infos is
	 * non-empty.
	 */
	public void initViews() {
		isNoneShuffle = true;
		isShuffle = false;
		repeatState = isNoneRepeat;

		flag = AppConstant.PlayerMsg.PLAY_MSG;
		isPlaying = false;
		isPause = true;
		isGetFFT = true;
		if (mp3Infos.size() > 0) {
			Mp3Info mp3Info = mp3Infos.get(listPosition);

			title = mp3Info.getTitle();
			artist = mp3Info.getArtist();
			url = mp3Info.getUrl();
			musicTitle.setText(title);
			musicArtist.setText(artist);
			showArtwork(mp3Info);
		}
		switch (repeatState) {
		case isCurrentRepeat:
			repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop);
			break;
		case isAllRepeat:
			break;
		case isNoneRepeat:
			repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop_no);
			break;
		}

		if (isShuffle) {
			isNoneShuffle = false;
			shuffleBtn.setBackgroundResource(R.drawable.ico_playmusic_1);

		} else {
			isNoneShuffle = true;
			shuffleBtn.setBackgroundResource(R.drawable.ico_playmusic_1_no);
		}
	}

	private void setViewOnclickListener() {
		ViewOnclickListener listener = new ViewOnclickListener();
		previousBtn.setOnClickListener(listener);
		repeatBtn.setOnClickListener(listener);
		playBtn.setOnClickListener(listener);
		shuffleBtn.setOnClickListener(listener);
		nextBtn.setOnClickListener(listener);
		music_progressBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
	}

	/**
	 * Runs on the main thread for each registered action and updates the views directly.
	 */
	public class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MUSIC_CURRENT)) {
				// Skipped while a seek is pending, so the thumb does not jump back before the
				// deferred PROGRESS_CHANGE is sent.
				if (frist_progress == -1) {
					currentTime = intent.getIntExtra("currentTime", -1); // 当前播放进度
					currentProgress.setText(MediaUtil.formatTime(currentTime)); // 设置文本进度
					music_progressBar.setProgress(currentTime); // seekbar设置进度
				}
			} else if (action.equals(MUSIC_DURATION)) {
				int duration = intent.getIntExtra("duration", -1); // 歌曲总时长
				music_progressBar.setMax(duration); // seekbar设置总时长
				finalProgress.setText(MediaUtil.formatTime(duration)); // 设置文本显示总时间

				// The pending value is read as a percentage of the duration. For example, 40 with
				// a duration of 200000 gives 40 * 200000 / 100 = 80000, which is shown on the bar
				// and sent to the service through handler message 0.
				if (frist_progress != -1) {
					frist_progress = frist_progress * duration / 100;
					music_progressBar.setProgress(frist_progress);
					Message message = new Message();
					message.what = 0;
					message.arg1 = frist_progress;
					handler.sendMessage(message);
				}
			} else if (action.equals(UPDATE_ACTION)) {
				int current = intent.getIntExtra("current", -1); // 获取当前播放歌曲位置，并显示。
				// A missing or out-of-range index is ignored, so the get calls below cannot throw.
				if (mp3Infos == null || current < 0 || current >= mp3Infos.size()) {
					return;
				}
				listPosition = current;
				url = mp3Infos.get(listPosition).getUrl();
				showArtwork(mp3Infos.get(listPosition));
				if (listPosition >= 0) {
					musicTitle.setText(mp3Infos.get(listPosition).getTitle());
					musicArtist.setText(mp3Infos.get(listPosition).getArtist());
				}
				// Index 0 is handled specially. Right after previous_music reaches the first
				// track, isFirstMusic limits this to showing the stored duration, once. Otherwise
				// the shuffle flag or repeat state decides the UI: with no repeat it shows stopped
				// and sets isFirstTime, so the next play sends a full request.
				if (listPosition == 0) {
					if (isFirstMusic) {
						finalProgress.setText(MediaUtil.formatTime(mp3Infos.get(listPosition).getDuration())); // 设置文本显示总时间
						isFirstMusic = false;
						return;
					}
					if (isShuffle) {
						finalProgress.setText(MediaUtil.formatTime(mp3Infos.get(listPosition).getDuration())); // 设置文本显示总时间
						playBtn.setBackgroundResource(R.drawable.pause_selector);
						isPause = false;
						isPlaying = true;
						return;
					}
					switch (repeatState) {
					case isCurrentRepeat:
						shuffleBtn.setClickable(false);
						repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop);
						finalProgress.setText(MediaUtil.formatTime(mp3Infos.get(listPosition).getDuration())); // 设置文本显示总时间
						playBtn.setBackgroundResource(R.drawable.pause_selector);
						isPause = false;
						isPlaying = true;
						break;
					case isAllRepeat:
						break;
					case isNoneRepeat:
						shuffleBtn.setClickable(true);
						repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop_no);
						finalProgress.setText(MediaUtil.formatTime(mp3Infos.get(listPosition).getDuration())); // 设置文本显示总时间
						playBtn.setBackgroundResource(R.drawable.play_selector);
						isPause = true;
						isPlaying = false;
						isFirstTime = true;
						break;
					}
				}
			} else if ("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED".equals(action)) {
				setRightImgClickListener(R.drawable.connection1);
			} else if ("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED".equals(action)) {
				setRightImgClickListener(R.drawable.connection2);
			} else if (START.equals(action)) {
				try {
					if (mVisualizer != null) {
						mVisualizer.setEnabled(false);
						mVisualizer.release();
						mVisualizer = null;
					}
					if (mBaseVisualizerView != null) {
						mBaseVisualizerView = null;
					}
					mBaseVisualizerView = new BaseVisualizerView(getApplicationContext(), handler, callback);
					mBaseVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (VISUALIZER_HEIGHT_DIP * getResources().getDisplayMetrics().density)));
					mVisualizer = new Visualizer(PlayerService.audioSessionId);

					int captureSize = Visualizer.getCaptureSizeRange()[1];
					if (mVisualizer != null) {
						mVisualizer.setCaptureSize(captureSize);
						mBaseVisualizerView.setVisualizer(mVisualizer);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mVisualizer != null) {
					mVisualizer.setEnabled(true);
				}
			}
		}
	}

	private void setupVisualizerFxAndUi() {
	}

	/**
	 * Only user moves are forwarded, so setProgress calls from PlayerReceiver never trigger a
	 * seek.
	 */
	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.audioTrack:
				if (fromUser) {
					audioTrackChange(progress);
				}
				break;
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

	private class ViewOnclickListener implements View.OnClickListener {

		/**
		 * One Intent instance is reused for pause and continue. putExtra overwrites MSG on each
		 * press, and those paths never add url or listPosition.
		 */
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// Turning shuffle on first forces repeat off: it broadcasts REPEAT_ACTION with
			// isNoneRepeat and CTL control 3, then sends control 4 and SHUFFLE_ACTION true.
			// Turning it off sends control 3, restores the repeat icon and broadcasts
			// SHUFFLE_ACTION false.
			case R.id.shuffle_music:
				Intent shuffleIntent = new Intent(SHUFFLE_ACTION);
				if (isNoneShuffle) {
					repeat_none();
					repeatState = isNoneRepeat;
					Intent repeatIntent = new Intent(REPEAT_ACTION);
					repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop_no);
					repeatIntent.putExtra("repeatState", isNoneRepeat);
					sendBroadcast(repeatIntent);
					shuffleBtn.setBackgroundResource(R.drawable.ico_playmusic_1);
					isNoneShuffle = false;
					isShuffle = true;
					repeat_none();
					shuffleMusic(true);
					shuffleIntent.putExtra("shuffleState", true);
					sendBroadcast(shuffleIntent);
					return;
				}
				if (isShuffle) {
					shuffleBtn.setBackgroundResource(R.drawable.ico_playmusic_1_no);
					isShuffle = false;
					isNoneShuffle = true;
					shuffleMusic(false);
					switch (repeatState) {
					case isCurrentRepeat:
						repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop);
						break;
					case isAllRepeat:
						break;
					case isNoneRepeat:
						repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop_no);
						break;
					}
					shuffleIntent.putExtra("shuffleState", false);
					sendBroadcast(shuffleIntent);
				} else {
					return;
				}
				break;
			case R.id.previous_music: // 上一首
				if (isFirstTime) {
					Toast.makeText(PlayMusicActivity.this, getString(R.string.str_mysys), Toast.LENGTH_SHORT).show();
				} else {
					previous_music();
				}
				break;

			case R.id.play_music: // 播放,暂停
				// The first press sends a full PLAY_MSG with url and position, because no track
				// request has gone out since isFirstTime was last set.
				if (isFirstTime) {
					playBtn.setBackgroundResource(R.drawable.pause_selector);
					Intent intent = new Intent();
					intent.setAction("com.xtkj.ble.dolp.MUSIC_SERVICE");
					intent.putExtra("listPosition", listPosition);
					intent.putExtra("url", url);
					intent.putExtra("MSG", flag);
					intent.setPackage(getPackageName());
					startService(intent);
					isFirstTime = false;
					isPlaying = true;
					isPause = false;
					if (albumanim != null) {
						ivMusicAblum.startAnimation(albumanim);
					}
				} else if (isPlaying) { // 正在播放
					playBtn.setBackgroundResource(R.drawable.play_selector);
					intent.setAction("com.xtkj.ble.dolp.MUSIC_SERVICE");
					intent.putExtra("MSG", AppConstant.PlayerMsg.PAUSE_MSG);
					intent.setPackage(getPackageName());
					startService(intent);
					isPlaying = false;
					isPause = true;
					if (albumanim != null) {
						ivMusicAblum.clearAnimation();
					}
					// Sends the zero command 200 ms after pausing, so that it follows any
					// capture-loop round that had already passed its isPlaying check.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
								Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
								intent.putExtra("STR", "Vibrate:0;");
								sendBroadcast(intent);
							}
						}
					}, 200);
				} else if (isPause) {
					playBtn.setBackgroundResource(R.drawable.pause_selector);
					if (albumanim != null) {
						ivMusicAblum.startAnimation(albumanim);
					}
					intent.setAction("com.xtkj.ble.dolp.MUSIC_SERVICE");
					intent.putExtra("MSG", AppConstant.PlayerMsg.CONTINUE_MSG);
					intent.setPackage(getPackageName());
					startService(intent);
					isPause = false;
					isPlaying = true;
				}
				break;

			case R.id.next_music: // 下一首
				if (isFirstTime) {
					// Before the first play, next is allowed only when the list has at least two
					// tracks.
					if (mp3Infos.size() > 1) {
						isFirstTime = false;
						next_music();
					} else {
						Toast.makeText(PlayMusicActivity.this, getString(R.string.str_myxys), Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					next_music();
				}
				break;

			case R.id.repeat_music:
				// Repeat-one and shuffle exclude each other. Enabling repeat-one turns shuffle off
				// first, sending CTL control 3, then control 1; pressing again sends control 3.
				// The switch below updates the icon and broadcasts REPEAT_ACTION with the new
				// state.
				if (repeatState == isNoneRepeat) {
					shuffleBtn.setBackgroundResource(R.drawable.ico_playmusic_1_no);
					isShuffle = false;
					isNoneShuffle = true;
					shuffleMusic(false);
					repeat_one();
					repeatState = isCurrentRepeat;
				} else if (repeatState == isCurrentRepeat) {
					repeat_none();
					repeatState = isNoneRepeat;
				}
				Intent repeatIntent = new Intent(REPEAT_ACTION);
				switch (repeatState) {
				case isCurrentRepeat:
					repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop);
					repeatIntent.putExtra("repeatState", isCurrentRepeat);
					sendBroadcast(repeatIntent);
					break;
				case isAllRepeat:
					break;
				case isNoneRepeat:
					repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop_no);
					repeatIntent.putExtra("repeatState", isNoneRepeat);
					sendBroadcast(repeatIntent);
					break;
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Resets to no shuffle and no repeat, marks playback as playing, shows the track and sends
	 * PLAY_MSG with url and listPosition. Returns without playing when listPosition is past the
	 * end of mp3Infos.
	 */
	public void firstplay() {
		isNoneShuffle = true;
		isShuffle = false;
		repeatState = isNoneRepeat;
		if (mp3Infos.size() <= listPosition) {
			return;
		}
		Mp3Info mp3Info = mp3Infos.get(listPosition);
		title = mp3Info.getTitle();
		artist = mp3Info.getArtist();
		url = mp3Info.getUrl();
		flag = AppConstant.PlayerMsg.PLAY_MSG;

		isPlaying = true;
		isPause = false;
		musicTitle.setText(title);
		musicArtist.setText(artist);
		showArtwork(mp3Info);
		// repeatState and isShuffle were just reset, so the shuffle button is made clickable, the
		// no-loop icon is shown and the repeat button is enabled.
		switch (repeatState) {
		case isCurrentRepeat:
			shuffleBtn.setClickable(false);
			repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop);
			break;
		case isAllRepeat:
			break;
		case isNoneRepeat:
			shuffleBtn.setClickable(true);
			repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop_no);
			break;
		}

		if (isShuffle) {
			isNoneShuffle = false;
			shuffleBtn.setBackgroundResource(R.drawable.ico_playmusic_1);
			repeatBtn.setClickable(false);
		} else {
			isNoneShuffle = true;
			shuffleBtn.setBackgroundResource(R.drawable.ico_playmusic_1_no);
			repeatBtn.setClickable(true);
		}

		playBtn.setBackgroundResource(R.drawable.pause_selector);
		// Broadcasts CTL control 3 before the play request goes to the service.
		repeat_none();
		Intent intent = new Intent();
		intent.setAction("com.xtkj.ble.dolp.MUSIC_SERVICE");
		intent.putExtra("url", url);
		intent.putExtra("listPosition", listPosition);
		intent.putExtra("MSG", flag);
		intent.setPackage(getPackageName());
		startService(intent);
	}

	/**
	 * 随机播放
	 * 
	 * @param shuffle
	 */
	public void shuffleMusic(boolean shuffle) {
		// Sends CTL control 4 when shuffle is true and 3 otherwise; repeat_none also sends 3.
		if (shuffle) { // 开启随机
			Intent intent = new Intent(CTL_ACTION);
			intent.putExtra("control", 4);
			sendBroadcast(intent);
		} else { // 关闭随机
			Intent intent = new Intent(CTL_ACTION);
			intent.putExtra("control", 3);
			sendBroadcast(intent);
		}
	}

	/**
	 * 歌曲进度变化控制
	 * 
	 * @param progress
	 */
	public void audioTrackChange(int progress) {
		// Before the first play, the position cannot be applied yet. It is stored in
		// frist_progress and S_PLAY_MSG starts the track; PlayerReceiver completes the seek when
		// MUSIC_DURATION arrives. Afterwards, PROGRESS_CHANGE carries the position directly, and a
		// paused track is shown as playing.
		if (isFirstTime) {
			playBtn.setBackgroundResource(R.drawable.pause_selector);
			isFirstTime = false;
			isPlaying = true;
			isPause = false;
			frist_progress = progress;
			Intent intent = new Intent();
			intent.setAction("com.xtkj.ble.dolp.MUSIC_SERVICE");
			intent.putExtra("url", url);
			intent.putExtra("listPosition", listPosition);
			intent.putExtra("MSG", AppConstant.PlayerMsg.S_PLAY_MSG);
			intent.setPackage(getPackageName());
			startService(intent);
		} else {
			if (isPause) {
				playBtn.setBackgroundResource(R.drawable.pause_selector);
				isPause = false;
				isPlaying = true;
			}
			Intent intent = new Intent();
			intent.setAction("com.xtkj.ble.dolp.MUSIC_SERVICE");
			intent.putExtra("url", url);
			intent.putExtra("listPosition", listPosition);
			intent.putExtra("MSG", AppConstant.PlayerMsg.PROGRESS_CHANGE);
			intent.putExtra("progress", progress);// 进度
			intent.setPackage(getPackageName());
			startService(intent);
		}
	}

	/**
	 * 设置当前歌曲重复播放
	 */
	public void repeat_one() {
		Intent intent = new Intent(CTL_ACTION);
		intent.putExtra("control", 1);
		sendBroadcast(intent);
	}

	/**
	 * 取消重复播放
	 */
	public void repeat_none() {
		Intent intent = new Intent(CTL_ACTION);
		intent.putExtra("control", 3);
		sendBroadcast(intent);
	}

	/**
	 * 上一首
	 */
	public void previous_music() {
		playBtn.setBackgroundResource(R.drawable.pause_selector);
		// Stepping back from 0 gives -1, which is reset to 0 with a toast and no request. Reaching
		// 0 sets isFirstMusic, so the following UPDATE_ACTION for index 0 only refreshes the
		// duration text.
		listPosition = listPosition - 1;
		if (listPosition >= 0) {
			Mp3Info mp3Info = mp3Infos.get(listPosition);
			showArtwork(mp3Info);
			musicTitle.setText(mp3Info.getTitle());
			musicArtist.setText(mp3Info.getArtist());
			url = mp3Info.getUrl();

			Intent intent = new Intent();
			intent.setAction("com.xtkj.ble.dolp.MUSIC_SERVICE");
			intent.putExtra("url", mp3Info.getUrl());
			intent.putExtra("listPosition", listPosition);
			intent.putExtra("MSG", AppConstant.PlayerMsg.PRIVIOUS_MSG);
			intent.setPackage(getPackageName());
			startService(intent);
			// isPause is cleared only when coming from a non-playing state; isPlaying is set
			// either way.
			if (!isPlaying) {
				isPause = false;
			}
			isPlaying = true;
			if (listPosition == 0) {
				isFirstMusic = true;
			}
		} else {
			listPosition = 0;
			Toast.makeText(PlayMusicActivity.this, getString(R.string.str_mysys), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 下一首
	 */
	public void next_music() {
		playBtn.setBackgroundResource(R.drawable.pause_selector);
		// Past the end, for example index 3 in a list of 3, the position is clamped back to size -
		// 1 and only a toast is shown.
		listPosition = listPosition + 1;
		if (listPosition <= mp3Infos.size() - 1) {
			Mp3Info mp3Info = mp3Infos.get(listPosition);
			showArtwork(mp3Info);
			url = mp3Info.getUrl();
			musicTitle.setText(mp3Info.getTitle());
			musicArtist.setText(mp3Info.getArtist());

			Intent intent = new Intent();
			intent.setAction("com.xtkj.ble.dolp.MUSIC_SERVICE");
			intent.putExtra("url", mp3Info.getUrl());
			intent.putExtra("listPosition", listPosition);
			intent.putExtra("MSG", AppConstant.PlayerMsg.NEXT_MSG);
			intent.setPackage(getPackageName());
			startService(intent);
			if (!isPlaying) {
				isPause = false;
			}
			isPlaying = true;
		} else {

			listPosition = mp3Infos.size() - 1;
			Toast.makeText(this, getString(R.string.str_myxys), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Requires listPosition to be a valid index. flag is set to PLAY_MSG here, so the PLAY_MSG
	 * branch below sends a full play request with url and position.
	 */
	public void listplay() {
		Mp3Info mp3Info = mp3Infos.get(listPosition);
		title = mp3Info.getTitle();
		artist = mp3Info.getArtist();
		url = mp3Info.getUrl();
		flag = AppConstant.PlayerMsg.PLAY_MSG;

		isPlaying = true;
		isPause = false;
		musicTitle.setText(title);
		musicArtist.setText(artist);
		showArtwork(mp3Info);
		switch (repeatState) {
		case isCurrentRepeat:
			repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop);
			break;
		case isAllRepeat:
			break;
		case isNoneRepeat:
			repeatBtn.setBackgroundResource(R.drawable.ico_playmusic_loop_no);
			break;
		}

		if (isShuffle) {
			isNoneShuffle = false;
			shuffleBtn.setBackgroundResource(R.drawable.ico_playmusic_1);
		} else {
			isNoneShuffle = true;
			shuffleBtn.setBackgroundResource(R.drawable.ico_playmusic_1_no);
		}

		if (flag == AppConstant.PlayerMsg.PLAYING_MSG) {
			Toast.makeText(this, getString(R.string.str_zzbf) + title, Toast.LENGTH_SHORT).show();
			Intent lrcIntent = new Intent();
			lrcIntent.setAction("com.xtkj.ble.dolp.SHOW_LRC");
			lrcIntent.putExtra("listPosition", listPosition);
			sendBroadcast(lrcIntent);
		} else if (flag == AppConstant.PlayerMsg.PLAY_MSG) {
			playBtn.setBackgroundResource(R.drawable.pause_selector);
			Intent intent = new Intent();
			intent.setAction("com.xtkj.ble.dolp.MUSIC_SERVICE");
			intent.putExtra("url", url);
			intent.putExtra("listPosition", listPosition);
			intent.putExtra("MSG", flag);
			intent.setPackage(getPackageName());
			startService(intent);

		} else if (flag == AppConstant.PlayerMsg.CONTINUE_MSG) {
			Intent intent = new Intent(this, PlayerService.class);
			playBtn.setBackgroundResource(R.drawable.play_selector);
			intent.setAction("com.xtkj.ble.dolp.MUSIC_SERVICE");
			intent.putExtra("MSG", AppConstant.PlayerMsg.CONTINUE_MSG);
			intent.setPackage(getPackageName());
			startService(intent);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks the connection icon 300 ms after resuming, from BluetoothService.mConnectionState.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
					setRightImgClickListener(R.drawable.connection2);
				} else {
					setRightImgClickListener(R.drawable.connection1);
				}
			}
		}, 300);
	}

	/**
	 * Microphone capture thread. requestStart must set FALG before start(), otherwise run returns
	 * at once. requestExit clears FALG from another thread, which is why the field is volatile.
	 */
	private class startCon extends Thread {
		private volatile boolean FALG;
		private final int BUFFER_SIZE = 4096;
		static final int SAMPLE_RATE_IN_HZ = 44100;
		private AudioRecord mAudioRecord;

		private startCon() {
		}

		public boolean isStart() {
			return FALG;
		}

		public void requestExit() {
			FALG = false;
			try {
				mAudioRecord.stop();
				mAudioRecord.release();
				mAudioRecord = null;
			} catch (Exception e) {

			}
			if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
				Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
				intent.putExtra("STR", "Vibrate:0;");
				sendBroadcast(intent);
			}
		}

		public void requestStart() {
			FALG = true;
		}

		public void run() {
			if (!FALG) {
				return;
			}
			// Records 16-bit PCM at 44100 Hz, matching FFT.SAMPLE_RATE, so bin indices convert to
			// the right frequency. If startRecording throws IllegalStateException, the recorder is
			// released and the thread ends without sending anything.
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
			try {
				mAudioRecord.startRecording();
			} catch (IllegalStateException e) {
				// The microphone is busy or the recorder did not initialise.
				mAudioRecord.release();
				return;
			}
			// 4096 shorts equals FFT.FFT_N, the minimum length GetFrequency accepts.
			short[] buffer = new short[BUFFER_SIZE];

			while (FALG) {

				try {
					mAudioRecord.read(buffer, 0, BUFFER_SIZE);// 读取的数据

					double frequency = FFT.GetFrequency(buffer);
					int value = (int) frequency;
					// Broadcasts only while isGetFFT is false, a device is connected and music is
					// playing; otherwise each round still reads and transforms.
					if ((!isGetFFT) && (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) && (isPlaying)) {
						String str = RateUtils.getRateForVoice(value);

						Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
						intent.putExtra("STR", str);
						sendBroadcast(intent);

						Log.i("MusicDebug", "PLAYing Music!!");
					}

					// Waits RateUtils.SEND_RATE between rounds. An exception in a round is
					// printed, and the loop continues while FALG holds.
					Thread.sleep(RateUtils.SEND_RATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			try {
				mAudioRecord.stop();
				mAudioRecord.release();
				mAudioRecord = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Public, static and volatile so it can be toggled outside the capture thread. The loop sends
	 * only while it is false; initViews and onDestroy set it true.
	 */
	public static volatile boolean isGetFFT;

	/**
	 * Stops the running rotation, loads a fresh rotate animation with a linear interpolator and
	 * starts it. It then shows the track's artwork, or the default artwork when MediaUtil returns
	 * null.
	 */
	private void showArtwork(Mp3Info mp3Info) {
		if (albumanim != null) {
			ivMusicAblum.clearAnimation();
		}
		long soundId = mp3Info.getId();
		Bitmap bitmap = MediaUtil.getArtwork(PlayMusicActivity.this, soundId, mp3Info.getAlbumId(), true, false);

		albumanim = AnimationUtils.loadAnimation(PlayMusicActivity.this, R.anim.rotate_anim);
		albumanim.setInterpolator(new LinearInterpolator());
		ivMusicAblum.startAnimation(albumanim);
		if (bitmap != null) {
			ivMusicAblum.setImageBitmap(bitmap);
		} else {
			ivMusicAblum.setImageBitmap(MediaUtil.getDefaultArtwork(PlayMusicActivity.this, false));
		}
	}

	/**
	 * Finds the dominant frequency of one 4096-sample block at 44100 Hz; each bin is 44100 / 4096,
	 * about 10.77 Hz, wide.
	 */
	public static class FFT {
		public static double GetFrequency(short[] data) {
			if (data.length < FFT_N)
				throw new RuntimeException("Data length lower than " + FFT_N);
			// Only the first FFT_N samples are used; a longer array is truncated.
			Complex[] input = new Complex[FFT_N];
			for (int i = 0; i < FFT_N; ++i) {
				input[i] = new Complex(data[i], 0);
			}
			Complex[] output = getFFT(input);

			// For real input the upper half of the spectrum mirrors the lower half, so only bins 0
			// to 2047 are compared. Bin 0, the DC level, is included.
			double[] results = new double[FFT_N / 2];
			for (int i = 0; i < results.length; ++i) {
				results[i] = output[i].getMod();
			}

			int maxCoefficientIndex = 0;
			for (int i = 1; i < results.length; ++i)
				if (results[i] > results[maxCoefficientIndex])
					maxCoefficientIndex = i;

			// Converts the strongest bin to hertz: index 40 gives 40 * 44100 / 4096, about 430.66
			// Hz.
			return maxCoefficientIndex * SAMPLE_RATE / (double) FFT_N;
		}

		/**
		 * Recursive radix-2 FFT: it splits the input into even and odd samples, transforms each
		 * half and combines them with twiddle factors. The length must be a power of two.
		 */
		public static Complex[] getFFT(Complex[] x) {
			int N = x.length;

			if (N == 1)
				return new Complex[] { x[0] };

			// Only evenness at this level is checked. A length of 12 passes here and fails two
			// levels down, at 3.
			if (N % 2 != 0)
				throw new RuntimeException("N is not a power of 2");

			Complex[] q = new Complex[N / 2];
			Complex[] r = new Complex[N / 2];
			for (int k = 0; k < N / 2; ++k) {
				q[k] = x[2 * k];
				r[k] = x[2 * k + 1];
			}
			Complex[] Q = getFFT(q);
			Complex[] R = getFFT(r);

			Complex[] G = new Complex[N];
			for (int k = 0; k < N / 2; ++k) {
				// wk is e^(-2πik/N). Each butterfly writes Q[k] + wk·R[k] to slot k and Q[k] -
				// wk·R[k] to slot k + N/2.
				double p = -2 * k * Math.PI / N;
				Complex wk = new Complex(Math.cos(p), Math.sin(p));
				G[k] = Q[k].add(wk.multiply(R[k]));
				G[k + N / 2] = Q[k].minus(wk.multiply(R[k]));
			}
			return G;
		}

		public final static int SAMPLE_RATE = 44100;
		public final static int FFT_N = 4096;
	}

	/**
	 * The arithmetic methods return new instances and leave both operands unchanged, so the FFT
	 * can reuse input elements across the split arrays.
	 */
	public static class Complex {
		public Complex() {
			this(0, 0);
		}

		public Complex(Complex num) {
			this(num.real, num.imag);
		}

		public Complex(double real, double imag) {
			this.real = real;
			this.imag = imag;
		}

		@Override
		public String toString() {
			return "(" + real + "+" + imag + "i)";
		}

		public final Complex add(Complex b) {
			return new Complex(real + b.real, imag + b.imag);
		}

		public final Complex minus(Complex b) {
			return new Complex(real - b.real, imag - b.imag);
		}

		/**
		 * Magnitude, used as the strength of a frequency bin.
		 */
		public final double getMod() {
			return Math.sqrt(real * real + imag * imag);
		}

		/**
		 * (a+bi)(c+di) = (ac - bd) + (ad + bc)i.
		 */
		public final Complex multiply(Complex b) {
			return new Complex(real * b.real - imag * b.imag, real * b.imag + imag * b.real);
		}

		public double real;
		public double imag;
	}

}
