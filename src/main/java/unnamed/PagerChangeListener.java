/*
 * Maps a banner page position to an indicator dot: position 0 selects the last dot, size+1 the
 * first, and any other position selects position-1; with 3 slides, 0 gives 2, 4 gives 0 and 2
 * gives 1.
 */
package unnamed;

import net.tortador.lanatus.view.SSJAutoScrollView;

class PagerChangeListener implements SSJAutoScrollView.OnPageSelectedListener {
	final TopicListFragment owner;

	PagerChangeListener(TopicListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			owner.pageControl.setCurrentPager(owner.slideTopics.size() - 1);
		} else if (position == owner.slideTopics.size() + 1) {
			owner.pageControl.setCurrentPager(0);
		} else {
			owner.pageControl.setCurrentPager(position - 1);
		}
	}
}
