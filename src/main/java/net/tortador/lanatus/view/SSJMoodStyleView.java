/*
 * Drives a face-scanning screen: it inflates view_mood_style in onFinishInflate, then wires a
 * press-and-release photo button, a back button and a music toggle. adjustLayout sizes the header
 * and the circular camera area from the screen size and the toast text's position. It stores the
 * circle's centre and radius, which onDraw uses to paint a thick gradient ring around the camera.
 * A border mask image either spins or fades depending on the scanning state. The music flag is
 * kept in the "mood_music" preference and reported to the delegate, and static helpers that take
 * the view expose private state and actions to the separate listener objects built here.
 */
package net.tortador.lanatus.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.tortador.lanatus.R;

import unnamed.AppLogger;
import unnamed.CollectPrefs;
import unnamed.DisplayUtils;
import unnamed.MoodStyleAnimationListener;
import unnamed.MoodStyleBackClickListener;
import unnamed.MoodStyleLayoutListener;
import unnamed.MoodStyleTouchListener;
import unnamed.MoodStyleToggleClickListener;

public class SSJMoodStyleView extends LinearLayout {
    public interface MoodStyleDelegate {
        void onTakePhoto();

        void onBackClicked();

        void onScanningPushed(int views, int state);

        void onMusicAction(boolean open);
    }


    /**
     * setToastErr compares its argument by equals against these non-final fields, so the current
     * values decide which mask image is shown.
     */
    public static String defaultToast = "按住按钮, 松开即扫描";
    public static String releaseHint = "松开按钮, 开始识别";
    public static String scanningText = "识别中 ...";

    public static String errorNetText = "获取失败, 请检查网络";
    public static String errorScanText = "刚刚没采集好您的颜, 请重试 TAT";
    public static String errorCameraText = "获取相机权限失败, 请返回重试!";

    private RelativeLayout cameraLayout = null;
    private ImageButton takePhotoBtn = null;
    private ImageButton backBtn = null;
    private TextView toastView = null;
    private ImageButton musicBtn = null;
    private ImageView headerImage = null;
    private ImageView borderMask = null;
    private MoodStyleDelegate delegate = null;
    /**
     * centerPoint stays null and cameraRadius stays 0 until adjustLayout runs; until then onDraw's
     * drawing throws and is swallowed.
     */
    private Point centerPoint = null;
    private int cameraRadius = 0;
    private boolean musicOn = true;

    public SSJMoodStyleView(Context context) {
        this(context, null);
    }

