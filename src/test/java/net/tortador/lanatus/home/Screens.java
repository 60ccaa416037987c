package net.tortador.lanatus.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.activity.SSJWelcomeActivity;
import net.tortador.lanatus.model.SSJTopic;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps the home tests share: the start through the splash, and reading the topic lists. */
final class Screens {
    private Screens() {
    }

    /** Runs the splash until it opens the main screen (the tourist registered), then starts that. */
    static ActivityController<SSJMainActivity> startMain() {
        final SSJWelcomeActivity splash = Robolectric.buildActivity(SSJWelcomeActivity.class).setup().get();
        TestSupport.awaitUser();
        TestSupport.idleUntil("the splash to open the main screen", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return splash.isFinishing();
            }
        });
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(SSJMainActivity.class, intent).setup();
    }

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
                return topics(list).size() == count;
            }
        };
    }

    static <A extends SSJBaseActivity> Intent nextStarted(A activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
