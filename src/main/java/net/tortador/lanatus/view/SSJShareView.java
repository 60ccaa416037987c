/*
 * A share panel plus the shared dispatch that sends content to WeChat, Weibo, QQ or a web view
 * screen. setUp stores the title, content, URL, bitmap and image URL. Each option button carries a
 * LevelCode tag set in initViews, and onClick turns the tag into either a clipboard copy or a call
 * to the static share method, then hides the panel. share can also be called directly and routes
 * by shareType: WeChat targets get the scaled thumbnail directly, while Weibo and QQ get a Bundle
 * through an Intent.
 */
package net.tortador.lanatus.view;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.analytics.MobclickAgent;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.activity.SSJWebViewActivity;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.socials.qqapi.QQAuthActivity;
import net.tortador.lanatus.socials.wbapi.WBAuthActivity;

import unnamed.AppLogger;
import unnamed.AppUtil;
import unnamed.ShareViewHideListener;
import unnamed.ShareViewShowListener;
import unnamed.WeChatShare;

/**
 * 分享界面
 */

public class SSJShareView extends LinearLayout implements View.OnClickListener {
    private ImageView ipImage;
    private RelativeLayout contentView;
    private RelativeLayout weixinButton;
    private RelativeLayout timelineButton;
    private RelativeLayout sinaButton;
    private RelativeLayout qqButton;
    private RelativeLayout copyButton;
    private RelativeLayout favouriteButton;
    private View backgroundView;
    private String shareTitle = null;
    private String shareContent = null;
    private String shareUrl = null;
    private Bitmap shareBitmap = null;
    private String shareImageUrl = null;
    /**
     * The constructor's context; share uses it for the web view check and to start the Weibo and
     * QQ activities.
     */
    private Context shareContext = null;

    public SSJShareView(Context context) {
        this(context,null);
    }

