/*
 * Shows a splash screen with a tinted translucent status bar, then opens the main activity with a
 * fade and closes itself. onCreate posts a delayed message to MyHandler, which does the switch
 * after 2500 ms, and onDestroy removes that message if the splash closes first.
 */
package net.tortador.lanatus.activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;

import net.tortador.lanatus.R;

public class SSJWelcomeActivity extends SSJBaseActivity {

    /**
     * The message code that MyHandler matches in handleMessage.
     */
    private static final int START_MAIN_ACTIVITY = 0x100;
    private static final int AUTO_HIDE_DELAY_MILLIS = 2500;
   
    Handler mHandler;
    private ImageView iv; 
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initStatusbar() {
        // Translucent status and tinting need KitKat or later; on older versions the status bar is
        // left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager
                    .setTintColor(getResources().getColor(R.color.start_page_status_bar_bg));
            tintManager.setStatusBarTintEnabled(true); // 显示状态栏着色
        }
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initStatusbar();
		mHandler = new MyHandler();
		// The main activity opens 2500 ms after creation unless onDestroy removes the message
		// first.
		mHandler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, AUTO_HIDE_DELAY_MILLIS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left before the delay opens nothing later.
		mHandler.removeMessages(START_MAIN_ACTIVITY);
	}
	
	class MyHandler extends Handler {
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void handleMessage (Message message) {
			switch(message.what) {
            case START_MAIN_ACTIVITY:
                Intent intent = new Intent(SSJWelcomeActivity.this,
                        SSJMainActivity.class);
                try {
                    // makeCustomAnimation needs Jelly Bean; where it is missing or the options are
                    // rejected, the catch opens the same Intent without the fade.
                    Bundle opts = ActivityOptions.makeCustomAnimation(
                            SSJWelcomeActivity.this.getApplicationContext(), R.anim.fade_in, R.anim.fade_out).toBundle();
                    startActivity(intent, opts);
                }catch(NoClassDefFoundError | IllegalArgumentException e) {
                    startActivity(intent);
                }
                // The splash leaves the back stack once the main screen is open.
                finish();
            default:
                break;
			}
		}
	}
}
