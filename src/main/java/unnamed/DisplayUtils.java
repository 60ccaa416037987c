package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.tortador.lanatus.R;
import net.tortador.lanatus.SSJApplication;

/**
 * Screen sizes, bar heights, screenshots, remote images and price texts shared by the screens.
 */
public class DisplayUtils {
    /** Portrait screen size, recorded by initScreenSize. */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    private static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.icon_head).showImageForEmptyUri(R.mipmap.icon_head)
            .showImageOnFail(R.mipmap.icon_head).cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    private static final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_photo).showImageForEmptyUri(R.mipmap.bg_photo)
            .showImageOnFail(R.mipmap.bg_photo).cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    public static void initScreenSize(Activity activity) {
        screenWidth = getScreenWidth(activity);
        screenHeight = getScreenHeight(activity);
    }

    public static int getStatusBarHeight() {
        Resources resources = SSJApplication.getAppContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The screens draw under a translucent status bar from API 19 on (SSJBaseActivity); below that
     * the content starts under the bar, so there is nothing to make room for.
     */
    public static int getStatusBarHeightCompat() {
        return Build.VERSION.SDK_INT >= 19 ? getStatusBarHeight() : 0;
    }

    public static int getToolbarHeight() {
        return SSJApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.actionbar_height);
    }

    public static int getToolbarHeightWithStatusBar() {
        return getToolbarHeight() + getStatusBarHeightCompat();
    }

    /** Height of the gap row above a list header: 10dp. */
    public static int getGapHeight() {
        return dpToPx(SSJApplication.getAppContext(), 10);
    }

    /** The activity's decor view drawn into a bitmap of the window's size. */
    public static Bitmap captureScreenshot(Activity activity) {
        return drawDecorView(activity, 1.0f);
    }

    /** Like captureScreenshot, at half the size, for devices short of memory. */
    public static Bitmap captureScaledScreenshot(Activity activity) {
        return drawDecorView(activity, 0.5f);
    }

    private static Bitmap drawDecorView(Activity activity, float scale) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap((int) (view.getWidth() * scale),
                (int) (view.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    /** Sets a blurred copy of the bitmap as the view's background. */
    public static void setBlurredBackground(Activity activity, Bitmap bitmap, View view) {
        // Blurring a quarter-size copy is cheaper and blurs more for the same radius.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 4),
                Math.max(1, bitmap.getHeight() / 4), true);
        view.setBackground(new BitmapDrawable(activity.getResources(), boxBlur(small, 6)));
    }

    private static Bitmap boxBlur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // Two passes of a horizontal then a vertical box give a soft, near-Gaussian blur.
        for (int pass = 0; pass < 2; pass++) {
            blurLine(pixels, buffer, w, h, 1, w, radius);
            blurLine(buffer, pixels, h, w, w, 1, radius);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each pixel with its neighbours within radius along one axis. */
    private static void blurLine(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /** Loads a remote image, with the head placeholder for avatars and bg_photo otherwise. */
    public static void displayImage(ImageView imageView, String url, boolean isAvatar) {
        ImageLoader.getInstance().displayImage(url, imageView, isAvatar ? avatarOptions : imageOptions);
    }

    /**
     * A price in cents as "¥19.9". A textSize above 0 sets the size (sp) of the "¥" sign.
     */
    public static CharSequence formatPrice(float cents, int textSize) {
        SpannableString text = new SpannableString("¥" + cents / 100.0F);
        if (textSize > 0) {
            text.setSpan(new AbsoluteSizeSpan(textSize, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** Shows a price in cents struck through, as the original price beside a lower one. */
    public static void setStrikePrice(TextView textView, float cents) {
        textView.setText("¥" + cents / 100.0F);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /** Width in dp of the text drawn at textSize sp. */
    public static float measureTextWidth(String text, int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }
}
