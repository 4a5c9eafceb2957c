/*
 * Shows the login form, checks the entered email and password, and on a valid entry or a
 * remembered login sends the credentials through UsersManager. The activity is the listener for
 * two replies. A successful login reply, parsed with Gson into UserLoginResponse, leads to a
 * document-types request through CategoryManager, and that reply's status string decides whether
 * the dashboard opens. Remember-me state, user name and password live in TortatorPrefrences:
 * onCreate reads them to log in automatically with the form hidden, and resetValues clears them
 * after any failure. The progress dialog shown before login stays up until a failure or the second
 * reply.
 */
package com.tortator.resourcecenter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortator.listener.ResultListener;
import com.tortator.manager.CategoryManager;
import com.tortator.manager.UsersManager;
import com.tortator.model.UserLoginResponse;
import com.tortator.utils.Constants;
import com.tortator.utils.TortatorPrefrences;
import com.tortator.utils.Utility;

public class LoginActivity extends Activity implements View.OnClickListener, ResultListener, View.OnTouchListener {

	private EditText mEtUserName;
	private EditText mEtPassword;
	private Button mBtnLogin;
	private TextView mTxtErrorMessage;
	private TextView mBtnForgotPassword;
	private Button mBtnRegister;
	private Button mBtnSavedDocuments;
	private UsersManager mUsersManager;
	private TortatorPrefrences mTortatorPrefrences;
	private Typeface mTfArial;
	private RelativeLayout mRlLogin;
	private TextView mTxtUsername;

	private CheckBox mCkRememberMe;

	private ImageView mUserImage;
	private ImageView mPasswordImage;

	private CategoryManager mCategoryManager;

