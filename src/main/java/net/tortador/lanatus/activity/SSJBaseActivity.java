/*
 * Supplies the shared base for the app's activities. onCreate sets a translucent status bar on API
 * 19+, fetches the image loader and the shared SSJContext, caches the current user, records the
 * subclass's getCurrentActivity() in the static currentActivity, and creates the refresh view
 * list. Subclasses opt into local broadcasts through registerBroadcast: its bit mask becomes
 * numeric action strings, which MyBroadcastReceiver parses back and hands to onReceiveBroadcast,
 * and onDestroy unregisters the receiver. Pull-to-refresh frames wired by addRefreshView call
 * doRefresh when a refresh starts, and initActionBar routes the bar's four callbacks to
 * overridable handlers.
 */
package net.tortador.lanatus.activity;

import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import android.support.v4.content.LocalBroadcastManager;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJImage;
import net.tortador.lanatus.model.SSJUser;
import net.tortador.lanatus.view.PullToRefreshRoundView;
import net.tortador.lanatus.view.SSJActionBar;
import net.tortador.lanatus.view.SSJImagePagerActivity;
import net.tortador.lanatus.view.SSJPullToRefreshFrameLayout;

import unnamed.AddressManager;
import unnamed.AppLogger;
import unnamed.BitmapRotator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.LoadingDialog;
import unnamed.TaobaoSdkManager;

