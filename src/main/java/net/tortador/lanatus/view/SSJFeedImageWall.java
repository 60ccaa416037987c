/*
 * Builds a wall of image tiles from a list of SSJImage, choosing the arrangement by how many
 * images there are. One image fills the width, two sit side by side, and three become either a
 * banner over two squares or a tall tile beside two stacked ones. Four form a 2x2 grid, five a row
 * of two over a row of three, and six or more rows of three. The aspect ratio read from the
 * WallConfig set by setConfig sizes the one-, two- and three-image layouts, so setConfig has to
 * come before setImages. Each tile is an SSJWallImage that carries its list index and a
 * FeedImageWallClickListener built on this wall.
 */
package net.tortador.lanatus.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.DisplayUtils;
import unnamed.FeedImageWallClickListener;

public class SSJFeedImageWall extends LinearLayout implements View.OnClickListener {
    /**
     * Stored by setOnImgItemClickListener and handed out only through the static
     * getOnImgItemClickListener, which returns null when none is set.
     */
    public interface OnImgItemClickListener {
        void onImgItemClick(SSJFeedImageWall wall, int pos);
    }

    /**
     * layoutImages expects sizeInfo to hold integer "width" and "height" keys and uses only their
     * ratio. A missing config, missing sizeInfo or missing key makes the lookup throw, and the
     * layout then falls back to a square ratio.
     */
    public static class WallConfig {
        public JSONObject sizeInfo = null;
    }

    private OnImgItemClickListener imgItemClickListener = null;
    private WallConfig config = null;
    /**
     * In dp: the width maths below and the margins setImages sets both convert it with dpToPx.
     */
    private int spacing = 2;
    /**
     * Pixel widths computed once in initLayout from the screen width; they are not recomputed if
     * the screen size changes later.
     */
    private int screenWidth = 0;
    private int halfWidth = 0;
    private int quarterWidth = 0;
    private int itemWidth = 0;

    public SSJFeedImageWall(Context context) {
        super(context);
        initLayout();
    }

    public SSJFeedImageWall(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private View createWallImage(int i, int w, int h, SSJImage image, int spc, boolean hasSpc) {
        return createWallImageOffset(i, w, h, image, spc, hasSpc, false);
    }

    /**
     * Gaps between tiles come only from the later tile's left or top margin, never from right or
     * bottom margins, so the first tile of a row or column sits flush. The index i becomes the
     * tile's position for its click callbacks.
     */
    private View createWallImageOffset(int i, int w, int h, SSJImage image, int spc, boolean hasSpcLeft, boolean hasSpcTop) {
        SSJWallImage wallImage = new SSJWallImage(getContext());
        LayoutParams layoutParams = new LayoutParams(w, h);
        int leftMargin = hasSpcLeft ? spc : 0;
        int topMargin = hasSpcTop ? spc : 0;
        int rightMargin = 0;
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, 0);
        wallImage.setLayoutParams(layoutParams);
        wallImage.setImageMode(image, i, new FeedImageWallClickListener(this));
        return wallImage;
    }

