package unnamed;

import android.os.Bundle;
import android.widget.Toast;

import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;

/**
 * Toasts and the collect-changed broadcast for the collect callbacks.
 */
public class CollectNotifier {

    /**
     * Like SSJBaseActivity.showToast(String, int): the code follows the text, and -10005 (a bad
     * session) shows nothing.
     */
    public static void showErrorToast(String text, int code) {
        if (code == -10005) {
            return;
        }
        Toast.makeText(SSJApplication.getAppContext(), text + " " + code, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text) {
        Toast.makeText(SSJApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Flag2 with {type, id, liked}, as SSJVideoActivity and SSJSecondCategoryActivity read it.
     */
    public static void notifyCollectChanged(int type, long id, boolean liked) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putLong("id", id);
        bundle.putBoolean("liked", liked);
        SSJContext.getsShareInstance().sendBroadcast(SSJEnum.BroadcastType.Flag2, bundle);
    }
}
