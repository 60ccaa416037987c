/*
 * Wraps a VideoPlayer in a layout with a surface, a snapshot image, a loading spinner, a gesture
 * layer and an action bar holding play/pause, full-screen, a seek bar and time labels.
 * onFinishInflate builds the views and the player. A Delegate supplies the video URL and hears
 * about frame, full-screen and action-bar changes, while the player calls back with the video
 * size, progress and completion. The first play tap opens the URL; progress updates then hide the
 * spinner and snapshot, refresh the times and auto-hide the bar. The bar state, video size and
 * frame size are static fields shared by every instance.
 */
package net.tortador.lanatus.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJBaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.DisplayUtils;
import unnamed.FadeInImageListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import unnamed.VideoPlayer;
import unnamed.VideoViewClickListener;
import unnamed.VideoViewHideListener;
import unnamed.VideoViewShowListener;

public class SSJVideoView extends LinearLayout implements VideoPlayer.PlayerCallback {

    /** true 表示 action bar 当前处于隐藏状态 */
    private static boolean isActionBarHidden = false;

    /** 视频真实宽度 */
    private static int videoWidth = 1;
    /** 视频真实高度 */
    private static int videoHeight = 1;

    /** 视频框宽度 */
    private static int screenWidth = 1;
    /** 视频框高度 */
    private static int screenHeight = 1;
    /** 视频框高宽比 */
    private static float aspectRatio = 0.625F;

    /** 加载loading */
    private ProgressBar loadingBar;
    /** video外层框 */
    private RelativeLayout videoFrame;
    /** 手势识别层 */
    private View gestureView;
    /** action bar */
    private LinearLayout actionBar;

    /** video view */
    private SurfaceView surfaceView;
    /** video start&pause button */
    private ImageView startPauseButton;
    /** video full screen */
    private ImageView fullScreenButton;
    /** video seek bar */
    private SeekBar seekBar;
    /** video current time */
    private TextView currentTimeView;
    /** video total time */
    private TextView totalTimeView;
    /** video player */
    private VideoPlayer player = null;
    private ImageView snapshot;

    /**
     * Set from the constructor's context, which must be an SSJBaseActivity or the cast fails; it
     * is used for orientation queries and status bar control.
     */
    public SSJBaseActivity activity  = null;
    private Delegate delegate;

    /**
     * Starts at construction time, so toggleActionBar ignores any call in the first 360 ms after
     * the view is created.
     */
    private long lastToggleTime =  System.currentTimeMillis();

    // -------------------------------------

    public SSJVideoView(Context context) {
        this(context, null);
    }

