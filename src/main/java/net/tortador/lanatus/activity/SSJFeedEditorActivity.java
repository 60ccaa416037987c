/*
 * Screen for composing a feed post from text, up to nine images, a topic and a list of goods
 * items. onCreate sets up views, listeners, data and the action bar in that order, then opens the
 * multi-image picker right away. The picker, topic selector and goods screen return through
 * onActivityResult, matched by request code, and each result changes mChooseImages, mFeedTopic or
 * mGoodsArray before the walls and the send button color are refreshed. Sending runs uploadStart,
 * then uploadImages one image at a time over a queue copy, then uploadFeed, which publishes,
 * broadcasts the change and closes the screen. Leaving with anything entered asks for confirmation
 * first.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.http.ResponseInfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJFeedTopic;
import net.tortador.lanatus.model.SSJGoods;
import net.tortador.lanatus.model.SSJImage;
import net.tortador.lanatus.view.SSJImageWall;

import unnamed.AppLogger;
import unnamed.BitmapRotator;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ImageUploader;
import unnamed.DisplayUtils;
import unnamed.PostApi;
import unnamed.ResponseCallback;
import com.google.gson.reflect.TypeToken;

/**
 * Both image walls report to this one listener, and the callbacks tell them apart by comparing the
 * wall reference with mImageWall.
 */
