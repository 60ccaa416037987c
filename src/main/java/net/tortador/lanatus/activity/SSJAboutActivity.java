/*
 * Shows the about screen; its only work is putting the version name into the about_version string
 * resource as the version line.
 */
package net.tortador.lanatus.activity;

import android.os.Bundle;
import android.widget.TextView;

import net.tortador.lanatus.R;

import unnamed.AppUtil;

/**
 * About screen, opened from the settings: the app's name and version.
 */
public class SSJAboutActivity extends SSJBaseActivity {

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initActionBar();

        TextView versionView = (TextView) findViewById(R.id.about_version);
        versionView.setText(getString(R.string.about_version, AppUtil.getVersionName(this)));
    }
}
