/*
 * Runs a smile scan. A camera preview runs in a SurfaceView, a scanning light sweeps over it,
 * background music can be played, and an SSJMoodStyleView reports the user's actions through a
 * delegate. A photo goes to MoodFoodRequest.detectSmile. The first face's smiling value goes to
 * getMoodFood, and the returned url with its uuid opens SSJWebViewActivity full screen for a
 * result. Each failure step shows one of the mood view's toast texts. onResume asks the camera to
 * open each time, and a failed open reaches the UI through MyHandler, which onCreate creates
 * before that.
 */
package net.tortador.lanatus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import net.tortador.lanatus.R;
import net.tortador.lanatus.view.SSJMoodStyleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.CameraController;
import unnamed.DisplayUtils;
import unnamed.MoodFoodRequest;
import unnamed.ResponseCallback;
import unnamed.SoundPlayer;

public class SSJMoodActivity extends SSJBaseActivity implements CameraController.CameraListener {

    /**
     * The message code MyHandler checks for a failed camera open.
     */
    private static final int HANDLE_MSG_CAMERA_OPEN_ERR = 0x100;

    private SurfaceView surfaceView = null;
    /**
     * Created in initView with this activity as its listener, so camera failures, preview ratios
     * and photos come back to this class.
     */
    CameraController camera = null;

    SSJMoodStyleView moodView = null;
    /**
     * Created on the first music-on and released in onDestroy.
     */
    SoundPlayer audioPlayer = null;
    ImageView scanningLight = null;

    private MyHandler myHandler = null;

