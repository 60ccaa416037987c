/*
 * Shows a list of top-level categories, where each row holds a title, a tag icon, a divider and a
 * nested ListView of that category's subcategories. getView looks up the subcategories by category
 * id in the shared map and packs them into rows with groupIntoRows, according to the category's
 * children_type. It hands those rows to a CategoryAdapter. It then sets the nested list's height
 * from the row count, so that all inner rows fit inside the outer row. The context must be an
 * Activity, because the screen width is read through it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJCategory;

public class CategoryListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SSJCategory> categories;
    /**
     * Subcategory lists keyed by the parent category's id. A missing key gives no rows and a
     * nested list of height zero.
     */
    private Map<Integer, List<SSJCategory>> subCategories;

    /**
     * Tag icons by row position. Rows past the third reuse the first icon.
     */
    private final int[] iconResIds = {
            R.mipmap.icon_classification_hot,
            R.mipmap.icon_classification_effect,
            R.mipmap.icon_classification_pink
    };

    public CategoryListAdapter(Context context, List<SSJCategory> categories,
            Map<Integer, List<SSJCategory>> subCategories) {

        this.context = context;
        inflater = LayoutInflater.from(this.context);

        this.categories = categories;
        this.subCategories = subCategories;
    }

    // Type 1 groups the items in pairs; any other type puts the first two in one row,
    // then three per row, with the last item closing its row.
    private List<ArrayList<SSJCategory>> groupIntoRows(List<SSJCategory> subCategories,
            int childrenType) {

        List<ArrayList<SSJCategory>> rows = new ArrayList<>();
        if (subCategories != null) {

            if (childrenType == 1) {
                ArrayList<SSJCategory> row = null;
                // With five items the rows are [0,1], [2,3], [4], so an odd count leaves a
                // one-item last row.
                for (int i = 0; i < subCategories.size(); i++) {
                    if (i % 2 == 0) {
                        row = new ArrayList<>();
                        row.add(subCategories.get(i));
                        rows.add(row);
                    } else {
                        row.add(subCategories.get(i));
                    }
                }
            } else {
                // Example with six items: i=0 and i=1 form [0,1], i=2 to 4 form [2,3,4], and i=5
                // is the last item and forms [5] alone. One item gives [[0]], and a null or empty
                // list gives no rows.
                ArrayList<SSJCategory> row = null;
                for (int i = 0; i < subCategories.size(); i++) {
                    if (row == null) {
                        row = new ArrayList<>();
                    }
                    if (i == subCategories.size() - 1) {
                        row.add(subCategories.get(i));
                        rows.add(row);
                        row = null;
                    } else if (i < 2) {
                        row.add(subCategories.get(i));
                        if (row.size() == 2) {
                            rows.add(row);
                            row = null;
                        }
                    } else {
                        row.add(subCategories.get(i));
                        if (row.size() == 3) {
                            rows.add(row);
                            row = null;
                        }
                    }
                }
            }
        }

        return rows;
    }

    public SSJCategory getCategory(int position) {
        return categories.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryHolder holder;
        // Rows are recycled: the holder is built once per inflated view and read back from the
        // view's tag afterwards.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_first_cate_list, parent, false);
            holder = new CategoryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        SSJCategory category = getCategory(position);
        holder.titleText.setText(category.name);
        holder.subtitleText.setText(category.name);

        // A category with no entry in the map passes null, which groupIntoRows turns into an empty
        // row list.
        List<ArrayList<SSJCategory>> rows = groupIntoRows(subCategories.get(category.id),
                category.children_type);
        // A new inner adapter is built on every bind, so a recycled row never keeps the previous
        // category's subcategories.
        holder.listView.setAdapter(new CategoryAdapter(context, rows, category.children_type));

        int childrenType = category.children_type;

        ViewGroup.LayoutParams layoutParams = holder.listView.getLayoutParams();
        if (childrenType == 1) {
            // Each pair row is a fixed 65 dp tall.
            layoutParams.height = rows.size() * DisplayUtils.dpToPx(context, 65.0F);
        } else {
            // Worked number: a 1080 px screen at 3x density gives (1080 - 60) / 3 = 340, then 340
            // * 113 / 100 = 384 with integer division, plus 17 gives 401 px per row. Each step
            // truncates, so the order of the divisions affects the result.
            int rowHeight = (DisplayUtils.getScreenWidth((Activity) context)
                    - DisplayUtils.dpToPx(context, 20.0F)) / 3 * 113 / 100 + 17;
            layoutParams.height = rowHeight * rows.size();
        }
        holder.listView.setLayoutParams(layoutParams);


        // Only the first row hides its divider. Both branches are needed because a recycled view
        // keeps the visibility it had before.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Positions 0 to 2 pick their own icon, and any later position falls back to index 0.
        if (position > iconResIds.length - 1) {
            holder.tagImage.setImageResource(iconResIds[0]);
        } else {
            holder.tagImage.setImageResource(iconResIds[position]);
        }

        return convertView;
    }

    class CategoryHolder {
        public View divider;
        public ImageView tagImage;
        public TextView titleText;
        public TextView subtitleText;
        public ListView listView;

        public CategoryHolder(View view) {
            divider = view.findViewById(R.id.divide);
            tagImage = (ImageView) view.findViewById(R.id.tag_image_view);
            titleText = (TextView) view.findViewById(R.id.tag_title_text_view);
            subtitleText = (TextView) view.findViewById(R.id.tag_sub_title_text_view);
            listView = (ListView) view.findViewById(R.id.list_view);
        }

    }

}
