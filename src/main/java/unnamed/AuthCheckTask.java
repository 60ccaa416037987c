package unnamed;

import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.core.SSJContext;

/**
 * Posted by SSJContext.authCheck when the user is not registered: opens the sign-in screen over the
 * current screen.
 */
public class AuthCheckTask implements Runnable {
    private final SSJContext context;
    private final int scene;

    public AuthCheckTask(SSJContext context, int scene) {
        this.context = context;
        this.scene = scene;
    }

    @Override
    public void run() {
        SSJBaseActivity.currentActivity.startLoginActivity(scene);
    }
}
