/*
 * Plays one video full screen, taking the source from the launching intent, from a network lookup
 * answered over EventBus, or from remote commands posted as PlayerEvent. Key presses and touches
 * open four overlay layers (menu, seek bar, pause, exit); showing the pause or exit layer pauses
 * playback, and dismissing it resumes playback. While a video plays, an inner Handler polls the
 * video widget once a second and feeds position, duration, clock and buffer level to the seek bar.
 * Event registration must come before the intent is read. Every close goes through
 * doFinishActivity, which tears down the widget and ends the process.
 */
package cn.prisarex.tplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.prisarex.tplayer.App;
import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.dlna.DlnaPlayerImpl;
import cn.prisarex.tplayer.eventbus.NetVideoPlayeEvent;
import cn.prisarex.tplayer.eventbus.PlayerEvent;
import cn.prisarex.tplayer.lib.Constants;
import cn.prisarex.tplayer.lib.core.TVideoWidget;
import cn.prisarex.tplayer.lib.dlna.DlnaManager;
import cn.prisarex.tplayer.lib.dlna.DlnaMediaInfo;
import cn.prisarex.tplayer.model.NetVideoModel;
import cn.prisarex.tplayer.utils.LogUtil;
import cn.prisarex.tplayer.utils.MediaUtil;
import cn.prisarex.tplayer.utils.NetVideoUtil;
import cn.prisarex.tplayer.utils.StringUtil;
import cn.prisarex.tplayer.utils.TimeUtil;
import cn.prisarex.tplayer.widget.CustomProgressDialog;
import cn.prisarex.tplayer.widget.PlayerExitLayerWidget;
import cn.prisarex.tplayer.widget.PlayerLayerWidget;
import cn.prisarex.tplayer.widget.PlayerMenuLayerWidget;
import cn.prisarex.tplayer.widget.PlayerPauseLayerWidget;
import cn.prisarex.tplayer.widget.PlayerSeekbarLayerWidget;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * 视频播放Actiuvity
 * 
 */
