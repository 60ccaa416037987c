package unnamed;

import android.view.View;

/**
 * Scroll changes of SSJScrollView and SSJListView: new offsets first, then the old ones.
 */
public interface ScrollViewListener {
    void onScrollChanged(View view, int x, int y, int oldX, int oldY);
}
