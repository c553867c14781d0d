/*
 * Lists other apps that the API returns for this app's package name, with a loading label above
 * the list until a response arrives. OtherAppsAdapter turns each parsed map into a row showing a
 * name and an icon loaded from a URL built from the app's package. Tapping a row opens the app's
 * page in the store app named on the intent, or the raw URL when that app is absent.
 */
package com.soldelin.news;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.util.AppUtils;

import java.util.List;
import java.util.Map;

public class OtherApps extends BaseActivity {
    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);

        setContentView(R.layout.simple_list);
        final ListView list = (ListView) findViewById(R.id.list);

        final OtherAppsAdapter adapter = new OtherAppsAdapter(this);
        list.setAdapter(adapter);
        ((LinearLayout.LayoutParams) list.getLayoutParams()).topMargin = 0;
        LinearLayout listParent = (LinearLayout) list.getParent();
        final TextView loadingLabel = new TextView(this);
        loadingLabel.setText("\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0632\u0627\u0631\u06cc...");
        loadingLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        loadingLabel.setTypeface(AppUtils.getTypeface());
        loadingLabel.setBackgroundColor(Color.parseColor("#ccfafafa"));
        // Index 0 places the label above the list in the same LinearLayout; its width is set after
        // adding, once layout params exist.
        listParent.addView(loadingLabel, 0);
        loadingLabel.setGravity(Gravity.CENTER);
        loadingLabel.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;


        // The callback hides the label after any response, OK or not; an empty parsed list leaves
        // the adapter empty.
        ApiClient.getInstance().fetchOtherApps(getPackageName(), new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                ApiResponse response = (ApiResponse) result;
                switch (response.getStatus()) {
                    case OK:
                        List<Map> otherApps = ResponseParser.parseOtherApps(response.getData());
                        if (otherApps.size() > 0) adapter.addAll(otherApps);
                        break;
                    default:
                        Toast.makeText(OtherApps.this, getString(R.string.server_not_response), Toast.LENGTH_LONG).show();
                        break;
                }
                loadingLabel.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    class OtherAppsAdapter extends ArrayAdapter<Map> {
        private final LayoutInflater inflater;

        public OtherAppsAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout rather than
            // using ArrayAdapter's default.
            super(context, 0);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled row views are reused, so the title, icon and click listener are all set
            // again below for the current item.
            if (view == null)
                view = inflater.inflate(R.layout.other_app_row, parent, false);

            final Map app = getItem(position);


            final String url = (String) app.get("url");
            String segments[] = url.split("/");
            final String appPackage = segments.length > 0 ? segments[segments.length - 1] : "com.soldelin.news";

            String titleText = (String) app.get("name");
            TextView title = (TextView) view.findViewById(R.id.row_title1);
            ImageView icon = (ImageView) view.findViewById(R.id.row_icon1);

            title.setTextColor(Color.BLACK);
            title.setTypeface(AppUtils.getTypeface());
            title.setText(titleText);

            ImageLoader.getInstance().displayImage(AppUtils.APP_ICON_URL + appPackage + ".png", icon, AppUtils.displayOptions(R.drawable.shield));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("bazaar://details?id=" + appPackage));
                    intent.setPackage("com.farsitel.bazaar");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        // Cafe Bazaar is not installed, open the url instead
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            });
            return view;
        }
    }
}