    /**
     * A static accessor that gives code outside the class the listener this wall holds.
     */
    public static OnImgItemClickListener getOnImgItemClickListener(SSJFeedImageWall wall) {
        return wall.imgItemClickListener;
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);
        int padding = DisplayUtils.dpToPx(getContext(), 0);
        setPadding(padding, padding, padding, padding);
        // The context must be an Activity; any other context makes this cast throw during
        // construction.
        screenWidth = DisplayUtils.getScreenWidth((Activity) getContext());
        halfWidth = (int) ((double) screenWidth / 2);
        quarterWidth = (int) ((double) screenWidth / 4);
        // Example with screenWidth 1080 at density 3: halfWidth 540, quarterWidth 270, itemWidth
        // (1080 - 12) / 3 = 356.
        itemWidth = (int) ((double) (screenWidth - DisplayUtils.dpToPx(getContext(), spacing) * 2) / 3);
    }

    /**
     * Only adds views, so the caller must clear old children first, as setImages does. spc is
     * already in pixels.
     */
    private void layoutImages(List<SSJImage> images, int spc) {
        // Starts with a square ratio, which is kept when the sizeInfo lookup throws.
        int sWidth = screenWidth;
        int sHeight = screenWidth;
        try {
            JSONObject sizeInfo = config.sizeInfo;
            sWidth = sizeInfo.getInt("width");
            sHeight = sizeInfo.getInt("height");
        } catch (Exception ignored) {
        }
        // Two columns with one spacing between them: 1080 with spc 6 gives 540 - 3 = 537.
        int iWidth = halfWidth - spc / 2;
        // Resets the orientation because the portrait three-image case switches it to HORIZONTAL
        // and the same wall can be filled again.
        setOrientation(VERTICAL);
        switch (images.size()) {
            case 1:
                // The height follows the image ratio, clamped between halfWidth and screenWidth.
                // With a 1080 screen, 800x600 gives 1080*600/800 = 810, 400x1200 gives 3240
                // clamped to 1080, and 1200x300 gives 270 raised to 540.
                addView(createWallImage(0, screenWidth, Math.max(Math.min(screenWidth, screenWidth * sHeight / sWidth), halfWidth), images.get(0), spc, false));
                break;
            case 2:
                LinearLayout layout2 = new LinearLayout(getContext());
                layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                for (int i = 0; i < 2; i++) {
                    // Both tiles share one height taken from the ratio at the column width. For
                    // 800x600 and iWidth 537, 600*537/800 = 402, which is raised to the 540
                    // minimum.
                    layout2.addView(createWallImage(
                            i,
                            iWidth,
                            Math.max(Math.min(screenWidth, sHeight * iWidth / sWidth), halfWidth),
                            images.get(i),
                            spc,
                            i != 0));
                }
                addView(layout2);
                break;
            case 3:
                // A wider-than-tall ratio gives a full-width banner clamped between quarterWidth
                // and halfWidth, over a row of two squares. With 1080, 800x600 gives 810, capped
                // to 540, and 1600x400 gives 270.
                if (sWidth > sHeight) {
                    int secondHeight = Math.max(Math.min(halfWidth, sHeight * screenWidth / sWidth), quarterWidth);
                    addView(createWallImage(0, screenWidth, secondHeight, images.get(0), spc, false));
                    LinearLayout layout3 = new LinearLayout(getContext());
                    LayoutParams lpLayout3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // The top margin puts one spacing between the banner and the row below it.
                    lpLayout3.setMargins(0, spc, 0, 0);
                    layout3.setLayoutParams(lpLayout3);
                    for (int i = 1; i < 3; i++) {
                        layout3.addView(createWallImage(i, iWidth, iWidth, images.get(i), spc, i != 1));
                    }
                    addView(layout3);
                } else {
                    // Otherwise the wall turns horizontal: a tall tile on the left and a vertical
                    // column of two on the right. With 1080 and 600x900, the height is 900*537/600
                    // = 805.
                    setOrientation(HORIZONTAL);
                    int secondHeight = Math.max(Math.min(screenWidth, sHeight * iWidth / sWidth), halfWidth);
                    addView(createWallImage(0, iWidth, secondHeight, images.get(0), spc, false));
                    LinearLayout layout3 = new LinearLayout(getContext());
                    layout3.setOrientation(VERTICAL);
                    LayoutParams lpLayout3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lpLayout3.setMargins(spc, 0, 0, 0);
                    layout3.setLayoutParams(lpLayout3);
                    // The two stacked tiles split the tall tile's height minus one spacing, so
                    // (805 - 6) / 2 = 399 each and the column lines up with the left tile.
                    int sH = (secondHeight - spc) / 2;
                    for (int i = 1; i < 3; i++) {
                        // Only the lower tile gets a top margin. The column's own left margin
                        // already separates it from the tall tile, so neither stacked tile has a
                        // left one.
                        layout3.addView(createWallImageOffset(i, iWidth, sH, images.get(i), spc, false, i != 1));
                    }
                    addView(layout3);
                }
                break;
            // The first row holds two squares of iWidth and the second three of itemWidth. k = j +
            // l * 2 yields indices 0, 1 and then 2, 3, 4.
            case 5: {
                int l = 0;
                while (l < 2) {
                    LinearLayout layLayout = new LinearLayout(getContext());
                    LayoutParams lpLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    if (l > 0) {
                        lpLayout.setMargins(0, spc, 0, 0);
                    }
                    layLayout.setLayoutParams(lpLayout);
                    int threshold = l == 0 ? 2 : 3;
                    int wh = l == 0 ? iWidth : itemWidth;
                    for (int j = 0; j < threshold; j++) {
                        int k = j + l * 2;
                        if (k >= 5) {
                            break;
                        }
                        layLayout.addView(createWallImage(k, wh, wh, images.get(k), spc, j != 0));
                    }
                    if (layLayout.getChildCount() > 0) addView(layLayout);
                    l++;
                }
                break;
            }
            default:
                // Covers four images and six or more, since the other counts have their own cases
                // and setImages never passes an empty list. Four gives two-wide rows at iWidth;
                // more give three-wide rows at itemWidth.
                int step = images.size() == 4 ? 2 : 3;
                int width = images.size() == 4 ? iWidth : itemWidth;
                int size = images.size();
                // Rounds up the division so that 7 images at step 3 give 2 + 1 = 3 rows.
                int line = size / step + (size % step > 0 ? 1 : 0);
                for (int l = 0; l < line; l++) {
                    LinearLayout layLayout = new LinearLayout(getContext());
                    LayoutParams lpLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    if (l > 0) {
                        lpLayout.setMargins(0, spc, 0, 0);
                    }
                    layLayout.setLayoutParams(lpLayout);
                    for (int j = 0; j < step; j++) {
                        int k = j + l * step;
                        // Stops the last row early when it is only partly filled, such as the
                        // single tile left over from 7 images.
                        if (k >= size) {
                            break;
                        }
                        layLayout.addView(createWallImage(k, width, width, images.get(k), spc, j != 0));
                    }
                    if (layLayout.getChildCount() > 0) addView(layLayout);
                }
                break;
        }
    }

    /**
     * A null or empty list hides the wall but leaves its old tiles in place. Any other list clears
     * the tiles and rebuilds them, with spacing converted to pixels once (2dp at density 3 is 6).
     */
    public void setImages(List<SSJImage> images) {
        if (images == null || images.size() < 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            removeAllViews();
            layoutImages(images, DisplayUtils.dpToPx(getContext(), spacing));
        }
    }

    @Override
    public void onClick(View v) {
        int pos = (int) (v.getTag());
        if (pos == -1) {
            return;
        }
    }

    /**
     * Takes effect only on the next setImages call; tiles already built are not resized.
     */
    public void setConfig(WallConfig config) {
        this.config = config;
    }

    public void setOnImgItemClickListener(OnImgItemClickListener imgItemClickListener) {
        this.imgItemClickListener = imgItemClickListener;
    }

    /**
     * A single tile holding an image, a title and a delete button. Its content is inflated only
     * when setImageMode runs, and clicks are forwarded to its OnImageActionListener with the
     * tile's position.
     */
    public static class SSJWallImage extends LinearLayout implements View.OnClickListener {
        private ImageButton deleteButton = null;
        private TextView textView = null;
        private ImageView imageView = null;
        private OnImageActionListener listener = null;
        private int position = 0;
        private SSJImage image = null;

        /**
         * The constructors create no children, so setClickListeners and bindData would hit null
         * views if called before setImageMode.
         */
        public SSJWallImage(Context context) {
            this(context, null);
        }

        public SSJWallImage(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SSJWallImage(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        private void findViews() {
            imageView = (ImageView) findViewById(R.id.image_view);
            deleteButton = (ImageButton) findViewById(R.id.delete_btn);
            textView = (TextView) findViewById(R.id.text_view);
        }

        /**
         * Inflation must come before findViews, and both must come before the listeners and
         * binding that use the found views.
         */
        private void initView() {
            LayoutInflater.from(getContext()).inflate(R.layout.view_wall_image, this);
            findViews();
            setClickListeners();
            bindData();
        }

        public void setClickListeners() {
            imageView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            textView.setOnClickListener(this);
        }

        /**
         * A local file_path wins over thumbnail_url and is decoded at inSampleSize 2, so a
         * 4000x3000 file yields 2000x1500. A read error or an undecodable file falls back to the
         * bg_photo resource. The delete button is always hidden, and the title is shown only when
         * it is non-empty.
         */
        public void bindData() {
            if (image.file_path != null) {
                Bitmap myBitmap = null;
                // try-with-resources closes the stream whether or not the decode succeeds.
                try (FileInputStream stream = new FileInputStream(image.file_path)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 2;
                    myBitmap = BitmapFactory.decodeStream(stream, null, options);
                } catch (IOException e) {
                    AppLogger.error(this, e.toString());
                }
                if (myBitmap == null) {
                    myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_photo);
                    imageView.setImageBitmap(myBitmap);
                } else {
                    imageView.setImageBitmap(myBitmap);
                }
            } else
                DisplayUtils.displayImage(imageView, image.thumbnail_url, false);
            deleteButton.setVisibility(View.GONE);

            if (image.title != null && !image.title.isEmpty()) {
                textView.setVisibility(VISIBLE);
                textView.setText(image.title);
            } else {
                textView.setVisibility(GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The delete button reports onDeleteClick; the image and the title both report
                // onImageClick, each with the stored position.
                if (v == deleteButton) {
                    listener.onDeleteClick(position);
                } else {
                    listener.onImageClick(position);
                }
            }
        }

        /**
         * The fields are set before initView because bindData reads image and the click handler
         * reads listener and position.
         */
        public void setImageMode(SSJImage image, int position, OnImageActionListener listener) {
            this.listener = listener;
            this.position = position;
            this.image = image;
            initView();
        }

        public interface OnImageActionListener {
            void onDeleteClick(int position);

            void onImageClick(int position);
        }


    }
}
