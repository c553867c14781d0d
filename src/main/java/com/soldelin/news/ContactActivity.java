/*
 * Shows a feedback form whose label, subject field, body field and send button all use typefaces
 * from AppUtils. On send, it checks both fields and moves focus to an empty one. Otherwise it
 * builds an email intent with a fixed recipient, the subject prefixed by "App : " and the body as
 * text, and opens a chooser so the user can pick a mail client.
 */
package com.soldelin.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldelin.news.util.AppUtils;

public class ContactActivity extends BaseActivity {
    private EditText titleField;
    private EditText bodyField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        TextView textView = (TextView) findViewById(R.id.txt);
        textView.setTypeface(AppUtils.getTypeface());
        titleField = (EditText) findViewById(R.id.title);
        titleField.setTypeface(AppUtils.getTypeface());
        bodyField = (EditText) findViewById(R.id.body);
        bodyField.setTypeface(AppUtils.getTypeface());
        Button sendButton = (Button) findViewById(R.id.send);
        sendButton.setTypeface(AppUtils.getBoldTypeface());
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendFeedback();

            }
        });
    }

    public void sendFeedback() {
        String subject = titleField.getText().toString();
        String text = bodyField.getText().toString();

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(subject)) {
            focusView = titleField;
            cancel = true;
        }

        // Checked after the subject, so when both fields are empty the later assignment wins and
        // focus lands on the body field.
        if (TextUtils.isEmpty(text)) {
            focusView = bodyField;
            cancel = true;
        }

        if (cancel) {
            // focusView is non-null here because cancel is only set together with it.
            focusView.requestFocus();
        } else {
            String[] emails = { "info@khabarnameh.example" };
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            // The message/rfc822 type narrows the chooser toward email-capable apps.
            intent.setType("message/rfc822");

            // EXTRA_EMAIL takes an array of addresses, hence the one-element array.
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App : " + subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "ارسال ایمیل از طریق..."));
        }
    }
}
