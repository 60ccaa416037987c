/*
 * Adapts a list of SSJBoxMenu entries to grid or list rows, each showing an image, a title image
 * and a background tinted from the menu's colour resource. Each new row is sized once, when it is
 * inflated, so that four rows fill the screen height left after a banner area scaled from the
 * screen width. Recycled rows keep that size and get their views back from the MenuHolder stored
 * as the row's tag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJBoxMenu;

public class BoxMenuAdapter extends BaseAdapter {

    Context context;
    ArrayList<SSJBoxMenu> menus;
    LayoutInflater inflater;

    class MenuHolder {
        public final ImageView menuImage;
        public final ImageView menuTitleImage;
        public final RelativeLayout menuLayout;

        private MenuHolder(View view) {
            menuImage = (ImageView) view.findViewById(R.id.box_menu_image);
            menuTitleImage = (ImageView) view.findViewById(R.id.box_menu_title_image);
            menuLayout = (RelativeLayout) view.findViewById(R.id.box_menu_layout);
        }
    }

    /**
     * The context is cast to Activity whenever a new row is sized, so it must be an Activity or
     * getView throws ClassCastException.
     */
    public BoxMenuAdapter(Context context, ArrayList<SSJBoxMenu> menus) {
        this.context = context;
        this.menus = menus;
        this.inflater = LayoutInflater.from(context);
    }

    public SSJBoxMenu getMenu(int position) {
        return menus.get(position);
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return getMenu(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflating without a parent drops the root layout parameters from the XML, which is
            // why explicit AbsListView parameters are set just below.
            convertView = inflater.inflate(R.layout.item_box_menu, null);

            int screenWidth = DisplayUtils.getScreenWidth((Activity) context);
            // The banner height scales the width by 153/640, and the height left over is split
            // into four rows less 3 dp, all in integer pixels: width 640 and height 1136 give 153,
            // then 983, then 245 per quarter, less 6 px at density 2, so 239.
            int imageHeight = (int) (screenWidth * 153.0 / 640.0);
            int actualHeight = DisplayUtils.getScreenHeight((Activity) context) - imageHeight;

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (actualHeight / 4) - DisplayUtils.dpToPx(context, 3));
            convertView.setLayoutParams(lp);

            convertView.setTag(new MenuHolder(convertView));
        }

        MenuHolder holder = (MenuHolder) convertView.getTag();

        ImageView menuImage = holder.menuImage;
        ImageView menuTitleImage = holder.menuTitleImage;
        RelativeLayout menuLayout = holder.menuLayout;

        SSJBoxMenu menu = getMenu(position);

        menuImage.setImageResource(menu.imageId);
        menuTitleImage.setImageResource(menu.titleImageId);

        // The layout's background must be a GradientDrawable or this cast throws; setColor
        // recolours that drawable in place with the colour resource of the bound menu.
        GradientDrawable drawable = (GradientDrawable) menuLayout.getBackground();
        int color = context.getResources().getColor(menu.bgColorId);
        drawable.setColor(color);

        return convertView;
    }
}