    public SSJVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSJVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity    = (SSJBaseActivity) context;
    }


    /**
     * Callbacks to the hosting screen; every call site checks for a null delegate first.
     */
    public interface Delegate {
        // get video url
        String getVideoUrl(SSJVideoView videoView);
        // on video frame changed
        void onFrameUpdate(SSJVideoView videoView, ViewGroup.LayoutParams layoutParams);
        // on full screen state changed
        void onFullScreenChanged(SSJVideoView videoView);
        // on actionbar visibility changed
        void onActionBarVisibleChanged(SSJVideoView videoView, boolean isVisible);
    }


    // -------------------------------------

    /**
     * 供外部监听器切换actionbar可见性
     * 
     * @param videoView self
     */
    public static void triggerToggle(SSJVideoView videoView) {
        // These static helpers expose private members to code outside this class that holds a view
        // instance.
        videoView.toggleActionBar();
    }

    /**
     * 供外部监听器访问
     * 
     * @param videoView video View
     * @return startPauseButton
     */
    public static ImageView getStartPauseButton(SSJVideoView videoView) {
        return videoView.startPauseButton;
    }

    /**
     * 供外部监听器访问
     * 
     * @param videoView video View
     * @return actionBar
     */
    public static LinearLayout getActionBar(SSJVideoView videoView) {
        return videoView.actionBar;
    }

    /**
     * 供外部监听器访问
     * 
     * @param videoView video View
     * @return gestureView
     */
    public static View getGestureView(SSJVideoView videoView) {
        return videoView.gestureView;
    }

    // -------------------------------------
    
    /** 视图初始化 */
    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflates into this view, so every findViewById below searches the new children.
        layoutInflater.inflate(R.layout.view_video_frame, this);
        videoFrame  = (RelativeLayout) findViewById(R.id.videoFrame);
        gestureView     = findViewById(R.id.gestureView);
        gestureView.setOnClickListener(new VideoViewClickListener(this));
        snapshot = (ImageView) findViewById(R.id.snapshot);
        surfaceView     = (SurfaceView) findViewById(R.id.surfaceView);
        actionBar       = (LinearLayout) findViewById(R.id.videoActionBar);
        startPauseButton = (ImageView) findViewById(R.id.startOrPause);
        fullScreenButton = (ImageView) findViewById(R.id.fullScreen);
        // The listener is created here, so triggerPlay and pausePlayback rely on inflation having
        // finished.
        controlClickListener = new ControlClickListener();
        startPauseButton.setOnClickListener(controlClickListener);
        fullScreenButton.setOnClickListener(controlClickListener);
        seekBar         = (SeekBar) findViewById(R.id.skbProgress);
        seekBar.setOnSeekBarChangeListener(new ProgressChangeListener());
        loadingBar      = (ProgressBar) findViewById(R.id.progressBar);
        loadingBar.setVisibility(View.VISIBLE);
        startPauseButton.setVisibility(View.INVISIBLE);
        currentTimeView = (TextView) findViewById(R.id.currentTime);
        totalTimeView   = (TextView) findViewById(R.id.totalTime);
        // The player draws to the surface, drives the seek bar and reports back to this view
        // through PlayerCallback.
        player          = new VideoPlayer(surfaceView, seekBar, this);
    }

    private void refreshLayout() {
        // The frame size is recomputed first because updateVideoSize reads screenWidth,
        // screenHeight and aspectRatio; passing 0, 0 reuses the last size the player reported.
        adjustForOrientation();
        updateVideoSize(0, 0);
    }

    /** 切换actionbar可见性 */
    private void toggleActionBar() {
        long curTime = System.currentTimeMillis();
        // A toggle within 360 ms (1.2 times the 300 ms fade) of the last accepted one is dropped;
        // calls at 0 ms and 200 ms toggle only once.
        if ((curTime - lastToggleTime) > (1.2 * 300)) {
            lastToggleTime = curTime;
        } else {
            return;
        }

        AlphaAnimation animate;
        // The bar is currently hidden, so this branch shows it.
        if (isActionBarHidden) {
            animate = new AlphaAnimation(0F, 1F);
            animate.setDuration(300);
            animate.setAnimationListener(new VideoViewShowListener(this));

            if (null != delegate) {
                delegate.onActionBarVisibleChanged(this, true);
            }
            gestureView.startAnimation(animate);
            startPauseButton.setAnimation(animate);
            actionBar.startAnimation(animate);
        } else {
            animate = new AlphaAnimation(1F, 0F);
            animate.setDuration(300);
            animate.setAnimationListener(new VideoViewHideListener(this));
            if (null != delegate) {
                delegate.onActionBarVisibleChanged(this, false);
            }
            // The play/pause button is faded only when it is visible.
            if (startPauseButton.getVisibility() == View.VISIBLE) {
                startPauseButton.setAnimation(animate);
            }
            actionBar.startAnimation(animate);
            gestureView.startAnimation(animate);
        }

        // The flag flips as the animation starts, not when it ends, and because it is static it is
        // shared by every video view.
        isActionBarHidden = !isActionBarHidden;
    }

    // -------------------------------------

    @Override
    public void onPlaybackFinished() {
        // Brings the bar back if it is hidden, shows the play icon and resets the current time
        // label.
        if (isActionBarHidden) {
            toggleActionBar();
        }
        startPauseButton.setImageResource(R.mipmap.icon_video_play);
        currentTimeView.setText("00:00");
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Stored in the static fields so that later refreshes with 0, 0 can reuse this size.
        videoWidth = width;
        videoHeight = height;
        updateVideoSize(videoWidth, videoHeight);
    }

    public void triggerPlay() {
        // Same as tapping play/pause: it opens the video if the player is not ready, and otherwise
        // pauses or resumes.
        controlClickListener.onClick(startPauseButton);
    }

    private ControlClickListener controlClickListener = null;

    class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == startPauseButton) {
                if (!player.isVideoReady()) {
                    // With no delegate the URL is an empty string, and the outcome is left to
                    // openVideo.
                    String url = (null != delegate) ? delegate.getVideoUrl(SSJVideoView.this) : "";
                    boolean ok = player.openVideo(url);
                    // Only a successful open switches the icon to pause, hides the button and
                    // shows the spinner; onProgressUpdate hides the spinner again.
                    if (ok) {
                        startPauseButton.setImageResource(R.mipmap.icon_video_pause);
                        startPauseButton.setVisibility(View.INVISIBLE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                } else if (player.isPlaying()) {
                    // pause
                    player.pausePlayback();
                    startPauseButton.setImageResource(R.mipmap.icon_video_play);
                    loadingBar.setVisibility(View.INVISIBLE);
                } else {
                    // start
                    player.startPlayback();
                    startPauseButton.setImageResource(R.mipmap.icon_video_pause);
                }
            } else if (view == fullScreenButton) {
                // This listener only asks the activity to rotate; refitting the frame is done by
                // onFullScreenToggle, not here.
                if (activity.isLandscape()) {
                    activity.requestPortraitThenAuto();
                } else {
                    activity.requestLandscapeThenAuto();
                }
            }
        }
    }

    class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {

        int seekPosition;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                int duration = player.mediaPlayer.getDuration();
                // Widened to long before multiplying so that duration*progress cannot overflow an
                // int; 600000 ms at progress 250 of max 1000 gives 150000 ms. Any exception leaves
                // seekPosition at its previous value.
                seekPosition = (int) ((long) duration * progress / seekBar.getMax());
            } catch (Exception e) {
                //
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is applied only when the touch ends, using the position from the latest
            // progress change.
            player.mediaPlayer.seekTo(seekPosition);
        }

    }

    @Override
    public void onProgressUpdate(int currentPosition, int totalDuration) {
        // Milliseconds become whole minutes and seconds, so 125000 ms gives 2 and 5, shown as
        // 02:05. Minutes do not wrap at the hour, so 3600000 ms shows 60:00.
        int minute = (currentPosition / 1000) / 60;
        int second = (currentPosition / 1000) % 60;

        currentTimeView.setText(String.format("%02d:%02d", minute, second));

        minute = (totalDuration / 1000) / 60;
        second = (totalDuration / 1000) % 60;
        totalTimeView.setText(String.format("%02d:%02d", minute, second));
        if (isActionBarHidden) {
            // 已隐藏，不处理
        } else {
            // 秒数为5的倍数时隐藏
            if ((currentPosition / 1000) % 5 == 0) {
                toggleActionBar();
            }
        }

        // The first progress update after opening hides the spinner and the snapshot image.
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.INVISIBLE);
        }

        if (snapshot.getVisibility() == View.VISIBLE) {
            snapshot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Goes through the control listener so the icon and spinner change as they would on a tap,
     * then shows the bar if it is hidden. Does nothing when there is no player or it is not
     * playing.
     */
    public void pausePlayback() {
        if (null != player) {
            if (player.isPlaying()) {
                controlClickListener.onClick(startPauseButton);
                if (isActionBarHidden) {
                    toggleActionBar();
                }
            }
        }
    }

    public void updateVideoSize(int videoWidth, int videoHeight) {
        // A 0 argument falls back to the static size from onVideoSizeChanged, which starts at 1 by
        // 1.
        if (0 == videoWidth) {
            videoWidth = SSJVideoView.videoWidth;
        }
        if (0 == videoHeight) {
            videoHeight = SSJVideoView.videoHeight;
        }

        // 按视频框尺寸等比缩放
        int thisWidth;
        int thisHeight;
        // Portrait always fits the frame height. A 1080x675 frame and a 1920x1080 video give ratio
        // 0.625, height 675 and width 1200, so the side margins below are (1080-1200)/2 = -60 and
        // the surface extends equally past both sides.
        if (activity.isPortrait()) {
            float ratio = SSJVideoView.screenHeight / (videoHeight * 1.0f);
            thisHeight = SSJVideoView.screenHeight;
            thisWidth = (int) (videoWidth * ratio);
        } else {
            float videoRatio = (videoHeight * 1.0f) / videoWidth;
            // In landscape, a video shaped wider than the screen fits the width, and any other
            // fits the height. A 1920x1080 screen has aspectRatio 0.5625; a 1280x720 video has the
            // same ratio, so the height branch gives 1920x1080 with zero margins.
            if (videoRatio < aspectRatio) {
                float ratio = screenWidth / (videoWidth * 1.0f);
                thisWidth = screenWidth;
                thisHeight = (int) (videoHeight * ratio);
            } else {
                float ratio = SSJVideoView.screenHeight / (videoHeight * 1.0f);
                thisHeight = SSJVideoView.screenHeight;
                thisWidth = (int) (videoWidth * ratio);
            }
        }
        // Equal margins on opposite sides centre the surface in the frame; they are negative when
        // the scaled size exceeds the frame.
        int marginLeftRight = (screenWidth - thisWidth) / 2;
        int marginTopBottom = (screenHeight - thisHeight) / 2;
        RelativeLayout.LayoutParams layoutParams = new
                RelativeLayout.LayoutParams(thisWidth, thisHeight);
        layoutParams.setMargins(marginLeftRight, marginTopBottom, marginLeftRight, marginTopBottom);
        surfaceView.setLayoutParams(layoutParams);
    }

    public void showBlackBackground() {
        gestureView.setBackgroundResource(R.color.black);
        gestureView.setAlpha(1.0f);
    }

    public void showDimBackground() {
        gestureView.setBackgroundResource(R.color.black_50);
        if (isActionBarHidden) {
            // PS: hidden -> show, not changed
            gestureView.setAlpha(0.0f);
        } else {
            // PS: show -> hidden, dim
            gestureView.setAlpha(1.0f);
        }
    }

    public void onFullScreenToggle() {
        //刷新布局
        refreshLayout();
        // The delegate hears about the change only after the layout has been refitted.
        if (delegate != null) {
            delegate.onFullScreenChanged(this);
        }
    }

    public void releasePlayer() {
        if (null != player) {
            // The reference is cleared after release; pausePlayback checks for null and does
            // nothing afterwards.
            player.releasePlayer();
            player = null;
        }
    }

    public void adjustForOrientation() {
        // Both branches zero the frame margins, update the static frame size, set the frame height
        // and report the new params to the delegate.
        if (activity.isLandscape()) {
            activity.setStatusBarHidden(true);
            LinearLayout.LayoutParams frameLayout = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
            frameLayout.setMargins(0, 0, 0, 0);
            videoFrame.setLayoutParams(frameLayout);
            // portrait -> landscape
            screenWidth = DisplayUtils.getScreenWidth(activity);
            screenHeight = DisplayUtils.getScreenHeight(activity);
            // aspectRatio is recomputed only in landscape, the only branch of updateVideoSize that
            // reads it.
            aspectRatio = (screenHeight * 1.0f) / screenWidth;
            ViewGroup.LayoutParams frameLayoutParams = videoFrame.getLayoutParams();
            frameLayoutParams.height = screenHeight;
            videoFrame.setLayoutParams(frameLayoutParams);
            if (delegate != null) {
                delegate.onFrameUpdate(this, frameLayoutParams);
            }
            fullScreenButton.setImageResource(R.mipmap.icon_video_narrow);
            if (null != delegate) {
                // The delegate is told the bar is visible on entering landscape; isActionBarHidden
                // itself is not changed here.
                delegate.onActionBarVisibleChanged(this, true);
            }
        } else {
            activity.setStatusBarHidden(false);
            LinearLayout.LayoutParams frameLayout = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
            frameLayout.setMargins(0, 0, 0, 0);
            videoFrame.setLayoutParams(frameLayout);
            // landscape -> portrait
            screenWidth = DisplayUtils.getScreenWidth(activity);
            // The portrait frame height is 0.625 of the width, so a width of 1080 gives 675.
            screenHeight = (int) (0.625F * screenWidth);
            ViewGroup.LayoutParams frameLayoutParams = videoFrame.getLayoutParams();
            frameLayoutParams.height = screenHeight;
            videoFrame.setLayoutParams(frameLayoutParams);

            if (delegate != null) {
                delegate.onFrameUpdate(this, frameLayoutParams);
            }
            fullScreenButton.setImageResource(R.mipmap.icon_video_full);
        }
    }

    // -------------------------------------

    /**
     * 视图inflate之后回调 {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // build view
        initViews();
    }

    // -------------------------------------

    public void setDelegate(Delegate delegate) {
        // Setting a non-null delegate reports onFullScreenChanged once, straight away; null clears
        // the delegate without any callback.
        this.delegate = delegate;
        if (null != this.delegate) {
            this.delegate.onFullScreenChanged(this);
        }
    }

    // -------------------------------------

    /** 图片配置 */
    private static final DisplayImageOptions snapshotOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            // 缓存到内存
            .cacheOnDisk(true)
            // 缓存到磁盘
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();


    public void setSnapshotImageUrl(String imageUrl) {
        // The snapshot stays visible until the first progress update hides it, and it loads
        // asynchronously with the static snapshotOptions, which cache it in memory and on disk.
        snapshot.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(imageUrl, snapshot,
                snapshotOptions, new FadeInImageListener());
    }

}
