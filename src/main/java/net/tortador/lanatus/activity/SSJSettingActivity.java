/*
 * Builds the settings menu and dispatches its taps: personal info, feedback, about, clearing the
 * image caches, rating in the app market and sharing. Icons and titles are two parallel arrays
 * indexed by list position. When the current user is not authenticated, the first entry is dropped
 * from both arrays and the logout button is hidden. Taps pick their action by icon id rather than
 * by position, so removing an entry does not shift the dispatch. The only click listener is the
 * logout button, which clears the current user and returns to the main screen.
 */
package net.tortador.lanatus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.view.SSJShareView;

import unnamed.AppLogger;
import unnamed.MenuAdapter;

public class SSJSettingActivity extends SSJBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lv;

    private Button logoutBtn;

    private SSJShareView shareView;

    /**
     * Order must match the titles in setting_array, since MenuAdapter pairs them by index.
     */
    private int[] iconIds = new int[]{R.mipmap.icon_set_data, R.mipmap.icon_set_feedback, R.mipmap.icon_set_about, R
            .mipmap
            .icon_set_clear, R.mipmap.icon_set_score, R.mipmap.icon_set_share};
    private String[] titles;

    private void initView() {
        lv = (ListView) findViewById(R.id.setting_lv);
        logoutBtn = (Button) findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(this);

        // Both arrays lose their first element, so titles must already be loaded; onCreate reads
        // them before calling initView.
        if (!SSJContext.shareInstance(this).getMe().isAuthReal()) {  // hide authed item
            //region IconIds
            int[] _iconIds = new int[iconIds.length - 1];
            for (int i = 1; i < iconIds.length; ++i) _iconIds[i - 1] = iconIds[i];
            iconIds = _iconIds;
            //endregion
            //region Titles
            String[] _titles = new String[titles.length - 1];
            for (int i = 1; i < titles.length; ++i) _titles[i - 1] = titles[i];
            titles = _titles;
            //endregion
            logoutBtn.setVisibility(View.INVISIBLE);
        } else logoutBtn.setVisibility(View.VISIBLE);

        MenuAdapter adapter = new MenuAdapter(this, iconIds, titles);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        //分享
        shareView = (SSJShareView) findViewById(R.id.shareView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initActionBar();
        // Must run before initView, which trims and shows this array.
        titles = getResources().getStringArray(R.array.setting_array);
        initView();
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // Clears the current user; CLEAR_TOP then brings the main activity forward and removes the
        // activities above it.
        SSJContext.getsShareInstance().setMe(null);
        Intent intent = new Intent(SSJSettingActivity.this, SSJMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any failure, such as having no app to handle the market link, is logged and told.
        try {
            // Switching on the icon id keeps each action tied to its entry after the first entry
            // has been removed for unauthenticated users.
            switch (iconIds[position]) {
                case R.mipmap.icon_set_data:  // personal info
                    startNormalActivity(SSJAccountEditActivity.class);
                    break;
                case R.mipmap.icon_set_feedback:  // feedback
                    FeedbackAgent agent = new FeedbackAgent(this);
                    UserInfo info = new UserInfo();
                    Map<String, String> contact = new HashMap<>();
                    // The user's uid is the contact attached to the feedback.
                    contact.put("plain", Integer.toString(SSJContext.getsShareInstance().getMe().uid));
                    info.setContact(contact);
                    agent.setUserInfo(info);
                    agent.startFeedbackActivity();
                    // the app's own feedback screen takes the text
                    startNormalActivity(SSJFeedbackActivity.class);
                    break;
                case R.mipmap.icon_set_about:
                    startNormalActivity(SSJAboutActivity.class);
                    break;
                case R.mipmap.icon_set_clear:
                    // Empties both the memory and disk image caches before reporting success.
                    mImageLoader.clearMemoryCache();
                    mImageLoader.clearDiskCache();
                    showToast(R.string.clear_successlly);
                    break;
                case R.mipmap.icon_set_score:
                    // Opens this app's page through a market link, with a new-task flag on the
                    // intent.
                    Uri uri = Uri.parse("market://details?id=net.tortador.lanatus");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case R.mipmap.icon_set_share:
                    shareApp();
                    break;
            }
        } catch (Exception e) {
            AppLogger.error("SSJSettingActivity", e.toString());
            showToast("操作失败");
        }
    }

    /**
     * Fills the share view with the app's share title, text and download link, then shows it.
     */
    public void shareApp() {
        shareView.setUp(getString(R.string.share_title), getString(R.string.share_content),
                "http://h5.app.example/download.html", null, null);
        shareView.show();
    }
}
