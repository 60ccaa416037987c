/*
 * Builds a grid of image thumbnails as rows of equal-width squares, with an optional trailing add
 * tile. setConfig must run before setImages, which clears the wall, derives the tile width from
 * the available width and lays out rows of SSJWallImage views. Each wall image shows a local file
 * or a remote thumbnail, an optional delete button and an optional title, and reports clicks to an
 * ImageWallClickListener built on this wall. The add tile is tagged -1 and handled by the wall's
 * own onClick, which forwards to the WallListener.
 */
package net.tortador.lanatus.view;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJImage;

import unnamed.AppLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ImageWallClickListener;
import unnamed.WallImageLoadListener;

/**
 * 图片墙<br/>
 * 参看{@link ImageWallConfig} {@link WallListener}
 */
public class SSJImageWall extends LinearLayout implements View.OnClickListener {

	/**
	 * Defaults: three columns, no add tile, and the add tile hidden once nine images are shown.
	 */
	public static class ImageWallConfig {
		public int columns = 3;
		public boolean allowAdd = false;
		public int maxCount = 9;
	}

	public static interface WallListener {
		public void onAddItemClick(SSJImageWall ref);

		public void onDeleteItemClick(SSJImageWall ref, int position);

		public void onImageItemClick(SSJImageWall ref, int position);
	}

	public SSJImageWall(Context context) {
		super(context);
		initViews();
	}

	public SSJImageWall(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private ImageWallConfig config;
	private WallListener listener;
	private ImageLoader imageLoader;

	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.bg_photo).showImageForEmptyUri(R.mipmap.bg_photo)
			.showImageOnFail(R.mipmap.bg_photo).cacheInMemory(true).cacheOnDisk(true)
			.displayer(new FadeInBitmapDisplayer(0)).build();

	private View createWallImage(int position, int thumbWidth,
			SSJImage image, int space, boolean withMarginLeft) {
		SSJWallImage wallImage = new SSJWallImage(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				thumbWidth, thumbWidth);
		if (withMarginLeft) {
			params.setMargins(space, 0, 0, 0);
		}
		wallImage.setLayoutParams(params);
		// The delete button is shown exactly when adding is allowed; position is the image's index
		// in the list passed to setImages.
		wallImage.setImageMode(image, imageLoader, config.allowAdd, position,new ImageWallClickListener(this));
		return wallImage;
	}

	public static WallListener getListener(SSJImageWall ref) {
		return ref.listener;
	}

	private void addImageRows(List<SSJImage> images, int thumbWidth, int space) {

		// The add tile appears only while adding is allowed and the list holds fewer than maxCount
		// images.
		boolean isAddItem = config.allowAdd && images.size() < config.maxCount;
		//仅做为判断条件使用
		int totalCount = images.size() + (isAddItem ? 1 : 0);

		// Rows are the ceiling of totalCount / columns: 7 images with adding allowed and maxCount
		// 9 give totalCount 8 and 3 rows, the last holding image 6 and the add tile at position 7.
		int numOfRows = totalCount / config.columns;
		if (totalCount % config.columns > 0) {
			numOfRows++;
		}
		for (int row = 0; row < numOfRows; row++) {
			LinearLayout rowView = new LinearLayout(getContext());
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only rows after the first get a top gap, and only tiles after the first column get a
			// left gap, so the outer edges stay flush.
			if (row > 0) {
				rowParams.setMargins(0, space, 0, 0);
			}
			rowView.setLayoutParams(rowParams);

			for (int col = 0; col < config.columns; col++) {
				int position = row * config.columns + col;
				// The add tile always takes the last slot, totalCount - 1, after all images.
				if (isAddItem && position == totalCount - 1) {
					
					ImageView addView = new ImageView(getContext());

					LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(thumbWidth, thumbWidth);
					addParams.setMargins((col > 0 ? space : 0), 0, 0, 0);
					addView.setLayoutParams(addParams);
					
					addView.setImageResource(R.mipmap.icon_add_photo);
					addView.setTag(-1);
					addView.setOnClickListener(this);
					
					rowView.addView(addView);
				} else {
					if (position < totalCount) {
						View wallImage = createWallImage(position,
								thumbWidth, images.get(position), space,
								col != 0);
						rowView.addView(wallImage);
					} else {
						break;
					}
				}
			}
			if (rowView.getChildCount() > 0) {
				addView(rowView);
			}
		}
	}

	private void initViews() {
		setOrientation(VERTICAL);
		setBackgroundColor(0);
		int spaceDP = DisplayUtils.dpToPx(getContext(), 0);
		setPadding(spaceDP, spaceDP, spaceDP, spaceDP);
		//初始化图片加载器
		this.imageLoader = ImageLoader.getInstance();
	}

