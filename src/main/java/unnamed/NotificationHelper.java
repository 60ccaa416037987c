package unnamed;

import android.content.Context;

/**
 * Push notification setup, run on every push register result. The app needs no further setup.
 */
public class NotificationHelper {

    public static void onRegisterResult(Context context) {
    }
}