public abstract class SSJBaseActivity extends ActionBarActivity implements
		SSJActionBar.OnBackClickListener,
		SSJActionBar.OnCloseClickListener,
		SSJActionBar.OnLeftItemClickListener,
		SSJActionBar.OnRightItemClickListener {
	public static boolean checkCanRefresh = true;
	/**
	 * Process-wide reference to the most recently created or resumed activity, set from
	 * getCurrentActivity() in onCreate and from this in onResume.
	 */
	public static SSJBaseActivity currentActivity;
	protected static final String TAG = SSJBaseActivity.class.getName();
	protected ImageLoader mImageLoader = null;
	protected SSJContext mContext = null;
	public SSJActionBar mActionBar;
	/**
	 * True between onResume and onPause; starts true so the activity reads as active before its
	 * first resume.
	 */
	private boolean mActive = true;
	protected int mStatusHeight = 0;
	protected SSJUser mMe = null;
	private LoadingDialog mProgressDialog;
	protected LocalBroadcastManager mBroadcastManager = null;
	protected MyBroadcastReceiver mBroadcastReceiver = null;
	protected Bundle mLazyBundle;
	protected int mLazyRefreshBroadcastType;
	private SystemBarTintManager tintManager;

	/**
	 * Every frame passed through addRefreshView, in call order; the list is created in onCreate,
	 * so addRefreshView must run after super.onCreate.
	 */
	public List<SSJPullToRefreshFrameLayout> refreshViewList;
	/**
	 * Points at the first frame ever added, not the latest.
	 */
	public SSJPullToRefreshFrameLayout refreshView;

	/**
	 * Bridges local broadcasts to onReceiveBroadcast on the enclosing activity; the private
	 * constructor keeps creation inside this class, in initBoradcastReceiver.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		public static final String TAG = "MyBroadcastReceiver";
		private MyBroadcastReceiver(){}
		@Override
		public void onReceive(Context context, Intent intent) {
			// the action string carries the broadcast type flag
			int broadcastType = Integer.parseInt(intent.getAction());
			// getExtras gives null when the sender attached no extras, and the subclass receives
			// that null as is.
			Bundle bundle = intent.getExtras();
			SSJBaseActivity.this.onReceiveBroadcast(broadcastType, bundle);
		}
	}

	/**
	 * Uses one drawable as the loading, empty-URI and failure image, caches in memory and on disk,
	 * and displays without animation; a new options object is built on each call.
	 */
	protected static DisplayImageOptions createImageOptions(int drawableId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableId)
				// resource or drawable
				.showImageForEmptyUri(drawableId) // resource or drawable
				.showImageOnFail(drawableId) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
				.build();
		return options;
	}
	/**
	 * 透明状态栏
	 */
	@TargetApi(19)
	private void initWindow() {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older versions keep an opaque status
		// bar.
		if(Build.VERSION.SDK_INT>=19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public SSJUser getMe(){
		return mContext.getMe();
	}
	public AddressManager getAddressManager(){
		return mContext.getAddressManager();
	}
	/**
	 * Turns a bit mask into one action per set flag, named by the flag's decimal string; if Flags
	 * held 1, 2, 4 and 8, mask 5 would yield actions "1" and "4". Bits outside Flags are ignored,
	 * and a mask of 0 gives an empty filter.
	 */
	private IntentFilter getFilterByTypes(int broadcastTypes) {
		IntentFilter filter = new IntentFilter();
		for (int t : SSJEnum.BroadcastType.Flags) {
			if ((broadcastTypes & t) > 0)
			{
				filter.addAction(t + "");
			}
		}
		return filter;
	}

	/**
	 * Creates the receiver and the manager only once; later calls reuse them, so
	 * resetBroadcastReceiver always unregisters the same receiver object.
	 */
	private void initBoradcastReceiver() {
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new MyBroadcastReceiver();
		}
		if (mBroadcastManager == null) {
			mBroadcastManager = LocalBroadcastManager.getInstance(this);
		}
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Hook called by MyBroadcastReceiver with the parsed flag and the extras; the base version
	 * only logs, and subclasses override it to react.
	 */
	protected void onReceiveBroadcast(int broadcastType, Bundle bundle) {
		AppLogger.info( "SSJBaseActivity", "- broadcast action: " + broadcastType);
	}

	/**
	 * Unregisters only when both objects exist, so calling it before any registerBroadcast, as
	 * onDestroy may, does nothing.
	 */
	private void resetBroadcastReceiver() {
		if (mBroadcastManager != null && mBroadcastReceiver != null) {
			mBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		}
	}

	/**
	 * With no view, the refresh widgets are looked up in the activity's own layout.
	 */
	protected void addRefreshView() {
		addRefreshView(null);
	}
	protected void addRefreshView(View view) {
		addRefreshView(view, null);
	}

	/**
	 * Finds the round view, arrow image and frame by fixed ids inside view, or inside the activity
	 * when view is null, and wires them together; the layout must contain R.id.refresh_view.
	 */
	protected void addRefreshView(View view, PtrHandler handler) {
		PullToRefreshRoundView refreshRoundView = null;
		SSJPullToRefreshFrameLayout frameLayout = null;
		final ImageView pullImageView;
		if (view == null) {
			refreshRoundView = (PullToRefreshRoundView) findViewById(R.id.pull_to_refresh_round_view);
			pullImageView = (ImageView) findViewById(R.id.pull_down_image_view);
			frameLayout = ((SSJPullToRefreshFrameLayout) findViewById(R.id.refresh_view));
		} else {
			refreshRoundView = (PullToRefreshRoundView) view
					.findViewById(R.id.pull_to_refresh_round_view);
			pullImageView = (ImageView) view
					.findViewById(R.id.pull_down_image_view);
			frameLayout = ((SSJPullToRefreshFrameLayout) view.findViewById(R.id.refresh_view));
		}
		// Horizontal drags do not start a pull.
		frameLayout.disableWhenHorizontalMove(true);
		frameLayout.setAnimationView(pullImageView, refreshRoundView);
		frameLayout.addPtrUIHandler(new PtrUIHandler() {
			@Override
			public void onUIPositionChange(PtrFrameLayout frame,
										   boolean isUnderTouch, byte status,
										   PtrIndicator indicator) {
			}

			@Override
			public void onUIRefreshBegin(PtrFrameLayout frame) {
				// Only the custom frame has the rotation animation, while doRefresh runs for any
				// frame.
				if (frame instanceof SSJPullToRefreshFrameLayout) {
					((SSJPullToRefreshFrameLayout) frame).startRotateAnimation();
				}
				doRefresh(frame);
			}

			@Override
			public void onUIRefreshComplete(PtrFrameLayout frame) {
				// Stops the arrow's animation once the refresh ends.
				pullImageView.clearAnimation();
			}

			@Override
			public void onUIRefreshPrepare(PtrFrameLayout frame) {

			}

			@Override
			public void onUIReset(PtrFrameLayout frame) {

			}
		});
		// Without a handler, the frame keeps whatever PtrHandler it already had.
		if (handler != null) {
			frameLayout.setPtrHandler(handler);
		}
		refreshViewList.add(frameLayout);
		if(refreshViewList.size()>0){
			refreshView = refreshViewList.get(0);
		}
	}

	/**
	 * Hook where subclasses load data; the base does nothing, so the frame stays refreshing until
	 * a subclass completes the refresh.
	 */
	protected void doRefresh(PtrFrameLayout frame) {
	}

	/**
	 * Posts finish after millis milliseconds to the Looper of the calling thread, so it must be
	 * called from a thread that has one, normally the main thread.
	 */
	protected void finishAfter(int millis) {
		Handler handler = new Handler();
		final Runnable r = new Runnable() {
			public void run() {
				finish();
			}
		};
		handler.postDelayed(r, millis);
	}

	public float getActionBarHeight() {
		if (mActionBar != null) {
			return mActionBar.getHeight();
		}
		return 0;
	}

	protected boolean getActivityActive() {
		return this.mActive;
	}

	protected abstract SSJBaseActivity getCurrentActivity();

	/**
	 * Looks up the disk-cache file keyed by the URL, with null mapped to "", and decodes it
	 * through BitmapRotator; returns null when nothing is cached.
	 */
	protected Bitmap getDiskCache(String url) {
		File file = mImageLoader.getDiskCache().get(safeStr(url));
		if (file != null) {
			return BitmapRotator.decodeBitmap(file.getPath(),this);
		} else {
			return null;
		}
	}

	public SSJActionBar getmActionBar() {
		return mActionBar;
	}

	/**
	 * Hides rather than dismisses, so showProgressDialog can reuse the same dialog.
	 */
	protected void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.hide();
		}
	}

	protected void hideSoftInputView(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	protected void initActionBar(){
		initActionBar(R.id.ssj_action_bar);
	}
	/**
	 * Must run after setContentView because the bar is found by id; all four bar callbacks go to
	 * this activity's overridable handlers.
	 */
	protected void initActionBar(int resourceID) {
		mActionBar = ((SSJActionBar) findViewById(resourceID));
		mActionBar.setOnRightItemClickListener(this);
		mActionBar.setOnBackClickListener(this);
		mActionBar.setOnCloseClickListerer(this);
		mActionBar.setOnLeftItemClickListener(this);

	}



	public void loadRemoteImage(ImageView imageView, String url,
								int defaultResid) {
		mImageLoader.displayImage(url, imageView,
				createImageOptions(defaultResid));
	}

	protected void loadRemoteImage(ImageView imageView, String url,
								   int defaultResid, ImageLoadingListener imageLoadingListener) {
		mImageLoader.displayImage(url, imageView,
				createImageOptions(defaultResid), imageLoadingListener);
	}

	/**
	 * The bar's back button simply closes this activity.
	 */
	@Override
	public void onBackClick(View view) {
		finish();
	}

	@Override
	public void onCloseClick(View view) {
		Toast.makeText(this, "Do Nothing - OnCloseClick", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();
		// Exact class match, so subclasses of SSJMainActivity do not repeat the one-time SDK init.
		if(this.getClass()==SSJMainActivity.class){
			TaobaoSdkManager.init(this);//只处理一次
		}
		// Screen size is recorded only when the activity starts in portrait.
		if(isPortrait()){
			DisplayUtils.initScreenSize(this);
		}
		mImageLoader = ImageLoader.getInstance();
		mContext = SSJContext.shareInstance(getApplicationContext());
		mMe= mContext.getMe();
		// Uses the subclass's getCurrentActivity(), since onResume has not yet set this.
		SSJBaseActivity.currentActivity =this.getCurrentActivity();
		refreshViewList = new ArrayList<SSJPullToRefreshFrameLayout>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_base, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the local manager stops delivering to a destroyed activity.
		resetBroadcastReceiver();
	}

	@Override
	public void onLeftItemClick(View view) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mActive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		SSJBaseActivity.currentActivity = this;
		mActive = true;
	}

	@Override
	public void onRightItemClick(View view) {
		Toast.makeText(this, "Do Nothing - onRightItemClick", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Replaces any earlier registration: because the receiver is unregistered first, each call
	 * sets the full type mask rather than adding to it.
	 */
	protected void registerBroadcast(int broadcastTypes) {
		resetBroadcastReceiver();
		initBoradcastReceiver();
		IntentFilter filter = getFilterByTypes(broadcastTypes);
		mBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * Forces landscape, then hands orientation back to the sensor after 3000 ms.
	 */
	public void requestLandscapeThenAuto() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}, 3000);
	}

	public void requestPortraitThenAuto() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}, 3000);
	}

	public String safeStr(String str) {
		return str == null ? "" : str;
	}

	protected void sendBroadcast(int broadcastType, Bundle bundle){
		mContext.sendBroadcast(broadcastType, bundle);
	}

	/**
	 * FLAG_FULLSCREEN and the action bar's mask are switched together, so the mask's hidden state
	 * always follows the status bar.
	 */
	public void setStatusBarHidden(boolean hidden) {
		if (hidden) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (mActionBar != null) {
				mActionBar.setMaskHidden(true);
			}
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (mActionBar != null) {
				mActionBar.setMaskHidden(false);
			}
		}
	}

	protected void setTitle(String title){
		if(mActionBar!=null){
			mActionBar.setActionbarTitle(title);
		}
	}


	/**
	 * Creates the dialog on first use and reuses it afterwards, updating only the message.
	 */
	protected void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this, true);
		}
		mProgressDialog.displayMessage(message);
	}

	protected void showSoftInputView(EditText et) {
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Uses the application context, so the toast holds no reference to this activity.
	 */
	protected void showToast(int id) {
		Toast.makeText(SSJApplication.getAppContext(),
				getResources().getString(id),
				Toast.LENGTH_SHORT).show();
	}
	protected void showToast(int id,int err) {
		// An err of -10005 shows no toast at all; other codes are appended after a space, so
		// message "Failed" with 3 gives "Failed 3".
		if(err==-10005)
			return;
		Toast.makeText(SSJApplication.getAppContext(),
				getString(id)+" "+err ,
				Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String str) {
		Toast.makeText(SSJApplication.getAppContext(), str, Toast.LENGTH_SHORT).show();
	}
	public void showToast(String str,int err) {
		if(err== -10005)
			return;
		Toast.makeText(SSJApplication.getAppContext(), str + " "+err, Toast.LENGTH_SHORT).show();
	}

	/** 查看大图 */
	public void startImagePager(ArrayList<SSJImage> urlList, int pos) {
		// The image list goes as a Serializable extra under "url_list", with the start index under
		// "pos".
		Intent intent = new Intent(this, SSJImagePagerActivity.class);
		intent.putExtra("url_list", urlList);
		intent.putExtra("pos", pos);
		startActivity(intent);
	}

	public void startLoginActivity() {
		startLoginActivity(SSJEnum.AuthScene.Unset);
	}

	/**
	 * Clears the stored user, then opens SSJAuthActivity with a screenshot of the current activity
	 * scaled to 15% per side as "bg" and the scene as "reason"; a 1080x1920 capture becomes
	 * 162x288. Any exception falls back to opening SSJAuthActivity without extras.
	 */
	public void startLoginActivity(int scene) {
		SSJContext.getsShareInstance().setMe(null);
		try {// 屏幕截图
			Bitmap bitmap = null;
			// Below API 19, the scaled capture method is used instead.
			if(Build.VERSION.SDK_INT<19){//4.4以下
				bitmap = DisplayUtils.captureScaledScreenshot(getCurrentActivity());
			}else{
				bitmap = DisplayUtils.captureScreenshot(getCurrentActivity());
			}

			Matrix matrix = new Matrix();
			matrix.postScale(0.15f, 0.15f); //长和宽放大缩小的比例
			Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix,
					true);
			Intent intent = new Intent(getCurrentActivity(),
					SSJAuthActivity.class);
			intent.putExtra("bg", resizeBmp);
			intent.putExtra("reason", scene);
			getCurrentActivity().startActivity(intent);
		} catch (Exception ex) {
			AppLogger.error( this,ex.toString());
			startNormalActivity(SSJAuthActivity.class);
		}
	}

	public void startNormalActivity(Class classType) {
		startActivity(new Intent(this, classType));
	}

	/**
	 * Passes the user as a Serializable extra under "user".
	 */
	public void startUserActivity(SSJUser user)
	{
		Intent intent = new Intent(this, SSJUserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

}
