/*
 * Toggles following a user when the shared context's auth check passes. A followed user is
 * unfollowed, and otherwise the user is followed, with the reply going to the caller's callback.
 * It returns false without sending when the check fails.
 */
package unnamed;

import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJUser;

public class UserFollowHelper
{

    public static boolean toggleFollow(SSJUser user, ResponseCallback responseCallback)
    {
        if (SSJContext.getsShareInstance().authCheck()) {

            if (user.isConcerned()) {
                UserApi.cancelConcern(user.uiid, responseCallback);
            } else {
                UserApi.addConcern(user.uiid, responseCallback);
            }
            return true;
        }

        return false;
    }
}
