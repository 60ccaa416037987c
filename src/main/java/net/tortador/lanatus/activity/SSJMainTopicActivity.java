/*
 * Hosts a TopicListFragment in main-topic mode and lets the user re-sort it from the action bar's
 * right item. onCreate sets the fragment's mode before committing it into R.id.content and keeps a
 * reference to it. The sort dialog passes the chosen list mode to that same fragment.
 */
package net.tortador.lanatus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJEnum;

import unnamed.TopicListFragment;

public class SSJMainTopicActivity extends SSJBaseActivity {
    /**
     * The instance placed in the container; the sort dialog changes its list mode.
     */
    TopicListFragment fragment;

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_topic);

        super.initActionBar();

        // add fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        {
            fragment = new TopicListFragment();
            // The mode is set before the transaction commits, so the fragment already has it when
            // it is attached.
            fragment.topicMode = SSJEnum.TopicMode.MAIN_TOPIC;
            transaction.replace(R.id.content, fragment);
        }
        transaction.commit();
    }

    @Override
    public void onRightItemClick(View view) {
        // The labels mean sort by time, by views and by favorites; their indices 0, 1 and 2 are
        // mapped to list modes below.
        final String[] items = new String[]{"按时间排序", "按浏览数排序", "按收藏数排序"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0, or any other index, falls back to sorting by time.
                int currentMode = SSJEnum.ListMode.BY_TIME;
                if (which == 1)
                    currentMode = SSJEnum.ListMode.BY_VIEWS;
                else if (which == 2)
                    currentMode = SSJEnum.ListMode.BY_FAVORITES;
                fragment.setListMode(currentMode);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
