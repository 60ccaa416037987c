/*
 * Shared helpers for reading home screens. They find a fragment by class, collect the SSJTopic
 * items of a list's adapter, build an exact-count condition for waits, and read the next activity
 * an activity started.
 */
package net.tortador.lanatus.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.model.SSJTopic;


/** Steps the home tests share: the start through the splash, and reading the topic lists. */
final class Screens {
    private Screens() {
    }


    /**
     * Returns the first fragment of the given type among the support fragment manager's fragments,
     * and fails the test if there is none.
     */
    static <T extends Fragment> T fragment(SSJBaseActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The topics a list shows, in order. */
    static List<SSJTopic> topics(ListView list) {
        List<SSJTopic> topics = new ArrayList<SSJTopic>();
        Adapter adapter = list.getAdapter();
        // A list with no adapter yet counts as empty; non-topic items such as a loading row are
        // skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SSJTopic) {
                topics.add((SSJTopic) adapter.getItem(i));
            }
        }
        return topics;
    }

    static BooleanSupplier topicCount(final ListView list, final int count) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // An exact count, so a wait for 5 does not pass while 6 are shown.
                return topics(list).size() == count;
            }
        };
    }

    static <A extends SSJBaseActivity> Intent nextStarted(A activity) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so a second call
        // gives the following intent, or null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
