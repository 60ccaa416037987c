/*
 * Shows one user's profile: a header filled from the SSJUser passed in the launching intent,
 * followed by a paged list of that user's posts. onCreate binds the list and header and draws the
 * passed user. It then fetches fresh user info and requests the first page. Each page response is
 * forwarded as a message to MyHandler, which parses the posts, stores the next page_cursor and
 * rebuilds mContent, adding a trailing loading row while more pages remain. Scrolling fades the
 * action bar's back view against the header and asks for the next page near the list end, while
 * loadingFeed blocks overlapping requests.
 */
package net.tortador.lanatus.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJFeedItem;
import net.tortador.lanatus.model.SSJUser;
import net.tortador.lanatus.view.SSJActionBar;
import net.tortador.lanatus.view.SSJDrawableCenterButton;
import net.tortador.lanatus.view.SSJShareView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.DisplayUtils;
import unnamed.FeedItemAdapter;
import unnamed.ItemActionMenu;
import unnamed.PostApi;
import unnamed.ResponseCallback;
import unnamed.TextEllipsizer;
import unnamed.UserApi;
import unnamed.UserFollowHelper;

public class SSJUserActivity extends SSJBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Message codes that carry a page request's outcome from the response callback to MyHandler.
	 */
	private final static int HANDLE_MSG_REQUEST_LIST_SUCCESS = 0x100;
	private final static int HANDLE_MSG_REQUEST_LIST_FAILURE = 0x101;

	private ListView listView;
	private FeedItemAdapter mAdapter;

	private Views userViews = new Views();

	MyHandler mHandler = new MyHandler();

	/**
	 * Holds every parsed post across all pages loaded so far, and is cleared only when a response
	 * arrives while page_cursor is null. mContent, read by the adapter, is rebuilt from it after
	 * each page.
	 */
	private List mContentTemp = new ArrayList();
	private List<Object> mContent = new ArrayList<Object>();

	/**
	 * Cursor sent with the next page request; null asks for the first page, and after a response
	 * null means there are no more pages.
	 */
	private String page_cursor;

	SSJUser owner;

	/**
	 * Set when loadMore starts a request and cleared in onResponseFinished, so only one page
	 * request runs at a time.
	 */
	boolean loadingFeed;

	private View mViewLoading;

	private SSJShareView shareView;
	private SSJActionBar actionBar;
	/**
	 * Status bar height, used both as the header spacer height and as extra fade distance in
	 * onScroll.
	 */
	private int fixStatusHeight = DisplayUtils.getStatusBarHeightCompat();

	private void bindListAndAdapter() {
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnScrollListener(this);

		mAdapter = new FeedItemAdapter(this, R.layout.item_feed, mContent);
		mAdapter.feedMode = FeedItemAdapter.FeedMode.SSJFeedItemUser;

		// The header is a ListView header view, so it scrolls with the posts; its spacer is set to
		// the status bar height so the header content sits below the status bar.
		View header = LayoutInflater.from(this).inflate(R.layout.activity_user_header, null);
		// Fix Status bar
		View fixView = header.findViewById(R.id.fix_view);
		ViewGroup.LayoutParams params = fixView.getLayoutParams();
		params.height = fixStatusHeight;
		fixView.setLayoutParams(params);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(header);
		userViews.assignViews(header);
		
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces mContent with the accumulated posts, then appends the inflated loading view as a
	 * final row only while page_cursor is non-null, so the user can scroll onto it.
	 */
	private void doItmesFixForAdapter(List items) {
		mContent.clear();
		mContent.addAll(items);

		if (page_cursor != null) {
			mContent.add(mViewLoading);
		}
	}

	/**
	 * Share text is the display name in brackets followed by the signature: for name "Ann" and
	 * signature "Hi" it is "【Ann】Hi" before safeStr. The link falls back to a URL built from uiid
	 * when share_html_url is null, and the avatar image is taken from the disk cache.
	 */
	final SSJShareView getShareViewWithData() {
		String shareContent = "【" + owner.getDisplayName() + "】" + owner.getSignature();
		shareContent = safeStr(shareContent);
		String shareUrl = owner.share_html_url;
		if (shareUrl == null) {
			shareUrl = "http://m.app.example/user.html?id=" + owner.uiid;
		}
		String imageUrl = owner.avatar;

		Bitmap diskCacheImage = this.getDiskCache(imageUrl);
		shareView.setUp("示例应用-美食达人主页", shareContent, shareUrl, diskCacheImage, imageUrl);

		return shareView;
	}

	/**
	 * The user goes in under the "user" key, which onCreate reads back with getSerializableExtra.
	 */
	public static void gotoActivity(Context context, SSJUser owner) {
		Intent intent = new Intent(context, SSJUserActivity.class);
		intent.putExtra("user", owner);
		context.startActivity(intent);
	}

	private boolean isMe() {
		return SSJUser.isMe(owner);
	}

	/**
	 * Clearing the cursor makes the handler discard previously loaded posts when the response
	 * arrives. While a request is in flight, the method returns false and leaves the cursor
	 * unchanged.
	 */
	private boolean refresh() {
		if (loadingFeed) {
			return false;
		} else {
			page_cursor = null;
			return loadMore();
		}
	}

	/**
	 * Fills the header from user and also makes it the new owner, so later clicks, share and
	 * report use the latest data.
	 */
	final void updateUserViews(SSJUser user) {
		if (owner != user) {
			owner = user;
		}

		DisplayUtils.displayImage(userViews.avatar, user.avatar, true);
		userViews.name.setText(user.getDisplayName());

		String[] flagUrls = user.getFlagUrls();

		// Both the raw field and the derived array are checked, and only the first flag image is
		// shown.
		boolean vipEnable = user.icon_flag_urls != null && flagUrls.length > 0;
		if (vipEnable) {
			ImageLoader.getInstance().displayImage(flagUrls[0], userViews.flags, null, null);
			userViews.flags.setVisibility(View.VISIBLE);
		} else {
			userViews.flags.setVisibility(View.GONE);
		}

		// Joins the non-null parts with "/", starting from constellation: constellation "Leo",
		// address null, occupation "Chef" gives "Leo/Chef"; if all three are null the text is set
		// to null.
		String[] infoFields = new String[] { user.address, user.occupation };
		String infoText = user.constellation;
		for (int i = 0; i < infoFields.length; i++) {
			if (infoFields[i] == null) {
				continue;
			}

			if (infoText == null) {
				infoText = infoFields[i];
			} else {
				infoText += "/" + infoFields[i];
			}
		}
		userViews.infos.setText(infoText);

		// On one's own profile the shared "me" object is updated from this user and saved when it
		// is a different instance. The own counters are shown, and the wish-list counter is made
		// clickable.
		if (isMe()) {
			SSJUser me = SSJContext.getsShareInstance().getMe(); 
			if (me != user) {
				me.updateFromUser(user);

				me.save();
			}

			userViews.myFans.setText("粉丝：" + user.fans_nums);
			userViews.myFollowing.setText("关注：" + user.follow_nums);
			userViews.myWished.setText("收藏：" + user.collection_nums);

			userViews.myWished.setOnClickListener(this);
		} else {
			userViews.fans.setText("粉丝：" + user.fans_nums);
			// is_concerned 1 means already followed, so only the unfollow button is shown.
			if (owner.is_concerned == 1) {
				userViews.follow.setVisibility(View.GONE);
				userViews.unfollow.setVisibility(View.VISIBLE);
			} else {
				userViews.follow.setVisibility(View.VISIBLE);
				userViews.unfollow.setVisibility(View.GONE);
			}
		}
		
		String sign = user.getSignature();
		userViews.sign.setText(sign);
	}

	@Override
	protected SSJBaseActivity getCurrentActivity() {
		return this;
	}

	class Views {
		private RelativeLayout headerBg;

		private CircleImageView avatar;
		private RelativeLayout nameLayout;
		private Button name;
		private ImageView flags;
		private TextView infos;

		private LinearLayout myLayout;
		private TextView myFans;
		private TextView myFollowing;
		private TextView myWished;

		private LinearLayout fLayout;
		private TextView fans;
		private SSJDrawableCenterButton follow;
		private SSJDrawableCenterButton unfollow;

		private LinearLayout signLayout;
		private TextView sign;

		private TextView noTips;

		private void assignViews(View view) {
			headerBg = (RelativeLayout) view.findViewById(R.id.header_bg);
			avatar = (CircleImageView) view.findViewById(R.id.avatar);
			nameLayout = (RelativeLayout) view.findViewById(R.id.name_layout);
			name = (Button) view.findViewById(R.id.name);
			flags = (ImageView) view.findViewById(R.id.flags);
			infos = (TextView) view.findViewById(R.id.infos);

			myLayout = (LinearLayout) view.findViewById(R.id.my_layout);
			myFans = (TextView) view.findViewById(R.id.my_fans);
			myFollowing = (TextView) view.findViewById(R.id.my_following);
			myWished = (TextView) view.findViewById(R.id.my_wished);

			fLayout = (LinearLayout) view.findViewById(R.id.f_layout);
			fans = (TextView) view.findViewById(R.id.fans);
			follow = (SSJDrawableCenterButton) view.findViewById(R.id.follow);
			unfollow = (SSJDrawableCenterButton) view.findViewById(R.id.unfollow);

			signLayout = (LinearLayout) view.findViewById(R.id.sign_layout);
			sign = (TextView) view.findViewById(R.id.sign);
			noTips = (TextView) view.findViewById(R.id.no_tips);
		}
	}

	/**
	 * Errors are ignored; on success the "data" object becomes a new SSJUser and redraws the
	 * header, replacing owner.
	 */
	public void getUserInfo(String uiid) {
		UserApi.getUserInfo(uiid, new ResponseCallback() {

			@Override
			public void onResponseError(int type, JSONObject error_data) {
			}

			@Override
			public void onResponseSuccess(JSONObject response) {
				JSONObject userJSON;
				try {
					userJSON = response.getJSONObject("data");
					SSJUser user = SSJUser.createUser(SSJUserActivity.this, userJSON);
					updateUserViews(user);
				} catch (JSONException e) {
					AppLogger.error(this, e.toString());
				}
			}

			@Override
			public void onResponseFinished() {
			}
		});
	}

	/**
	 * Created with the no-argument Handler constructor during activity construction, so messages
	 * are handled on the main thread's looper, where touching views and the adapter is allowed.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MSG_REQUEST_LIST_SUCCESS:
				JSONObject resultJSON = (JSONObject) msg.obj;
				// page_cursor still holds the cursor sent with this request, so null here marks a
				// first page or refresh, and earlier posts are dropped.
				if (page_cursor == null) {
					mContentTemp.clear();
				}

				try {
					Gson parser = new Gson();
					JSONObject dataObject = resultJSON.getJSONObject("data");
					JSONArray jsonArrayData = dataObject.getJSONArray("post_list");
					
					if (page_cursor == null && jsonArrayData.length() < 1) {
						userViews.noTips.setVisibility(View.VISIBLE);
					}
					
					for (int i = 0; i < jsonArrayData.length(); i++) {
						SSJFeedItem feedItem = parser.fromJson(jsonArrayData.getJSONObject(i).toString(), SSJFeedItem.class);
						mContentTemp.add(feedItem);
					}

					// A missing page_cursor ends paging; doItmesFixForAdapter then leaves out the
					// loading row, and onScrollStateChanged stops calling loadMore.
					if (dataObject.has("page_cursor")) {
						page_cursor = dataObject.getString("page_cursor");
					} else {
						page_cursor = null;
					}

					doItmesFixForAdapter(mContentTemp);
					mAdapter.notifyDataSetChanged();

					break;
				} catch (JSONException e) {
					// On a parse error the raw response is logged and the list is left as it was.
					AppLogger.debug(TAG, resultJSON.toString());
				}
				break;
			// The error type and data put in the message are not read here; the failure is only
			// logged.
			case HANDLE_MSG_REQUEST_LIST_FAILURE:
				AppLogger.debug(TAG, "Request Error");
				break;
			default:
				AppLogger.debug(TAG, "Other message");
				break;
			}

		}
	}

	/**
	 * Returns true once a request has been started with the current cursor. The result comes back
	 * through MyHandler, and loadingFeed is released in onResponseFinished.
	 */
	public boolean loadMore() {
		if (loadingFeed) {
			return false;
		}

		loadingFeed = true;

		PostApi.queryMyPosts(owner.uiid, page_cursor, new ResponseCallback() {
			@Override
			public void onResponseError(int type, JSONObject error_data) {
				Message msg = mHandler.obtainMessage(HANDLE_MSG_REQUEST_LIST_FAILURE);
				msg.arg1 = type;
				msg.obj = error_data;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onResponseSuccess(JSONObject response) {
				Message msg = mHandler.obtainMessage(HANDLE_MSG_REQUEST_LIST_SUCCESS);
				msg.obj = response;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onResponseFinished() {
				loadingFeed = false;
			}
		});

		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == this.userViews.follow || v == this.userViews.unfollow) { // 关注
			
			// Visibilities are read before the toggle so the two buttons can swap states.
			int followVisibility =userViews.follow.getVisibility(); 
			int unfollowVisibility = userViews.unfollow.getVisibility(); 
			
			// When the request is sent, the two buttons swap visibility at once and is_concerned
			// flips, so the next tap sends the other request.
			if (UserFollowHelper.toggleFollow(owner, null)) {
				userViews.follow.setVisibility(unfollowVisibility);
				userViews.unfollow.setVisibility(followVisibility);
				owner.is_concerned = owner.is_concerned == 1 ? 0 : 1;
			}
		} else if (v == this.userViews.myWished) {
			// Only reachable on one's own profile, where updateUserViews registers this listener.
			this.startNormalActivity(SSJWishListActivity.class);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		owner = (SSJUser) intent.getSerializableExtra("user");

		setContentView(R.layout.activity_user);

		bindListAndAdapter();

		shareView = (SSJShareView) findViewById(R.id.shareView);

		actionBar = (SSJActionBar) findViewById(R.id.ssj_action_bar);
		actionBar.setOnRightItemClickListener(this);
		actionBar.setOnBackClickListener(this);

		if (isMe()) {
			userViews.fLayout.setVisibility(View.GONE);
			userViews.myLayout.setVisibility(View.VISIBLE);
		} else {
			userViews.fLayout.setVisibility(View.VISIBLE);
			userViews.myLayout.setVisibility(View.GONE);

			userViews.follow.setOnClickListener(this);
			userViews.unfollow.setOnClickListener(this);
		}

		// View loading
		mViewLoading = LayoutInflater.from(this).inflate(R.layout.view_listview_loading, null);
		TextView textView = (TextView) mViewLoading.findViewById(R.id.item_loading_more);
		TextEllipsizer.ellipsize(textView).prepare().build();

		getUserInfo(owner.uiid);

		refresh();

		 updateUserViews(owner);
	}
	
	@Override
	public void onRightItemClick(View v) {
		// The menu offers share and report; share builds the share view from owner, and report
		// sends the owner's uiid as reported_uiid.
		new ItemActionMenu(this, new ItemActionMenu.MenuDataSource() {
			
			@Override
			public void onOtherClicked(ItemActionMenu menu, String selectedTitle) {
				
			}
			
			@Override
			public SSJShareView shareView(ItemActionMenu menu) {
				return getShareViewWithData();
			}
			
			@Override
			public HashMap<String, Object> reportParams(ItemActionMenu menu) {
				HashMap<String, Object> params = new HashMap<String, Object>(); 
				params.put("reported_uiid", owner.uiid);
				
				return params; 
			}
			
			@Override
			public void onDeleteClicked(ItemActionMenu menu) {}
			
			@Override
			public String[] titles(ItemActionMenu menu) {
				return new String[]{"分享", "举报"}; 
			}
		}).showMenu();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fades the back view in as the header scrolls away. With header height 300 and status
		// height 50, vH is 350: top 0 gives alpha 0, top -175 gives y 0.5 and alpha 0.5, and
		// scrolling 350 or more gives alpha 1. Any exception from setAlpha is swallowed.
		if (userViews.headerBg != null && firstVisibleItem == 0) {
			float vH = userViews.headerBg.getHeight() + this.fixStatusHeight;
			
			double y = Math.max(0D, (vH - Math.abs(listView.getChildAt(0).getTop())) / vH); 
			y = y > 1 ? 1: y; 
			float alpha = (float) (1D - y);
			
			try {
				actionBar.headerBackView.setAlpha(alpha);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		
			// Positions include the header at 0, so with 10 posts plus the loading row (mContent
			// size 11) the loading row is position 11. The next page is requested once position
			// 10, the last post, is visible when scrolling stops.
			int lastVisibleIndex = view.getLastVisiblePosition();

			if (page_cursor != null && lastVisibleIndex >= this.mContent.size() - 1) {
				// Position of "Loading"
				loadMore();
			}

			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}
}
