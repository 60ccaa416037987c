/*
 * Paged order list for one status tab. pageType indexes typeCodes to choose the status filter sent
 * to OrderApi.queryOrders. OrderRequestCallback forwards results as messages 256 (success) and 257
 * (error) to OrderResponseHandler. The handler parses the list into SSJOrder objects, tracks
 * page_cursor and hasMore, and rebuilds displayList, which holds the orders plus a footer view.
 * The requesting flag allows one request at a time until onResponseFinished clears it. A pull
 * refresh resets the cursor so the next page replaces the list instead of extending it.
 */
package unnamed;

import com.google.gson.Gson;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ValidFragment"})
public class OrderListFragment extends BaseRefreshFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

   private static final String TAG = OrderListFragment.class.getName();
   // pageType must be 0 to 3 to index this array; index 0 sends an empty code.
   private static final String[] typeCodes = new String[]{"", "200", "300", "400"};
   private OrderAdapter adapter;
   // Set when requestOrders starts a request and cleared only in
   // OrderRequestCallback.onResponseFinished.
   private boolean requesting;
   // null means the next successful response replaces orders; otherwise new items are appended to
   // them.
   private String pageCursor;
   private boolean hasMore;
   // orders holds only parsed orders, while displayList feeds the adapter and may end with
   // loadingMoreView. Row positions therefore match orders except for that footer.
   private List<Object> orders;
   private List<Object> displayList;
   private ListView listView;
   private OrderRequestCallback responseCallback;
   private Integer pageType;
   public OrderListFragment.OrderResponseHandler responseHandler;
   private View loadingMoreView;
   private View rootView;


   // The no-argument form shows tab 0.
   public OrderListFragment() {
      this.orders = new ArrayList();
      this.displayList = new ArrayList();
      this.listView = null;
      this.responseCallback = new OrderRequestCallback();
      this.pageType = Integer.valueOf(0);
      this.responseHandler = new OrderListFragment.OrderResponseHandler();
      this.loadingMoreView = null;
      this.rootView = null;
   }

   // type becomes pageType and is later used as an index into typeCodes.
   public OrderListFragment(Integer type) {
      this.orders = new ArrayList();
      this.displayList = new ArrayList();
      this.listView = null;
      this.responseCallback = new OrderRequestCallback();
      this.pageType = Integer.valueOf(0);
      this.responseHandler = new OrderListFragment.OrderResponseHandler();
      this.loadingMoreView = null;
      this.rootView = null;
      this.pageType = type;
   }

   // The footer row is appended only when the last response reported a further page.
   private void updateList(List<Object> temOrder) {
      this.displayList.clear();
      this.displayList.addAll(temOrder);
      if(this.hasMore) {
         this.displayList.add(this.loadingMoreView);
      }

      this.adapter.notifyDataSetChanged();
   }

   // Returns false when a request is already running.
   private boolean requestOrders(String pageCursor, ResponseCallback callback) {
      if(this.requesting) {
         return false;
      } else {
         this.requesting = true;
         OrderApi.queryOrders(typeCodes[this.pageType.intValue()], pageCursor, callback);
         return true;
      }
   }

   // The footer view is inflated before updateList so it exists if hasMore is true.
   // initRefreshView sets refreshLayout, which the handler uses. The first page is then requested
   // with a null cursor.
   private void initViews(View view) {
      this.adapter = new OrderAdapter(this, this.displayList);
      this.listView = (ListView)view.findViewById(R.id.list_view);
      this.listView.setAdapter(this.adapter);
      this.listView.setOnItemClickListener(this);
      this.listView.setOnScrollListener(this);
      this.listView.setDividerHeight(0);
      LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.loadingMoreView = inflater.inflate(R.layout.view_listview_loading, null);
      TextView textView = (TextView)this.loadingMoreView.findViewById(R.id.item_loading_more);
      TextEllipsizer.ellipsize(textView).prepare().build();
      this.updateList(this.orders);
      this.adapter.notifyDataSetChanged();
      this.initRefreshView(view);
      this.requestOrders(null, this.responseCallback);
   }

   // The cursor is cleared only when a request really started, so a refresh during a running
   // request leaves paging state untouched.
   protected void onRefreshBegin(PtrFrameLayout frame) {
      super.onRefreshBegin(frame);
      if(this.requestOrders(null, this.responseCallback)) {
         this.pageCursor = null;
      }

   }

   public void reloadList() {
      super.reloadList();
      this.refreshCurrent();
   }

   // Requests the next page from the stored cursor; does nothing after a response without
   // page_cursor.
   public void loadMore() {
      if(this.hasMore) {
         this.requestOrders(this.pageCursor, this.responseCallback);
      }

   }

   // The first inflated view is cached and returned on later calls, so initViews and its initial
   // request run once per fragment instance.
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view;
      if(this.rootView != null) {
         view = this.rootView;
      } else {
         view = inflater.inflate(R.layout.fragment_order_list, container, false);
         this.initViews(view);
         this.rootView = view;
      }

      return view;
   }

   // Position indexes orders. Tapping the footer row gives a position past its end, so get throws
   // and the catch swallows it.
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      try {
         Object item = this.orders.get(position);
         if(item != null) {
            SSJOrder order = (SSJOrder)item;
            OrderUtils.openOrderDetail(order, false, this.getActivity());
         }
      } catch (Exception e) {
         ;
      }

   }

   public void onScrollStateChanged(AbsListView view, int scrollState) {
   }

   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }

   // Created in the constructor, so messages are handled on the Looper of the thread that built
   // the fragment, normally the UI thread.
   class OrderResponseHandler extends Handler {

      public void handleMessage(Message msg) {
         switch(msg.what) {
         // Example: after a refresh pageCursor is null, so orders is cleared first. Three list
         // entries are parsed and appended, and if page_cursor is present hasMore becomes true and
         // the footer row is shown.
         case 256:
            OrderListFragment.this.refreshLayout.refreshComplete();
            JSONObject json = (JSONObject)msg.obj;
            if(OrderListFragment.this.pageCursor == null) {
               OrderListFragment.this.orders.clear();
            }

            try {
               Gson parser = new Gson();
               JSONObject data = json.getJSONObject("data");
               JSONArray list = data.getJSONArray("list");
               int i = 0;

               while(true) {
                  if(i >= list.length()) {
                     if(data.has("page_cursor")) {
                        OrderListFragment.this.pageCursor = data.getString("page_cursor");
                        OrderListFragment.this.hasMore = true;
                     } else {
                        OrderListFragment.this.pageCursor = null;
                        OrderListFragment.this.hasMore = false;
                     }

                     OrderListFragment.this.updateList(OrderListFragment.this.orders);
                     break;
                  }

                  JSONObject obj = list.getJSONObject(i);
                  SSJOrder order = parser.fromJson(obj.toString(), SSJOrder.class);
                  OrderListFragment.this.orders.add(order);
                  ++i;
               }
            } catch (JSONException e) {
               AppLogger.debug(OrderListFragment.TAG, json.toString());
               OrderListFragment.this.updateList(OrderListFragment.this.orders);
            }
            break;
         // Errors only stop the refresh indicator; the current list stays as it was.
         case 257:
            AppLogger.debug(OrderListFragment.TAG, "Request Error");
            OrderListFragment.this.refreshLayout.refreshComplete();
            break;
         default:
            AppLogger.debug(OrderListFragment.TAG, "Other message");
            OrderListFragment.this.refreshLayout.refreshComplete();
         }

      }
   }

   // Invoked by OrderApi, and it hands results to responseHandler so that list changes happen on
   // the handler's thread.
   class OrderRequestCallback implements ResponseCallback {

      public void onResponseFinished() {
         OrderListFragment.this.requesting = false;
      }

      public void onResponseError(int code, JSONObject json) {
         AppLogger.error(String.valueOf(json));
         OrderListFragment.this.responseHandler.sendEmptyMessage(257);
      }

      public void onResponseSuccess(JSONObject json) {
         Message msg = OrderListFragment.this.responseHandler.obtainMessage(256);
         msg.obj = json;
         OrderListFragment.this.responseHandler.sendMessage(msg);
         OrderListFragment.this.refreshLayout.refreshComplete();
      }
   }
}
