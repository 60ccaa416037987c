/*
 * Builds the rows of a category list in one of three layouts: a two-cell text-and-icon row, a
 * two-image row, or a three-image row. Each row is a list of SSJCategory. When the constructor's
 * viewType is 1, every position uses text rows; otherwise the first row uses the two-image layout
 * and every later row the three-image layout. getView picks the layout through getItemViewType,
 * reuses or inflates the matching holder, fills up to two or three cells and hides the empty ones.
 * It also attaches a CategoryClickListener that opens SSJSecondCategoryActivity for the tapped
 * category, and sizes image rows from the screen width, so the context must be an Activity.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJSecondCategoryActivity;
import net.tortador.lanatus.model.SSJCategory;

public class CategoryAdapter extends BaseAdapter {

    /**
     * Context
     */
    private Context context;

    /**
     * Each inner list is one row. getCount treats a null outer list as empty, and getView also
     * accepts null or empty rows and hides them.
     */
    private List<ArrayList<SSJCategory>> categoryRows;

    /**
     * inflater
     */
    private LayoutInflater inflater;

    /**
     * Fixed at construction: 1 makes every row use the text layout, and any other value gives a
     * big-picture first row followed by three-picture rows.
     */
    private int viewType;

    private ImageLoader imageLoader;

    /**
     * 图片显示选项。
     */
    private static final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_photo).showImageForEmptyUri(R.mipmap.bg_photo).showImageOnFail(R.mipmap.bg_photo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    public CategoryAdapter(Context context, List<ArrayList<SSJCategory>> categoryList, int viewType) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.categoryRows = categoryList;
        this.viewType = viewType;
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * Throws on an out-of-range position or a null outer list; the list only asks for positions
     * below getCount.
     */
    public ArrayList<SSJCategory> getCategoryRow(int position) {
        return this.categoryRows.get(position);
    }

    @Override
    public int getCount() {
        return this.categoryRows == null ? 0 : this.categoryRows.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getCategoryRow(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with viewType 0, position 0 gets type 2 and positions 1, 2 and on get type 3.
        if(this.viewType == 1) {
            return 1;
        } else {
            return position == 0 ? 2 : 3;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Types run from 1 to 3, so the recycler needs room for 4 (0 is unused).
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        // This local hides the field of the same name: it holds the per-row type, not the
        // constructor setting.
        int viewType = this.getItemViewType(position);
        final ArrayList<SSJCategory> categoryRow = this.getCategoryRow(position);

        View contentView;

        if(viewType == 1) {
            TextPicHolder textPicHolder;
            // getViewTypeCount and getItemViewType agree, so the list only hands back a view of
            // the same type and the tag cast matches the holder built here.
            if (convertView == null) {
                contentView = inflater.inflate(R.layout.item_first_cate_grid_type_text_pic, container, false);
                textPicHolder = new TextPicHolder(contentView);
                contentView.setTag(textPicHolder);
            } else {
                contentView = convertView;
                textPicHolder = (TextPicHolder) contentView.getTag();
            }

            // Empty rows are collapsed with GONE. The else branch sets VISIBLE again because a
            // recycled view may arrive hidden.
            if (categoryRow == null || categoryRow.size() == 0) {
                textPicHolder.root.setVisibility(View.GONE);
            } else {
                textPicHolder.root.setVisibility(View.VISIBLE);
                // With two or more categories only the first two are shown; any extra ones are
                // ignored.
                if (categoryRow.size() > 1) {
                    textPicHolder.rightLayout.setVisibility(View.VISIBLE);
                    textPicHolder.leftLayout.setVisibility(View.VISIBLE);

                    final SSJCategory category1 = categoryRow.get(0);
                    textPicHolder.title1.setText(category1.name);
                    // Both the title and the subtitle show the category name.
                    textPicHolder.subtitle1.setText(category1.name);
                    this.imageLoader.displayImage(category1.icon, textPicHolder.icon1, imageOptions, new FadeInImageListener());
                    // Listeners are replaced on every bind, so a recycled cell never opens the
                    // category it showed before.
                    textPicHolder.leftLayout.setOnClickListener(new CategoryClickListener(category1));

                    final SSJCategory category2 = categoryRow.get(1);
                    textPicHolder.title2.setText(category2.name);
                    textPicHolder.subtitle2.setText(category2.name);
                    this.imageLoader.displayImage(category2.icon, textPicHolder.icon2, imageOptions, new FadeInImageListener());
                    textPicHolder.rightLayout.setOnClickListener(new CategoryClickListener(category2));
                } else {
                    // INVISIBLE rather than GONE keeps the right cell's space in the layout while
                    // only the left cell shows.
                    textPicHolder.rightLayout.setVisibility(View.INVISIBLE);
                    textPicHolder.leftLayout.setVisibility(View.VISIBLE);

                    SSJCategory category1 = categoryRow.get(0);
                    textPicHolder.title1.setText(category1.name);
                    textPicHolder.subtitle1.setText(category1.name);
                    this.imageLoader.displayImage(category1.icon, textPicHolder.icon1, imageOptions, new FadeInImageListener());
                    textPicHolder.leftLayout.setOnClickListener(new CategoryClickListener(category1));
                }
            }
        } else if(viewType == 2) {
            BigPicHolder bigPicHolder;
            if(convertView == null) {
                contentView = inflater.inflate(R.layout.item_first_cate_grid_type_big_pic, container, false);
                bigPicHolder = new BigPicHolder(contentView);
                contentView.setTag(bigPicHolder);
            } else {
                contentView = convertView;
                bigPicHolder = (BigPicHolder)contentView.getTag();
            }

            if(categoryRow == null || categoryRow.size() == 0) {
                bigPicHolder.layout.setVisibility(View.GONE);
            } else {
                bigPicHolder.layout.setVisibility(View.VISIBLE);

                // The first image always shows when the row is non-empty; the second shows only
                // when there is a second category.
                SSJCategory category1 = categoryRow.get(0);
                this.imageLoader.displayImage(category1.icon, bigPicHolder.image1, imageOptions, new FadeInImageListener());

                if(categoryRow.size() > 1) {
                    bigPicHolder.image2.setVisibility(View.VISIBLE);
                    SSJCategory category2 = categoryRow.get(1);
                    this.imageLoader.displayImage(category2.icon, bigPicHolder.image2, imageOptions, new FadeInImageListener());

                    bigPicHolder.image1.setOnClickListener(new CategoryClickListener(category1));
                    bigPicHolder.image2.setOnClickListener(new CategoryClickListener(category2));
                } else {
                    // Hidden with INVISIBLE so that image1 keeps its place in the row.
                    bigPicHolder.image2.setVisibility(View.INVISIBLE);

                    bigPicHolder.image1.setOnClickListener(new CategoryClickListener(category1));
                }
            }

            ViewGroup.LayoutParams params = bigPicHolder.layout.getLayoutParams();
            // Sets the row to a third of the screen width minus 20 dp, scaled by 1.13, plus 10 px,
            // all in integer arithmetic. Example: a screen 1080 px wide with the 20 dp margin at
            // 60 px gives (1080 - 60) / 3 = 340, then 340 * 113 / 100 = 384, plus 10 = 394. This
            // runs even when the row is hidden.
            params.height = ((DisplayUtils.getScreenWidth((Activity) this.context) - DisplayUtils.dpToPx(this.context, 20.0F)) / 3) * 113 / 100 + 10;
            bigPicHolder.layout.setLayoutParams(params);
        } else {
            ThreePicHolder threePicHolder;
            if(convertView == null) {
                contentView = inflater.inflate(R.layout.item_first_cate_grid_type_pic, container, false);
                threePicHolder = new ThreePicHolder(contentView);
                contentView.setTag(threePicHolder);
            } else {
                contentView = convertView;
                threePicHolder = (ThreePicHolder)contentView.getTag();
            }

            if(categoryRow == null || categoryRow.size() == 0) {
                threePicHolder.layout.setVisibility(View.GONE);
            }
            else {
                threePicHolder.layout.setVisibility(View.VISIBLE);

                SSJCategory category1 = categoryRow.get(0);
                this.imageLoader.displayImage(category1.icon, threePicHolder.image1, imageOptions, new FadeInImageListener());
                // One, two, or three or more categories fill one, two or three images; anything
                // beyond the third is ignored.
                if(categoryRow.size() == 1) {
                    threePicHolder.image2.setVisibility(View.INVISIBLE);
                    threePicHolder.image3.setVisibility(View.INVISIBLE);

                    threePicHolder.image1.setOnClickListener(new CategoryClickListener(category1));
                } else if(categoryRow.size() == 2) {
                    threePicHolder.image2.setVisibility(View.VISIBLE);
                    threePicHolder.image3.setVisibility(View.INVISIBLE);
                    SSJCategory category2 = categoryRow.get(1);
                    this.imageLoader.displayImage(category2.icon, threePicHolder.image2, imageOptions, new FadeInImageListener());

                    threePicHolder.image1.setOnClickListener(new CategoryClickListener(category1));
                    threePicHolder.image2.setOnClickListener(new CategoryClickListener(category2));
                } else {
                    threePicHolder.image2.setVisibility(View.VISIBLE);
                    threePicHolder.image3.setVisibility(View.VISIBLE);
                    SSJCategory category2 = categoryRow.get(1);
                    this.imageLoader.displayImage(category2.icon, threePicHolder.image2, imageOptions, new FadeInImageListener());
                    SSJCategory category3 = categoryRow.get(2);
                    this.imageLoader.displayImage(category3.icon, threePicHolder.image3, imageOptions, new FadeInImageListener());

                    threePicHolder.image1.setOnClickListener(new CategoryClickListener(category1));
                    threePicHolder.image2.setOnClickListener(new CategoryClickListener(category2));
                    threePicHolder.image3.setOnClickListener(new CategoryClickListener(category3));
                }
            }

            ViewGroup.LayoutParams params = threePicHolder.layout.getLayoutParams();
            // Same formula as the two-image row but with 5 px added, so the screen above gives 384
            // + 5 = 389.
            params.height = ((DisplayUtils.getScreenWidth((Activity) this.context) - DisplayUtils.dpToPx(this.context, 20.0F)) / 3) * 113 / 100 + 5;

            threePicHolder.layout.setLayoutParams(params);
        }

        return contentView;
    }

    /**
     * Holder for the two-image layout; both image layouts look up the same ids for the container
     * and the images.
     */
    class BigPicHolder {
        public LinearLayout layout;
        public ImageView image1;
        public ImageView image2;

        public BigPicHolder(View view) {
            this.layout = (LinearLayout)view.findViewById(R.id.layout);
            this.image1 = (ImageView)view.findViewById(R.id.image_view_1);
            this.image2 = (ImageView)view.findViewById(R.id.image_view_2);
        }
    }

    class ThreePicHolder {
        public LinearLayout layout;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;

        public ThreePicHolder(View view) {
            this.layout = (LinearLayout)view.findViewById(R.id.layout);
            this.image1 = (ImageView)view.findViewById(R.id.image_view_1);
            this.image2 = (ImageView)view.findViewById(R.id.image_view_2);
            this.image3 = (ImageView)view.findViewById(R.id.image_view_3);
        }
    }

    /**
     * Holder for the text-and-icon layout: view_1 is the left cell, view_2 the right cell, and
     * root is the whole row that is hidden when empty.
     */
    class TextPicHolder {
        private RelativeLayout rightLayout;
        private RelativeLayout leftLayout;
        private RelativeLayout root;
        public TextView title1;
        public TextView subtitle1;
        public ImageView icon1;
        public TextView title2;
        public TextView subtitle2;
        public ImageView icon2;
        public View divider;

        public TextPicHolder(View view) {
            this.rightLayout = (RelativeLayout)view.findViewById(R.id.view_2);
            this.leftLayout = (RelativeLayout)view.findViewById(R.id.view_1);
            this.root = (RelativeLayout)view.findViewById(R.id.layout);
            this.title1 = (TextView)view.findViewById(R.id.title_text_view_1);
            this.subtitle1 = (TextView)view.findViewById(R.id.sub_title_text_view_1);
            this.icon1 = (ImageView)view.findViewById(R.id.cate_image_view_1);
            this.title2 = (TextView)view.findViewById(R.id.title_text_view_2);
            this.subtitle2 = (TextView)view.findViewById(R.id.sub_title_text_view_2);
            this.icon2 = (ImageView)view.findViewById(R.id.cate_image_view_2);
            this.divider = view.findViewById(R.id.bottom_devide);
        }
    }

    class CategoryClickListener implements View.OnClickListener {
        private SSJCategory category;

        public CategoryClickListener(SSJCategory category) {
            this.category = category;
        }

        @Override
        public void onClick(View v) {
            // Sends the category id as the "category_id" extra and starts the activity from the
            // adapter's context.
            Intent intent = new Intent(CategoryAdapter.this.context, SSJSecondCategoryActivity.class);
            intent.putExtra("category_id", this.category.id);
            CategoryAdapter.this.context.startActivity(intent);
        }
    }
}
