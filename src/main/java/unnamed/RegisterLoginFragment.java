/*
 * Sign-in screen that logs in with a phone number and a captcha requested for it, and also offers
 * third-party sign-in buttons and an agreement page. The register button works in two steps. While
 * the captcha row is hidden it requests a captcha, which reveals the row and relabels the button.
 * While the row is visible it logs in. CaptchaRequestCallback and LoginRequestCallback report the
 * outcomes through toasts and finishDelayed. On every resume, tryThirdPartyLogin checks the stored
 * third-party state and either moves to FindPasswordFragment or closes the activity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJWebViewActivity;
import net.tortador.lanatus.socials.qqapi.QQAuthActivity;
import net.tortador.lanatus.socials.wbapi.WBAuthActivity;
import net.tortador.lanatus.view.SSJActionBar;
import net.tortador.lanatus.view.SSJCountView;

public class RegisterLoginFragment extends BaseRefreshFragment implements View.OnClickListener {

    private Button registerBtn;
    private Button loginBtn;
    private EditText phoneEdit;
    private SSJCountView validateBtn;
    private RelativeLayout captchaLayout;
    private Button agreementBtn;
    private CheckBox agreementCheckBox;
    private EditText captchaEdit;
    private ImageButton wechatLoginBtn;
    private ImageButton weiboLoginBtn;
    private ImageButton qqLoginBtn;
    private LinearLayout thirdLoginLayout;

    /**
     * Both fields give up the keyboard before the loading text appears; LoginRequestCallback hides
     * that text in onResponseFinished.
     */
    private void login(String phone, String captcha) {
        hideKeyboard(phoneEdit);
        hideKeyboard(captchaEdit);
        showLoading("正在登录 ...");
        UserApi.login(5, phone, captcha, new LoginRequestCallback(this));
    }

    // true hides the captcha input, false shows it
    private void setCaptchaHidden(boolean hidden) {
        if (hidden) {
            captchaLayout.setVisibility(View.GONE);
        } else {
            captchaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each button dispatches to onClick, which compares the view by identity. The third-party
     * container and all three of its buttons are forced visible.
     */
    private void initViews(View v) {

        registerBtn = (Button) v.findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(this);

        loginBtn = (Button) v.findViewById(R.id.login_btn);
        loginBtn.setTextColor(getResources().getColor(R.color.white));
        loginBtn.setOnClickListener(this);

        actionBar = (SSJActionBar) v.findViewById(R.id.ssj_action_bar);
        actionBar.setOnLeftItemClickListener(this);

        wechatLoginBtn = (ImageButton) v.findViewById(R.id.wechat_login_button);
        wechatLoginBtn.setOnClickListener(this);

        weiboLoginBtn = (ImageButton) v.findViewById(R.id.weibo_login_button);
        weiboLoginBtn.setOnClickListener(this);

        qqLoginBtn = (ImageButton) v.findViewById(R.id.qq_login_button);
        qqLoginBtn.setOnClickListener(this);

        phoneEdit = (EditText) v.findViewById(R.id.phone_edit);
        // The watcher only restyles the register button; the length is checked again in getPhone
        // when the button is pressed.
        phoneEdit.addTextChangedListener(new PhoneTextWatcher());

        captchaEdit = (EditText) v.findViewById(R.id.captcha_edit_text);

        validateBtn = (SSJCountView) v.findViewById(R.id.validate_btn);
        validateBtn.setOnClickListener(this);

        captchaLayout = (RelativeLayout) v.findViewById(R.id.captcha_layout);

        agreementBtn = (Button) v.findViewById(R.id.agreement_btn);
        agreementBtn.setOnClickListener(this);

        agreementCheckBox = (CheckBox) v.findViewById(R.id.agreement_cb);

        thirdLoginLayout = (LinearLayout) v.findViewById(R.id.third_login_layout);
        thirdLoginLayout.setVisibility(View.VISIBLE);

        weiboLoginBtn.setVisibility(View.VISIBLE);
        wechatLoginBtn.setVisibility(View.VISIBLE);
        qqLoginBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the text only when it is exactly 11 characters and an empty string otherwise;
     * callers treat empty as no valid phone. Example: 10 characters give an empty string.
     */
    private String getPhone() {
        String phone = phoneEdit.getText().toString();
        if (phone.isEmpty() || phone.length() != 11) {
            phone = "";
        }
        return phone;
    }

    /**
     * Returns the text as typed; an empty result means no captcha was entered.
     */
    private String getCaptcha() {
        String captcha = captchaEdit.getText().toString();
        if (captcha.isEmpty()) {
            captcha = "";
        }
        return captcha;
    }

    /**
     * Runs on every resume and reads sign-in state stored in prefs. A stored token takes priority
     * and is passed to FindPasswordFragment with type 2. If there is no token, a success flag alone
     * closes the activity.
     */
    private void tryThirdPartyLogin() {
        String token = CollectPrefs.getStringPref(getActivity(), "third_token", "");
        String uid = CollectPrefs.getStringPref(getActivity(), "third_uid", "");
        int userType = CollectPrefs.getIntPref(getActivity(), "user_type", 0);

        // State is cleared before acting, so the same token or success flag is not handled again
        // on the next resume.
        if (token != null && !token.isEmpty()) {
            clearThirdPartyState();
            FindPasswordFragment fragment = new FindPasswordFragment();
            Bundle b = new Bundle();
            b.putInt("type_key", 2);
            b.putString("third_uid", uid);
            b.putString("third_token", token);
            b.putInt("user_type", userType);
            fragment.setArguments(b);
            replaceFragment(fragment);
        } else if (isThirdSigninSuccess()) {
            clearThirdPartyState();
            getActivity().finish();
        }
    }

    private boolean isThirdSigninSuccess() {
        return CollectPrefs.getBoolPref(getActivity(), "third_signin_success", false);
    }

    private void clearThirdPartyState() {
        CollectPrefs.removePref(getActivity(), "third_token");
        CollectPrefs.removePref(getActivity(), "third_uid");
        CollectPrefs.removePref(getActivity(), "user_type");
        CollectPrefs.removePref(getActivity(), "third_signin_success");
    }

    /**
     * Shows the captcha row, starts the countdown and relabels the register button before sending,
     * so the next valid register press logs in.
     */
    private void requestCaptcha() {
        setCaptchaHidden(false);
        validateBtn.startCountdown();
        registerBtn.setText(R.string.login);
        UserApi.getMobileCaptcha(getPhone(), 4, new CaptchaRequestCallback(this));
    }

    @Override
    public void onClick(View v) {
        if (v == registerBtn) {
            String phone = getPhone();
            String captcha = getCaptcha();
            // The agreement is checked first. After that, an invalid phone, or an empty captcha
            // while the row is visible, does nothing and shows no message.
            if (!agreementCheckBox.isChecked()) {
                showToastText("你需要同意用户协议才能注册");
            } else if (!phone.isEmpty()) {
                if (captchaLayout.getVisibility() == View.VISIBLE) {
                    if (!captcha.isEmpty()) {
                        login(phone, captcha);
                    }
                } else {
                    requestCaptcha();
                }
            }
        } else if (v == loginBtn) {
            replaceFragment(new LoginFragment());
        } else if(v == wechatLoginBtn){
            // The share helper is initialised with the activity on every press, before login is
            // called.
            WeChatShare share = WeChatShare.getInstance();
            share.init(getActivity());
            share.login();
        } else if(v == weiboLoginBtn){
            Intent intent = new Intent(getActivity(), WBAuthActivity.class);
            getActivity().startActivity(intent);
        } else if(v == qqLoginBtn){
            Intent intent = new Intent(getActivity(), QQAuthActivity.class);
            getActivity().startActivity(intent);
        } else if (v == agreementBtn) {
            Intent i = new Intent(getActivity(), SSJWebViewActivity.class);
            i.putExtra("url", "http://app.example/agreement.html");
            startActivity(i);
        } else if (v == validateBtn) {
            requestCaptcha();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onResume() {
        // Stored third-party state is checked on every resume, so a result saved while another
        // activity was in front is acted on when this screen returns.
        super.onResume();
        tryThirdPartyLogin();
    }

    class PhoneTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Exactly 11 characters switch to the enabled background, matching the length getPhone
            // accepts; only the background changes here.
            if (s.length() == 11) {
                registerBtn.setBackgroundResource(R.drawable.big_button_bg);
            } else {
                registerBtn.setBackgroundResource(R.drawable.big_button_bg_disable);
            }
        }
    }

}
