/*
 * A centered white-on-badge_bg text view whose only logic is showing an integer count.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import net.tortador.lanatus.R;

/**
 * Round red badge with a count, such as the unread notices.
 */
public class SSJBadgeView extends TextView {

    public SSJBadgeView(Context context) {
        this(context, null);
    }

    public SSJBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.white));
        setBackgroundResource(R.drawable.badge_bg);
    }

    public void setBadgeCount(int count) {
        // The count is shown as given: 0 shows "0" and 120 shows "120", and visibility is left
        // unchanged.
        setText(String.valueOf(count));
    }
}
