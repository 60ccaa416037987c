/*
 * Drives a sticky-header list of boxes: row 0 is a cover flow of the first box's goods, and later
 * rows are SSJSingle goods grouped into one section per box, each headed by its title. The tables
 * sectionStarts, sectionEnds and sectionTitles are derived from boxes alone and must agree with
 * the row layout of items; the constructor and updateData rebuild them. The SectionIndexer and
 * sticky-header methods map positions to sections through sectionStarts. The cover flow's adapter
 * is built once over coverFlowItems, which updateData refills before notifying it. Clicks on goods
 * in either part open the item through CollectHelper.openSingle.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJBox;
import net.tortador.lanatus.model.SSJSingle;

public class WorkListAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    private static final DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_photo)
            .showImageForEmptyUri(R.mipmap.bg_photo)
            .showImageOnFail(R.mipmap.bg_photo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    private Context context;
    private ArrayList<Object> items;
    /**
     * Section source: box 0 fills the single cover-flow row, and each later box contributes
     * item_list.size() rows.
     */
    private ArrayList<SSJBox> boxes;

    /**
     * sectionStarts[i] is the first row of box i, while sectionEnds holds last rows only for boxes
     * 1 onward, so it has one entry fewer.
     */
    private int[] sectionStarts;
    private int[] sectionEnds;
    private String[] sectionTitles;
    /**
     * Used for the background of every row and header and as the header title's text colour.
     */
    private int backgroundColor;

    /**
     * Final int fields set from constants, so they can serve as switch labels; their values 0 and
     * 1 stay below getViewTypeCount, as ListView requires.
     */
    private final int otherViewType = 0;
    private final int firstViewType = 1;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    /**
     * The most recently inflated cover flow, kept so that updateData can recentre it.
     */
    private FancyCoverFlow coverFlow;

    private BoxPageAdapter coverFlowAdapter = null;

    class CoverFlowClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is reduced modulo the list size, so a position past the end maps back
            // into coverFlowItems.
            SSJSingle goods = coverFlowItems.get(position % coverFlowItems.size());
            CollectHelper.openSingle(goods, context.getResources().getString(R.string.product_introduction), context);
        }
    }

    private ArrayList<SSJSingle> coverFlowItems = new ArrayList<>();

    public WorkListAdapter(Context context, ArrayList<SSJBox> boxes, ArrayList<Object> items, int backgroundColor) {
        super();
        this.backgroundColor = backgroundColor;
        this.boxes = boxes;
        this.items = items;
        // These three only read boxes, so boxes must be assigned first; their order among
        // themselves does not matter, and none of them uses context.
        sectionStarts = computeSectionStarts();
        sectionTitles = getSectionTitles();
        sectionEnds = computeSectionEnds();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the section index, so every row of one section shares one sticky
        // header.
        return getSectionForPosition(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_box_header, parent, false);
            holder = new HeaderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // Row 0 maps to section 0, so the first header shows box 0's title.
        int sectionIndex = getSectionForPosition(position);
        String title = sectionTitles[sectionIndex];
        holder.titleText.setText(title);

        ViewGroup.LayoutParams lp = holder.exclusiveImage.getLayoutParams();
        // The image width is the title's measured width at size 14 plus 75, converted from dp: a
        // measured width of 40 gives 115 dp, which is 230 px at density 2.
        lp.width = DisplayUtils.dpToPx(this.context, DisplayUtils.measureTextWidth(title, 14) + 75);
        holder.exclusiveImage.setLayoutParams(lp);

        convertView.setBackgroundColor(backgroundColor);
        holder.titleText.setTextColor(backgroundColor);

        return convertView;
    }

    /**
     * The cover flow items are replaced and recentred only when row 0 is an SSJBox.
     */
    public void updateData(ArrayList<SSJBox> boxes, ArrayList<Object> items) {
        this.boxes = boxes;
        this.items = items;
        sectionTitles = getSectionTitles();
        sectionStarts = computeSectionStarts();
        sectionEnds = computeSectionEnds();
        notifyDataSetChanged();

        if (!items.isEmpty() && items.get(0) instanceof SSJBox) {
            SSJBox firstBox = (SSJBox) items.get(0);
            // Refills the same list object that was handed to BoxPageAdapter at creation, then
            // notifies that adapter.
            coverFlowItems.clear();
            coverFlowItems.addAll(firstBox.item_list);
            if (coverFlowAdapter != null) {
                coverFlowAdapter.notifyDataSetChanged();
                // Recentres on the middle position: a count of 500 selects 250.
                if (coverFlow != null && coverFlowAdapter != null)
                    coverFlow.setSelection(coverFlowAdapter.getCount() / 2);
            }
        }
    }

    /**
     * Gives one title per box, including box 0, so sectionTitles[i] lines up with
     * sectionStarts[i].
     */
    public String[] getSectionTitles() {
        String[] titles = new String[boxes.size()];
        for (int i = 0; i < boxes.size(); i ++) {
            titles[i] = boxes.get(i).box_title;
        }
        return titles;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Box 0's own item count is skipped because it fills only row 0. For boxes sized x, 3 and 2,
     * i=0 records 0 and sets index to 1, i=1 records 1 and moves to 4, and i=2 records 4, so
     * starts are [0, 1, 4].
     */
    public int[] computeSectionStarts() {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        int index = 0;
        for (int i = 0; i < boxes.size(); i ++) {
            indexes.add(index);
            if (i == 0)
                index = 1;
            else
                index += boxes.get(i).item_list.size();
        }

        int[] starts = new int[indexes.size()];
        for (int i = 0; i < indexes.size(); i ++) {
            starts[i] = indexes.get(i);
        }
        return starts;
    }

    /**
     * For boxes sized x, 3 and 2, box 1 ends at 1 + 3 - 1 = 3 and box 2 at 4 + 2 - 1 = 5, giving
     * [3, 5]. An empty box gets an end one below its start, which matches no row of its own.
     */
    public int[] computeSectionEnds() {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        int index = 0;
        for (int i = 0; i < boxes.size(); i ++) {
            if (i == 0)
                index = 1;
            else {
                indexes.add(index + boxes.get(i).item_list.size() - 1);
                index += boxes.get(i).item_list.size();
            }
        }

        int[] ends = new int[indexes.size()];
        for (int i = 0; i < indexes.size(); i ++) {
            ends[i] = indexes.get(i);
        }
        return ends;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 uses the cover-flow layout, whatever its item type.
        if (position == 0)
            return firstViewType;
        return otherViewType;
    }

    @Override
    public int getPositionForSection(int section) {
        // The section is clamped into range: with starts [0, 1, 4], section 7 becomes 2 and
        // returns row 4, and a negative section returns row 0.
        if (sectionStarts.length == 0)
            return 0;

        if (section >= sectionStarts.length)
            section = sectionStarts.length - 1;
        else if (section < 0)
            section = 0;

        return sectionStarts[section];
    }

    @Override
    public int getSectionForPosition(int pos) {
        // Returns the last section whose start is not above pos: with starts [0, 1, 4], pos 0
        // gives 0, pos 2 gives 1 and pos 9 gives 2. Empty starts give -1.
        for (int i = 0; i < sectionStarts.length; i ++) {
            if (pos < sectionStarts[i]) {
                return i - 1;
            }
        }
        return sectionStarts.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public int getViewTypeCount() {
        // One type each for the cover-flow row and the goods rows.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemHolder holder = null;
        CoverFlowHolder coverFlowHolder = null;
        int viewType = getItemViewType(position);
        if (convertView == null) {
            switch (viewType) {
                case otherViewType:
                    convertView = inflater.inflate(R.layout.item_other_box, parent, false);
                    holder = new ItemHolder(convertView);
                    convertView.setTag(holder);
                    break;

                case firstViewType:

                    convertView = inflater.inflate(R.layout.item_first_box, parent, false);

                    coverFlowHolder = new CoverFlowHolder(convertView);
                    coverFlow = coverFlowHolder.coverFlow;
                    // Side items keep full opacity and saturation, get no rotation and are only
                    // scaled to 0.9.
                    coverFlowHolder.coverFlow.setUnselectedAlpha(1f);
                    coverFlowHolder.coverFlow.setUnselectedScale(0.9f);
                    coverFlowHolder.coverFlow.setScaleDownGravity(0.5f);
                    coverFlowHolder.coverFlow.setUnselectedSaturation(1);
                    coverFlowHolder.coverFlow.setMaxRotation(0);
                    coverFlowHolder.coverFlow.setOnItemClickListener(new CoverFlowClickListener());

                    if (getItem(position) instanceof SSJBox) {
                        SSJBox firstBox = (SSJBox) getItem(position);
                        // The adapter is created once and set on every newly inflated cover
                        // flow. Later changes reach it through coverFlowItems and
                        // notifyDataSetChanged.
                        if ( coverFlowAdapter == null ) {
                            // updateData may have filled the list already.
                            coverFlowItems.clear();
                            coverFlowItems.addAll(firstBox.item_list);
                            coverFlowAdapter = new BoxPageAdapter(this.context, coverFlowItems);
                        }
                        coverFlowHolder.coverFlow.setAdapter(coverFlowAdapter);
                        // Starts at the middle position, so there is room to scroll in both
                        // directions.
                        coverFlowHolder.coverFlow.setSelection(coverFlowAdapter.getCount() / 2);
                    }
                    // The holder is stored even when row 0 holds no SSJBox, so a recycled row 0
                    // still finds its tag.
                    convertView.setTag(coverFlowHolder);
                    break;
            }
        } else
        {
            switch (viewType)
            {
                case otherViewType:
                    holder = (ItemHolder) convertView.getTag();
                    break;

                // A recycled cover-flow row is not rebound here; it keeps its adapter, and content
                // changes reach it through updateData.
                case firstViewType:
                    CoverFlowHolder viewHolder = (CoverFlowHolder) convertView.getTag();
            }
        }

        switch (viewType)
        {
            case otherViewType:
                // Only SSJSingle items are bound; any other item type leaves the row as it was
                // inflated or recycled.
                if (getItem(position) instanceof SSJSingle) {
                    SSJSingle goods = (SSJSingle) getItem(position);

                    // One new listener per bind, shared by the row and the buy button, so a
                    // recycled row opens the goods it now shows.
                    ItemClickListener clickListener = new ItemClickListener(goods);
                    holder.contentView.setOnClickListener(clickListener);
                    holder.buyButton.setOnClickListener(clickListener);

                    holder.titleText.setText(goods.item_title);
                    holder.priceText.setText(DisplayUtils.formatPrice(goods.item_price, 12));
                    DisplayUtils.setStrikePrice(holder.highPriceText, goods.item_high_price);

                    imageLoader.displayImage(goods.getSingleImgUrl(), holder.imageView, photoOptions, new FadeInImageListener());

                    // With starts [0, 1, 4] and ends [3, 5], rows 1 and 4 are starts and rows 3
                    // and 5 are ends; a one-item section's row is both.
                    boolean sectionEnd = false;
                    for (int index : sectionEnds) {
                        if (position == index) {
                            sectionEnd = true;
                            break;
                        }
                    }

                    boolean sectionStart = false;
                    for (int index : sectionStarts) {
                        if (position == index) {
                            sectionStart = true;
                            break;
                        }
                    }

                    // Section-end rows swap the row divider for the section divider.
                    if (sectionEnd) {
                        holder.sectionDivider.setVisibility(View.VISIBLE);
                        holder.rowDivider.setVisibility(View.GONE);
                    } else {
                        holder.sectionDivider.setVisibility(View.GONE);
                        holder.rowDivider.setVisibility(View.VISIBLE);
                    }

                    // A row that both starts and ends a section gets the fully rounded background
                    // and a start row gets the top-radius one; every other row, middle rows
                    // included, gets the bottom-radius one.
                    if (sectionStart && sectionEnd) {
                        holder.contentView.setBackground(context.getResources().getDrawable(R.drawable.box_content_bg));
                    } else if (sectionStart) {
                        holder.contentView.setBackground(context.getResources().getDrawable(R.drawable.box_content_bg_top_radius));
                    } else {
                        holder.contentView.setBackground(context.getResources().getDrawable(R.drawable.box_content_bg_bottom_radius));
                    }
                }
                break;
            case firstViewType:

                break;
        }

        // Applied to every row, row 0 included, so setBackgroundColor takes effect on the next
        // bind.
        convertView.setBackgroundColor(backgroundColor);
        return convertView;
    }

    class HeaderHolder {

        private ImageView exclusiveImage;
        public TextView titleText;

        public HeaderHolder(View view) {
            exclusiveImage = (ImageView) view.findViewById(R.id.exclusive_image_view);
            titleText = (TextView) view.findViewById(R.id.header_title_text_view);
        }
    }

    class ItemHolder {
        public ImageView imageView;
        public TextView titleText;
        public TextView priceText;
        public TextView highPriceText;
        public Button buyButton;

        private View rowDivider;
        private View sectionDivider;
        private View contentView;

        public ItemHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.image_view);
            titleText = (TextView) view.findViewById(R.id.title_text_view);
            buyButton = (Button) view.findViewById(R.id.buy_button);
            priceText = (TextView) view.findViewById(R.id.price_text_view);
            highPriceText = (TextView) view.findViewById(R.id.high_price_text_view);
            rowDivider = view.findViewById(R.id.row_divide);
            sectionDivider = view.findViewById(R.id.section_divide);
            contentView = view.findViewById(R.id.content_view);
        }

    }

    class CoverFlowHolder {
        public FancyCoverFlow coverFlow;

        public CoverFlowHolder(View view) {
            coverFlow = (FancyCoverFlow) view.findViewById(R.id.fancy_cover_flow);
        }


    }

    /**
     * Holds the goods captured at bind time and opens that item under the product-introduction
     * title.
     */
    class ItemClickListener implements View.OnClickListener {
        SSJSingle item;

        public ItemClickListener(SSJSingle item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            CollectHelper.openSingle(item, context.getResources().getString(R.string.product_introduction), context);
        }
    }
}