	public void setImages(List<SSJImage> images) {
		// Removing all views first means each call rebuilds the wall from scratch.
		removeAllViews();
		int space = DisplayUtils.dpToPx(getContext(), 5);
		// Uses the measured width; before the wall is first measured (the editor's onCreate) the
		// screen width stands in for it.
		int containerWidth = this.getMeasuredWidth() > 0 ? this.getMeasuredWidth()
				: getResources().getDisplayMetrics().widthPixels;
		// Three columns share two gaps: a 1080 px container with a 15 px gap gives (1080 - 30) / 3
		// = 350 px tiles.
		int thumbWidth = (containerWidth - (config.columns - 1) * space) / config.columns;	
		addImageRows(images, thumbWidth, space);
	}

	public static class SSJWallImage extends LinearLayout implements
			View.OnClickListener {
		public SSJWallImage(Context context) {
			this(context, null, 0);
		}

		public SSJWallImage(Context context, AttributeSet attributeset) {
			this(context, attributeset, 0);
		}

		public SSJWallImage(Context context, AttributeSet attributeset, int i) {
			super(context, attributeset, i);
		}

		public static interface ItemListener {
			public void onImageClick(int index);

			public void onDeleteClick(int index);
		}

		private ItemListener listener;
		private ImageView imageView;
		private ImageButton deleteButton;
		private TextView titleView;
		private SSJImage image;
		private int index;
		private boolean showDelete;

		public static SSJImage getImage(SSJWallImage ref) {
			return ref.image;
		}

		public static ImageView getImageView(SSJWallImage ref) {
			return ref.imageView;
		}

		
		public static ImageLoader getImageLoader(SSJWallImage ref){
			return ref.imageLoader;
		}
		
		private ImageLoader imageLoader;

		private void bindViews() {
			imageView = (ImageView) findViewById(R.id.image_view);
			deleteButton = (ImageButton) findViewById(R.id.delete_btn);
			titleView = (TextView) findViewById(R.id.text_view);
		}

		/**
		 * Order matters: the layout must be inflated before bindViews finds its children, and
		 * refreshImage needs the bound views and the image stored by setImageMode.
		 */
		private void setupView() {
			LayoutInflater.from(getContext()).inflate(R.layout.view_wall_image, this);
			bindViews();
			bindListeners();
			refreshImage();
		}

		public void bindListeners() {
			imageView.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			titleView.setOnClickListener(this);
		}

		public void refreshImage() {
			// A local file path takes precedence over the thumbnail URL; the file is decoded at
			// half width and height, and bg_photo stands in when it cannot be opened or decoded.
			if (image.file_path != null) {
				Bitmap bi = null;
			    try (FileInputStream stream = new FileInputStream(image.file_path)) {
					BitmapFactory.Options options = new BitmapFactory.Options();  
				    options.inJustDecodeBounds = false;
				    options.inSampleSize = 2;   //图片长宽都是原来的1/2 			    
					bi = BitmapFactory.decodeStream(stream, null, options);
				} catch (IOException e) {
					AppLogger.error(this, e.toString());
				}
				if (bi == null) {
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.bg_photo));
				}
				else {
					imageView.setImageBitmap(bi);
				}
			}
			else {
				// Remote thumbnails use the wall's shared options: bg_photo while loading, for an
				// empty URI and on failure, caching in memory and on disk, and a zero-length fade.
				imageLoader.displayImage(image.thumbnail_url, imageView, SSJImageWall.options, new WallImageLoadListener(this));	
			}
			deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
			// The title is shown only when it is non-null and non-empty.
			if (image.title != null && !image.title.isEmpty()) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(image.title);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onClick(View v) {
			if (listener != null) {
				// A click on the delete button reports onDeleteClick, and a click on the image or
				// the title reports onImageClick, both with this tile's index; without a listener,
				// clicks do nothing.
				if (v == deleteButton) {
					listener.onDeleteClick(index);
				} else {
					listener.onImageClick(index);
				}
			}
		}

		//深层次设置
		public void setImageMode(SSJImage image, ImageLoader loader,
				boolean showDelete, int index, ItemListener listener) {
			// The fields are stored before setupView, which reads them while building and filling
			// the view.
			this.listener = listener;
			this.index = index;
			this.image = image;
			this.imageLoader = loader;
			this.showDelete = showDelete;
			setupView();
		}
	}
	
	public void setConfig(ImageWallConfig config) {
		this.config = config;
	}
	
	@Override
	public void onClick(View v) {
		// Every view given this listener must carry an Integer tag; here only the add tile has
		// one, set to -1, and a WallListener must be set before it is tapped.
		int tag = (Integer) v.getTag();
		if (tag == -1) {//点击添加按钮
			listener.onAddItemClick(this);
		}
	}
	
	public void setOnImgItemClickListener(WallListener listener) {
		this.listener = listener;
	}

}