	/**
	 * Must run after setContentView, since every findViewById here needs the inflated layout;
	 * onCreate depends on it to set mTortatorPrefrences before reading remember-me.
	 */
	public void initialize() {

		mTfArial = Typeface.createFromAsset(getApplicationContext().getAssets(), "arial.ttf");
		mRlLogin = (RelativeLayout) findViewById(R.id.rl_login);
		mUserImage = (ImageView) findViewById(R.id.imageView1);
		mPasswordImage = (ImageView) findViewById(R.id.imageView2);
		mEtUserName = (EditText) findViewById(R.id.et_username);
		// These flags keep the keyboard from taking the full screen and give the user name field a
		// Next key and the password field a Done key.
		mEtUserName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN
				| EditorInfo.IME_ACTION_NEXT);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN
				| EditorInfo.IME_ACTION_DONE);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnForgotPassword = (TextView) findViewById(R.id.btn_forgot_password);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mBtnSavedDocuments = (Button) findViewById(R.id.btn_saved_documents);
		mCkRememberMe = (CheckBox) findViewById(R.id.ch_remember_me);
		mTxtErrorMessage = (TextView) findViewById(R.id.txt_error_message);
		mTxtUsername = (TextView) findViewById(R.id.txt_username);
		mEtUserName.setTypeface(mTfArial);
		mEtPassword.setTypeface(mTfArial);
		mBtnLogin.setTypeface(mTfArial);
		mBtnForgotPassword.setTypeface(mTfArial);
		mBtnRegister.setTypeface(mTfArial);
		mBtnSavedDocuments.setTypeface(mTfArial);
		mCkRememberMe.setTypeface(mTfArial);
		mTxtErrorMessage.setTypeface(mTfArial);
		mTxtUsername.setTypeface(mTfArial);
		mBtnLogin.setOnClickListener(this);
		mBtnForgotPassword.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mBtnSavedDocuments.setOnClickListener(this);
		mEtUserName.setOnTouchListener(this);
		mEtPassword.setOnTouchListener(this);
		mUsersManager = UsersManager.getInstance(this);
		mTortatorPrefrences = TortatorPrefrences.getInstance(this);
		// A remembered user name pre-fills the field in gray, the same color onTouch uses for the
		// field not in focus.
		if (mTortatorPrefrences.getUserName() != null) {
			mEtUserName.setText(mTortatorPrefrences.getUserName());
			mEtUserName.setTextColor(getResources().getColor(R.color.color_gray));
		}
		mCategoryManager = CategoryManager.getInstance(LoginActivity.this);
		if (Utility.isTablet(LoginActivity.this)) {
			// Converts 10 dp to pixels with rounding: at density 2.0, 10 × 2 + 0.5 = 20.5, cast to
			// 20 pixels added to the left padding.
			final float scale = getResources().getDisplayMetrics().density;
			mCkRememberMe.setPadding(mCkRememberMe.getPaddingLeft() + (int) (10.0f * scale + 0.5f), mCkRememberMe.getPaddingTop(), mCkRememberMe.getPaddingRight(), mCkRememberMe.getPaddingBottom());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Constants.IS_TABLET is a static flag other screens read; it is set before initialize so
		// everything after sees it.
		if (Utility.isTablet(this)) {
			Constants.IS_TABLET = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Utility.onConfigurationChanged(LoginActivity.this, getResources().getConfiguration());
		}

		initialize();

		// An automatic login needs the network; without it a toast appears and the form stays
		// visible for a manual login.
		if (mTortatorPrefrences.getRememberMe()) {
			if (Utility.isNetworkAvailable(this)) {
				if (mTortatorPrefrences.getUserName() != null) {
					mTxtUsername.setText(mTortatorPrefrences.getUserName());
					mTxtUsername.setVisibility(View.VISIBLE);
				}
				// The form hides while the remembered login runs, and resetValues shows it again
				// if that login fails.
				mRlLogin.setVisibility(View.INVISIBLE);
				callLoginWebService(mTortatorPrefrences.getUserName(), mTortatorPrefrences.getUserPassword());
			} else {
				Utility.showToast(LoginActivity.this, getString(R.string.network_unavailable));
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each setting one message: user name
	 * empty, longer than 50, not an email, then password empty or longer than 50. Example: blank
	 * user and blank password give empty_credentials, while a blank user with password "x" gives
	 * empty_email.
	 */
	public void onLoginPressed() {
		if (mEtUserName.getText().toString().trim().length() > 0) {
			if (mEtUserName.getText().toString().trim().length() <= 50) {
				if (mUsersManager.emailValidator(mEtUserName.getText().toString().trim())) {
					if (mEtPassword.getText().toString().trim().length() > 0) {
						if (mEtPassword.getText().toString().trim().length() <= 50) {
							mTxtErrorMessage.setText("");
							if (Utility.isNetworkAvailable(this)) {
								callLoginWebService(mEtUserName.getText().toString().trim(), mEtPassword.getText().toString().trim());
							} else {
								Utility.showToast(LoginActivity.this, getString(R.string.network_unavailable));
							}
						} else {
							mTxtErrorMessage.setText(R.string.max_password_char);
						}
					} else {
						mTxtErrorMessage.setText(R.string.empty_password);
					}
				} else {
					mTxtErrorMessage.setText(R.string.invalid_email);
				}
			} else {
				mTxtErrorMessage.setText(R.string.max_email_char);
			}
		} else if (mEtPassword.getText().toString().trim().length() <= 0) {
			mTxtErrorMessage.setText(R.string.empty_credentials);
		} else {
			mTxtErrorMessage.setText(R.string.empty_email);
		}
	}

	/**
	 * The progress dialog shown here is hidden only by onResponse, on a login failure or on the
	 * document-types reply.
	 */
	public void callLoginWebService(String userName, String password) {
		Utility.showProgressDialog(LoginActivity.this, "Logging in...", false);
		mUsersManager.onUserLogin(userName, password, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			Utility.hideSoftKeyboard(this);
			onLoginPressed();
			break;
		case R.id.btn_forgot_password:
			// Opens the page in whichever app handles web links.
			String forgot_password_url = "https://www.docscenter.example/support#forgot";
			Intent i1 = new Intent(Intent.ACTION_VIEW);
			i1.setData(Uri.parse(forgot_password_url));
			startActivity(i1);
			break;
		case R.id.btn_register:
			String register_url = "https://www.docscenter.example/support/registration";
			Intent i2 = new Intent(Intent.ACTION_VIEW);
			i2.setData(Uri.parse(register_url));
			startActivity(i2);
			break;
		case R.id.btn_saved_documents:
			Intent intent = new Intent(this, SavedDocumentsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(Object result, int resultCode) {
		if (resultCode == Constants.LOGIN_RESPONSE) {
			if (result != null) {
				Gson gson = new Gson();
				UserLoginResponse loginResponse = gson.fromJson((String) result, UserLoginResponse.class);
				// A reply that parses to nothing, or with any other status, shows the default error.
				if (loginResponse != null && loginResponse.getStatus().equals(Constants.STATUS_SUCCESS)) {
					Constants.isLoggedout=false;
					// A checked box saves the typed credentials. An unchecked box clears them only
					// when remember-me is off, so a remembered login keeps its stored values.
					if (mCkRememberMe.isChecked()) {
						mTortatorPrefrences.setUserName(mEtUserName.getText().toString().trim());
						mTortatorPrefrences.setUserPassword(mEtPassword.getText().toString().trim());
						mTortatorPrefrences.setRememberMe(true);
					} else if (!mTortatorPrefrences.getRememberMe()) {
						mTortatorPrefrences.setRememberMe(false);
						mTortatorPrefrences.setUserName(null);
						mTortatorPrefrences.setUserPassword(null);
					}
					// The dialog stays up through the document-types request, which hides it in
					// its own reply.
					callProductTypesWebService();

				} else if (loginResponse != null && loginResponse.getStatus().equals(Constants.STATUS_FAILURE)) {

					Utility.hideProgressDialog();
					// Shows the server's own error text and clears remembered credentials, so the
					// next launch does not retry them.
					resetValues(loginResponse.getError());
				} else {
					Utility.hideProgressDialog();
					resetValues(getString(R.string.default_error));
				}
			} else {
				Utility.hideProgressDialog();
				resetValues(getString(R.string.default_error));
			}
		}

		if (resultCode == Constants.DOCUMENTS_TYPES_RESPONSE) {
			Utility.hideProgressDialog();
			// Here the result is a status string, and equals is called on the constant so a null
			// result falls through to the default error.
			String status = (String) result;
			// No reply, or any other status, shows the default error under the form.
			if (Constants.STATUS_SUCCESS.equals(status)) {
				// Both outcomes open the dashboard; the stored flag records whether the
				// document-types call succeeded.
				mTortatorPrefrences.setDcoumentTypeApiCall(true);
				launchDashboard();

			} else if (Constants.STATUS_FAILURE.equals(status)) {
				mTortatorPrefrences.setDcoumentTypeApiCall(false);
				launchDashboard();
			} else {
				resetValues(getString(R.string.default_error));
			}

		}
	}

	/**
	 * Finishing this activity keeps it off the back stack, so Back from the dashboard does not
	 * return to the login form.
	 */
	public void launchDashboard() {
		Intent intent = new Intent(LoginActivity.this, DashBoard.class);
		finish();
		startActivity(intent);
	}

	/**
	 * Clears the password, shows the message and the form again, and wipes remember-me and stored
	 * credentials so no automatic login follows.
	 */
	public void resetValues(String message) {
		mEtPassword.setText("");
		mTxtErrorMessage.setText(message);
		mTxtUsername.setVisibility(View.INVISIBLE);
		mRlLogin.setVisibility(View.VISIBLE);
		mTortatorPrefrences.setRememberMe(false);
		mTortatorPrefrences.setUserName(null);
		mTortatorPrefrences.setUserPassword(null);
		mCkRememberMe.setChecked(false);
	}

	public void callProductTypesWebService() {

		mCategoryManager.getDocumentTypes(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_username:
			mEtUserName.setTextColor(getResources().getColor(R.color.color_header_green));
			mEtPassword.setTextColor(getResources().getColor(R.color.color_gray));
			mUserImage.setImageResource(R.drawable.username_s);
			mPasswordImage.setImageResource(R.drawable.password_d);
			break;
		case R.id.et_password:
			mEtPassword.setTextColor(getResources().getColor(R.color.color_header_green));
			mEtUserName.setTextColor(getResources().getColor(R.color.color_gray));
			mUserImage.setImageResource(R.drawable.username_d);
			mPasswordImage.setImageResource(R.drawable.password_s);
			break;
		default:
			break;
		}
		return false;
	}
}