    public SSJMoodStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSJMoodStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // LinearLayout skips onDraw by default; without this line the ring would never be painted.
        setWillNotDraw(false);
    }

    public static Point getCenterPoint(SSJMoodStyleView view) {
        return view.centerPoint;
    }

    public static void setMaskImageVisibleFor(SSJMoodStyleView view, int visible) {
        view.setMaskImageVisible(visible);
    }

    /**
     * Changes only the field. The icon, the preference and the delegate catch up only when
     * refreshMusicState runs.
     */
    public static boolean setMusicState(SSJMoodStyleView view, boolean state) {
        view.musicOn = state;
        return state;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_mood_style, this);
        takePhotoBtn = (ImageButton) findViewById(R.id.takePhotoBtn);
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        toastView = (TextView) findViewById(R.id.toastView);
        toastView.setText(defaultToast);
        musicBtn = (ImageButton) findViewById(R.id.btn_music);
        cameraLayout = (RelativeLayout) findViewById(R.id.cameraLayout);
        borderMask = (ImageView) findViewById(R.id.borderMask);
        // borderMask must be found before this line, since setMaskImageRotation reads its
        // animation.
        setMaskImageRotation(true);
        headerImage = (ImageView) findViewById(R.id.header_image);
        // adjustLayout reads toastView.getY(), which has no real value before layout, so the work
        // waits on a global layout listener.
        toastView.getViewTreeObserver().addOnGlobalLayoutListener(new MoodStyleLayoutListener(this));
    }

    public static void adjustLayoutFor(SSJMoodStyleView view) {
        view.adjustLayout();
    }

    public static ImageView getBorderMask(SSJMoodStyleView view) {
        return view.borderMask;
    }

    /**
     * Works on half the screen size. With 1080x1920 at density 3: top = 540*2/3.333 = 324 and
     * margin = 72. With the toast at y 1500 and a 72 status bar, the height limit is 1500 - (28 +
     * 72) - 324 - 72 = 1004, which loses to 1080 - 144 = 936. That gives radius 468 and centre
     * (540, 864).
     */
    private void adjustLayout() {
        int screenWidth = DisplayUtils.getScreenWidth((Activity) getContext());
        int screenHeight = DisplayUtils.getScreenHeight((Activity) getContext());
        screenWidth /= 2;
        screenHeight /= 2;

        int top = (int) (screenWidth * 2.0f / 3.333f);
        ViewGroup.LayoutParams params = headerImage.getLayoutParams();
        params.height = top;
        headerImage.setLayoutParams(params);

        int toastViewY = (int) toastView.getY();
        int margin = DisplayUtils.dpToPx(getContext(), 24f);
        int maxSize = Math.min(screenWidth * 2 - margin * 2, toastViewY - ((int) ((float) margin / 2.5) + margin) - top - DisplayUtils.getStatusBarHeight());
        cameraRadius = maxSize / 2;
        int centerY = top + margin + cameraRadius;
        centerPoint = new Point(screenWidth, centerY);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) cameraLayout.getLayoutParams();
        lParams.width = cameraRadius * 2;
        lParams.height = cameraRadius * 2;
        // The top margin places the camera square just below the header plus one margin, matching
        // the centerY computed above.
        lParams.setMargins(0, top + margin, 0, 0);
        cameraLayout.setLayoutParams(lParams);
    }

    public static TextView getToastView(SSJMoodStyleView view) {
        return view.toastView;
    }

    private void initListeners() {
        takePhotoBtn.setOnTouchListener(new MoodStyleTouchListener(this));
        backBtn.setOnClickListener(new MoodStyleBackClickListener(this));
        musicBtn.setOnClickListener(new MoodStyleToggleClickListener(this));
        // Reads the stored flag, defaulting to on, then applies it. A delegate is usually not set
        // yet here, which is why setDelegate applies the state again.
        musicOn = CollectPrefs.getBoolPref(getContext(), "mood_music", true);
        applyMusicState();
    }

    public static MoodStyleDelegate getDelegate(SSJMoodStyleView view) {
        return view.delegate;
    }

    /**
     * Sets the icon, writes the flag back to preferences (a failure is only logged) and then
     * notifies the delegate if one is set.
     */
    private void applyMusicState() {
        if (musicOn) {
            musicBtn.setImageResource(R.mipmap.btn_music);
        } else {
            musicBtn.setImageResource(R.mipmap.btn_music_close);
        }
        try {
            CollectPrefs.putBoolPref(getContext(), "mood_music", musicOn);
        } catch (Exception e) {
            AppLogger.error(this, e.toString());
        }
        if (delegate != null) {
            delegate.onMusicAction(musicOn);
        }
    }

    public static int getCircleRadius(SSJMoodStyleView view) {
        return view.cameraRadius;
    }

    public static boolean isMusicOn(SSJMoodStyleView view) {
        return view.musicOn;
    }

    public static void refreshMusicState(SSJMoodStyleView view) {
        view.applyMusicState();
    }

    /**
     * true starts a linear 5.5s spin about the centre, delayed 800ms and repeated 9999999 times,
     * but only when no animation or a fade is attached, so a running spin is not restarted. false
     * clears the animation unless it is a fade.
     */
    private void setMaskImageRotation(boolean rotation) {
        if (rotation) {
            Animation animation = borderMask.getAnimation();
            if (animation == null || animation.getClass() == AlphaAnimation.class) {
                borderMask.clearAnimation();
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(5500);
                rotateAnimation.setRepeatCount(9999999);
                rotateAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 800);
                borderMask.setAnimation(rotateAnimation);
            }
        } else if (borderMask.getAnimation().getClass() != AlphaAnimation.class) {
            borderMask.clearAnimation();
        }
    }

    /**
     * Cancels the current animation, then fades in over 150ms for VISIBLE. Any other value fades
     * out over 150ms with a listener that receives the requested visibility.
     */
    private void setMaskImageVisible(int visible) {
        Animation animation = borderMask.getAnimation();
        if (animation != null) animation.cancel();
        if (visible == VISIBLE) {
            borderMask.setVisibility(VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(150);
            borderMask.startAnimation(alphaAnimation);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(150);
            alphaAnimation.setAnimationListener(new MoodStyleAnimationListener(this, visible));
            borderMask.startAnimation(alphaAnimation);
        }
    }

    public void clearMaskAnimation() {
        borderMask.clearAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        int height = 0;
        try {
            int width = DisplayUtils.getScreenWidth((Activity) getContext());
            height = DisplayUtils.getScreenHeight((Activity) getContext());
            width /= 2;
            height /= 2;
            Shader mShader = new LinearGradient(width, 0, width, height * 2,
                    getResources().getColor(R.color.scanning_bg_start),
                    getResources().getColor(R.color.scanning_bg_end), Shader.TileMode.MIRROR);
            paint.setShader(mShader);
        } catch (Exception ignored) {
        }
        float strokeWidth = (float) (height * 1.5);
        float radius = cameraRadius + strokeWidth / 2 - DisplayUtils.dpToPx(getContext(), 5f);
        paint.setStrokeWidth(strokeWidth);
        try {
            canvas.drawCircle(centerPoint.x, centerPoint.y, radius, paint);
        } catch (Exception ignored) {
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        initListeners();
    }

    /**
     * Reports the current music state to the new delegate right away.
     */
    public void setDelegate(MoodStyleDelegate delegate) {
        this.delegate = delegate;
        applyMusicState();
    }

    /**
     * Always shows the text and fades the mask in. Network and scan errors switch to the failed
     * image and stop the spin, defaultToast restores the scanning image and the spin, and any
     * other text keeps the current mask image.
     */
    public void setToastErr(String err) {
        toastView.setText(err);
        setMaskImageVisible(VISIBLE);
        if (err.equals(errorNetText) || err.equals(errorScanText)) {
            borderMask.setImageResource(R.mipmap.img_scanning_failed);
            setMaskImageRotation(false);
        } else if (err.equals(defaultToast)) {
            borderMask.setImageResource(R.mipmap.img_scanning_xingzuo);
            setMaskImageRotation(true);
        }
    }
}
