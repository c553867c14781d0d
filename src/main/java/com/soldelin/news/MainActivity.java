/*
 * On creation it writes the current time as "lastRun" in the PrefsFile preferences and, only if no
 * value exists yet, as "last_fav_notif" in the default preferences. It then fills the league list
 * from the database and the news list from the API, and starts the run-check, favourite-check and
 * version-check services. One DatabaseHelper is opened lazily through getDatabaseHelper, shared
 * with hosted code through DatabaseHelperProvider, and released in onDestroy. Tapping a non-video
 * news item hands the whole loaded list to NewsRepository and opens NewsActivity at that index.
 */
package com.soldelin.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.NewsRepository;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.League;
import com.soldelin.news.model.entity.News;
import com.soldelin.news.services.CheckNewVersion;
import com.soldelin.news.services.CheckRecentRun;
import com.soldelin.news.services.FavoriteCheckRecentRun;
import com.soldelin.news.util.AppUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen: the news list (the reader's magazine, the news of the favourite tags, when the
 * "fragment" extra is "mag") and the stored leagues. It records the run times the services read
 * and starts the services.
 */
public class MainActivity extends BaseActivity implements DatabaseHelperProvider {

    /**
     * Null until the first getDatabaseHelper call and null again after onDestroy. The news
     * callback checks it so that it skips parsing once the screen is gone.
     */
    private DatabaseHelper databaseHelper;
    private boolean isMagazine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        long now = System.currentTimeMillis();
        // commit writes synchronously, so the time is stored before the services started below
        // run.
        getSharedPreferences("PrefsFile", MODE_PRIVATE).edit().putLong("lastRun", now).commit();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the first run seeds this time. Later runs keep the stored value, so it is not reset
        // each time the screen opens.
        if (!defaultPrefs.contains("last_fav_notif")) {
            defaultPrefs.edit().putLong("last_fav_notif", now).commit();
        }

        // Any other value, or no extra at all, gives the plain news list.
        isMagazine = "mag".equals(getIntent().getStringExtra("fragment"));
        // The leagues come from the local database and are shown before the news request is sent.
        showLeagues();
        loadNews();

        startService(new Intent(this, CheckRecentRun.class));
        startService(new Intent(this, FavoriteCheckRecentRun.class));
        Intent versionIntent = new Intent(this, CheckNewVersion.class);
        // The receiver's Handler is created on the main thread, so onReceiveResult runs there and
        // can show the Toast. Result code 1 shows the notice; every other code is ignored.
        versionIntent.putExtra("receiver", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1) {
                    Toast.makeText(MainActivity.this, R.string.new_version_available, Toast.LENGTH_LONG).show();
                }
            }
        });
        startService(versionIntent);
    }

    private void loadNews() {
        // A new adapter is made on each call and replaces the list's previous one.
        final NewsAdapter adapter = new NewsAdapter(this);
        ListView newsList = (ListView) findViewById(R.id.news_list);
        newsList.setAdapter(adapter);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News news = adapter.getItem(position);
                // A video item opens on its own in VideoDetails and is not put into the
                // repository.
                if ("video".equals(news.getType())) {
                    Intent intent = new Intent(MainActivity.this, VideoDetails.class);
                    intent.putExtra("video", news);
                    startActivity(intent);
                    return;
                }
                // Every loaded row, videos included, is copied so that NewsActivity pages through
                // the same list. The "index" extra is the tapped position in that list; for
                // example, tapping the third row gives index 2.
                ArrayList<News> newses = new ArrayList<News>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    newses.add(adapter.getItem(i));
                }
                NewsRepository.getInstance().setNewses(newses);
                Intent intent = new Intent(MainActivity.this, NewsActivity.class);
                // The null cast selects the String overload of putExtra, so the extra is present
                // with a null value.
                intent.putExtra("category", (String) null);
                intent.putExtra("index", position);
                intent.putExtra("ismag", Boolean.valueOf(isMagazine));
                startActivity(intent);
            }
        });

        // The magazine passes both the favourite ids and the favourite filter. Plain news leaves
        // both null.
        String tids = isMagazine ? AppUtils.getFavoriteIds(getDatabaseHelper()) : null;
        String filter = isMagazine ? AppUtils.FAVORITE_NEWS_FILTER : null;
        ApiClient.getInstance().getNews(tids, 0, filter, null, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                ApiResponse response = (ApiResponse) result;
                // databaseHelper is null only after onDestroy, when the list is gone.
                if (response.getStatus() == ApiResponse.Status.OK && databaseHelper != null) {
                    adapter.addAll(ResponseParser.parseNews(response.getData(), databaseHelper));
                }
            }
        });
    }

    private void showLeagues() {
        final List<League> leagues;
        try {
            leagues = getDatabaseHelper().getLeaguDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        // Sorted by League's own ordering, and the names are built from the sorted list, so a row
        // position indexes the same league in leagues.
        Collections.sort(leagues);
        List<String> names = new ArrayList<String>();
        for (League league : leagues) {
            names.add(league.getName());
        }
        ListView leagueList = (ListView) findViewById(R.id.league_list);
        leagueList.setAdapter(new ArrayAdapter<String>(this, R.layout.league_row, R.id.league_name, names));
        leagueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, LeagueActivity.class);
                intent.putExtra("league", leagues.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public DatabaseHelper getDatabaseHelper() {
        // Opened at most once. OpenHelperManager counts each getHelper call, so the single
        // releaseHelper in onDestroy balances it.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released only if it was opened, then set to null so that a pending news callback sees
        // the screen is gone.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /**
     * A news row: its thumbnail and title.
     */
    static class NewsAdapter extends ArrayAdapter<News> {
        private final LayoutInflater inflater;

        NewsAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused, and the thumbnail load replaces the image in the reused
            // ImageView.
            if (view == null)
                view = inflater.inflate(R.layout.news_row, parent, false);
            News news = getItem(position);
            ((TextView) view.findViewById(R.id.news_title)).setText(news.getTitle());
            ImageLoader.getInstance().displayImage(news.getThumbnail(),
                    (ImageView) view.findViewById(R.id.news_thumbnail), AppUtils.getThumbnailOptions());
            return view;
        }
    }
}
