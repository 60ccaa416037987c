/*
 * Profile tab showing a list of menu rows from ProfileAdapter under one of two headers: a
 * logged-in card with avatar, name, signature and counts, or a logged-out card with a login
 * button. onCreateView sizes the status-bar spacer and inflates both headers, then bindUser picks
 * the header for the current user and attaches the adapter; reloadList repeats that binding.
 * onResume asks the server for fresh user data and, through UnreadNoticeCallback, for the unread
 * notice badge. Clicks on headers and rows open settings, wish list, user page, orders, messages
 * or login.
 */
package unnamed;

import com.umeng.analytics.MobclickAgent;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.activity.SSJMessageBoxActivity;
import net.tortador.lanatus.activity.SSJOrderListActivity;
import net.tortador.lanatus.activity.SSJSettingActivity;
import net.tortador.lanatus.activity.SSJWishListActivity;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJUser;
import net.tortador.lanatus.view.SSJViewPager;

public class ProfileFragment extends BaseRefreshFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private LinearLayout headerView;
	private CircleImageView avatarView;
	private TextView nameView;
	private View fillGoneView;
	private ImageView signIcon;
	private TextView signView;
	private TextView fansView;
	private TextView followingView;
	private TextView wishedView;
	private ImageView settingButton;
	private LinearLayout unloginHeader;
	private CircleImageView unloginAvatar;
    private Button loginButton;
    private SSJViewPager viewPager;
	private ListView profileList;
	/**
	 * Status bar height, set in onCreateView before either header is inflated, because both header
	 * spacers copy it.
	 */
	private int headerHeight;

	/**
	 * Package-visible so UnreadNoticeCallback can set its badge; created once in bindUser and
	 * reused on later binds.
	 */
	ProfileAdapter menuAdapter;

	/**
	 * The view argument is only used to find the list the first time; later calls, such as from
	 * reloadList, reuse profileList.
	 */
	private void bindUser(View view) {
		SSJUser user = SSJContext.getsShareInstance().getMe();

		if (user.isAuthReal()) {
            unloginHeader.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
			DisplayUtils.displayImage(avatarView, user.avatar, true);
			nameView.setText(user.getDisplayName());

			signView.setText(user.getSignature());
			fansView.setText("粉丝：" + user.fans_nums);
			followingView.setText("关注：" + user.follow_nums);
			wishedView.setText("收藏：" + user.collection_nums);
		} else {
            unloginHeader.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
		}


		if(profileList == null) {
            profileList = (ListView) view.findViewById(R.id.profile_item_view);
		}
        // Both headers are removed before one is added, so repeated binds never stack headers;
        // removing a header that is absent does nothing.
        profileList.removeHeaderView(headerView);
        profileList.removeHeaderView(unloginHeader);
        FragmentActivity activity = getActivity();
        profileList.addHeaderView(isLoggedIn() ? headerView : unloginHeader);
		if(menuAdapter == null) {
			menuAdapter = new ProfileAdapter(activity);
		}
		// The adapter gets the user's recent activity images before it is attached below.
		menuAdapter.images = user.recent_activity_img;

		profileList.setOnItemClickListener(this);
		profileList.setAdapter(menuAdapter);
	}

	private void initViewPager(View view) {
		viewPager = (SSJViewPager) view.findViewById(R.id.profile_vp_content);
	}

	private void initHeader() {
		// Inflated without a parent, so it can be added to the list as a header later.
		headerView = (LinearLayout) View.inflate(getActivity().getBaseContext(),
				R.layout.view_profile_header, null);

        {
            View view = headerView.findViewById(R.id.fix_view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The spacer at the top of the header takes the status bar height.
            params.height = headerHeight;
            view.setLayoutParams(params);
        }

		avatarView = (CircleImageView) headerView.findViewById(R.id.profile_iv_avatar);
		nameView = (TextView) headerView.findViewById(R.id.profile_tv_username);
		// Name, avatar and wish count are clickable and are handled in onClick.
		nameView.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		fillGoneView = headerView.findViewById(R.id.fill_gone_view);
		signIcon = (ImageView) headerView.findViewById(R.id.sign_icon_dt01);
		signView = (TextView) headerView.findViewById(R.id.profile_tv_sign);
		fansView = (TextView) headerView.findViewById(R.id.profile_header_fans);
		followingView = (TextView) headerView.findViewById(R.id.profile_header_following);
		wishedView = (TextView) headerView.findViewById(R.id.profile_header_wished);
		wishedView.setOnClickListener(this);

	}

    private void initUnloginHeader() {
        unloginHeader = (LinearLayout) View.inflate(getActivity().getBaseContext(), R.layout.view_profile_unlogin_header, null);
        {
            View view = unloginHeader.findViewById(R.id.fix_view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Same status-bar spacer as in the logged-in header.
            params.height = headerHeight;
            view.setLayoutParams(params);
        }

        unloginAvatar = (CircleImageView) unloginHeader.findViewById(R.id.profile_iv_avatar_un);
        loginButton = (Button) unloginHeader.findViewById(R.id.profile_login_button);
        loginButton.setOnClickListener(this);
        loginButton.setVisibility(View.VISIBLE);
        unloginAvatar.setOnClickListener(this);
    }


    //加载未读消息
    private void loadUnreadNotice() {
        UserApi.getUnreadNoticeNums(new UnreadNoticeCallback(this));
    }
	// -------Update-------
	@Override
	public void refreshCurrent() {
		super.refreshCurrent();
        // Rebinding may swap the header when the login state has changed, then the menu is
        // redrawn.
        reloadList();
	}

	@Override
	public void reloadList() {
		super.reloadList();
        // getView() is null outside the view's lifetime; bindUser only dereferences it while
        // profileList is still unset.
        bindUser(getView());
        menuAdapter.notifyDataSetChanged();
	}
	// --------------------

	public Boolean isLoggedIn() {
		// Returns a boxed Boolean that is unboxed wherever it is tested.
		return SSJContext.shareInstance(getActivity()).getMe().isAuthReal();
	}

	// -------------------------------- Request Methods
	// ------------------------------------------

	public void refreshUser() {
		SSJContext.shareInstance(getActivity()).getMe().updateFromServer();
        // The unread count is applied later by UnreadNoticeCallback when its response arrives.
        loadUnreadNotice();
	}

	// --------------------------------Click Event Process-----------------------------------
	@Override
	public void onClick(View v) {
		// Branch order matters. Settings is checked first. Any other view except the login button
		// and the logged-out avatar opens the wish list, or the user page but only when logged in.
		// The login button and the logged-out avatar open login only while logged out. For
		// example, tapping the name while logged out does nothing.
		if (v == settingButton) {
			((SSJBaseActivity) getActivity()).startNormalActivity(SSJSettingActivity.class);
		} else if (v != loginButton && v != unloginAvatar) {
			if (v == wishedView) {
				((SSJBaseActivity) getActivity()).startNormalActivity(SSJWishListActivity.class);
			} else if ((v == avatarView || v == nameView) && isLoggedIn()) {
				SSJUser currentUser = SSJContext.getsShareInstance().getMe();
				((SSJBaseActivity) getActivity()).startUserActivity(currentUser);
			}
		} else if (!isLoggedIn()) {
			((SSJBaseActivity) getActivity()).startLoginActivity();
		}
	}

	// ------------------------------------View Life Cycle-------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// headerHeight must be set before initHeader and initUnloginHeader, and both headers must
		// exist before bindUser uses them.
		headerHeight = DisplayUtils.getStatusBarHeightCompat();
		View view = inflater.inflate(R.layout.activity_profile, container, false);
		View statusBar = view.findViewById(R.id.status_bar_bg);
		ViewGroup.LayoutParams params = statusBar.getLayoutParams();
		params.height = headerHeight;
		statusBar.setLayoutParams(params);
		initHeader();
		initUnloginHeader();
		bindUser(view);
		initViewPager(view);
		settingButton = (ImageView) view.findViewById(R.id.profile_set_btn);
		settingButton.setOnClickListener(this);

		// From KitKat on, the settings button is pushed down by the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settingButton.setY(DisplayUtils.getStatusBarHeight());
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the header at 0. When logged out, every position is shifted up by one:
		// tapping row 1 runs case 2, and tapping the header runs case 1, which opens login. When
		// logged in, the header at 0 falls to default.
		int pos = isLoggedIn() ? position : position + 1;
		switch (pos) {
            case 1:
                MobclickAgent.onEvent(getActivity(), "umeClickShuOrder");
                if (isLoggedIn()) {
                    SSJUser currentUser = SSJContext.getsShareInstance().getMe();
                    ((SSJBaseActivity) getActivity()).startUserActivity(currentUser);
                } else {
                    ((SSJBaseActivity) getActivity()).startLoginActivity();
                }
                break;

            case 2:
                MobclickAgent.onEvent(getActivity(), "umeClickShuOrder");
                if (isLoggedIn()) {
                    ((SSJBaseActivity) getActivity()).startNormalActivity(SSJOrderListActivity.class);
                } else {
                    ((SSJBaseActivity) getActivity()).startLoginActivity();
                }
                break;

            case 3:
                MobclickAgent.onEvent(getActivity(), "umeClickTaobaoOrder");
                // This order list opens without a login check.
                TaobaoSdkManager.getInstance().showOrderList(getActivity());
                break;
            case 4:
                if (isLoggedIn()) {
                    ((SSJBaseActivity) getActivity()).startNormalActivity(SSJMessageBoxActivity.class);
                } else {
                    ((SSJBaseActivity) getActivity()).startLoginActivity();
                }
                break;
            default:
                break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SSJUser currentUser = SSJContext.shareInstance(getActivity()).getMe();

		// The server refresh and badge update happen only for a really authenticated user.
		if (currentUser.isAuthReal()) {
            refreshUser();
		}
	}
}
