/*
 * Lets the signed-in user reset the password with an SMS code. The screen shows the mobile number
 * from getMe(). The code button starts a countdown and asks UserApi.getMobileCaptcha to send a
 * code. The commit button checks the input and then calls UserApi.resetPassword with the mobile,
 * the code and the new password. On success, the returned user JSON replaces the current user in
 * SSJContext and the screen closes after 500 ms. The activity also implements ResponseCallback;
 * those methods show save results as toasts.
 */
package net.tortador.lanatus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.view.SSJCountView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppUtil;
import unnamed.ResponseCallback;
import unnamed.UserApi;

/**
 * 修改密码
 */
public class SSJModifyPwd extends SSJBaseActivity implements ResponseCallback {

    EditText mAccountPhoneCode;
    EditText mAccountNewPwd;
    Button mAccountBtnCommit;

    private TextView mAccountPhone;
    /**
     * The countdown view doubles as the get-code button: a tap starts its countdown, and certain
     * errors stop it.
     */
    SSJCountView mBtnGetCode;

    private void assignViews() {
        this.mAccountPhone = (TextView) this.findViewById(R.id.account_phone);
        this.mAccountPhoneCode = (EditText) this.findViewById(R.id.account_phone_code);
        this.mAccountNewPwd = (EditText) this.findViewById(R.id.account_new_pwd);
        this.mBtnGetCode = (SSJCountView) this.findViewById(R.id.btn_get_code);
        this.mAccountBtnCommit = (Button) this.findViewById(R.id.account_btn_commit);
    }

