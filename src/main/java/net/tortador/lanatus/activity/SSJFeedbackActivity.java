/*
 * Collects feedback text and a phone number, and sends them with UserApi.sendFeedback when the
 * commit button is pressed. Empty content is refused with a toast, and the phone field is not
 * checked. Otherwise the keyboard is hidden and a loading dialog is shown until the request
 * finishes; on success a confirmation toast appears and the screen closes a little later.
 */
package net.tortador.lanatus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.tortador.lanatus.R;

import org.json.JSONObject;

import unnamed.LoadingDialog;
import unnamed.ResponseCallback;
import unnamed.UserApi;

public class SSJFeedbackActivity extends SSJBaseActivity implements View.OnClickListener {
	private EditText mEtContent = null;
	private EditText mEtPhone = null;
	/**
	 * Built in onCreate; onClick shows it and the request's finish callback hides it.
	 */
	LoadingDialog mProgressDialog = null;

	private void hideKeyboard() {
		hideSoftInputView(mEtContent);
		hideSoftInputView(mEtPhone);
	}

	@Override
	protected SSJBaseActivity getCurrentActivity() {
		return this;
	}

	@Override
	public void onBackClick(View view) {
		super.onBackClick(view);
		hideKeyboard();
	}

	@Override
	public void onClick(View v) {
		// Only an exactly empty string is refused; text made only of whitespace passes and is
		// sent.
		if (mEtContent.getText().toString().equals("")) {
			showToast(getString(R.string.feedback_content_invalid));
		} else {
			hideKeyboard();

			mProgressDialog.show();
			UserApi.sendFeedback(mEtContent.getText().toString(), mEtPhone.getText().toString(), new ResponseCallback() {

				@Override
				public void onResponseError(int code, JSONObject obj) {
					// The toast also carries the error code from the response.
					showToast(getString(R.string.comm_upload_err), code);
				}

				@Override
				public void onResponseSuccess(JSONObject obj) {
					showToast(getString(R.string.feedback_upload_succ));
					// Closes the screen through finishAfter with 1000 rather than at once, so the
					// success toast is still shown when it appears.
					finishAfter(1000);
				}

				@Override
				public void onResponseFinished() {
					mProgressDialog.hide();
				}

			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		super.initActionBar(R.id.feedback_action_bar);

		mProgressDialog = new LoadingDialog(this, 2);

		mEtContent = (EditText) findViewById(R.id.feedback_et_content);
		mEtPhone = (EditText) findViewById(R.id.feedback_et_phone);
		findViewById(R.id.feedback_btn_commit).setOnClickListener(this);
	}
}
