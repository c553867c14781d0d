/*
 * Builds the whole login form in its constructor: the title, the username and password fields, an
 * error line and two labelled buttons. Confirm hides the error and sends the credentials through
 * ApiClient's login. The callback parses a user only from an OK response and stores it through an
 * ORMLite helper that is obtained and released around the write. Only after that does it set the
 * session key and the global login state and close the dialog. Cancel only closes the dialog.
 */
package com.soldelin.news;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.User;
import com.soldelin.news.util.AppUtils;

import java.sql.SQLException;

/**
 * Signs the user in. On success the user is stored with its session key, the key is given to
 * ApiClient and the login state becomes LOGED_IN; otherwise an error shows in the dialog.
 */
public class LoginDialog extends Dialog {

    private final Activity activity;

    public LoginDialog(Activity activity, int type, String title, String confirmText, String cancelText) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        final EditText username = (EditText) findViewById(R.id.username);
        final EditText password = (EditText) findViewById(R.id.password);
        final TextView error = (TextView) findViewById(R.id.login_error);

        Button confirm = (Button) findViewById(R.id.confirm_button);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides any error left from a previous failed attempt before the new request goes
                // out.
                error.setVisibility(View.GONE);
                ApiClient.getInstance().login(username.getText().toString(), password.getText().toString(), new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {
                        ApiResponse response = (ApiResponse) result;
                        User user = null;
                        if (response.getStatus() == ApiResponse.Status.OK) {
                            user = ResponseParser.parseUser(response.getData());
                        }
                        // A non-OK or unparsable response and a failed database write show the
                        // same error and keep the dialog open. In those cases the session key and
                        // the login state stay unchanged.
                        if (user == null || !saveUser(user)) {
                            error.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Set only after the user row is saved, so the stored user and the
                        // client's key match.
                        ApiClient.getInstance().setSessionKey(user.getSessionKey());
                        WorldcupApplication.loginState = AppUtils.LoginState.LOGED_IN;
                        dismiss();
                    }
                });
            }
        });

        Button cancel = (Button) findViewById(R.id.cancel_button);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private boolean saveUser(User user) {
        // getHelper and releaseHelper are paired through finally, so the helper's reference count
        // is released even when the write throws.
        DatabaseHelper helper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        try {
            // createOrUpdate inserts a new user or updates the row with the same id, so signing in
            // again with the same account does not add a second row.
            helper.getDao(User.class).createOrUpdate(user);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