    public SSJShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSJShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareContext = context;
    }

    /**
     * This accessor and getIpImage expose the private content and ip views to code outside the
     * class.
     */
    public static RelativeLayout getContentView(SSJShareView instance) {
        return instance.contentView;
    }

    /**
     * Only non-null arguments become Bundle entries, so receivers must handle absent keys. The
     * Bundle reaches only the Weibo and QQ branches.
     */
    public static void share(String title, String content, String url, Bitmap image, String imageUrl, Context context, int shareType) {
        Bundle data = new Bundle();
        if ( title != null ){
            data.putString("title", title);
        }

        if ( content != null ){
            data.putString("content", content);
        }

        if ( url != null ){
            data.putString("url", url);
        }

        Bitmap mThumb = image;
        if ( image != null ){
            // When an image is given, the thumbnail is 150x150, stretched if the source is not
            // square, and JPEG-encoded at quality 100 for the Bundle. WeChat receives the scaled
            // Bitmap itself, or null when no image was given.
            mThumb = Bitmap.createScaledBitmap(image, 150, 150, true);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            mThumb.compress(Bitmap.CompressFormat.JPEG, 100, os);
            byte[] bytes = os.toByteArray();
            data.putByteArray("image", bytes);
        }

        if ( imageUrl != null ){
            data.putString("image_url", imageUrl);
        }

        // Minus1 acts only when the context's class is exactly SSJWebViewActivity, not a subclass;
        // otherwise nothing happens.
        if ( shareType == SSJEnum.LevelCode.Minus1 ){
            if ( context.getClass() == SSJWebViewActivity.class ){
                ((SSJWebViewActivity)context).onShareReady(title, content, url);
                ((SSJWebViewActivity)context).onRightItemClick(null);
            }
        } else if ( shareType == SSJEnum.LevelCode.Zero || shareType == SSJEnum.LevelCode.One || shareType == SSJEnum.LevelCode.Four){
            WeChatShare weChatShare = WeChatShare.getInstance();
            String event;
            // Four is passed to WeChat as WXSceneFavorite (2). Zero and One are passed unchanged.
            if (shareType == SSJEnum.LevelCode.Four){
                event = "umeShareWxCollect";
                shareType = SendMessageToWX.Req.WXSceneFavorite;
            } else {
                event = shareType == SSJEnum.LevelCode.One ? "umeSharePyq" : "umeShareWeixin";
            }
            // The analytics event goes to the current base activity, not to the context argument.
            MobclickAgent.onEvent(SSJBaseActivity.currentActivity, event);
            weChatShare.shareToWeChat(shareType, title, content, url, mThumb);
        } else if ( shareType == SSJEnum.LevelCode.Two ){
            MobclickAgent.onEvent(SSJBaseActivity.currentActivity, "umeShareWeibo");
            // The Bundle travels as one extra keyed by the activity's shareAction, which is also
            // the Intent action.
            Intent intent = new Intent(WBAuthActivity.shareAction, null, context, WBAuthActivity.class);
            intent.putExtra(WBAuthActivity.shareAction, data);
            context.startActivity(intent);
        } else if ( shareType == SSJEnum.LevelCode.Three ){
            MobclickAgent.onEvent(SSJBaseActivity.currentActivity, "umeShareQq");
            Intent intent = new Intent(QQAuthActivity.shareAction, null, context, QQAuthActivity.class);
            intent.putExtra(QQAuthActivity.shareAction, data);
            context.startActivity(intent);
        } else {
            // Unknown share types are only logged.
            AppLogger.error("handleShareAction", "!!! share scene not def - "+shareType);
        }
    }

    public static ImageView getIpImage(SSJShareView instance) {
        return instance.ipImage;
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_action_share, this);
        contentView = (RelativeLayout) findViewById(R.id.contentView);
        ipImage = (ImageView) findViewById(R.id.ip);
        weixinButton = (RelativeLayout) findViewById(R.id.weixin);
        timelineButton = (RelativeLayout) findViewById(R.id.timeline);
        sinaButton = (RelativeLayout) findViewById(R.id.sina);
        qqButton = (RelativeLayout) findViewById(R.id.qq);
        copyButton = (RelativeLayout) findViewById(R.id.copy);
        favouriteButton = (RelativeLayout) findViewById(R.id.favourite);

        // Tags are the share types that onClick passes on. Copy uses Five, and favourite uses
        // Four, which share maps to the WeChat favourites scene.
        weixinButton.setTag(SSJEnum.LevelCode.Zero);
        weixinButton.setOnClickListener(this);

        timelineButton.setTag(SSJEnum.LevelCode.One);
        timelineButton.setOnClickListener(this);

        sinaButton.setTag(SSJEnum.LevelCode.Two);
        sinaButton.setOnClickListener(this);

        qqButton.setTag(SSJEnum.LevelCode.Three);
        qqButton.setOnClickListener(this);

        copyButton.setTag(SSJEnum.LevelCode.Five);
        copyButton.setOnClickListener(this);

        favouriteButton.setTag(SSJEnum.LevelCode.Four);
        favouriteButton.setOnClickListener(this);

        backgroundView = findViewById(R.id.background);
        // Background and close carry -1 instead of a share type.
        backgroundView.setTag(-1);
        backgroundView.setOnClickListener(this);

        ImageButton closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setTag(-1);
        closeButton.setOnClickListener(this);

    }

    /**
     * The panel becomes visible while the content and ip views are set invisible. The background
     * fades in over 300 ms, and the content rises from one content height below, with overshoot,
     * over 360 ms.
     */
    public void show(){
        this.setVisibility(VISIBLE);

        contentView.setVisibility(INVISIBLE);
        ipImage.setVisibility(INVISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(300);
        backgroundView.startAnimation(alphaAnimation);


        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, contentView.getHeight(), 0);
        translateAnimation.setDuration(360);
        translateAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        translateAnimation.setAnimationListener(new ShareViewShowListener(SSJShareView.this));
        contentView.startAnimation(translateAnimation);
    }


    /**
     * The background fades only to half opacity while the content drops by its own height. Both
     * run 300 ms, and ShareViewHideListener is attached to the background fade.
     */
    public void hide(){
        AlphaAnimation animation = new AlphaAnimation(1, 0.5f);
        animation.setDuration(300);
        animation.setAnimationListener(new ShareViewHideListener(SSJShareView.this));
        backgroundView.startAnimation(animation);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, contentView.getHeight());
        translateAnimation.setInterpolator(new AnticipateInterpolator());
        translateAnimation.setDuration(300);
        contentView.startAnimation(translateAnimation);
    }

    @Override
    public void onClick(View view) {
        // Tags must be Integer; the cast unboxes them.
        int shareId = (int)view.getTag();
        if ( shareId == SSJEnum.LevelCode.Five){
            MobclickAgent.onEvent(getContext(), "umeShareCopylink");
            // Without a stored URL, the copy falls back to the fixed download page.
            AppUtil.copyToClipboard(this.shareUrl == null ? "http://h5.sharing.example/download.html" : this.shareUrl);
        } else if (shareId >= SSJEnum.LevelCode.DefaultLevel && shareId <= SSJEnum.LevelCode.FourAlias) {
            SSJShareView.share(this.shareTitle, this.shareContent, this.shareUrl, this.shareBitmap, this.shareImageUrl, this.shareContext, shareId);
        }
        this.hide();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.initViews();
    }

    /**
     * Must run before a click so that share gets its values. Fields not set stay null and are left
     * out of the Bundle, and the bitmap is not scaled here.
     */
    public void setUp(String title, String content, String url, Bitmap bitmap, String imageUrl){
        this.shareTitle = title;
        this.shareContent = content;
        this.shareUrl = url;
        this.shareBitmap = bitmap;
        this.shareImageUrl = imageUrl;
    }
}
