package unnamed;

import net.tortador.lanatus.core.SSJContext;

/**
 * Posted by SSJContext right after it is made: the managers first, since initCurrentUser uses the
 * address manager.
 */
public class DelayedInitTask implements Runnable {
    private final SSJContext context;

    public DelayedInitTask(SSJContext context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.initSomeInstance();
        context.initCurrentUser();
    }
}
