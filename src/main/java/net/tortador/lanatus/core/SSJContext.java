/*
 * Holds the app's process-wide session: the current user, a persisted device UUID, and the shared
 * address and SDK managers, all behind a lazily built singleton. shareInstance builds the object
 * once, and the constructor defers further setup to a task posted on the calling thread's queue.
 * initSomeInstance must run before initCurrentUser and the user setters, because the
 * registered-user paths refresh the address manager. User changes go through setMe, which saves
 * the user, refreshes addresses, sends a local Flag1 broadcast and reports the push token.
 */
package net.tortador.lanatus.core;

import android.support.v4.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.sdk.android.login.callback.LoginCallback;

import java.util.UUID;

import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.model.SSJUser;

import org.json.JSONObject;

import unnamed.AddressManager;
import unnamed.AuthCheckTask;
import unnamed.CollectPrefs;
import unnamed.DelayedInitTask;
import unnamed.PushApi;
import unnamed.TaobaoSdkManager;

public class SSJContext {
    private String TAG;
    /**
     * Static and set only by the constructor, from the context passed to the first shareInstance
     * call; later calls with other contexts never change it.
     */
    private static Context context;
    private SSJUser mMe;
    private SSJUser mLastestUser;
    private String mUUID;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * volatile is what makes the double-checked locking in shareInstance work: a thread reading
     * outside the lock sees a fully built instance.
     */
    private static volatile SSJContext sShareInstance;
    private TaobaoSdkManager mAliba;
    private AddressManager mAddressManager;

    /**
     * Each matching flag calls setAction, which replaces any earlier action, so only the last
     * matching flag in Flags survives: types 5 (1|4) gives action "4". sendBroadcast passes one
     * flag at a time, so each intent carries exactly that flag's action.
     */
    private Intent getActionIntentByTypes(int types) {
        Intent intent = new Intent();

        for (int s : SSJEnum.BroadcastType.Flags) {  //根据多个类型按位与，将匹配的类型加入到intent action中
            if ((types & s) > 0)
            {
                intent.setAction(s + ""); //intent 加以对应的Action
            }
        }
        return intent;
    }

    private SSJContext(Context appContext) {
        this.TAG = "SSJContext";
        this.mMe = null;
        this.mLastestUser = null;
        this.mUUID = null;
        this.mBroadcastManager = null;
        SSJContext.context = appContext;
        this.init();//初始化上下文的管理器
    }

    private void init() {
        // Handler() binds to the calling thread's Looper, so construction must happen on a thread
        // that has one. The 1 ms delay makes the task run after the current message, by which time
        // shareInstance has stored the instance.
        new Handler().postDelayed(new DelayedInitTask(this), 1L);
    }

    private void initBoradcastReceiver() {
        // Created on the first broadcast and reused afterwards.
        if (this.mBroadcastManager == null) {
            this.mBroadcastManager = LocalBroadcastManager
                    .getInstance(SSJContext.context);
        }
    }

    /**
     * Identity decides the path: 0 registers a tourist with the UUID, 1 signs the tourist in, and
     * 2 refreshes from the server and reloads addresses. Any other value does nothing. mUUID is
     * loaded first because tourist registration uses it.
     */
    public final void initCurrentUser() {
        this.initUUID();//初始化uuid
        this.mMe = SSJUser.loadCurrent(SSJContext.context);//从本地加载当前用户信息
        int identity = this.mMe.getIdentity(); //获取用户当前身份属性
        if (SSJEnum.UserIdentity.Unregistered == identity) {
            //未注册时用uuid注册一个匿名游客
            this.mMe.regTourist(this.mUUID);
        } else {
            if (SSJEnum.UserIdentity.Tourist == identity) {
                //游客登录
                this.mMe.signinTourist();
            } else {
                if (SSJEnum.UserIdentity.Registered == identity) {
                    //已注册用户从server端获取最新用户信息
                    this.mMe.updateFromServer();
                    // mAddressManager is null until initSomeInstance has run, so that call has to
                    // come first.
                    this.mAddressManager.refresh();
                }
            }
        }
    }

    public final void initSomeInstance() {
        if (this.mAddressManager == null) {
            this.mAddressManager = AddressManager.getInstance();
        }
        if (mAliba == null) {
            this.mAliba = TaobaoSdkManager.getInstance();
        }
    }

