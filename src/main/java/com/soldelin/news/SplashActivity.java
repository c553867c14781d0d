/*
 * Makes sure four sets of reference data (countries, leagues and two groups of tags) are in the
 * local database, fetches any missing set from the API, then opens MainActivity. Each set's flag
 * starts true; a set found empty clears its flag and starts a fetch whose callback stores the
 * rows, sets the flag again and adds 25 to the progress bar, while a cached set adds 25 at once.
 * navigateToMainIfReady runs after every check and every completed fetch, and moves on only when
 * all four flags are true and progress is exactly 100.
 */
package com.soldelin.news;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.Country;
import com.soldelin.news.model.entity.League;
import com.soldelin.news.model.entity.Tag;
import com.soldelin.news.util.AppUtils;

import java.sql.SQLException;
import java.util.List;

public class SplashActivity extends Activity {
    private final int splashDelay = 2000;

    private ProgressBar progressBar;
    private TextView loadingText;

    /**
     * Flags are cleared only when a fetch is started, so a set that is already cached never blocks
     * navigation.
     */
    boolean leaguesLoaded = true, countriesLoaded = true, firstTagsLoaded = true, secondTagsLoaded = true;
    private DatabaseHelper databaseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        loadingText = (TextView) findViewById(R.id.loading);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setMax(100);

        loadingText.setTypeface(AppUtils.getTitleTypeface());

