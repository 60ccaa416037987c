/*
 * Shows the items of the constellation box selected under "select_box" as a sticky-header list,
 * tinted with that box's colour. onCreateView fills the colour list, builds the views and starts a
 * fetch when a box is selected. reloadList does the same for later changes and also updates the
 * colour and icon. BoxRequest answers through BoxRequestCallback, which posts the response to
 * handler. BoxHandler parses it with Gson into boxes, flattens them into listItems and passes both
 * to the adapter. The 1-based selection is the request id, and the selection minus one indexes
 * colors and constellationIcons.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJBoxMenuActivity;
import net.tortador.lanatus.model.SSJBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BoxFragment extends BaseRefreshFragment {

    private LinearLayout boxHeadLayout;
    private RoundedImageView boxHeadImageView;

    /**
     * Receives responses from BoxRequestCallback. It is created at field initialisation, so it is
     * bound to the looper of the thread that constructs the fragment.
     */
    BoxHandler handler = new BoxHandler();
    private StickyListHeadersListView boxListView;
    private ArrayList<SSJBox> boxes = new ArrayList<SSJBox>();
    /**
     * The flat list the adapter shows, rebuilt in place by flattenBoxes; this same instance is
     * passed to the adapter's constructor and to updateData.
     */
    private ArrayList<Object> listItems = new ArrayList<Object>();
    private WorkListAdapter boxAdapter;
    private View statusBarBg;
    /**
     * Twelve background colours, added in onCreateView; entry k - 1 belongs to the constellation
     * at 1-based position k.
     */
    private ArrayList<Integer> colors = new ArrayList<Integer>();
    /**
     * Icons in the same order as colors, indexed with the 1-based selection minus one, so position
     * 1 shows the first icon.
     */
    public static int[] constellationIcons = {
            R.mipmap.icon_baiyang,
            R.mipmap.icon_jinniu,
            R.mipmap.icon_shuangzi,
            R.mipmap.icon_juxie,

            R.mipmap.icon_shizi,
            R.mipmap.icon_chunv,
            R.mipmap.icon_tiancheng,
            R.mipmap.icon_tianxie,

            R.mipmap.icon_sheshou,
            R.mipmap.icon_mojie,
            R.mipmap.icon_shuiping,
            R.mipmap.icon_shuangyu
    };

    /**
     * Rebuilds listItems in place and returns that same list. The first box goes in as a single
     * entry, and each later box contributes the entries of its item_list. A null list leaves
     * listItems empty. Example: three boxes, the second holding 2 items and the third 3, give 1 +
     * 2 + 3 = 6 entries.
     */
    private ArrayList<Object> flattenBoxes(ArrayList<SSJBox> boxList) {
        listItems.clear();
        if (boxList == null) {
            return listItems;
        }

        for (int i = 0; i < boxList.size(); ++i) {
            if (i == 0) {
                listItems.add(boxList.get(0));
            } else {
                SSJBox box = boxList.get(i);
                listItems.addAll(box.item_list);
            }
        }

        return listItems;
    }

    /**
     * Only starts an asynchronous fetch; the result reaches the list through BoxRequestCallback
     * and handler.
     */
    private void loadBoxItems(int cube_id) {
        BoxRequest.getBoxById(cube_id, new BoxRequestCallback(this));
    }

    /**
     * Must run after colors is filled, because both the status bar view and the adapter read
     * colors.get(getSelectedColorIndex()).
     */
    private void initViews(View rootView) {

        statusBarBg = rootView.findViewById(R.id.status_bar_bg);
        statusBarBg.setBackgroundColor(colors.get(getSelectedColorIndex()));
        // The background view is sized to the status bar height, and the list and head layout
        // below get the same top margin so they start beneath it.
        ViewGroup.LayoutParams layoutParams = statusBarBg.getLayoutParams();
        layoutParams.height = DisplayUtils.getStatusBarHeightCompat();
        statusBarBg.setLayoutParams(layoutParams);

        boxListView = (StickyListHeadersListView) rootView.findViewById(R.id.box_list_view);
        boxListView.setOnStickyHeaderChangedListener(new StickyHeaderListener(this));
        boxAdapter = new WorkListAdapter(getActivity(), boxes, listItems, colors.get(getSelectedColorIndex()));
        boxListView.setAdapter(boxAdapter);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) boxListView.getLayoutParams();
        rp.setMargins(0, DisplayUtils.getStatusBarHeightCompat(), 0, 0);
        boxListView.setLayoutParams(rp);
        boxHeadLayout = (LinearLayout) rootView.findViewById(R.id.box_head_layout);
        boxHeadLayout.setOnClickListener(new BoxHeadClickListener(this));
        boxHeadImageView = (RoundedImageView) rootView.findViewById(R.id.box_head_image_view);
        RelativeLayout.LayoutParams rp2 = (RelativeLayout.LayoutParams) boxHeadLayout.getLayoutParams();
        rp2.setMargins(0, DisplayUtils.getStatusBarHeightCompat(), 0, 0);
        boxHeadLayout.setLayoutParams(rp2);

    }

    // 1-based position of the selected constellation, 0 when none is selected
    private int getSelectedBoxIndex() {
        int index = 0;
        String selectBox = CollectPrefs.getCollectValue(getActivity(), "select_box", -12306L);
        String[] constellation = getActivity().getResources().getStringArray(R.array.constellation);
        for (int i = 0; i < constellation.length; ++i) {
            if (constellation[i].equals(selectBox)) {
                index = i + 1;
                break;
            }
        }

        return index;
    }

    /**
     * Maps the 1-based selection to a colour slot. 0 stays 0, so no selection uses the first
     * colour, and k becomes k - 1; for example, 3 gives colors.get(2).
     */
    private int getSelectedColorIndex() {
        int index = getSelectedBoxIndex();
        if (index != 0) {
            index -= 1;
        }
        return index;
    }

    @Override
    public void reloadList() {
        super.reloadList();
        // With no selection, nothing is fetched and the colour and icon stay as they are. Example:
        // index 3 fetches box 3 and applies colors.get(2) and constellationIcons[2].
        int index = getSelectedBoxIndex();
        if (index >= 1) {
            showLoading();
            loadBoxItems(index);
            int color = colors.get(index - 1);
            boxAdapter.setBackgroundColor(color);
            statusBarBg.setBackgroundColor(color);
            boxHeadImageView.setImageResource(constellationIcons[index - 1]);
        }
    }

    public void openBoxMenu() {
        Intent intent = new Intent(getActivity(), SSJBoxMenuActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_box, container, false);

        // The colours must be added before initViews, which reads them; calling initViews first
        // would index an empty list.
        colors.add(getActivity().getResources().getColor(R.color.box_bg_color_1));
        colors.add(getActivity().getResources().getColor(R.color.box_bg_color_2));
        colors.add(getActivity().getResources().getColor(R.color.box_bg_color_3));
        colors.add(getActivity().getResources().getColor(R.color.box_bg_color_4));
        colors.add(getActivity().getResources().getColor(R.color.box_bg_color_5));
        colors.add(getActivity().getResources().getColor(R.color.box_bg_color_6));
        colors.add(getActivity().getResources().getColor(R.color.box_bg_color_7));
        colors.add(getActivity().getResources().getColor(R.color.box_bg_color_8));
        colors.add(getActivity().getResources().getColor(R.color.box_bg_color_9));
        colors.add(getActivity().getResources().getColor(R.color.box_bg_color_10));
        colors.add(getActivity().getResources().getColor(R.color.box_bg_color_11));
        colors.add(getActivity().getResources().getColor(R.color.box_bg_color_12));

        initViews(rootView);

        // The first load mirrors reloadList, but shows no loading indicator and does no
        // recolouring, because initViews has already applied the selected colour.
        int index = getSelectedBoxIndex();
        if (index > 0) {
            loadBoxItems(index);
            boxHeadImageView.setImageResource(constellationIcons[index - 1]);
        }

        return rootView;
    }

    /**
     * Expects msg.obj to be the response JSONObject with a "data" array, and parses each element
     * into one SSJBox with Gson.
     */
    class BoxHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // boxes is cleared before parsing, so a JSONException leaves it empty and skips both
            // updateData and the scroll.
            boxes.clear();

            JSONObject jsonObject = (JSONObject) msg.obj;

            JSONArray data;
            try {
                data = jsonObject.getJSONArray("data");
                Gson parser = new Gson();
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject item = (JSONObject) data.get(i);
                    String itemJSON = item.toString();
                    SSJBox box = parser.fromJson(itemJSON, SSJBox.class);
                    boxes.add(box);
                }
                flattenBoxes(boxes);
                boxAdapter.updateData(boxes, listItems);
                // Scrolls back to the top only when something arrived; a single parsed box already
                // yields one entry.
                if (listItems.size() > 0) {
                    boxListView.setSelection(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
