package net.tortador.lanatus.activity;

import in.srain.cube.views.ptr.PtrHandler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.view.SSJShareView;
import net.tortador.lanatus.view.SSJWebView;

import unnamed.WeChatShare;

public class SSJWebViewActivity extends SSJBaseActivity implements SSJWebView.WebViewDelegate
{

	/**
	 * Assigned in initWebView, which onCreate must call before loadData or any callback that
	 * touches the view.
	 */
	SSJWebView webview;
	private String webURL;
	private String webTitle;
	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";
	public static final String KEY_FULLSCREEN = "fullscreen";

	private static String TAG = "SSJWebViewActivity";
	private TextView loadingBar;
	private SSJShareView shareView;
	public static String HTTP = "http://";
	public static String HTTPS = "https://";
	private boolean fullscreen = false;
	/**
	 * Fetched when the activity is constructed, but only initialised with the application context
	 * in onCreate.
	 */
	WeChatShare sdkHelper = WeChatShare.getInstance();

	private void initWebView() {
		webview = (SSJWebView) findViewById(R.id.detailView);
		webview.setDelegate(this);
	}

	// 禁止通过下拉手势触发刷新
	private void fixRefreshPullEvent() {
        // refreshView is set up by addRefreshView, so this must run after it; returning false from
        // checkCanDoRefresh stops the pull gesture from ever starting a refresh.
        if(refreshView != null) {
            refreshView.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return false;
                }
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                }
            });
        }
    }

    @Override
	protected void doRefresh(PtrFrameLayout ptrFrame) {
	    super.doRefresh(ptrFrame);
        // Uses the view's current URL and title rather than the Intent values, so it refreshes
        // whatever page is shown now.
        loadData(webview.getUrl(), webview.getTitle());
    }

	private void loadData(String url, String title) {
		// A null title leaves the action bar text unchanged, and a null URL loads nothing.
		if (title != null) {
			((TextView) findViewById(R.id.action_bar_title)).setText(title);
		}

		if (url != null) {
			webview.loadPage(url);
		}
	}
	
	private void updateCloseBtnShow() {
		// The close button appears only when there is web history, because back then moves within
		// the page history instead of leaving.
		mActionBar.setCloseBtnShow(webview.canNavigateBack());
	}

	/**
	 * return url given to this activity
	 */
	public String getWebURL() {
		return webURL;
	}

    public void setWebURL(String url) {
        this.webURL = url;
    }

	/**
	 * return title given to this activity
	 */
	public String getWebTitle() {
		return this.webTitle;
	}

    public void setWebTitle(String title) {
		this.webTitle = title;
	}

	@Override
	protected SSJBaseActivity getCurrentActivity() {
		return this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		sdkHelper.init(getApplicationContext()); // 初始化微信接口
		shareView = (SSJShareView) findViewById(R.id.shareView);

		initWebView();
		super.initActionBar();

		Intent intent = getIntent();
		if(intent != null) {
			String url = intent.getStringExtra(KEY_URL);
			if (url != null) {
				// 对暂不支持的url进行兼容
				if(!url.startsWith(HTTP) && !url.startsWith(HTTPS)) {
					url = HTTP + url;
				}
				setWebURL(url);
			}
			String title = intent.getStringExtra(KEY_TITLE);
			setWebTitle(title);
			// When the URL extra is missing, url stays null and no page is loaded.
			loadData(url, title);

			fullscreen = intent.getBooleanExtra(KEY_FULLSCREEN, false);

			String newBarTitle = intent.getStringExtra("actionbarTitle");
			// Runs after loadData, so a non-empty "actionbarTitle" extra replaces the title taken
			// from KEY_TITLE.
			if(newBarTitle != null && !newBarTitle.equals("")) {
				mActionBar.setActionbarTitle(newBarTitle);
			}
		}

        addRefreshView();
        fixRefreshPullEvent();

		mActionBar.setContentHidden(fullscreen);
		// The share button stays hidden until onShareReady supplies share data.
		mActionBar.setRightBtnShow(false);

		// Without this registration onReceiveBroadcast never gets WEB_RELOAD.
		registerBroadcast(SSJEnum.BroadcastType.WEB_RELOAD);
	}

	@Override
	public void onBackPressed() {
		// Steps back through web history first. At the task root it opens the main activity
		// and closes this screen, so back in the main activity leaves the app.
		if (this.webview.canNavigateBack()) {
			this.webview.navigateBack();
		} else {
			if(isTaskRoot()) {
				Intent intent = new Intent(this, SSJMainActivity.class);
				startActivity(intent);
				finish();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.release();
	}

	@Override
	protected void onReceiveBroadcast(int broadcastType, Bundle bundle) {
		super.onReceiveBroadcast(broadcastType, bundle);
		//reload page after a delay
		new Handler().postDelayed(new Runnable() { public void run() {
			if(webview != null) {
				webview.reloadPage();
			}
		} }, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on to the web view, whatever its request or result code.
		this.webview.handleActivityResult();
	}

	@Override
	public void onShareReady(String title, String content, String url) {
		shareView.setUp(title, content, url, null, null);
		mActionBar.setRightBtnShow(true);
	}

	@Override
	public void onRightItemClick(View view) {
		shareView.show();
	}
	
	@Override
	public void onCloseClick(View view) {
		finish();
	}
	
	@Override
	public void onBackClick(View view) {
		// Same steps as onBackPressed, except that when this is not the task root it finishes
		// directly instead of using the default back behaviour.
		if (this.webview.canNavigateBack()) {
			this.webview.navigateBack();
		} else {
			if(isTaskRoot()) {
				Intent intent = new Intent(this, SSJMainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onPageFinished(SSJWebView view, String url) {
		// History may change with each finished page, so the close button is checked again.
		updateCloseBtnShow();
	}

	private static Boolean needResortComment = false;

}
