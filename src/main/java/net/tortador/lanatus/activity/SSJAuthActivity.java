/*
 * Hosts a RegisterLoginFragment over a background made from an optional "bg" bitmap extra, with a
 * tinted translucent status bar from API 19 on. On destroy, it asks SSJContext whether the current
 * user is really authenticated. If so, it logs an analytics event chosen by the "reason" extra; if
 * not, it clears the stored user. The back key pops fragments before it closes the activity.
 */
package net.tortador.lanatus.activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;

import unnamed.DisplayUtils;
import unnamed.RegisterLoginFragment;

public class SSJAuthActivity extends SSJBaseActivity {
    private int loginReason;
    private RegisterLoginFragment registerFragment;

    private ImageView bg;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initStatusbar() {
        // API level 19 is KITKAT. Below it, the window keeps its normal status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setTintColor(getResources().getColor(R.color.black_90));

            tintManager.setStatusBarTintEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        initStatusbar();

        setFragment();

        // Without a "reason" extra this is Unset. Only Primary and Secondary log a success
        // event on destroy.
        loginReason = getIntent().getIntExtra("reason", SSJEnum.AuthScene.Unset);

        bg = (ImageView) findViewById(R.id.bg);
        // The background is set after the fragment transaction is committed. It fills the
        // ImageView behind the content.
        addBlurBg(bg);

    }

    private void setFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        registerFragment = new RegisterLoginFragment();
        fragmentTransaction.replace(R.id.content, registerFragment);
        fragmentTransaction.commit();
    }

    protected void addBlurBg(View view) {

        Intent intent = getIntent();
        if (intent != null) {
            Bitmap screenshot = intent.getParcelableExtra("bg");
            if (screenshot != null) {
                Matrix matrix = new Matrix();
                // Each axis is scaled on its own so the bitmap exactly covers the screen. For
                // example, a 540x960 screenshot on a 1080x1920 screen scales by 2 and 2. A
                // screenshot with a different shape gets stretched to fit.
                matrix.postScale((1.0f * DisplayUtils.getScreenWidth(this)) / (1.0f * screenshot.getWidth()), 1.0f * DisplayUtils.getScreenHeight(this) / (1.0f * screenshot.getHeight()));
                Bitmap bitmap = Bitmap.createBitmap(screenshot, 0, 0, screenshot.getWidth(), screenshot.getHeight(), matrix, true);

                DisplayUtils.setBlurredBackground(this, bitmap, view);
                return;
            }
        }

        // With no intent or no "bg" bitmap, a plain black background is used instead.
        view.setBackgroundColor(getResources().getColor(R.color.black));
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // With an empty fragment back stack, the activity closes with a slide-down exit. Otherwise
        // each press pops one fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            overridePendingTransition(R.anim.anim_null, R.anim.slide_out_to_bottom);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The event is logged only for the Primary and Secondary reasons. A user who is not really
        // authenticated is set to null, so no partial login remains after this screen closes.
        if (SSJContext.getsShareInstance().getMe().isAuthReal()) {
            if (loginReason == SSJEnum.AuthScene.Primary) {
                MobclickAgent.onEvent(this, "umeCollectToLoginSuccess");
            } else if (loginReason == SSJEnum.AuthScene.Secondary) {
                MobclickAgent.onEvent(this, "umeCommtToSuccess");
            }
        } else {
            SSJContext.getsShareInstance().setMe(null);
        }
    }
}
