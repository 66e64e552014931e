package evsaria.foundations.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import evsaria.foundations.AppBase;
import evsaria.foundations.AppConfig;
import evsaria.foundations.R;
import evsaria.foundations.activities.fragments.ForgetPasswordDialogFragment;
import evsaria.foundations.data.AuthManager;
import evsaria.foundations.data.AuthService;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.model.User;
import evsaria.foundations.utils.DialogHelper;

/**
 * Login screen: by email, or by username when AppConfig says so, and a password. When the config
 * allows sign-up it switches to a sign-up form, which creates the account and then logs in. A
 * forgotten password is reset in ForgetPasswordDialogFragment. After a successful login it ends
 * with RESULT_OK, back on the screen that opened it.
 */
public class LoginActivity extends BaseActivity implements ForgetPasswordDialogFragment.ForgetPasswordDialogListener {

    private static final int MIN_PASSWORD_LENGTH = 6;

    private boolean loginByUsername;
    private boolean signUpMode = false;

    private Toolbar toolbar;
    private EditText emailView;
    private EditText usernameView;
    private EditText displayNameView;
    private EditText passwordView;
    private EditText passwordRepeatView;
    private Button loginButton;
    private Button forgetPasswordButton;
    private Button switchModeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AppConfig config = AppBase.getConfig();
        loginByUsername = config.isLoginByUsername();

        emailView = findViewById(R.id.login_email);
        usernameView = findViewById(R.id.login_username);
        displayNameView = findViewById(R.id.login_display_name);
        passwordView = findViewById(R.id.login_password);
        passwordRepeatView = findViewById(R.id.login_password_repeat);
        loginButton = findViewById(R.id.login_button);
        forgetPasswordButton = findViewById(R.id.login_forget_password_button);
        switchModeButton = findViewById(R.id.login_switch_mode_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signUpMode) {
                    signUp();
                } else {
                    login();
                }
            }
        });

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetPasswordDialog();
            }
        });

        switchModeButton.setVisibility(config.isAllowSignUp() ? View.VISIBLE : View.GONE);
        switchModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSignUpMode(!signUpMode);
            }
        });

        setSignUpMode(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Login needs the email or the username (as configured) and the password; sign-up also asks
     * for the email, the display name and the password twice.
     */
    private void setSignUpMode(boolean signUp) {
        signUpMode = signUp;
        String title = getString(signUp ? R.string.foundations_signup_title : R.string.foundations_login_title);
        toolbar.setTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        emailView.setVisibility(signUp || !loginByUsername ? View.VISIBLE : View.GONE);
        usernameView.setVisibility(loginByUsername ? View.VISIBLE : View.GONE);
        displayNameView.setVisibility(signUp ? View.VISIBLE : View.GONE);
        passwordRepeatView.setVisibility(signUp ? View.VISIBLE : View.GONE);
        forgetPasswordButton.setVisibility(signUp ? View.GONE : View.VISIBLE);

        loginButton.setText(signUp ? R.string.foundations_signup_button : R.string.foundations_login_button);
        switchModeButton.setText(signUp ? R.string.foundations_switch_to_login : R.string.foundations_switch_to_signup);
    }

    /**
     * Checks the visible fields in order and marks only the first that fails.
     */
    private boolean isFormValid() {
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();

        if (emailView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.validation_empty));
        } else if (emailView.getVisibility() == View.VISIBLE && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError(getString(R.string.foundations_invalid_email));
        } else if (loginByUsername && TextUtils.isEmpty(usernameView.getText().toString().trim())) {
            usernameView.setError(getString(R.string.validation_empty));
        } else if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.validation_empty));
        } else if (signUpMode && password.length() < MIN_PASSWORD_LENGTH) {
            passwordView.setError(getString(R.string.validation_to_short));
        } else if (signUpMode && !password.equals(passwordRepeatView.getText().toString())) {
            passwordRepeatView.setError(getString(R.string.validation_password_not_match));
        } else {
            return true;
        }
        return false;
    }

    private User readUser() {
        String email = emailView.getVisibility() == View.VISIBLE ? emailView.getText().toString().trim() : null;
        User user = new User(email, passwordView.getText().toString());
        if (loginByUsername) {
            user.username = usernameView.getText().toString().trim();
        }
        if (signUpMode && !TextUtils.isEmpty(displayNameView.getText().toString().trim())) {
            user.display_name = displayNameView.getText().toString().trim();
        }
        return user;
    }

    private void login() {
        if (!isFormValid()) {
            return;
        }
        DialogHelper.getInstance().showLoading(this);
        loginAs(readUser());
    }

    /**
     * Logs the user in; on success the screen closes with RESULT_OK.
     */
    private void loginAs(User user) {
        AuthManager.getInstance().login(user, new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
                setResult(RESULT_OK);
                finish();
            }
        }, new DataFailureCallback() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
                showSnackBar(messageOr(getMessage(), R.string.foundations_login_failed));
            }
        });
    }

    /**
     * Creates the account, then logs in with the same email (or username) and password.
     */
    private void signUp() {
        if (!isFormValid()) {
            return;
        }
        final User user = readUser();

        DataSuccessCallback<User> successCallback = new DataSuccessCallback<User>() {
            @Override
            public void run() {
                loginAs(user);
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
                showSnackBar(messageOr(getMessage(), R.string.foundations_signup_failed));
            }
        };

        DialogHelper.getInstance().showLoading(this);
        new DataManager().call(DataConnection.getService(AuthService.class).signup(user), successCallback, failureCallback);
    }

    private void showForgetPasswordDialog() {
        ForgetPasswordDialogFragment dialog = new ForgetPasswordDialogFragment();
        dialog.show(getFragmentManager(), ForgetPasswordDialogFragment.TAG);
    }

    @Override
    public void onFinishForgetPasswordDialog(int result, String inputEmail, String message) {
        if (result == ForgetPasswordDialogFragment.RESULT_OK) {
            emailView.setText(inputEmail);
            passwordView.setText("");
            showSnackBar(getString(R.string.foundations_password_reset_done));
        } else {
            showSnackBar(messageOr(message, R.string.foundations_password_reset_failed));
        }
    }

    private String messageOr(String message, int defaultMessage) {
        return TextUtils.isEmpty(message) ? getString(defaultMessage) : message;
    }
}
