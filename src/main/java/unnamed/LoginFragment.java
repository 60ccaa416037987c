/*
 * Mobile-and-password login screen. A text watcher switches the login button's background between
 * enabled and disabled looks. The login tap re-validates, shows a toast for the first bad field,
 * or calls UserApi.login with a PasswordLoginCallback. The forgot button opens
 * FindPasswordFragment through replaceFragment and passes the current mobile under "mobile_tag" so
 * it can be prefilled.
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

import net.tortador.lanatus.R;
import net.tortador.lanatus.view.SSJActionBar;

public class LoginFragment extends BaseRefreshFragment implements TextWatcher, View.OnClickListener {
   private Button forgetButton;
   private Button loginButton;
   private EditText mobileEdit;
   private EditText passwordEdit;


   private void initViews(View rootView) {
      this.forgetButton = (Button)rootView.findViewById(R.id.forget_btn);
      this.forgetButton.setOnClickListener(this);
      this.actionBar = (SSJActionBar)rootView.findViewById(R.id.ssj_action_bar);
      this.actionBar.setOnLeftItemClickListener(this);
      this.loginButton = (Button)rootView.findViewById(R.id.login_btn);
      this.loginButton.setOnClickListener(this);
      this.mobileEdit = (EditText)rootView.findViewById(R.id.mobile_edit);
      this.mobileEdit.addTextChangedListener(this);
      this.passwordEdit = (EditText)rootView.findViewById(R.id.password_edit);
      this.passwordEdit.addTextChangedListener(this);
   }

   /**
    * Only 11-character input counts as a mobile number; anything else becomes "".
    */
   private String getMobile() {
      String mobile = this.mobileEdit.getText().toString();
      if(mobile.length() != 11) {
         mobile = "";
      }

      return mobile;
   }

   /**
    * Accepts lengths 6 to 20 inclusive: 5 characters gives "", 20 are returned as typed.
    */
   private String getPassword() {
      String password = this.passwordEdit.getText().toString();
      if(password.length() >= 6 && password.length() <= 20) {
         return password;
      } else {
         return "";
      }
   }

   /**
    * Only the background changes and the button stays clickable, which is why onClick validates
    * again.
    */
   public void afterTextChanged(Editable editable) {
      if(!this.getMobile().isEmpty() && !this.getPassword().isEmpty()) {
         this.loginButton.setBackgroundResource(R.drawable.big_button_bg);
      } else {
         this.loginButton.setBackgroundResource(R.drawable.big_button_bg_disable);
      }

   }

   public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
   }

   public void onClick(View v) {
      if(v == this.forgetButton) {
         // With no valid mobile no arguments are set, so FindPasswordFragment keeps its default
         // type 1 and opens in reset mode. A bundle without type_key reads as 0 and is also mapped
         // to 1.
         FindPasswordFragment fragment = new FindPasswordFragment();
         String mobile = this.getMobile();
         if(!mobile.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("mobile_tag", mobile);
            fragment.setArguments(bundle);
         }

         this.replaceFragment(fragment);
      } else if(v == this.loginButton) {
         String mobile = this.getMobile();
         String password = this.getPassword();
         // Mobile is checked before password, so only one toast appears per tap.
         if(mobile.isEmpty()) {
            this.showToast(R.string.mobile_format_error);
         } else if(password.isEmpty()) {
            this.showToast(R.string.password_format_error);
         } else {
            this.hideKeyboard(this.mobileEdit);
            this.hideKeyboard(this.passwordEdit);
            this.showLoading("正在登录 ...");
            UserApi.login(1, mobile, password, new PasswordLoginCallback(this));
         }
      }

   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_login, container, false);
      this.initViews(rootView);
      return rootView;
   }

   public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
   }
}
