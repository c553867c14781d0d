/*
 * Background intent service that compares the installed app's version code with the latest version
 * reported by the API. Each intent first stores the "receiver" extra and the installed version
 * code in fields. Only after that does it start the request, because the response callback reads
 * both fields. When the server reports a higher number, the receiver gets result code 1 with an
 * empty Bundle. Otherwise nothing is sent.
 */
package com.soldelin.news.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.model.ApiResponse;

public class CheckNewVersion extends IntentService {

    /**
     * Written by onHandleIntent and read later in the response callback.
     */
    ResultReceiver receiver;
    int versionCode;

    public CheckNewVersion() {
        super("version");
    }

    public void checkForUpdate() {
        ApiClient.getInstance().checkVersion(getPackageName(), new ResponseCallback() {

            @Override
            public void onFailure() {

            }

            @Override
            public void onResponse(Object result) {
                ApiResponse response = (ApiResponse) result;
                // Only an OK status is acted on, and any other status passes through without
                // notifying the receiver.
                switch (response.getStatus()) {
                    case OK:
                        int versionNum = ResponseParser.parseVersion(response.getData());
                        Log.d("UpdateCheck", "Version Number is : " + versionNum);
                        // Example: installed 12 and server 13 sends code 1, while equal versions
                        // send nothing.
                        if (versionCode < versionNum){
                            receiver.send(1, new Bundle());
                        }
                        break;
                }
                Log.v("CheckRecentPlay", "Notification sent");
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        receiver = intent.getParcelableExtra("receiver");
        try {
            // If the package lookup fails, versionCode keeps its earlier value, which is 0 on a
            // fresh instance, so any positive server version then counts as newer.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        checkForUpdate();
    }
}
