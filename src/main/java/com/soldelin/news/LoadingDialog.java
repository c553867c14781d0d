/*
 * A dialog that, in its constructor, removes the title bar, sets the loading_dialog layout and
 * shows the given drawable resource.
 */
package com.soldelin.news;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

/**
 * A title-less dialog showing one drawable while something loads.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int drawableRes) {
        super(context);
        // Android requires window features to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        ((ImageView) findViewById(R.id.loading_image)).setImageResource(drawableRes);
    }
}
