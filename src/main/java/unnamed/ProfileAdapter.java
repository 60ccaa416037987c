/*
 * Builds the rows of a profile menu. The row set depends on whether the current user passes
 * isAuthReal(): members see four rows, guests see three. getCount() stores the chosen title and
 * icon arrays in inherited fields, which getItem() and getView() then read, so it must run before
 * either. getItem() packs an icon, a title and a subtitle into a map, each only when its bit is
 * set in mode. getView() binds that map and can show up to three thumbnails on the first row. It
 * also keeps a reference to the last row's badge view so updateBadgeCount() can change it later.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJImage;
import net.tortador.lanatus.view.SSJBadgeView;

public class ProfileAdapter extends MenuAdapter {

    /**
     * Member rows have one more entry, at the top, than guest rows. The icon and title arrays must
     * stay the same length.
     */
    int[] memberIcons = new int[]{R.mipmap.icon_trends, R.mipmap.icon_ssj, R.mipmap.icon_tb, R.mipmap.icon_news};
    String[] memberTitles = new String[]{"最近动态", "示例小店订单", "淘宝订单", "消息通知"};

    int[] guestIcons = new int[]{R.mipmap.icon_ssj, R.mipmap.icon_tb, R.mipmap.icon_news};
    String[] guestTitles = new String[]{"示例小店订单", "淘宝订单", "消息通知"};

    /**
     * Thumbnails for the first row. When null or empty, that row shows only its normal arrow.
     */
    public List<SSJImage> images;
    private SSJBadgeView badgeView;

    /**
     * Kept so the badge can be reapplied when the last row is bound again after a recycle.
     */
    private int badgeCount = 0;
    public ProfileAdapter(Context context){
        super();
        this.context = context;
        // 11 is binary 1011: bit 1 (icon) and bit 2 (title) are set and bit 4 (subtitle) is not,
        // so subtitles are never read.
        this.mode = 11;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Callable before any row exists: the count is stored, and it reaches the view once the last
     * row is bound. Zero or negative hides the badge.
     */
    public void updateBadgeCount(int count){
        badgeCount = count;
        if(badgeView != null){
            if(count <= 0)
                badgeView.setVisibility(View.GONE);
            else {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setBadgeCount(count);
            }
        }
    }

    @Override
    public int getCount() {
        // Calling getCount() has a side effect: it switches the arrays the other methods index
        // into, based on the current login state.
        titles = SSJContext.getsShareInstance().getMe().isAuthReal()? memberTitles : guestTitles;
        icons = SSJContext.getsShareInstance().getMe().isAuthReal()? memberIcons : guestIcons;
        return titles.length;
    }

    public Object getItem(int position) {
        Map item = new HashMap();
        if((mode & 1) == 1){
            item.put("icon_key", icons[position]);
        }

        if((mode& 2) == 2){
            item.put("title_key", titles[position]);
        }

        if((mode & 4) == 4){
            item.put("subtitle_key", subtitles[position]);
        }
        return item;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_profile_style, null);
        }
        MenuViewHolder menuViewHolder = (MenuViewHolder)convertView.getTag();
        if(menuViewHolder == null) {
            menuViewHolder = new MenuViewHolder();
            menuViewHolder.imageView = (ImageView)convertView.findViewById(R.id.item_imageview);
            menuViewHolder.titleView = (TextView)convertView.findViewById(R.id.item_textview);
            menuViewHolder.subtitleView = (TextView)convertView.findViewById(R.id.item_subtitle);
            menuViewHolder.arrowView = (ImageView)convertView.findViewById(R.id.icon_arrow);
            menuViewHolder.divideView = convertView.findViewById(R.id.divide);
            menuViewHolder.longDivideView = convertView.findViewById(R.id.divide_long);

            menuViewHolder.image0 = (ImageView)convertView.findViewById(R.id.image0);
            menuViewHolder.image1 = (ImageView)convertView.findViewById(R.id.image1);
            menuViewHolder.image2 = (ImageView)convertView.findViewById(R.id.image2);
            menuViewHolder.badgeView = (SSJBadgeView)convertView.findViewById(R.id.badge_view);
            // Captures the badge only when a holder is first created at the last position. A
            // holder recycled from another position does not update the reference.
            if(position == getCount() - 1){
                badgeView = menuViewHolder.badgeView;
            }

            ImageView[] images = {menuViewHolder.image0, menuViewHolder.image1, menuViewHolder.image2};
            // The thumbnail strip's height is 70/320 of the screen width, and each image is
            // 186/140 as wide as it is tall. For a 1080px screen, the height is 236 and each width
            // is 313.
            int width = (int)((double)DisplayUtils.getScreenWidth((Activity)context) * 70 / 320);
            for(ImageView image : images){
                ViewGroup.LayoutParams pictureParam = image.getLayoutParams();
                pictureParam.width = (int)((double)width * 186 / 140);
                image.setLayoutParams(pictureParam);
            }

            menuViewHolder.imageLayout = (LinearLayout)convertView.findViewById(R.id.rec_feed_layout);
            ViewGroup.LayoutParams layoutParam = menuViewHolder.imageLayout.getLayoutParams();

            layoutParam.height = width;
            menuViewHolder.imageLayout.setLayoutParams(layoutParam);
            menuViewHolder.arrowView1 = (ImageView)convertView.findViewById(R.id.icon_arrow1);

            convertView.setTag(menuViewHolder);
        }

        Map map = (Map)getItem(position);
        if((mode & 1) == 1){
            menuViewHolder.imageView.setVisibility(View.VISIBLE);
            menuViewHolder.imageView.setImageResource((Integer)map.get("icon_key"));
        }else {
            menuViewHolder.imageView.setVisibility(View.GONE);
        }

        if((mode & 1) == 1){
            menuViewHolder.imageView.setVisibility(View.VISIBLE);
            menuViewHolder.imageView.setImageResource((Integer)map.get("icon_key"));
        }else {
            menuViewHolder.imageView.setVisibility(View.GONE);
        }

        if((mode& 2) == 2){
            menuViewHolder.titleView.setText((String)map.get("title_key"));
        }

        if((mode & 4) == 4){
            menuViewHolder.subtitleView.setText((String)map.get("subtitle_key"));
        }

        ImageView iv;
        Method method;
        int count;
        if(position == 0 && images != null && images.size() > 0){
            count = images.size();
            menuViewHolder.imageLayout.setVisibility(View.VISIBLE);
            menuViewHolder.arrowView1.setVisibility(View.VISIBLE);
            menuViewHolder.arrowView.setVisibility(View.GONE);
            // Always walks all three slots. Slots beyond the image count become INVISIBLE to keep
            // spacing. A failure in one slot is printed and the loop moves on to the next.
            for(int i = 0; i < 3; i ++){
                try {
                    // image0..image2 are reached through their getters
                    method = menuViewHolder.getClass().getMethod("getImage" + i, new Class[] {});
                    iv = (ImageView)method.invoke(menuViewHolder);
                    if(i < count){
                        DisplayUtils.displayImage(iv, images.get(i).image_url, false);
                        iv.setVisibility(View.VISIBLE);
                    }else {
                        iv.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            menuViewHolder.imageLayout.setVisibility(View.GONE);
            menuViewHolder.arrowView1.setVisibility(View.GONE);
            menuViewHolder.arrowView.setVisibility(View.VISIBLE);
        }


        // Only the final row swaps the short divider for the long one.
        if(position == titles.length - 1){
            menuViewHolder.divideView.setVisibility(View.GONE);
            menuViewHolder.longDivideView.setVisibility(View.VISIBLE);
        }else {
            menuViewHolder.divideView.setVisibility(View.VISIBLE);
            menuViewHolder.longDivideView.setVisibility(View.GONE);
        }
        // Rebinding any row reapplies the stored count once the badge view is known.
        if(badgeView != null){
            updateBadgeCount(badgeCount);
        }
        return convertView;
    }

}