    private void initActionListener() {
        // One listener serves both buttons and tells them apart by comparing the clicked view's
        // identity with each field.
        final View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v == SSJModifyPwd.this.mBtnGetCode) {
                    SSJModifyPwd.this.requestPhoneCode();
                } else if (v == SSJModifyPwd.this.mAccountBtnCommit) {
                    // The code must not be empty and the password must pass
                    // AppUtil.isValidPassword; the request is sent only when both checks pass, and
                    // a code is not required to have been requested first.
                    if (SSJModifyPwd.this.mAccountPhoneCode.getText().toString().isEmpty()) {
                        SSJModifyPwd.this.showToast("请填写您的验证码");
                    } else if (!AppUtil.isValidPassword(SSJModifyPwd.this.mAccountNewPwd.getText().toString())) {
                        SSJModifyPwd.this.showToast(SSJModifyPwd.this.getString(R.string.password_format_error));
                    } else {
                        SSJModifyPwd.this.requestResetPwd();
                    }
                }
            }
        };
        this.mBtnGetCode.setOnClickListener(o);
        this.mAccountBtnCommit.setOnClickListener(o);
    }

    final void requestPhoneCode() {
        // The countdown starts before the request is sent. Errors -20000, -10006, -10004 and
        // -10003 stop it; -10008 and unlisted errors leave it running.
        this.mBtnGetCode.startCountdown();
        UserApi.getMobileCaptcha(this.getMe().mobile, 2, new ResponseCallback() {
            @Override
            public void onResponseError(final int errno, final JSONObject err) {
                String strHint = "";

                switch (errno) {
                case -10008:
                    strHint = "请求过于频繁";
                    break;
                case -20000:
                    strHint = SSJModifyPwd.this.getResources().getString(R.string.mobile_format_error);
                    SSJModifyPwd.this.mBtnGetCode.stopCountdown();
                    break;
                case -10006:
                    strHint = SSJModifyPwd.this.getResources().getString(R.string.user_not_exist);
                    SSJModifyPwd.this.mBtnGetCode.stopCountdown();
                    break;
                case -10004:
                    strHint = SSJModifyPwd.this.getResources().getString(R.string.user_is_exist);
                    SSJModifyPwd.this.mBtnGetCode.stopCountdown();
                    break;
                case -10003:
                    strHint = SSJModifyPwd.this.getResources().getString(R.string.captcha_error);
                    SSJModifyPwd.this.mBtnGetCode.stopCountdown();
                    break;
                default:
                    strHint = "获取验证码失败，请稍后重试";
                    break;
                }

                // Every error shows exactly one toast; unlisted codes get the generic retry hint.
                SSJModifyPwd.this.showToast(strHint);
            }

            @Override
            public void onResponseFinished() {
            }

            @Override
            public void onResponseSuccess(final JSONObject data) {
                // After the code is sent, focus moves to the code field so it can be typed
                // straight away.
                SSJModifyPwd.this.mAccountPhoneCode.setFocusable(true);
                SSJModifyPwd.this.mAccountPhoneCode.setFocusableInTouchMode(true);
                SSJModifyPwd.this.mAccountPhoneCode.requestFocus();
            }

        });
    }

    final void requestResetPwd() {
        // Both fields lose the soft keyboard before the progress dialog covers the screen.
        this.hideSoftInputView(this.mAccountPhoneCode);
        this.hideSoftInputView(this.mAccountNewPwd);
        this.showProgressDialog("正在请求 ...");

        // The arguments are the stored mobile, the typed code and the new password, in that order.
        UserApi.resetPassword(this.getMe().mobile, this.mAccountPhoneCode.getText().toString(), this.mAccountNewPwd
                .getText().toString(), new ResponseCallback() {
            @Override
            public void onResponseError(final int errno, final JSONObject err) {
                String strHint = "";
                switch (errno) {
                case -20000:
                    strHint = SSJModifyPwd.this.getResources().getString(R.string.mobile_format_error);
                    break;
                case -20001:
                    strHint = SSJModifyPwd.this.getResources().getString(R.string.existed_bind_mobile_error);
                    break;
                case -10006:
                    strHint = SSJModifyPwd.this.getResources().getString(R.string.user_not_exist);
                    break;
                case -10003:
                    strHint = SSJModifyPwd.this.getResources().getString(R.string.captcha_error);
                    break;
                default:
                    strHint = SSJModifyPwd.this.getResources().getString(R.string.validate_error);
                    break;
                }

                // Every reset error stops the code countdown, whichever message is shown.
                SSJModifyPwd.this.mBtnGetCode.stopCountdown();
                SSJModifyPwd.this.showToast(strHint);
            }

            @Override
            public void onResponseFinished() {
                // Runs after both success and error, so the progress dialog never stays open.
                SSJModifyPwd.this.hideProgressDialog();
            }

            @Override
            public void onResponseSuccess(final JSONObject data) {
                // The success toast is shown before parsing. If "data" is missing, the error is
                // logged and the screen stays open.
                SSJModifyPwd.this.showToast(SSJModifyPwd.this.getResources().getString(R.string.change_success));

                try {
                    final JSONObject jsonUser = data.getJSONObject("data");
                    // The returned user object replaces the current user held by SSJContext.
                    SSJContext.getsShareInstance().setMeFromJson(jsonUser);

                    SSJModifyPwd.this.finishAfter(500);

                } catch (final JSONException e) {
                    AppLogger.error(this, e.toString());
                }

            }

        });

    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modify_pwd);

        // init action bar
        this.initActionBar(R.id.modify_pwd_action_bar);

        this.assignViews();

        this.initActionListener();

        this.mAccountPhone.setText(this.getMe().mobile);
    }

    /**
     * Error -10007 gets its own message; any other errno is appended after a space to the generic
     * failure text, for example "<failed text> -20000".
     */
    @Override
    public void onResponseError(final int errno, final JSONObject err) {

        if (errno == -10007) {
            this.showToast(this.getString(R.string.account_save_old_pwd_err));
        } else {
            this.showToast(this.getString(R.string.account_save_failed) + " " + errno);
        }

    }

    @Override
    public void onResponseFinished() {
    }

    @Override
    public void onResponseSuccess(final JSONObject data) {
        // On success, a toast is shown and the screen closes after 1000 ms.
        this.showToast(R.string.account_save_succ);
        this.finishAfter(1000);
    }

}
