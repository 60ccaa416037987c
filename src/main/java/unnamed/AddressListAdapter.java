/*
 * Binds a list of SSJAddress items to recycled address rows, each showing a person line, an
 * address line and a selection icon. getView reuses a row only when its tag already holds a view
 * holder, and it fills that holder once. It makes the hosting activity the click listener for both
 * the whole row and the selection icon. The address is stored as the tag of those two clickable
 * views, so the activity's onClick can recover which address was tapped.
 */
package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJAddressShowActivity;
import net.tortador.lanatus.model.SSJAddress;

public class AddressListAdapter extends ArrayAdapter<SSJAddress> {
    /**
     * Each adapter keeps its own activity and inflater.
     */
    private LayoutInflater inflater = null;
    private SSJAddressShowActivity activity = null;


    public AddressListAdapter(SSJAddressShowActivity activity, LayoutInflater inflater, ArrayList<SSJAddress> array) {
        super(activity, R.layout.item_address_cell, array);
        this.activity = activity;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SSJAddress address = getItem(position);
        // A row without a holder tag is not reused; a fresh row is inflated in its place.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_address_cell, null);
        }
        AddressViewHolder holder = (AddressViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new AddressViewHolder();
            holder.cellLayout = (RelativeLayout) convertView.findViewById(R.id.address_cell);
            holder.cellLayout.setOnClickListener(activity);
            holder.titleView = (TextView) convertView.findViewById(R.id.address_title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.address_subtitle);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
            holder.selectImage.setOnClickListener(activity);
            convertView.setTag(holder);
        }

        if (address != null) {
            // Tags and contents are set again on every bind because a recycled row still carries
            // the address of an earlier position.
            holder.cellLayout.setTag(address);
            holder.selectImage.setTag(address);
            holder.titleView.setText(address.fullPerson());

            String fullAddress = address.fullAddress();
            // Default addresses get a bracketed marker in front. The yellow span runs from 0 to 4,
            // which covers exactly the four characters of the bracketed tag and leaves the space
            // and the address in the normal color.
            if (address.is_default > 0) {
                SpannableString spanText = new SpannableString("[默认] " + fullAddress);
                spanText.setSpan(new ForegroundColorSpan(convertView.getResources().getColor(R.color.bar_yellow)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.subtitleView.setText(spanText);
            } else {
                holder.subtitleView.setText(fullAddress);
            }

            // The icon follows the in-memory selected flag, and both branches set it because rows
            // are recycled.
            if (address.selected) {
                holder.selectImage.setImageResource(R.mipmap.icon_choice_p);
            } else {
                holder.selectImage.setImageResource(R.mipmap.icon_choice_n);
            }
        }
        return convertView;
    }

    static class AddressViewHolder {
        public RelativeLayout cellLayout;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView selectImage;
    }

}
