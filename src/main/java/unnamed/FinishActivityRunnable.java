/*
 * Finishes the fragment's host activity when run; posted by finishDelayed.
 */
package unnamed;

class FinishActivityRunnable implements Runnable {

    final BaseRefreshFragment fragment;

    FinishActivityRunnable(BaseRefreshFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.getActivity().finish();
    }
}