    /**
     * Created in onCreate without a Looper argument, so it runs its messages on the main thread
     * and updates the mood view there.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case HANDLE_MSG_CAMERA_OPEN_ERR: {
                moodView.setToastErr(SSJMoodStyleView.errorCameraText);
            }
                break;

            default:
                break;
            }
        }
    }

    private void initView() {
        setContentView(R.layout.activity_mood);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // This activity is passed as the CameraListener.
        camera = new CameraController(surfaceView, SSJMoodActivity.this, this);

        // lightHeight sets the scanning light's height and also offsets where its animation starts, so the
        // light begins one full height above the left value.
        final int lightHeight = DisplayUtils.dpToPx(this, 80.0F);
        scanningLight = (ImageView) findViewById(R.id.scanning_light);
        ViewGroup.LayoutParams layoutParams = scanningLight.getLayoutParams();
        layoutParams.height = lightHeight;
        scanningLight.setLayoutParams(layoutParams);

        moodView = (SSJMoodStyleView) findViewById(R.id.moodView);
        moodView.setDelegate(new SSJMoodStyleView.MoodStyleDelegate() {

            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onMusicAction(boolean on) {
                if (on) {
                    // The first "on" creates the player and starts it, later "on" actions resume
                    // it, and "off" pauses it only if it exists.
                    if (audioPlayer == null) {
                        audioPlayer = new SoundPlayer(R.raw.scanning_background, SSJMoodActivity.this);
                        audioPlayer.play();
                    } else {
                        audioPlayer.resume();
                    }
                } else {
                    if (audioPlayer != null) {
                        audioPlayer.pause();
                    }
                }
            }

            @Override
            public void onScanningPushed(int left, int top) {
                // The sweep is created only when none is attached, so repeated pushes don't
                // restart it; clearAnimation in onTakePhoto lets the next push start a new one.
                if (scanningLight.getAnimation() == null) {
                    // The light moves vertically from left - lightHeight to left + top. For example, left
                    // 100, top 600 and lightHeight 160 give a sweep from -60 to 700.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, left - lightHeight, left + top);
                    animation.setDuration(2800);
                    // At 2800 ms per pass, 99999 repeats last about 280,000 seconds, roughly 77
                    // hours.
                    animation.setRepeatCount(99999);
                    scanningLight.setAnimation(animation);
                }
            }

            @Override
            public void onTakePhoto() {
                // Stops the sweep before the capture and detaches it from the view.
                scanningLight.clearAnimation();
                camera.takePhoto();
            }
        });
    }

    final void requestResultForSmile(double level) {
        MoodFoodRequest.getMoodFood(level, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                try {
                    JSONObject moodObject = data.getJSONObject("data");
                    String url = moodObject.getString("url") + "?uuid=" + moodObject.getString("uuid");
                    Intent intent = new Intent(SSJMoodActivity.this, SSJWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("fullscreen", true);
                    // Request code 1; onActivityResult checks only the result code, not the
                    // request code.
                    startActivityForResult(intent, 1);

                    // After the page opens, the mood view's toast goes back to its default text.
                    moodView.setToastErr(SSJMoodStyleView.defaultToast);

                } catch (JSONException e) {
                    AppLogger.error(e.toString());
                    moodView.setToastErr(SSJMoodStyleView.errorNetText);
                }
            }

            @Override
            public void onResponseFinished() {

            }

            @Override
            public void onResponseError(int errno, JSONObject err) {
                moodView.setToastErr(SSJMoodStyleView.errorNetText);
            }
        });
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 1 (Activity.RESULT_FIRST_USER) closes this screen. RESULT_OK (-1) and
        // RESULT_CANCELED (0) leave it open.
        if (resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onCameraOpenFailed() {
        AppLogger.error(this, "开启相机失败! ");
        // The failure goes through myHandler, so the mood view is updated on the handler's thread
        // and not the caller's.
        Message msg = myHandler.obtainMessage(HANDLE_MSG_CAMERA_OPEN_ERR);
        myHandler.sendMessage(msg);
    }

    @Override
    public void onCameraPreviewRatio(float ratioHV) {
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // The height is (screen width − 40 dp) × ratioHV, truncated. For example, a width of 1080
        // px with 40 dp = 120 px and a ratio of 1.5 gives 960 × 1.5 = 1440 px.
        layoutParams.height = (int) ((DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 40.0F)) * ratioHV);
        surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // myHandler is set before onResume asks the camera to open, so a failed open can post to
        // it.
        myHandler = new MyHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (audioPlayer != null) {
            audioPlayer.release();
        }

        // Releases the player if it was ever created, and stops the mood view's mask animation.
        if (moodView != null) {
            moodView.clearMaskAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            // The camera is asked to open again, after a delay, on every resume, including the
            // first one after onCreate.
            camera.openCameraDelayed();
        }
    }

    @Override
    public void onTakePhotoSucc(byte[] imageData) {

        MoodFoodRequest.detectSmile(imageData, new ResponseCallback() {

            @Override
            public void onResponseSuccess(JSONObject data) {

                try {
                    // Only the first entry in "face" is used; an empty array shows the scan-error
                    // text.
                    JSONArray faceArray = data.getJSONArray("face");
                    if (faceArray.length() > 0) {
                        JSONObject face = faceArray.getJSONObject(0);
                        JSONObject attribute = face.getJSONObject("attribute");
                        JSONObject smiling = attribute.getJSONObject("smiling");
                        // The smiling value is passed unchanged to requestResultForSmile.
                        double smileLevel = smiling.getDouble("value");

                        requestResultForSmile(smileLevel);
                    } else {
                        moodView.setToastErr(SSJMoodStyleView.errorScanText);
                    }
                } catch (JSONException e) {
                    AppLogger.error(e.toString());
                    moodView.setToastErr(SSJMoodStyleView.errorScanText);
                }
            }

            @Override
            public void onResponseFinished() {

            }

            @Override
            public void onResponseError(int errno, JSONObject err) {
                // A null error body also ends in the network-error text.
                if (err != null) {
                    try {
                        // The value is discarded. Without an integer "error_code" the exception
                        // is logged and the network error is shown all the same.
                        err.getInt("error_code");
                        moodView.setToastErr(SSJMoodStyleView.errorNetText);
                    } catch (JSONException e) {
                        AppLogger.error(e.toString());
                        moodView.setToastErr(SSJMoodStyleView.errorNetText);
                    }
                } else {
                    moodView.setToastErr(SSJMoodStyleView.errorNetText);
                }
            }
        });
    }
}
