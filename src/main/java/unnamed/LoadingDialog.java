package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import net.tortador.lanatus.R;

/**
 * Modal spinner with a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        init();
        setCancelable(cancelable);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_loading_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.loading_message);
    }

    /** Shows the dialog with the given message. */
    public void displayMessage(String message) {
        messageView.setText(message);
        show();
    }

    public void showMessage(int resId) {
        displayMessage(getContext().getString(resId));
    }

    /** Closes the dialog; show() opens it again. */
    @Override
    public void hide() {
        dismiss();
    }
}