        // When everything is cached, progress is 50, 75 and then 100 at the end of these three
        // calls, so the check at the end of loadSecondTags is the one that starts MainActivity.
        loadCountriesAndLeagues();
        loadFirstTags();
        loadSecondTags();
    }

    private void loadFirstTags() {
        try {
            // Each tag load counts as cached only when tags of its own type are stored.
            List<Tag> tags = getDatabaseHelper().getDao(Tag.class).queryForEq("vid", 4);
            if (tags == null || tags.size() == 0) {
                firstTagsLoaded = false;

                // The offline message is only shown; the fetch below still starts.
                if (!AppUtils.isNetworkAvailable(SplashActivity.this)) {
                    loadingText.setText(getString(R.string.network_is_not_connected));
                }

                ApiClient.getInstance().fetchTags(4, new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {
                        // A splash the user has left stores nothing, so the helper is not taken
                        // again after onDestroy releases it.
                        if (isFinishing()) return;
                        ApiResponse response = (ApiResponse) result;
                        if (response.getStatus() == ApiResponse.Status.OK) {
                            List<Tag> tags = ResponseParser.parseTags(response.getData(), 4);
                            // Tags are inserted with create rather than createIfNotExists; a row
                            // that fails is printed and skipped, the rest still load, and the set
                            // still counts as loaded.
                            for (Tag tag : tags) {
                                try {
                                    getDatabaseHelper().getDao(Tag.class).create(tag);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            progressBar.setProgress(progressBar.getProgress() + 25);
                            firstTagsLoaded = true;
                            navigateToMainIfReady();

                        } else if (response.getStatus() == ApiResponse.Status.ERROR_OCCURED) {
                            // On ERROR_OCCURED the flag stays false and progress does not move, so
                            // the splash stays open with the message; any status other than OK or
                            // ERROR_OCCURED changes nothing.
                            loadingText.setText(R.string.destination_unreachable);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else {
                progressBar.setProgress(progressBar.getProgress() + 25);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Called even while a fetch is pending; with that flag false it does nothing, and the
        // callback calls it again later.
        navigateToMainIfReady();

    }

    /**
     * Same steps as loadFirstTags, for tags stored with vid 6.
     */
    private void loadSecondTags() {
        try {
            List<Tag> tags = getDatabaseHelper().getDao(Tag.class).queryForEq("vid", 6);
            if (tags == null || tags.size() == 0) {
                secondTagsLoaded = false;

                if (!AppUtils.isNetworkAvailable(SplashActivity.this)) {
                    loadingText.setText(getString(R.string.network_is_not_connected));
                }

                ApiClient.getInstance().fetchTags(6, new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {
                        if (isFinishing()) return;
                        ApiResponse response = (ApiResponse) result;
                        if (response.getStatus() == ApiResponse.Status.OK) {
                            List<Tag> tags = ResponseParser.parseTags(response.getData(), 6);
                            for (Tag tag : tags) {
                                try {
                                    getDatabaseHelper().getDao(Tag.class).create(tag);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            progressBar.setProgress(progressBar.getProgress() + 25);
                            secondTagsLoaded = true;
                            navigateToMainIfReady();

                        } else if (response.getStatus() == ApiResponse.Status.ERROR_OCCURED) {
                            loadingText.setText(R.string.destination_unreachable);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else {
                progressBar.setProgress(progressBar.getProgress() + 25);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        navigateToMainIfReady();
    }

    private void loadCountriesAndLeagues() {
        try {
            List<Country> countries = getDatabaseHelper().getDao(Country.class).queryForAll();
            if (countries == null || countries.size() == 0) {
                countriesLoaded = false;

                if (!AppUtils.isNetworkAvailable(SplashActivity.this)) {
                    loadingText.setText(getString(R.string.network_is_not_connected));
                }

                ApiClient.getInstance().fetchCountries(new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {
                        if (isFinishing()) return;
                        ApiResponse response = (ApiResponse) result;
                        if (response.getStatus() == ApiResponse.Status.OK) {
                            List<Country> countries = ResponseParser.parseCountries(response.getData());
                            for (Country country : countries) {
                                try {
                                    // createIfNotExists skips a country already stored, so rows
                                    // that repeat an existing one do not fail.
                                    getDatabaseHelper().getDao(Country.class).createIfNotExists(country);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            progressBar.setProgress(progressBar.getProgress() + 25);
                            countriesLoaded = true;
                            navigateToMainIfReady();

                        } else if (response.getStatus() == ApiResponse.Status.ERROR_OCCURED) {
                            loadingText.setText(R.string.destination_unreachable);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else {
                progressBar.setProgress(progressBar.getProgress() + 25);
            }

            // Unlike the other three checks, the league fetch starts without checking the network
            // or showing the offline message.
            List<League> leagues = getDatabaseHelper().getDao(League.class).queryForAll();
            if (leagues == null || leagues.size() == 0) {
                leaguesLoaded = false;
                ApiClient.getInstance().fetchLeagues(new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {
                        if (isFinishing()) return;
                        ApiResponse response = (ApiResponse) result;
                        if (response.getStatus() == ApiResponse.Status.OK) {
                            List<League> leagues = ResponseParser.parseLeagues(response.getData());
                            for (League league : leagues) {
                                try {
                                    getDatabaseHelper().getDao(League.class).createIfNotExists(league);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }

                            progressBar.setProgress(progressBar.getProgress() + 25);
                        } else if (response.getStatus() == ApiResponse.Status.ERROR_OCCURED) {
                            loadingText.setText(R.string.destination_unreachable);
                        }
                        // leaguesLoaded becomes true for any status, but the 25 is added only on
                        // OK. Example: with the other three sets cached, progress is 75; after a
                        // league error it stays 75, so navigation still waits.
                        leaguesLoaded = true;
                        navigateToMainIfReady();
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else {
                progressBar.setProgress(progressBar.getProgress() + 25);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        navigateToMainIfReady();
    }

    public void navigateToMainIfReady() {
        // Both conditions are needed: with three sets ready and one fetch pending, progress is 75
        // and the pending flag is false.
        if (leaguesLoaded && countriesLoaded && firstTagsLoaded && secondTagsLoaded && progressBar.getProgress() == 100) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // finish removes the splash from the back stack, and the callbacks' isFinishing check
            // then stops later responses from storing data.
            finish();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /**
     * Lazily acquires the ORMLite helper once and returns the same instance afterwards, so
     * onDestroy owes one release.
     */
    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

}
