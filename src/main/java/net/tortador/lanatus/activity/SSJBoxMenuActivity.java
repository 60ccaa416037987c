/*
 * Shows a full-screen grid of constellation entries and reports which one the user picks. onCreate
 * builds one SSJBoxMenu per name in R.array.constellation, pairing each by index with the three
 * parallel resource arrays, then sizes the header image and attaches the grid adapter. Tapping an
 * item records a collect entry, broadcasts the chosen name under KEY_SELECT_CONSTELLATION with
 * Flag8 through SSJContext, and closes the screen.
 */
package net.tortador.lanatus.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJBoxMenu;

import unnamed.BoxMenuAdapter;
import unnamed.CollectPrefs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class SSJBoxMenuActivity extends SSJBaseActivity {
	private ImageLoader imageLoader;
	private GridView mBoxMenuGridView;
	private ImageView mBoxMenuTop;
	private ImageView mCloseImageView;
	public ArrayList<SSJBoxMenu> boxMenus = new ArrayList<SSJBoxMenu>();
	private static final DisplayImageOptions OPTIONS_T = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.bg_photo)
			// resource
			// or
			// drawable
			.showImageForEmptyUri(R.mipmap.bg_photo) // resource or drawable
			.showImageOnFail(R.mipmap.bg_photo) // resource or drawable
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	/**
	 * Parallel arrays: index i of each belongs to the i-th name of R.array.constellation, so all
	 * three must keep that order and have at least as many entries as the string array.
	 */
	public static int[] boxMenuImageId = { R.mipmap.img_choose_baiyang,
			R.mipmap.img_choose_jinniu, R.mipmap.img_choose_shuangzi,
			R.mipmap.img_choose_juxie, R.mipmap.img_choose_shizi,
			R.mipmap.img_choose_chunv, R.mipmap.img_choose_tiancheng,
			R.mipmap.img_choose_tianxie, R.mipmap.img_choose_sheshou,
			R.mipmap.img_choose_mojie, R.mipmap.img_choose_shuiping,
			R.mipmap.img_choose_shuangyu };
	public static int[] boxMenuTitleImageId = { R.mipmap.img_choose_baiyang_word,
			R.mipmap.img_choose_jinniu_word, R.mipmap.img_choose_shuangzi_word,
			R.mipmap.img_choose_juxie_word, R.mipmap.img_choose_shizi_word,
			R.mipmap.img_choose_chunv_word, R.mipmap.img_choose_tiancheng_word,
			R.mipmap.img_choose_tianxie_word, R.mipmap.img_choose_sheshou_word,
			R.mipmap.img_choose_mojie_word, R.mipmap.img_choose_shuiping_word,
			R.mipmap.img_choose_shuangyu_word };

	public static int[] boxMenuBgColorId = { R.color.box_bg_baiyang,
			R.color.box_bg_jinniu, R.color.box_bg_shuangzi,
			R.color.box_bg_juxie, R.color.box_bg_shizi, R.color.box_bg_chunv,
			R.color.box_bg_tiancheng, R.color.box_bg_tianxie,
			R.color.box_bg_sheshou, R.color.box_bg_mojie,
			R.color.box_bg_shuiping, R.color.box_bg_shuangyu };
	/**
	 * Filled from resources in initBoxViewData; the grid position indexes into it on click.
	 */
	public String[] constellation;
	public static String KEY_SELECT_CONSTELLATION = "key_select_constellation";

	/**
	 * Appends to boxMenus without clearing it, so it relies on running once per activity instance.
	 */
	private void initBoxViewData() {
		constellation = getResources()
				.getStringArray(R.array.constellation);
		for (int i = 0; i < constellation.length; i++) {
			SSJBoxMenu menu = new SSJBoxMenu(constellation[i], boxMenuImageId[i],
					boxMenuTitleImageId[i], boxMenuBgColorId[i]);
			boxMenus.add(menu);
		}

	}

	private void initMenu() {
		mBoxMenuGridView = (GridView) findViewById(R.id.box_menu_grid_view);
		mBoxMenuGridView.setAdapter(new BoxMenuAdapter(this, boxMenus));
		mBoxMenuGridView
				.setOnItemClickListener(new BoxMenuGridViewListener());

		mBoxMenuTop = (ImageView) findViewById(R.id.box_menu_top);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBoxMenuTop.getLayoutParams();
		int screenWidth = DisplayUtils.getScreenWidth(SSJBoxMenuActivity.this);
		layoutParams.width = screenWidth;
		// Keeps the header at a 640:153 ratio to the screen width; a 1080-pixel-wide screen gives
		// 1080*153/640 = 258.19, truncated to 258.
		layoutParams.height = (int) (screenWidth * 153.0 / 640.0);
		mBoxMenuTop.setLayoutParams(layoutParams);

		mCloseImageView = (ImageView) findViewById(R.id.close_btn);
		mCloseImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public SSJBaseActivity getCurrentActivity() {
		return SSJBoxMenuActivity.this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Full screen is requested before super.onCreate so the window starts without a status
		// bar; the base then adds translucent status on API 19+.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_menu);
		imageLoader = ImageLoader.getInstance();
		initBoxViewData();
		initMenu();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not key repeats, closes the screen, and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class BoxMenuGridViewListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Records the pick under "select_box" with the fixed id -12306 and the chosen name.
			CollectPrefs.addCollectEntry(SSJBoxMenuActivity.this, "select_box", -12306L, constellation[position]);
			Bundle bundle = new Bundle();
			bundle.putString(KEY_SELECT_CONSTELLATION, constellation[position]);
			// Activities registered for Flag8 through registerBroadcast receive the name in the
			// bundle.
			SSJContext.shareInstance(SSJBoxMenuActivity.this).sendBroadcast(SSJEnum.BroadcastType.Flag8, bundle);
			finish();
		}
	}
}
