/*
 * Full-screen activity that pages through a list of images passed in the launching intent.
 * onCreate reads the list and the start position, restores the position after recreation, titles
 * the action bar "n/total" and attaches the adapter and a page listener. Each page shows a local
 * file decoded at half size when the image has a file path, and otherwise loads its thumbnail URL
 * through the image loader. A broadcast with action "finish" closes the activity; its receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package net.tortador.lanatus.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.model.SSJImage;

import unnamed.AppLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ImagePagerLoadListener;
import unnamed.ImagePagerPageListener;

/**
 * 图片查看的 PagerActivity.
 */
public class SSJImagePagerActivity extends SSJBaseActivity {
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).considerExifParams(true).build();
	private ViewPager pager;
	private CloseReceiver closeReceiver;

	public class ImagePagerAdapter extends PagerAdapter {
		private List<SSJImage> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(List<SSJImage> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.view_pager_image, view, false);
			SSJTouchImageView imageView = (SSJTouchImageView) imageLayout.findViewById(R.id.image);
			
			SSJImage sj = images.get(position);
			if (sj.file_path != null) {
				// This local options is a BitmapFactory.Options and hides the activity's display
				// options field inside this block.
				BitmapFactory.Options options = new BitmapFactory.Options();  
			    options.inJustDecodeBounds = false;  
			    options.inSampleSize = 2;   //图片长宽都是原来的1/2 
			    
			    Bitmap bi = null;
			    // A 4000x3000 photo decodes to about 2000x1500. If the file is missing or
			    // unreadable, or the decode fails, the bg_photo resource is shown instead.
			    try (FileInputStream stream = new FileInputStream(sj.file_path)) {
					bi = BitmapFactory.decodeStream(stream, null, options);
				} catch (IOException e) {
					AppLogger.error(this, e.toString());
				}
				if (bi == null) {
					bi = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_photo);
				}
				imageView.setImageBitmap(bi);
			}
			else {
				ImageLoader.getInstance().displayImage(sj.thumbnail_url, imageView, new ImagePagerLoadListener(this, sj,imageView));
			}
			// The returned layout is itself the page key, which isViewFromObject compares with
			// equals and destroyItem removes.
			view.addView(imageLayout, 0);
			return imageLayout;			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returns no state, so the pager keeps nothing of this adapter across recreation; the
		 * activity saves the position instead.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	protected SSJBaseActivity getCurrentActivity() {
		return this;
	}
	
	public static SSJActionBar getActionBarRef(SSJImagePagerActivity ref){
		return ref.mActionBar;
	}
	
	public static DisplayImageOptions getImageOptions(SSJImagePagerActivity ref){
		return ref.options;
	}
	
	public static  SSJActionBar getActionBar(SSJImagePagerActivity ref){
		return ref.mActionBar;
	}

	public String formatTitle(int cur, int total){
		// cur is zero-based: page 0 of 5 gives "1/5".
		return (cur+1) + "/" + total;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		closeReceiver = new CloseReceiver();
		IntentFilter intentFilter = new IntentFilter("finish");
		registerReceiver(closeReceiver, intentFilter);

		Bundle bundle = getIntent().getExtras();
		// The intent's extras must carry a serializable SSJImage list under "url_list"; "pos"
		// defaults to 0.
		List<SSJImage> urlList = (List<SSJImage>) bundle.getSerializable("url_list");
		int pagerPosition = bundle.getInt("pos", 0);

		// After recreation, the position saved in onSaveInstanceState wins over the intent's start
		// position.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt("STATE_POSITION");
		}
		
		initActionBar();
		int cnt = urlList.size();		
		mActionBar.setActionbarTitle(formatTitle(pagerPosition,cnt));
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(urlList));
		pager.setCurrentItem(pagerPosition);				
		// cnt is fixed here, so the page listener works with the count captured at creation.
		pager.setOnPageChangeListener(new ImagePagerPageListener(this, cnt));		
	}

	@Override
	protected void onDestroy() {
		if (closeReceiver != null)
			unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key that onCreate reads back, so rotation keeps the current page.
		outState.putInt("STATE_POSITION", pager.getCurrentItem());
	}

}
