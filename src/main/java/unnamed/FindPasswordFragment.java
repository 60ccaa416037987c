/*
 * Screen for either resetting a password (type 1) or binding a mobile number to a third-party
 * account (type 2). Each edit re-validates all three fields and sets the done button's text and
 * background to the first failing rule. The count view asks for a captcha through
 * UserApi.getMobileCaptcha with a ValidateCodeCallback. The done button sends resetPassword or
 * bindThirdMobile with the matching callback. Those callbacks reach into the package-visible
 * fields countView, captchaEdit, passwordLayout and thirdPartyName.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import net.tortador.lanatus.R;
import net.tortador.lanatus.view.SSJActionBar;
import net.tortador.lanatus.view.SSJCountView;

public class FindPasswordFragment extends BaseRefreshFragment implements TextWatcher, View.OnClickListener {

   /**
    * 1 for password reset, 2 for third-party binding. The constructor starts it at 1, and
    * onCreateView turns a missing or 0 argument into 1.
    */
   public int type;
   RelativeLayout passwordLayout;
   SSJCountView countView;
   EditText captchaEdit;
   private EditText mobileEdit;
   private EditText passwordEdit;
   private Button doneButton;
   String thirdPartyName;
   private String uid;
   private String token;
   private int userType;


   public FindPasswordFragment() {
      this.type = 1;
   }

   /**
    * type must already be final here, which onCreateView ensures by reading the arguments before
    * calling this.
    */
   private void initViews(View rootView) {
      this.actionBar = (SSJActionBar)rootView.findViewById(R.id.ssj_action_bar);
      this.actionBar.setOnLeftItemClickListener(this);
      this.passwordLayout = (RelativeLayout)rootView.findViewById(R.id.new_password_layout);
      // In the binding flow the new-password field starts hidden, and
      // ValidateCodeCallback shows it when is_exist_mobile is 0.
      if(this.type == 2) {
         this.passwordLayout.setVisibility(View.GONE);
         this.actionBar = (SSJActionBar)rootView.findViewById(R.id.ssj_action_bar);
         this.actionBar.setActionbarTitle(this.getResources().getString(R.string.bind_phone));
      }

      this.countView = (SSJCountView)rootView.findViewById(R.id.validate_btn);
      this.countView.setOnClickListener(this);
      this.mobileEdit = (EditText)rootView.findViewById(R.id.mobile_edit);
      this.mobileEdit.addTextChangedListener(this);
      this.captchaEdit = (EditText)rootView.findViewById(R.id.captcha_edit);
      this.captchaEdit.addTextChangedListener(this);
      this.passwordEdit = (EditText)rootView.findViewById(R.id.new_password_edit);
      this.passwordEdit.addTextChangedListener(this);
      this.doneButton = (Button)rootView.findViewById(R.id.done_btn);
      this.doneButton.setOnClickListener(this);
      // The text listener is already attached, so setting the prefilled number runs
      // afterTextChanged and updates the button states at once.
      if(!this.getMobileArg().isEmpty()) {
         this.mobileEdit.setText(this.getMobileArg());
      }

   }

   /**
    * Returns "" rather than null when there are no arguments or the value is empty.
    */
   private String getMobileArg() {
      Bundle arguments = this.getArguments();
      if(arguments != null) {
         String arg = arguments.getString("mobile_tag");
         if(arg != null && !arg.isEmpty()) {
            return arg;
         }
      }

      return "";
   }

   /**
    * Only the length is checked: "1380000000" (10 chars) becomes "", and any 11 characters pass.
    */
   private String getMobile() {
      String mobile = this.mobileEdit.getText().toString();
      if(mobile.length() != 11) {
         mobile = "";
      }

      return mobile;
   }

   private String getCaptcha() {
      String captcha = this.captchaEdit.getText().toString();
      if(captcha.isEmpty()) {
         captcha = "";
      }

      return captcha;
   }

   /**
    * Returns "" whenever AppUtil.isValidPassword rejects the text, so callers only test for
    * emptiness.
    */
   private String getPassword() {
      String password = this.passwordEdit.getText().toString();
      if(!AppUtil.isValidPassword(password)) {
         password = "";
      }

      return password;
   }

   /**
    * Checks run in order mobile, captcha, password, and the done button shows the first failure as
    * its text. The count view is re-enabled only while no countdown runs, so typing cannot
    * reactivate it mid-countdown.
    */
   public void afterTextChanged(Editable editable) {
      if(this.getMobile().isEmpty()) {
         this.countView.setTextColor(this.getActivity().getResources().getColor(R.color.auth_bg));
         this.countView.setEnabled(false);
         this.doneButton.setBackgroundResource(R.drawable.big_button_bg_disable);
         this.doneButton.setText(R.string.mobile_format_error);
      } else {
         if(!this.countView.isCounting()) {
            this.countView.setTextColor(this.getActivity().getResources().getColor(R.color.auth_bg));
            this.countView.setEnabled(true);
         }

         if(this.getCaptcha().isEmpty()) {
            this.doneButton.setBackgroundResource(R.drawable.big_button_bg_disable);
            this.doneButton.setText(R.string.captcha_format_error);
         } else if(this.passwordLayout.getVisibility() == View.VISIBLE && this.getPassword().isEmpty()) {
            this.doneButton.setBackgroundResource(R.drawable.big_button_bg_disable);
            this.doneButton.setText(R.string.password_format_error);
         } else {
            this.doneButton.setBackgroundResource(R.drawable.big_button_bg);
            this.doneButton.setText(R.string.done);
         }
      }

   }

   public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
   }

   /**
    * The countdown starts before the request is sent, and ValidateCodeCallback stops it on most
    * errors. The captcha purpose argument is 3 in binding mode and 2 otherwise.
    */
   public void onClick(View v) {
      String mobile;
      if(v == this.countView) {
         mobile = this.getMobile();
         if(!mobile.isEmpty()) {
            this.countView.startCountdown();
            UserApi.getMobileCaptcha(mobile, this.type == 2?3:2, new ValidateCodeCallback(this));
         } else {
            this.showToastText(this.getResources().getString(R.string.mobile_format_error));
         }
      } else if(v == this.doneButton) {
         mobile = this.getMobile();
         String captcha = this.getCaptcha();
         // With an invalid mobile or captcha the tap does nothing; the button's text already names
         // the problem.
         if(!mobile.isEmpty() && !captcha.isEmpty()) {
            String password = null;
            // password stays null while the field is hidden, so the request sends no password.
            if(this.passwordLayout.getVisibility() == View.VISIBLE) {
               password = this.getPassword();
               if(password.isEmpty()) {
                  return;
               }
            }

            this.hideKeyboard(this.mobileEdit);
            this.hideKeyboard(this.captchaEdit);
            this.hideKeyboard(this.passwordEdit);
            this.showLoading("正在请求 ...");
            if(this.type == 2) {
               UserApi.bindThirdMobile(mobile, captcha, this.uid, this.token, this.userType, password, new BindMobileCallback(this));
            } else if(this.type == 1) {
               UserApi.resetPassword(mobile, captcha, password, new ChangePasswordCallback(this));
            }
         }

      }
   }

   /**
    * Reads type_key from the arguments. Bundle.getInt returns 0 when the key is absent, and that
    * case is mapped to 1 below. Binding mode also reads the third-party token, uid and user_type.
    */
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_find_password, container, false);
      Bundle arguments = this.getArguments();
      if(arguments != null) {
         this.type = arguments.getInt("type_key");
         if(this.type == 2) {
            this.token = arguments.getString("third_token");
            this.uid = arguments.getString("third_uid");
            this.userType = arguments.getInt("user_type");
            // thirdPartyName is appended to the existing-binding error message in BindMobileCallback.
            switch(this.userType) {
            case 2:
               this.thirdPartyName = "QQ账号";
               break;
            case 3:
               this.thirdPartyName = "微博账号";
               break;
            case 4:
               this.thirdPartyName = "微信账号";
               break;
            default:
               this.thirdPartyName = "账号";
            }
         } else if(this.type == 0) {
            this.type = 1;
         }
      }

      this.initViews(rootView);
      return rootView;
   }

   public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
   }
}
