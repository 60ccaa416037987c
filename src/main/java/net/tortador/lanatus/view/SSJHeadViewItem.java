/*
 * One page of the head image bar: a grid of images with names, filled from two parallel lists.
 * setData turns each id/name pair into a map keyed "image_id" and "name", and gives the list to a
 * HeadViewAdapter together with this item, plus a click listener built on this item. The shared
 * image loader, the static display options and the page index are read back through static
 * accessors, and listener holds the bar that receives page selections.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortador.lanatus.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.HeadViewAdapter;
import unnamed.HeadViewItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class SSJHeadViewItem extends RelativeLayout {
	public SSJHeadViewItem(Context context) {
		super(context);
		initViews();
	}

	public SSJHeadViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private GridView gridView;
	private List<Integer> ids;
	private List<String> names;
	private ImageLoader imageLoader;
	/**
	 * Shared by every item: the head icon stands in while loading, for an empty URI and on
	 * failure, and images are cached in memory and on disk and downsampled by an integer factor.
	 */
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.icon_head).showImageForEmptyUri(R.mipmap.icon_head)
			.showImageOnFail(R.mipmap.icon_head).cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	private int pageIndex;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setData(List<Integer> ids, List<String> names) {
		this.ids = ids;
		this.names = names;
		// A null id list leaves the grid untouched; names must have at least as many entries as
		// ids.
		if (this.ids != null) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < ids.size(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("image_id", ids.get(i));
				item.put("name", names.get(i));
				items.add(item);
			}
			gridView.setAdapter(new HeadViewAdapter(this, items));
			gridView.setOnItemClickListener(new HeadViewItemClickListener(this));
		}
	}

	public static interface PageListener {
		public void onPageSelected(int position);
	}

	public PageListener listener;

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_head_view_item,
				this);
		gridView = (GridView) findViewById(R.id.grid_view);
		imageLoader = ImageLoader.getInstance();
	}

	public static DisplayImageOptions getOptions() {
		return options;
	}

	public static ImageLoader getImageLoader(SSJHeadViewItem head) {
		return head.imageLoader;
	}

	public static int getItemPageIndex(SSJHeadViewItem head){
		return head.getPageIndex();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