public class SSJFeedEditorActivity extends SSJBaseActivity implements
        SSJImageWall.WallListener{

    /**
     * Intent extra holding a preselected topic, read once in initData.
     */
    public static final String KEY_FEED_TOPIC = "topic";

    /**
     * Column count sent to the picker under the "girdview_column" key.
     */
    private static final int GIRDVIEW_COLUMEN = 4;
    /**
     * Request codes for the picker, topic selector and goods screen; onActivityResult branches on
     * exactly these three.
     */
    private static final int REQUEST_IMAGES_CODE = 10086;
    private static final int REQUEST_TOPIC_CODE = 10087;
    private static final int REQUEST_GOODS_CODE = 10088;

    /**
     * Cap on images, used as the wall's maxCount and as the base of the picker's remaining-slot
     * count.
     */
    private static final int MAX_SELECTOR_NUM = 9;

    // 内容最大输入长度
    private static final int MAX_CONTENT_LENGTH = 5000;

    private EditText mContent;
    SSJImageWall mImageWall;
    private RelativeLayout mTopicCell;
    private TextView mTopicLabel;
    private Button mRightItem;

    private LinearLayout mGoodsCell;
    private View mGoodsCellGap;
    private ImageView mGoodsArrow;

    private SSJImageWall mGoodsWall;

    /**
     * Rebuilt on every picker launch; it holds the extra action bitmap only when showAction is
     * true.
     */
    private ArrayList<Bitmap> actionArray = null;

    private SSJFeedTopic mFeedTopic;
    /**
     * Images shown in the main wall: picked files carry file_path, while images filled from goods
     * carry only URLs.
     */
    ArrayList<SSJImage> mChooseImages;
    /**
     * Upload queue created by uploadStart and drained from its head by uploadImages; it must exist
     * before uploadImages runs.
     */
    ArrayList<SSJImage> mChooseImagesCache;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Stays true until the first picker result arrives, so cancelling the very first picker closes
     * the editor.
     */
    boolean mFirstShowImagePicker = true;

    /**
     * Goods items in selection order; their indices match the goods wall positions.
     */
    private ArrayList<SSJGoods> mGoodsArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_edit);

        // initData must run before the picker call below because it creates mChooseImages, and
        // initActionBar assigns mRightItem, which updateRightItemColor dereferences.
        assignViews();
        initListeners();
        initData();
        initActionBar();

        // On creation the list is empty, so the picker allows 9 images and shows the goods
        // shortcut button.
        startImagePicker(SSJFeedEditorActivity.MAX_SELECTOR_NUM - mChooseImages.size(), true);
    }

    private void assignViews() {
        mContent = (EditText) this.findViewById(R.id.content);
        mImageWall = (SSJImageWall) findViewById(R.id.image_wall);
        mTopicCell = (RelativeLayout) this.findViewById(R.id.topic_cell);
        mTopicLabel = (TextView) this.findViewById(R.id.topic_label);
        mGoodsCell = (LinearLayout) this.findViewById(R.id.goods_cell);
        mGoodsArrow = (ImageView) this.findViewById(R.id.goods_arrow);
        mGoodsWall = (SSJImageWall) findViewById(R.id.goods_wall);
        mGoodsCellGap = this.findViewById(R.id.goods_cell_gap);
    }

    private void initListeners() {

        // 话题点击
        this.mTopicCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SSJFeedEditorActivity.this, SSJFeedTopicSelector.class);
                startActivityForResult(intent, REQUEST_TOPIC_CODE);
            }
        });

        // 商品点击
        this.mGoodsCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SSJFeedEditorActivity.this, SSJAddGoodsActivity.class);
                startActivityForResult(intent, REQUEST_GOODS_CODE);
            }
        });

        // 输入限制
        mContent.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(MAX_CONTENT_LENGTH)
        });
        // beforeTextChanged computes the length after the edit as length - count + after. For
        // example, 4990 chars with 10 inserted gives 5000, which reaches the limit and shows the
        // toast, while the LengthFilter does the actual truncation.
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() - count + after >= MAX_CONTENT_LENGTH) {
                    showToast("输入内容过长");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text alone can make the post ready, so the send color is recomputed on every
                // edit.
                updateRightItemColor();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        // updateRightItemColor relies on this field, so it must be set before the first call.
        mRightItem = mActionBar.getRightTextItem();
        updateRightItemColor();
    }

    private void initData() {

        // Without the extra the label keeps its layout text, since updateFeedTopicCell is only
        // called here when a topic was passed in.
        if (getIntent().hasExtra(KEY_FEED_TOPIC)) {
            this.mFeedTopic = (SSJFeedTopic) this.getIntent().getSerializableExtra(KEY_FEED_TOPIC);
            updateFeedTopicCell();
        }

        mChooseImages = new ArrayList<SSJImage>();
        mGoodsArray = new ArrayList<SSJGoods>();

        // One config object is shared by both walls: 4 columns, an add cell, and at most 9 items.
        SSJImageWall.ImageWallConfig config = new SSJImageWall.ImageWallConfig();
        config.allowAdd = true;
        config.columns = 4;
        config.maxCount = MAX_SELECTOR_NUM;

        mImageWall.setConfig(config);
        // The wall gets the list itself; later code mutates the list and passes it again to
        // refresh.
        mImageWall.setImages(mChooseImages);
        mImageWall.setOnImgItemClickListener(this);

        mGoodsWall.setConfig(config);
        mGoodsWall.setOnImgItemClickListener(this);

        updateGoodsCell();
    }

    private void updateFeedTopicCell() {
        if (this.mFeedTopic == null) {
            this.mTopicLabel.setText("选择一个话题 (必选)");
        } else {
            // The gray span starts at title.length()+1. For title "Cat" and description "Pets",
            // the text is "Cat  Pets", and indices 4 to 9 (" Pets") are gray.
            String topicText = mFeedTopic.title + "  " + mFeedTopic.description;
            SpannableString spannableString = new SpannableString(topicText);
            spannableString.setSpan(new ForegroundColorSpan(
                    Color.LTGRAY), mFeedTopic.title.length() + 1,
                    topicText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.mTopicLabel.setText(spannableString);
        }
    }

    private void updateGoodsCell() {
        // With goods, the gap is shown and the cell wraps its wall; with none, the cell is a fixed
        // 50dp row.
        mGoodsCellGap.setVisibility(mGoodsArray.size() > 0 ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                mGoodsArray.size() > 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : DisplayUtils.dpToPx(
                        this, 50.0F));
        mGoodsCell.setLayoutParams(lp);
        // The goods wall list is rebuilt from mGoodsArray on every update.
        mGoodsWall.setImages(getGoodsImageList());
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return SSJFeedEditorActivity.this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == REQUEST_IMAGES_CODE) {
            if (resultCode == RESULT_OK) { //返回的是图片
                if (result != null) {
                    // "select_result" carries either a path list or, when the picker's extra
                    // action button was used, an int.
                    List<String> resultPaths = result.getStringArrayListExtra("select_result");
                    if (resultPaths == null) {
                        // The default -1 means no action, so any index of 0 or more opens the
                        // goods screen after a 350ms delay.
                        int action = result.getIntExtra("select_result", -1);
                        if (action > -1) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(SSJFeedEditorActivity.this, SSJAddGoodsActivity.class);
                                    startActivityForResult(intent, REQUEST_GOODS_CODE);
                                }
                            }, 350);
                        }
                    } else {
                        // 选图方式添加
                        for (int i = 0; i < resultPaths.size(); i++) {
                            // New paths are appended after existing images, and each gets only
                            // file_path.
                            SSJImage image = new SSJImage();
                            image.file_path = resultPaths.get(i);
                            mChooseImages.add(image);
                        }
                        // 延迟刷新图片列表
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The wall refresh runs 100ms later, while the send color below
                                // updates at once.
                                mImageWall.setImages(mChooseImages);
                            }
                        }, 100);

                        updateRightItemColor();
                    }
                }
            } else { // 点击后退
                // Only the first picker's cancel closes the editor; later cancels just return to
                // it.
                if (mFirstShowImagePicker) {
                    finish();
                }
            }
            // Cleared after every picker result, whether OK, cancelled or with null data.
            mFirstShowImagePicker = false;
        } else if (requestCode == REQUEST_TOPIC_CODE) {
            if (resultCode == RESULT_OK) { // 返回的是话题
                if (result != null) {
                    SSJFeedTopic selectedTopic = (SSJFeedTopic) result.getSerializableExtra(
                            "select_result");
                    // A null topic is ignored, so the previous choice stays.
                    if (selectedTopic != null) {
                        this.mFeedTopic = selectedTopic;
                        updateFeedTopicCell();
                        updateRightItemColor();
                    }
                }
            }
        } else if (requestCode == REQUEST_GOODS_CODE) {
            if (resultCode == RESULT_OK) { //返回的是商品
                SSJGoods goods = (SSJGoods) result.getSerializableExtra(
                        "select_result");
                if (goods != null) {
                    // The item is appended, the goods wall updated, then its details fetched and
                    // the image wall possibly auto-filled.
                    mGoodsArray.add(goods);
                    updateGoodsCell();
                    requestGoodsDetailIfNeed(goods);
                    updateRightItemColor();
                }
            }
        }
    }

    /**
     * When the item has no pics but has an auction_id, the detail request copies pics, prices and
     * title onto this same object, which is already in mGoodsArray, and then auto-fills. Otherwise
     * it auto-fills at once. Request errors are ignored, and parse failures are only logged.
     */
    private void requestGoodsDetailIfNeed(final SSJGoods goods) {
        if ((goods.pics == null || goods.pics.isEmpty()) && goods.auction_id != null) {
            PostApi.getItemDetail(goods.auction_id, new ResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject response) {
                    try {
                        JSONObject goodsObject = response.getJSONObject("data");
                        if (goodsObject != null) {
                            Gson parser = new Gson();
                            SSJGoods fullGoods = parser.fromJson(goodsObject.toString(), SSJGoods.class);
                            if (fullGoods != null) {
                                goods.pics = fullGoods.pics;
                                goods.promotion_price = fullGoods.promotion_price;
                                goods.price = fullGoods.price;
                                goods.title = fullGoods.title;

                                autoFillImageWallFromGoods();
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.debug(SSJFeedEditorActivity.this, e.toString());
                    }
                }

                @Override
                public void onResponseError(int errorCode, JSONObject error) {

                }

                @Override
                public void onResponseFinished() {

                }
            });
        } else {
            autoFillImageWallFromGoods();
        }
    }

    /**
     * 没有图片选择时，若选购了商品则使用最后一个商品的图片
     * 本方法自动编辑图片列表，请在选购完商品或商品详情接口请求后调用
     */
    final void autoFillImageWallFromGoods() {
        // Runs only when no images are picked and there are between 1 and 8 goods. The images come
        // from the last goods item's comma-separated pics, so "a.jpg,b.jpg" adds two images,
        // capped at MAX_SELECTOR_NUM. Goods without pics add none.
        if (mGoodsArray.size() <= 0 || mGoodsArray.size() >= MAX_SELECTOR_NUM
                || mChooseImages.size() != 0) {
            return;
        }

        // 取最后一个商品
        SSJGoods goods = mGoodsArray.get(mGoodsArray.size() - 1);
        // A null pics field is treated as empty.
        String pics = goods.pics == null ? "" : goods.pics;
        // "".split(",") would give one empty entry, so the empty case maps to zero images instead.
        String[] imgs = pics.isEmpty() ? new String[0] : pics.split(",");
        for (int i = 0; i < imgs.length && mChooseImages.size() < SSJFeedEditorActivity.MAX_SELECTOR_NUM; i++) {
            String imgUrl = imgs[i];
            SSJImage image = new SSJImage();
            // These images have no file_path, so uploadImages later resolves their file from the
            // image loader's disk cache by image_url.
            image.thumbnail_url = imgUrl;
            image.image_url = imgUrl;
            mChooseImages.add(image);
        }
        mImageWall.setImages(mChooseImages);
    }

    /**
     * Builds a fresh list on each call from pic_url and title. Its positions equal mGoodsArray
     * indices, which the click and delete callbacks rely on.
     */
    private ArrayList<SSJImage> getGoodsImageList() {
        ArrayList<SSJImage> list = new ArrayList<>();
        for (int i = 0; i < mGoodsArray.size(); i++) {
            SSJGoods goods = mGoodsArray.get(i);
            SSJImage image = new SSJImage();
            image.thumbnail_url = goods.pic_url;
            image.image_url = goods.pic_url;
            image.title = goods.title;
            list.add(image);
        }
        return list;
    }

    @Override
    public void onImageItemClick(SSJImageWall imageWall, int position) {
        // Any wall other than mImageWall is treated as the goods wall.
        if (imageWall == mImageWall) {
            startImagePager(mChooseImages, position);
        } else {
            startImagePager(getGoodsImageList(), position);
        }
    }

    @Override
    public void onAddItemClick(SSJImageWall imageWall) {
        if (imageWall == mImageWall) {
            // Only the remaining slots are offered; with 3 images chosen the picker allows 6, and
            // the goods shortcut is not shown.
            startImagePicker(MAX_SELECTOR_NUM - mChooseImages.size(), false);
        } else {
            Intent intent = new Intent(SSJFeedEditorActivity.this, SSJAddGoodsActivity.class);
            startActivityForResult(intent, REQUEST_GOODS_CODE);
        }
    }

    @Override
    public void onDeleteItemClick(SSJImageWall imageWall, int position) {
        if (imageWall == mImageWall) {
            // Out-of-range positions are ignored.
            if (position < mChooseImages.size()) {
                mChooseImages.remove(position);
                mImageWall.setImages(mChooseImages);
            }
        } else {
            if (position < mGoodsArray.size()) {
                // Images auto-filled from this item's pics stay in mChooseImages.
                mGoodsArray.remove(position);
                updateGoodsCell();
            }
        }
    }

    private void startImagePicker(int maxSelect, boolean showAction) {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示相机
        intent.putExtra("show_camera", true);
        // 最大可选择数
        intent.putExtra("max_select_count", maxSelect);
        // 图片显示列数
        intent.putExtra("girdview_column", GIRDVIEW_COLUMEN);
        // 附加操作按钮
        actionArray = new ArrayList<Bitmap>();
        if (showAction) {
            actionArray.add(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.icon_album_evaluation));
        }
        // An empty list is sent when showAction is false.
        intent.putParcelableArrayListExtra("action_array", actionArray);
        // 选图模式
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, REQUEST_IMAGES_CODE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        hideSoftInputView(mContent);
    }

    final void updateRightItemColor() {
        boolean postReady = isPostReady();
        // White means ready and 50% white means not ready; onRightItemClick checks readiness
        // again, so this is only a visual hint.
        this.mRightItem.setTextColor(getResources().getColor(
                postReady ? R.color.white : R.color.white_50));
    }

    private boolean isPostReady() {
        // Needs a topic plus at least one of text, goods or images. A topic with one goods item
        // and empty text is ready.
        return this.mFeedTopic != null && (mContent.getText().toString().length() > 0
                || mGoodsArray.size() > 0 || mChooseImages.size() > 0);
    }

    @Override
    public void onRightItemClick(View view) {
        if (mFeedTopic == null) {
            showToast("请选择一个话题");
        } else if (isPostReady()){
            uploadStart();
        }
    }

    /**
     * Uses the first image's decoded size, e.g. {"width":1080, "height":1920}. It returns "" when
     * no image is picked or the first one cannot be decoded (the upload skipped it).
     */
    private String getExtraJsonString() {

        String extra = "";
        // 取第一张图片的大小
        int width, height;
        if (mChooseImages.size() > 0) {
            SSJImage image = mChooseImages.get(0);
            // By publish time uploadImages has filled file_path for URL-only images, so the first
            // image is decoded from a local path.
            Bitmap bitmap = BitmapFactory.decodeFile(image.file_path);
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                extra = "{\"width\":" + width + ", \"height\":" + height + "}";
            }
        }
        return extra;
    }

    /**
     * Gson needs the TypeToken to serialize the generic list; the result is "" when there are no
     * goods.
     */
    private String getGoodsJsonString() {
        String goods = "";
        if (mGoodsArray.size() > 0) {
            Gson parser = new Gson();
            Type type = new TypeToken<ArrayList<SSJGoods>>(){}.getType();
            goods = parser.toJson(mGoodsArray, type);
        }
        return goods;
    }

    /**
     * Builds a JSON array of uploaded names by hand: names a and b give ["a","b"]. Images without
     * a name are left out, and if none has a name the result is "".
     */
    private String getImageListJsonString() {
        String imageList = "";
        for (SSJImage image : mChooseImages) {
            String name = image.name;
            if (name != null) {
                if (imageList.length() == 0) {
                    imageList += "[\"" + name + "\"";
                } else {
                    imageList += (",\"" + name + "\"");
                }
            }
        }
        if (imageList.length() > 0) {
            imageList += "]";
        }
        return imageList;
    }

    private void uploadFeed() {
        // Image and extra fields are added only with images, and open_iid_list only with goods.
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("post_topic", this.mFeedTopic.id);
        params.put("description", this.mContent.getText().toString());
        if (mChooseImages.size() > 0) {
            params.put("img_url_list", getImageListJsonString());
            params.put("extra", getExtraJsonString());
        }
        if (mGoodsArray.size() > 0) {
            params.put("open_iid_list", getGoodsJsonString());
        }

        // Success broadcasts FEED_CHANGED with the ADD action and closes the screen. Two specific
        // error codes get their own messages, and any other error shows the network message.
        // Either way the finish callback hides the dialog opened in uploadStart.
        PostApi.publishPost(params, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", SSJEnum.FeedAction.ADD);
                sendBroadcast(SSJEnum.BroadcastType.FEED_CHANGED, bundle);

                finish();
            }

            @Override
            public void onResponseError(int errorCode, JSONObject error) {
                if (errorCode == -10010) {
                    showToast("您已被禁言");
                } else if (errorCode == -10008) {
                    showToast("操作过于频繁, 请稍后重试");
                } else {
                    showToast("发布失败, 请检查网络");
                }
            }

            @Override
            public void onResponseFinished() {
                hideProgressDialog();
            }
        });
    }

    /**
     * Handles the queue head, then calls itself again from the upload callback, so images upload
     * one at a time in list order; an empty queue moves on to uploadFeed. Images already named by
     * an earlier attempt are skipped, so a retry uploads only the rest.
     */
    final void uploadImages() {

        if (mChooseImagesCache.size() > 0) {
            final SSJImage image = mChooseImagesCache.get(0);
            if (image.name != null) { // 已上传
                mChooseImagesCache.remove(0);
                uploadImages();
                return;
            }
            // URL-only images, such as those filled from goods, get their local path from the
            // image loader's disk cache entry.
            if (image.file_path == null) {
                image.file_path = imageLoader.getDiskCache().get(
                        image.image_url == null ? "" : image.image_url).getPath();
            }
            String path = image.file_path == null ? "" : image.file_path;
            byte[] data = BitmapRotator.toByteArray(BitmapRotator.decodeBitmap(path, this));

            // An image that cannot be decoded is dropped from the queue without a name, so it is
            // left out of img_url_list.
            if (data == null) {
                // 异常跳过
                mChooseImagesCache.remove(0);
                uploadImages();
                return;
            }

            ImageUploader.getInstance().upload(data, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // A null response or a missing key stops the chain: the dialog is hidden and
                    // the queue is left as is. The next send builds a fresh queue from
                    // mChooseImages.
                    if (response == null) {
                        // 出现异常
                        AppLogger.debug(SSJFeedEditorActivity.class.getSimpleName(), info.toString());
                        hideProgressDialog();
                        showToast("图片上传失败，请稍后重试！");
                    } else {
                        try {
                            String imageKey = response.getString("key");

                            // 保存上传的图片名称
                            image.name = imageKey;
                            mChooseImagesCache.remove(0);
                            uploadImages();

                        } catch (JSONException e) {
                            AppLogger.debug(SSJFeedEditorActivity.class.getSimpleName(), info.toString());
                            hideProgressDialog();
                            showToast("图片上传失败，请稍后重试！");
                        }
                    }
                }
            }, null);
        } else {
            uploadFeed();
        }
    }

    private void uploadStart() {

        // If the auth check fails, nothing else happens here.
        boolean isLogin = SSJContext.getsShareInstance().authCheck(
                SSJEnum.AuthType.PUBLISH_FEED);
        if (isLogin) {
            hideSoftInputView(mContent);
            showProgressDialog("正在上传, 请稍后...");

            if (mChooseImages.size() > 0) {
                // A new list with the same elements, so draining the queue leaves mChooseImages
                // intact.
                mChooseImagesCache = new ArrayList<>(mChooseImages);
                uploadImages();
            } else {
                uploadFeed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back button uses the same confirmation logic as the toolbar back item.
        onBackClick(null);
    }

    @Override
    public void onBackClick(View view) {
        // Closes without asking only when text, images, topic and goods are all empty.
        if (mContent.getText().toString().length() == 0 && mChooseImages.size() == 0
                && mFeedTopic == null && mGoodsArray.size() == 0) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("放弃此次编辑？");
            // The positive button keeps editing; the negative button discards the draft and closes
            // the screen.
            builder.setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