public class VideoPlayerActivity extends BaseActivity implements
/* 视频播放完成接口 */
TVideoWidget.OnVideoCompleteListener,
/* 退出按钮点击事件接口 */
PlayerExitLayerWidget.OnExitButtonClickListener,
/* 播放菜单为关闭接口 */
PlayerLayerWidget.OnDismissListener,
/* 播放菜单为显示接口 */
PlayerLayerWidget.OnShowListener,
/* 进度条拖动事件 */
PlayerSeekbarLayerWidget.OnSeekBarDragListener {

    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    private TVideoWidget mVideoWidget;

    private PlayerMenuLayerWidget mPlayerMenuLayer;// 设置层
    private PlayerSeekbarLayerWidget mPlayerSeekbarLayer;// 进度条层
    private PlayerPauseLayerWidget mPlayerPauseLayer;// 暂停层
    private PlayerExitLayerWidget mPlayerExitLayer;
    private CustomProgressDialog mCustomProgressDialog;// 缓冲进度条

    /**
     * Set by startPlay and cleared by stopPlay, so that startPlay can stop a running video before
     * it loads a new source.
     */
    private boolean isPlaying = false;// 是否正在播放标志
    private String mMediaTitle = "";// 媒体标题
    /**
     * Empty until an intent or a lookup event fills it; startPlay hands it to the widget, and
     * onNewIntent compares the new intent's URI against it.
     */
    private String mMediaDataSource = "";// 媒体播放地址
    private String mMediaVid = "";// 媒体vid值
    private String mMediaNum = "";

    /**
     * Created during construction on the main thread, so its ticks run on the main looper
     * alongside the UI callbacks.
     */
    private UiUpdateHandler mUiUpdateHandler = new UiUpdateHandler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The layout must be set before initView, because every layer is looked up by id from it.
	setContentView(R.layout.activity_video_player);

	// 初始化MediaPlayer视图
	initView();

	// Registered before initBaseDataByIntent starts a lookup, so a quick answer is not posted
	// before this activity listens.
	App.registerEvent(this, PlayerEvent.class);
	App.registerEvent(this, NetVideoPlayeEvent.class);

	// 从intent获取播放的信息
	initBaseDataByIntent(getIntent());

	// 初始化DLNA的服务器
	initDlna();
    }

    /**
     * 从intent中得到播放的数据及参数
     * 
     * @param intent
     */
    private void initBaseDataByIntent(Intent intent) {
	Uri uriData = intent.getData();
	if (uriData == null) {
	    showToast(R.string.player_url_error);
	    // Without a URI there is nothing to play, so the activity closes at once, and with it the
	    // process.
	    doFinishActivity();
	} else {
	    String titleString = intent.getStringExtra(Constants.IntentKey.MEDIA_TITLE);
	    String vidString = intent.getStringExtra(Constants.IntentKey.MEDIA_VID);
	    String numString = intent.getStringExtra(Constants.IntentKey.MEDIA_NUM);
	    // The decoded URI gives a file name with readable characters. The source stays as given, so a
	    // stream URL keeps its percent-encoding.
	    String uriString = Uri.decode(uriData.toString());
	    // 本地视频没有intent传入title，需要取本地视频文件的名字
	    if ("file".equalsIgnoreCase(uriData.getScheme()) && StringUtil.isEmpty(titleString)) {
		titleString = MediaUtil.getFileNameWithoutSuffix(uriString);
	    }
	    // Each value is normalised to an empty string, so the later equals checks and log lines
	    // never meet null.
	    mMediaTitle = StringUtil.isEmpty(titleString) ? "" : titleString;
	    mMediaVid = StringUtil.isEmpty(vidString) ? "" : vidString;
	    mMediaNum = StringUtil.isEmpty(numString) ? "" : numString;
	    mMediaDataSource = uriData.toString();

	    LogUtil.i(TAG, "initBaseDataByIntent mMediaVid:" + vidString);
	    LogUtil.i(TAG, "initBaseDataByIntent mMediaTitle:" + titleString);
	    LogUtil.i(TAG, "initBaseDataByIntent mMediaNum:" + numString);
	    LogUtil.i(TAG, "initBaseDataByIntent mMediaDataSource:" + uriString);

	    // An empty data string starts a background lookup by vid and number instead of playing;
	    // the NetVideoPlayeEvent handler below is the path that plays a looked-up list.
	    if (mMediaDataSource.equals("")) {
		new NetVideoUtil(mMediaVid, mMediaNum).start();
	    } else {
		startPlay();
	    }
	}
    }

    /**
     * 初始化DLNA的服务器
     */
    private void initDlna() {
	// The renderer callback gets the same video widget and the current vid and URL, so this must
	// run after initBaseDataByIntent has set them; onNewIntent repeats it for the same reason.
	DlnaPlayerImpl dlnaPlayerImpl = new DlnaPlayerImpl(mVideoWidget);
	dlnaPlayerImpl.setVid(mMediaVid);
	dlnaPlayerImpl.setUrl(mMediaDataSource);
	// Installing this listener replaces whichever one the renderer center held; onDestroy sets it
	// back to null.
	DlnaManager.getInstance().getDMRCenter().setDmrFillDataListener(dlnaPlayerImpl);
    }

    /**
     * 刷新视频播放设置
     */
    private void initVideoConfig() {
	// Called by startPlay before each setVideoPath, so the decoder and aspect ratio chosen in the
	// menu layer apply to the next source.
	if (mVideoWidget != null) {
	    int decoderType = mPlayerMenuLayer.getDecoderType();
	    mVideoWidget.changeToDecoderType(decoderType);

	    int dimensionType = mPlayerMenuLayer.getDimensionType();
	    // A dimension type that matches no case leaves the widget's current scaling unchanged.
	    switch (dimensionType) {
	    case Constants.DimensionType.VIDEOBIGEST:
		/* 自动设置比例 */
		mVideoWidget.setDimeensionVideoBigest();
		break;
	    case Constants.DimensionType.FULLSCREEN:
		/* 全屏 */
		mVideoWidget.setDimeensionFullScreen();
		break;
	    case Constants.DimensionType.D_16_9:
		/* 16:9 */
		mVideoWidget.setDimeensionTo16_9();
		break;
	    case Constants.DimensionType.D_1_1:
		/* 1:1 */
		mVideoWidget.setDimeensionTo1_1();
		break;
	    case Constants.DimensionType.D_4_3:
		/* 4:3 */
		mVideoWidget.setDimeensionTo4_3();
		break;
	    }
	}
    }

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	// A new intent for the same paused URL resumes instead of restarting. Any other intent is
	// taken by initBaseDataByIntent, which plays it once.
	Uri uriData = intent.getData();
	if (uriData != null && uriData.toString().equals(mMediaDataSource)
		&& mVideoWidget != null && mVideoWidget.isPause()) {
	    mVideoWidget.resume();
	} else {
	    initBaseDataByIntent(intent);
	    initDlna();
	}
    }

    /**
     * 用来处理接收到播放相关的消息
     * 
     * @param event
     */
    public void onEventMainThread(PlayerEvent event) {
	// Commands 1 to 5 mean stop-and-close, pause, resume, volume up and volume down; any other
	// value is ignored.
	int command = event.getCommand();
	switch (command) {
	case 1:
	    // Stopping first also halts the progress polling; the activity and process then end.
	    stopPlay();
	    showToast(R.string.command_stop_dlna);
	    doFinishActivity();
	    break;
	case 2:
	    mVideoWidget.pause();
	    break;
	case 3:
	    mVideoWidget.resume();
	    break;
	case 4:
	    mVideoWidget.upVolume();
	    break;
	case 5:
	    mVideoWidget.downVolume();
	    break;

	default:
	    break;
	}
    }

    /**
     * 用来处理接收到网络视频url相关的消息
     * 
     * @param event
     */
    public void onEventMainThread(NetVideoPlayeEvent event) {
	List<NetVideoModel> netVideoList = event.getNetVideoList();
	if (netVideoList != null && netVideoList.size() > 0) {
	    for (NetVideoModel netVideoModel : netVideoList) {

		// Each model's Mandarin map is tried before its Cantonese map, and within each map HD,
		// then SD, then Smooth; the first non-null, non-empty value becomes the source.
		HashMap<String, String> mapM = netVideoModel.getMandarin();
		HashMap<String, String> mapC = netVideoModel.getCantonese();
		String[] urls = { mapM.get("HD"), mapM.get("SD"), mapM.get("Smooth"), mapC.get("HD"), mapC.get("SD"),
			mapC.get("Smooth") };

		for (int i = 0; i < urls.length; i++) {
		    String url = urls[i];
		    if (url != null && !url.equals("")) {
			mMediaDataSource = url;
			break;
		    }
		}
		// A model with no usable URL is skipped, and the first model that yields one is played. A
		// null or empty list, or one with no usable URL, sends the error broadcast and closes the
		// player.
		if (mMediaDataSource == null || mMediaDataSource.equals("")) {
		    continue;
		} else {
		    startPlay();
		    return;
		}
	    }
	}
	// 如果是网络视频发出广播，并且结束 VideoPlayrActivity
	Intent errorIntent = new Intent("cn.prisarex.tplayer.sdk.error");
	sendBroadcast(errorIntent);
	doFinishActivity();
    }

    /**
     * 初始化UI控件
     */
    private void initView() {
	// 设置视频播放界面
	mVideoWidget = (TVideoWidget) findViewById(R.id.tuziVideoWidget);
	// Completion closes the player through onVideoComplete, so the end of a video ends the
	// activity.
	mVideoWidget.setOnVideoCompleteListener(this);

	// 设置菜单
	mPlayerMenuLayer = (PlayerMenuLayerWidget) findViewById(R.id.playerMenuLayerWidget);

	// 设置进度条
	mPlayerSeekbarLayer = (PlayerSeekbarLayerWidget) findViewById(R.id.playerSeekbarLayerWidget);

	// 设置暂停布局
	mPlayerPauseLayer = (PlayerPauseLayerWidget) findViewById(R.id.playerPauseLayerWidget);

	mPlayerExitLayer = (PlayerExitLayerWidget) findViewById(R.id.playerExitLayerWidget);

	// 设置缓冲进度条布局
	mCustomProgressDialog = (CustomProgressDialog) findViewById(R.id.customProgressDialog);

	/* 注册布局显示事件 */
	mPlayerPauseLayer.setOnShowListener(this);

	/* 注册布局消失事件 */
	mPlayerPauseLayer.setOnDismissListener(this);

	/* 注册布局显示事件 */
	mPlayerExitLayer.setOnShowListener(this);

	/* 注册布局消失事件 */
	mPlayerExitLayer.setOnDismissListener(this);

	/* 注册退出按钮点击事件 */
	mPlayerExitLayer.setOnExitButtonClickListener(this);

	// mMediaTitle is still empty here, because initView runs before the intent is read; startPlay
	// sets the name again.
	mPlayerSeekbarLayer.setName(mMediaTitle);

	/* 注册拖动事件 */
	mPlayerSeekbarLayer.setOnDragListener(this);

	mPlayerMenuLayer.setmTuziVideoWidget(mVideoWidget);

	mCustomProgressDialog.initView(getResStr(R.string.buffering));

	// 给TVideoWidget设置显示缓冲的进度条
	mVideoWidget.setBufferingDialog(mCustomProgressDialog);
    }

    /**
     * 开始播放视频
     */
    private void startPlay() {
	mPlayerSeekbarLayer.setName(mMediaTitle);
	// A video that is already running is stopped first, which also stops the polling handler
	// before startUpdate restarts it.
	if (isPlaying) {
	    stopPlay();
	}
	// Settings are applied before the new path is set and started.
	initVideoConfig();
	mVideoWidget.setVideoPath(mMediaDataSource);
	mVideoWidget.start();
	isPlaying = true;
	// startUpdate clears any queued ticks, so calling startPlay twice never leaves two polling
	// chains.
	mUiUpdateHandler.startUpdate();
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
	if (mVideoWidget != null) {
	    mVideoWidget.stop();
	}
	if (mUiUpdateHandler != null) {
	    mUiUpdateHandler.stopUpdate();
	}
	isPlaying = false;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
	/*
	 * 松开按键后的处理 下面设置保持菜单显示使用这句话，控制响应按键信息的累
	 */
	keepLayerViewShow();
	// Any key release restarts the auto-hide timer of whichever of the menu or seek bar is
	// showing.
	return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_DPAD_UP: {
	    // The up key changes volume only when no layer is open; when a layer is open, it only
	    // keeps that layer visible.
	    if (!hasLayerShow()) {
		mVideoWidget.upVolume();
	    }
	    keepLayerViewShow();
	}
	    break;
	case KeyEvent.KEYCODE_DPAD_DOWN: {
	    if (!hasLayerShow()) {
		mVideoWidget.downVolume();
	    }
	    keepLayerViewShow();
	}
	    break;

	case KeyEvent.KEYCODE_MENU: {
	    // The menu key does nothing while the exit layer is open. Otherwise it toggles the menu,
	    // first hiding the pause layer and seek bar so only the menu shows.
	    if (!mPlayerExitLayer.isShow()) {
		if (mPlayerMenuLayer.isShow()) {
		    mPlayerMenuLayer.dismiss();
		} else {
		    mPlayerPauseLayer.dismiss();
		    mPlayerSeekbarLayer.dismiss();
		    mPlayerMenuLayer.show();
		}
	    }
	}
	    break;
	case KeyEvent.KEYCODE_DPAD_RIGHT:
	case KeyEvent.KEYCODE_DPAD_LEFT: {
	    // Left or right first brings up the seek bar; later presses only extend the time it stays
	    // shown.
	    if (!hasLayerShow()) {
		mPlayerSeekbarLayer.show();
	    } else {
		keepLayerViewShow();
	    }
	}
	    break;
	case KeyEvent.KEYCODE_DPAD_CENTER:
	case KeyEvent.KEYCODE_ENTER: {
	    // Center or enter opens the pause layer, which pauses through onShow, and a second press
	    // closes it. If some other layer is open and the pause layer is not, the key has no effect
	    // here.
	    if (!hasLayerShow()) {
		mPlayerPauseLayer.show();
	    } else {
		if (mPlayerPauseLayer.isShow()) {
		    mPlayerPauseLayer.dismiss();
		}
	    }
	}
	    break;
	case KeyEvent.KEYCODE_BACK: {
	    // 返回键只关闭或显示控制层，不交给系统处理
	    if (!hasLayerShow()) {
		// Back with nothing open shows the exit layer, which pauses playback. Back with a layer
		// open closes the first open one in the order menu, pause, seek bar, exit.
		mPlayerExitLayer.show();
		return true;
	    } else {
		if (mPlayerMenuLayer.isShow()) {
		    mPlayerMenuLayer.dismiss();
		    return true;
		} else if (mPlayerPauseLayer.isShow()) {
		    mPlayerPauseLayer.dismiss();
		    return true;
		} else if (mPlayerSeekbarLayer.isShow()) {
		    mPlayerSeekbarLayer.dismiss();
		    return true;
		} else if (mPlayerExitLayer.isShow()) {
		    mPlayerExitLayer.dismiss();
		    return true;
		}
	    }
	}
	    // If no layer turned out to be open, back falls through to the base class.
	    break;
	default: {
	    keepLayerViewShow();
	}
	}
	// Every key except a handled back press also reaches the base class.
	return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
	final int action = event.getAction();
	// Only the initial touch counts; moves and releases go straight to the base class.
	if (action == MotionEvent.ACTION_DOWN) {
	    /* 当触摸屏幕，判断当前显示的界面 */
	    if (!hasLayerShow()) {
		mPlayerSeekbarLayer.show();
	    } else {
		keepLayerViewShow();
	    }
	}
	return super.onTouchEvent(event);
    }

    /**
     * 判断播放器是否有控制界面显示出来
     * 
     * @return
     */
    private boolean hasLayerShow() {
	// The result decides whether keys act on playback directly or only on the open layer.
	return (mPlayerMenuLayer.isShow() || mPlayerPauseLayer.isShow() || mPlayerSeekbarLayer.isShow() || mPlayerExitLayer
		.isShow());
    }

    /**
     * 检查mPlayerMenuLayer或mPlayerSeekbarLayer是否显示出来，如果显示，就在保持显示默认的时间
     */
    private void keepLayerViewShow() {
	// The menu takes priority over the seek bar; the pause and exit layers have no timer extended
	// here.
	if (mPlayerMenuLayer.isShow()) {
	    mPlayerMenuLayer.keepShowInDefaultTime();
	} else if (mPlayerSeekbarLayer.isShow()) {
	    mPlayerSeekbarLayer.consumeEvent(null);
	    mPlayerSeekbarLayer.keepShowInDefaultTime();
	}
    }

    /**
     * 播放菜单为关闭事件
     */
    @Override
    public void onDismiss(PlayerLayerWidget widget) {
	// Only the pause and exit layers affect playback; the menu and seek bar open and close without
	// pausing.
	if (widget == mPlayerPauseLayer || widget == mPlayerExitLayer) {
	    mVideoWidget.resume();
	}
    }

    /**
     * 播放菜单为显示事件
     */
    @Override
    public void onShow(PlayerLayerWidget widget) {
	if (widget == mPlayerPauseLayer || widget == mPlayerExitLayer) {
	    mVideoWidget.pause();
	}
    }

    @Override
    protected void onPause() {
	// Leaving the foreground pauses the video and puts the pause layer on screen.
	super.onPause();
	if (mVideoWidget != null) {
	    mVideoWidget.pause();
	}
	if (mPlayerPauseLayer != null) {
	    mPlayerPauseLayer.show();
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	// While the pause layer shown by onPause is still open, hasLayerShow is true and this branch
	// does not run.
	if (mVideoWidget != null && mVideoWidget.isPause() && !hasLayerShow()) {
	    mVideoWidget.resume();
	}

	if (mPlayerPauseLayer != null) {
	    mPlayerPauseLayer.dismiss();
	}
    }

    @Override
    protected void onDestroy() {
	// Polling stops before the widget is destroyed; both run on the main thread, so no queued tick
	// reads a destroyed widget.
	super.onDestroy();
	if (mUiUpdateHandler != null) {
	    mUiUpdateHandler.stopUpdate();
	}
	// Unregisters from both event types that onCreate registered.
	EventBus.getDefault().unregister(this);
	DlnaManager.getInstance().getDMRCenter().setDmrFillDataListener(null);
	if (mVideoWidget != null) {
	    mVideoWidget.destroy();
	}
    }

    /**
     * 进度条拖动事件
     * 
     * @param progress
     */
    @Override
    public void onSeekbarLayerDrag(final PlayerSeekbarLayerWidget widget, final int progress) {
	if (mVideoWidget != null) {
	    // The drag progress goes straight to seekTo, in the same units as the maximum the update
	    // handler sets from getDuration.
	    mVideoWidget.seekTo(progress);
	}
    }

    @Override
    public void OnExitButtonClick() {
	doFinishActivity();
    }

    /**
     * 退出播放器时销毁
     */
    private void doFinishActivity() {
	LogUtil.i("ex", "doFinishActivity");
	if (mUiUpdateHandler != null) {
	    mUiUpdateHandler.stopUpdate();
	}
	if (mVideoWidget != null) {
	    mVideoWidget.destroy();
	}
	// Clearing the layer fields makes the null-checked update handler skip them from now on.
	if (mPlayerMenuLayer != null) {
	    mPlayerMenuLayer = null;
	}
	if (mPlayerSeekbarLayer != null) {
	    mPlayerSeekbarLayer = null;
	}
	if (mPlayerPauseLayer != null) {
	    mPlayerPauseLayer = null;
	}
	if (mPlayerExitLayer != null) {
	    mPlayerExitLayer = null;
	}
	finish();
	// Killing its own process ends the whole app right after finish, so no state in this process
	// outlives the player.
	android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onVideoComplete(TVideoWidget widget) {
	doFinishActivity();
    }

    /**
     * 启动视频播放器
     * 
     * @param ctx
     * @param uri
     */
    public static void start(Context ctx, String uri) {
	Intent intent = new Intent();
	// Parsing keeps the string as given; initBaseDataByIntent later decodes a copy only to derive
	// a title.
	intent.setData(Uri.parse(uri));
	start(ctx, VideoPlayerActivity.class, intent);
    }

    /**
     * 启动视频播放器
     * 
     * @param ctx
     * @param uri
     * @param title
     */
    public static void start(Context ctx, String uri, String title) {
	Intent intent = new Intent();
	intent.setData(Uri.parse(uri));
	intent.putExtra(Constants.IntentKey.MEDIA_TITLE, title);
	start(ctx, VideoPlayerActivity.class, intent);
    }

    /**
     * 启动视频播放器
     * 
     * @param ctx
     * @param mediainfo
     */
    public static void start(Context ctx, DlnaMediaInfo mediainfo) {
	// The DLNA item's URI and title go through the overload that takes a title.
	start(ctx, mediainfo.getUri(), mediainfo.getTitle());
    }

    /**
     * 每1秒更新一次进度条
     */
    class UiUpdateHandler extends Handler {

	/**
	 * 是否停止更新
	 */
	private boolean isStop = false;

	@Override
	public void handleMessage(final Message msg) {
	    // Once stopped, a tick that is already being handled neither updates the seek bar nor
	    // schedules another tick.
	    if (!isStop) {
		// While paused or not yet playing, the seek bar is left as it is, but the one-second chain
		// keeps running.
		if (mVideoWidget != null && mVideoWidget.isPlaying()) {
		    // 更新时间
		    int position = mVideoWidget.getCurrentPosition();
		    int duration = mVideoWidget.getDuration();
		    if (mPlayerSeekbarLayer != null) {
			// Max and progress are set together on each tick in the widget's units; for example,
			// position 30000 of duration 120000 fills a quarter of the bar.
			mPlayerSeekbarLayer.setMax(duration);
			mPlayerSeekbarLayer.setProgress(position);
			mPlayerSeekbarLayer.setCurrentTime(TimeUtil.getCurrentTime("HH:mm"));
			// 设置默认缓冲进度
			mPlayerSeekbarLayer.setBufferProgress(mVideoWidget.getCurrentBuffering());
		    }
		}
		// 保持线程正常运行
		if (!isStop) {
		    sendEmptyMessageDelayed(0, 1000);
		}
	    }
	}

	public void startUpdate() {
	    isStop = false;
	    // Dropping pending ticks before sending the first one keeps exactly one tick chain alive.
	    removeCallbacksAndMessages(null);
	    sendEmptyMessage(0);
	}

	public void stopUpdate() {
	    isStop = true;
	    // Setting the flag and clearing the queue together stop the chain both between ticks and
	    // during one.
	    removeCallbacksAndMessages(null);
	}
    }
}
