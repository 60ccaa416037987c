/*
 * Receives the outcome of the asynchronous Alibaba SDK initialisation. Success is only logged.
 * Failure is logged with its code and message, then shown to the user in an alert dialog built on
 * the activity passed in, whose confirm button just dismisses it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.taobao.tae.sdk.callback.InitResultCallback;

import net.tortador.lanatus.SSJApplication;

// Callback for the Alibaba SDK init; shows the failure in a dialog.
final class AlibabaInitCallback implements InitResultCallback {

    final Activity activity;

    AlibabaInitCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int code, String msg) {
        AppLogger.error(SSJApplication.getAppContext(), "alibaba init failed, code " + code + " msg " + msg);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("提示");
        // A selectable EditText is used as the dialog body so the user can select and copy the
        // error code and message.
        EditText et = new EditText(activity);
        et.setTextIsSelectable(true);
        et.setText("[初始化失败, 请联系客服 " + code + ": " + msg + "]");
        alertDialogBuilder.setView(et);
        alertDialogBuilder.setPositiveButton("确认", new DismissDialogListener(this));
        alertDialogBuilder.show();
    }

    @Override
    public void onSuccess() {
        AppLogger.info(SSJApplication.getAppContext(), "alibaba init succ");
    }
}
