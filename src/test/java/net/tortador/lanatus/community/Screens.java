/*
 * Static helpers the community tests share for reaching into live views. feedTab finds the
 * community fragment, posts and row read a ListView's adapter, and find, findAll and count walk a
 * view tree depth first from the root. hasPost, textIs and finishing return BooleanSupplier
 * conditions, so each check reads the current state instead of a snapshot taken when the condition
 * was built.
 */
package net.tortador.lanatus.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.model.SSJFeedItem;

import org.robolectric.Shadows;

import unnamed.FeedListFragment;

/** Steps the community tests share: the start to the community tab, finding views and rows. */
final class Screens {
    private Screens() {
    }


    static FeedListFragment feedTab(SSJMainActivity main) {
        // Returns the first FeedListFragment among main's support fragments, and fails the test
        // when none has been added.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeedListFragment) {
                return (FeedListFragment) fragment;
            }
        }
        throw new AssertionError("no community tab");
    }

    /** The posts a feed list shows, in order. */
    static List<SSJFeedItem> posts(ListView list) {
        List<SSJFeedItem> posts = new ArrayList<SSJFeedItem>();
        Adapter adapter = list.getAdapter();
        // A null adapter gives an empty list, and items that are not SSJFeedItem are skipped, so
        // the result holds posts only, in adapter order.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SSJFeedItem) {
                posts.add((SSJFeedItem) adapter.getItem(i));
            }
        }
        return posts;
    }

    /** The bound row of the post with this id. */
    static View row(ListView list, String id) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SSJFeedItem && id.equals(((SSJFeedItem) item)._id)) {
                // getView with a null convertView inflates and binds a new row for this item, not
                // the row on screen.
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + id);
    }

    /**
     * True once the post's presence matches present; with present false, it becomes true when the
     * id is no longer in the list.
     */
    static BooleanSupplier hasPost(final ListView list, final String id, final boolean present) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (SSJFeedItem item : posts(list)) {
                    if (id.equals(item._id)) {
                        return present;
                    }
                }
                return !present;
            }
        };
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Checks the root before its children, so the first match in pre-order is returned, or
        // null when there is none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        // Collects every match in pre-order, including the root itself.
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return out;
    }

    static int count(View root, Class<? extends View> type) {
        // The root counts as 1 when it matches, and each child subtree adds its own count.
        int n = type.isInstance(root) ? 1 : 0;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                n += count(group.getChildAt(i), type);
            }
        }
        return n;
    }

    /** The resource id a like button's icon was made from. */
    static int likeIcon(Button button) {
        // Index 0 of getCompoundDrawables is the left drawable, and Robolectric's shadow gives the
        // resource id it was created from.
        return Shadows.shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    static BooleanSupplier textIs(final android.widget.TextView view, final String text) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Compares the whole displayed text for an exact match.
                return text.equals(view.getText().toString());
            }
        };
    }

    static BooleanSupplier finishing(final Activity activity) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return activity.isFinishing();
            }
        };
    }

    static void idle() {
        // Runs the tasks queued on the main looper now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
