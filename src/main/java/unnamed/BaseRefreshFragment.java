/*
 * Base fragment that gives screens shared helpers for toasts, a lazily built loading dialog,
 * keyboard hiding, fragment navigation and delayed activity finishing, plus pull-to-refresh
 * wiring. initRefreshView attaches a PullRefreshListener to each refresh layout, and that listener
 * calls back into onRefreshBegin when a pull starts. Subclasses override onRefreshBegin,
 * reloadList and getListView, which do nothing here. Most helpers go through getActivity, so they
 * need the fragment to be attached.
 */
package unnamed;

import in.srain.cube.views.ptr.PtrHandler;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.view.PullToRefreshRoundView;
import net.tortador.lanatus.view.SSJActionBar;
import net.tortador.lanatus.view.SSJPullToRefreshFrameLayout;

public class BaseRefreshFragment extends Fragment implements SSJActionBar.OnLeftItemClickListener {
   protected SSJActionBar actionBar;
   public SSJPullToRefreshFrameLayout refreshLayout;
   /**
    * Every layout passed through initRefreshView is appended here in call order, and refreshLayout
    * always points at the first one.
    */
   public List<SSJPullToRefreshFrameLayout> refreshLayouts;
   /**
    * Built on the first showLoading call and reused afterwards, so hideLoading does nothing until
    * a loading call has run.
    */
   private LoadingDialog loadingDialog;

   /**
    * Hook for subclasses to reload their content; empty in the base class.
    */
   public void reloadList() {
   }

   protected void showToast(int id) {
      // The text is resolved through the activity, so this needs the fragment to be attached.
      Toast.makeText(SSJApplication.getAppContext(), this.getActivity().getResources().getString(id), Toast.LENGTH_LONG).show();
   }

   /**
    * Called by PullRefreshListener when a pull starts and by refreshCurrent; the base does
    * nothing.
    */
   protected void onRefreshBegin(PtrFrameLayout frame) {
   }

   protected void showToastText(String text) {
      Toast.makeText(SSJApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
   }

   /**
    * Swaps the fragment inside R.id.content with slide animations and adds it to the back stack,
    * so onLeftItemClick pops it again.
    */
   protected void replaceFragment(Fragment fragment) {
      FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
      transaction.setCustomAnimations(R.anim.fragment_slide_right_in, R.anim.fragment_slide_left_out, R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
      transaction.replace(R.id.content, fragment);
      transaction.addToBackStack(null);
      transaction.commit();
   }

   /**
    * Starts the subclass refresh logic with no pull gesture, passing the first registered layout.
    */
   protected void refreshCurrent() {
      this.onRefreshBegin(this.refreshLayout);
   }

   /**
    * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
    * one, such as the UI thread.
    */
   protected void finishDelayed(int millis) {
      (new Handler()).postDelayed(new FinishActivityRunnable(this), millis);
   }

   protected void hideKeyboard(View view) {
      InputMethodManager imm = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
   }

   /**
    * Same as showLoading() but sets the dialog text through displayMessage instead of calling
    * show.
    */
   protected void showLoading(String text) {
      if(this.loadingDialog == null) {
         this.loadingDialog = new LoadingDialog(this.getActivity(), true);
      }

      this.loadingDialog.displayMessage(text);
   }

   protected void showLoading() {
      if(this.loadingDialog == null) {
         this.loadingDialog = new LoadingDialog(this.getActivity(), true);
      }

      this.loadingDialog.show();
   }

   protected void hideLoading() {
      if(this.loadingDialog != null) {
         this.loadingDialog.hide();
      }

   }

   /**
    * Back button: with an empty back stack the host activity finishes and slides out to the
    * bottom, otherwise one fragment is popped. Clicks on any other view are ignored.
    */
   public void onLeftItemClick(View v) {
      if(this.actionBar != null) {
         if(v == this.actionBar.getLeftItem()) {
            int count = this.getFragmentManager().getBackStackEntryCount();
            if(count == 0) {
               this.getActivity().finish();
               this.getActivity().overridePendingTransition(R.anim.anim_null, R.anim.slide_out_to_bottom);
            } else {
               this.getFragmentManager().popBackStack();
            }
         }

      }
   }

   /**
    * Registers the layout with no PtrHandler, so a refresh only reaches the fragment through
    * PullRefreshListener.
    */
   protected void initRefreshView(View view) {
      this.initRefreshView(view, null);
   }

   /**
    * The view must contain the round view, the pull-down image and the refresh layout by these
    * ids, or the casts and calls fail. A second call appends another layout but leaves
    * refreshLayout on the first.
    */
   protected void initRefreshView(View view, PtrHandler refreshHandler) {
      PullToRefreshRoundView pullToRefreshRoundView = (PullToRefreshRoundView)view.findViewById(R.id.pull_to_refresh_round_view);
      ImageView pullDownImageView = (ImageView)view.findViewById(R.id.pull_down_image_view);
      SSJPullToRefreshFrameLayout refreshView = (SSJPullToRefreshFrameLayout)view.findViewById(R.id.refresh_view);
      refreshView.disableWhenHorizontalMove(true);
      refreshView.setAnimationView(pullDownImageView, pullToRefreshRoundView);
      refreshView.addPtrUIHandler(new PullRefreshListener(this, pullDownImageView));
      if(refreshHandler != null) {
         refreshView.setPtrHandler(refreshHandler);
      }

      if(this.refreshLayouts == null) {
         this.refreshLayouts = new ArrayList<>();
      }

      this.refreshLayouts.add(refreshView);
      if(this.refreshLayouts.size() > 0) {
         this.refreshLayout = this.refreshLayouts.get(0);
      }

   }

   /**
    * Returns null here; subclasses that own a list may override it.
    */
   public ListView getListView() {
      return null;
   }
}
