/*
 * A dialog that keeps its text, title and button label from the constructor and applies them only
 * when build() runs, so build() must be called before show(). A null or empty title removes the
 * title bar; any other title is set. The single button closes the dialog.
 */
package com.soldelin.news;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A message with one button that closes it. build() sets the views up before show().
 */
public class InfoDialog extends Dialog {

    private final String text;
    private final String title;
    private final String buttonText;

    public InfoDialog(Activity activity, int type, String text, String title, String buttonText) {
        super(activity);
        this.text = text;
        this.title = title;
        this.buttonText = buttonText;
    }

    public void build() {
        // Window features must be requested before setContentView, which is why this branch comes
        // first.
        if (TextUtils.isEmpty(title)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTitle(title);
        }
        setContentView(R.layout.info_dialog);
        ((TextView) findViewById(R.id.dialog_text)).setText(text);
        Button button = (Button) findViewById(R.id.dialog_button);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