    private void initUUID() {
        /*Fetch the saved uuid key in the file*/
        this.mUUID = CollectPrefs.getStringFromFile(SSJContext.context, "cindy", "tom");
        // An empty stored value is treated like a missing one, so a fresh random UUID is written
        // and then reused on every later launch.
        if ((this.mUUID == null) || (this.mUUID.equals("")))//没有uuid
        {
            this.mUUID = UUID.randomUUID().toString();
            CollectPrefs
                    .putStringInFile(SSJContext.context, "cindy", "tom", this.mUUID);
            //Save in the file with key
        }
    }

    public static SSJContext shareInstance(Context context) {
        // The outer test skips the lock once the instance exists. The inner test stops two threads
        // that both saw null from each building one. The context argument only matters on the
        // first call.
        if (SSJContext.sShareInstance == null) ////单例实现多线程安全
        {
            synchronized (SSJContext.class) {
                if (SSJContext.sShareInstance == null) {
                    SSJContext.sShareInstance = new SSJContext(context);
                }
            }
        }
        return SSJContext.sShareInstance;
    }

    /**
     * Returns null until shareInstance has been called once.
     */
    public static SSJContext getsShareInstance() {
        return sShareInstance;
    }

    public boolean authCheck() {
        return this.authCheck(SSJEnum.AuthScene.Unset);
    }

    /**
     * Returns true at once for a real-authenticated user. Otherwise it schedules AuthCheckTask for
     * the given scene on this thread's queue and returns false, so callers should stop their
     * action rather than wait.
     */
    public boolean authCheck(int scene) {
        boolean result;
        if (this.getMe().isAuthReal()) {
            result = true;
        } else {
            new Handler().postDelayed(new AuthCheckTask(this, scene), 300L);
            // 300L is a long type value 300
            result = false;
        }
        return result;
    }

    public void doAlibaLoginTest(Activity activity,
            LoginCallback callback) {
        // Uses mAliba, which is set only by initSomeInstance.
        mAliba.getLoginService().showLogin(activity, callback);
    }

    public AddressManager getAddressManager() {
        return mAddressManager;
    }

    public final TaobaoSdkManager getAliba() {
        return mAliba;
    }

    public SSJUser getMe() {
        return mMe;
    }

    public void reportPushTokenIfSave() {
        String regId = CollectPrefs
                .getStringPref(SSJApplication.getAppContext(), "xiaomi_regid",
                        null); ////获取小米手机注册push服务的token
        // Binds only when a registration id was saved and the user has a nonzero uid.
        if ((regId != null) && (this.getMe().uid != 0)) {
            PushApi.bindPush(regId, null);
        }
    }

    public void sendBroadcast(int type, Bundle bundle) {
        this.initBoradcastReceiver();//初始化广播管理器
        // One intent per flag: an intent holds a single action.
        for (int s : SSJEnum.BroadcastType.Flags) {
            if ((type & s) > 0) {
                Intent act = this.getActionIntentByTypes(s);
                if (bundle != null) {
                    act.putExtras(bundle);
                }
                this.mBroadcastManager.sendBroadcast(act);
            }
        }
    }

    public void setMe(SSJUser user) {
        // Null means sign-out. A real-authenticated user is replaced by the stored tourist and
        // saved, then signed in if already a tourist, or registered with the device UUID
        // otherwise.
        if (user == null) {
            if (this.mMe.isAuthReal()) //已认证用户退出后切换为游客
            {
                this.mMe = SSJUser.loadTourist(SSJContext.context); //加载匿名用户为当前用户
                this.mMe.save(); //保存到文件
                if (this.mMe.getIdentity() == SSJEnum.UserIdentity.Tourist) {
                    this.mMe.signinTourist(); //拿token
                } else {
                    this.mMe.regTourist(mUUID);
                }
                mAddressManager.refresh(); //更新地址
            } else {
                // A tourist stays as it is: no change to announce, and the push bind below would
                // answer -10005 again and come back here without end.
                return;
            }
        } else {
            this.mMe = user;
            this.mMe.save();//写入文件
            this.mAddressManager.refresh();//更新地址
        }
        // Flag1 has the same value as BroadcastType.WEB_RELOAD, so receivers registered for action
        // "1" get this change.
        this.sendBroadcast(SSJEnum.BroadcastType.Flag1, null);//发送用户变更广播
        this.reportPushTokenIfSave();
    }

    public void setMeFromJson(JSONObject object) {
        this.setMe(SSJUser.createUser(SSJContext.context, object));
    }
}
