/*
 * Lists tags in an expandable list so the user can pick favorites, grouped as a two-level tree.
 * onCreate binds a TagExpandableAdapter, then queries root tags (vid 4, parent 0), their direct
 * children and each child's own children, and hands the finished TagTree to the adapter. The
 * database helper comes from OpenHelperManager on first use and is released in onDestroy, so each
 * getHelper is paired with one releaseHelper.
 */
package com.soldelin.news;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.b.a.a.b.g;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.soldelin.news.model.TagTree;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.Tag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FavoriteTagActivity extends BaseActivity {

    /**
     * Null until getDatabaseHelper first runs; onDestroy relies on that to decide whether to
     * release.
     */
    private DatabaseHelper databaseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_tag);

        g tracker = ((WorldcupApplication) getApplication()).getTracker(
                  WorldcupApplication.TrackerType.APP_TRACKER);
        tracker.a("Favorite Tag Selector");
        tracker.a(new com.b.a.a.b.d.a_2().a());

        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expandableListView1);
        TagExpandableAdapter tagExpandableAdapter = new TagExpandableAdapter(this, getDatabaseHelper());
        expandableListView.setAdapter(tagExpandableAdapter);

        // Build the tree: championships > tags > child tags
        try {
            TagTree tagTree = new TagTree();
            // Root tags only become label prefixes below; they are not added to the tree as
            // entries.
            List<Tag> championships = getDatabaseHelper().getDao(Tag.class).queryBuilder().where().eq("vid", 4).and().eq("parent", 0).query();
            for (Tag championship : championships) {
                Dao<Tag, Integer> tagDao = getDatabaseHelper().getDao(Tag.class);
                List<Tag> tags = tagDao.queryForEq("parent", championship.getTid());
                for (Tag tag : tags) {
                    // Example: a root named A with a child B gets the label "A > B", so the same
                    // child name under two roots stays distinguishable.
                    tag.setFavName(championship.getName() + " > " + tag.getName());
                    tagTree.getTags().add(tag);
                    // Each second-level tag gets an empty list first, so get(tid) below never
                    // returns null and a tag without children still shows as an empty group.
                    tagTree.getChildMap().put(tag.getTid(), new ArrayList<Tag>());
                    List<Tag> children = tagDao.queryForEq("parent", tag.getTid());

                    for (Tag child : children) {
                        // Third-level tags become the group's children; deeper levels are not
                        // queried.
                        tagTree.getChildMap().get(tag.getTid()).add(child);
                    }
                }
            }
            tagExpandableAdapter.setTagTree(tagTree);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

}
