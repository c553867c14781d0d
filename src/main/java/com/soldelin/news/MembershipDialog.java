/*
 * A title-less dialog built entirely in its constructor, with the given text and three labelled
 * buttons. Each button closes the dialog after its own action. The first opens the channel_link
 * string with an ACTION_VIEW intent, the second only closes, and the third writes false under
 * "ShowDialog" in the PrefsFile preferences.
 */
package com.soldelin.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks the user to join the channel: become member opens the channel link, later closes the
 * dialog, never show stores "ShowDialog" false so the dialog is not offered again.
 */
public class MembershipDialog extends Dialog {

    public MembershipDialog(final Activity activity, int type, String text, String posBtn, String middleBtn, String neutralBtn) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.membership_dialog);
        ((TextView) findViewById(R.id.dialog_text)).setText(text);

        Button member = (Button) findViewById(R.id.become_member_button);
        member.setText(posBtn);
        member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is opened by whichever app handles ACTION_VIEW for that URI, and the
                // dialog closes after starting it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.channel_link))));
                dismiss();
            }
        });

        Button later = (Button) findViewById(R.id.later_button);
        later.setText(middleBtn);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button never = (Button) findViewById(R.id.never_show_button);
        never.setText(neutralBtn);
        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written with commit, so the flag is stored synchronously before the dialog
                // closes.
                activity.getSharedPreferences("PrefsFile", Activity.MODE_PRIVATE).edit().putBoolean("ShowDialog", false).commit();
                dismiss();
            }
        });
    }
}
