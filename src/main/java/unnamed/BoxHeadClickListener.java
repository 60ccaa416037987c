/*
 * Click listener for the box head layout; it opens the box menu through BoxFragment.openBoxMenu.
 */
package unnamed;

import android.view.View;

class BoxHeadClickListener implements View.OnClickListener {

    final BoxFragment fragment;

    BoxHeadClickListener(BoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openBoxMenu();
    }
}
