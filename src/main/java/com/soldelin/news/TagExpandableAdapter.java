/*
 * Backs an expandable list with a two-level tag tree. The TagTree's top-level tags are the groups,
 * and each group's children are the tags the tree's child map holds under that group's tid. Both
 * row kinds go through bindTag, which shows the name and a checkbox; clicking the checkbox writes
 * the favourite flag straight to the database through the Tag DAO. setTagTree swaps the data and
 * refreshes the list; until it is called, the list has no groups.
 */
package com.soldelin.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.soldelin.news.model.TagTree;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.Tag;
import com.soldelin.news.util.AppUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * FavoriteTagActivity's tags ("championship > tag") with their child tags under them. Checking a
 * box marks the tag a favourite (favorite 1, else 0) and stores it at once.
 */
public class TagExpandableAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final DatabaseHelper databaseHelper;
    private TagTree tagTree;

    public TagExpandableAdapter(Context context, DatabaseHelper databaseHelper) {
        inflater = LayoutInflater.from(context);
        this.databaseHelper = databaseHelper;
    }

    public void setTagTree(TagTree tagTree) {
        this.tagTree = tagTree;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // No groups while no tree is set, so the list can be attached before the data arrives.
        return tagTree == null ? 0 : tagTree.getTags().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Tag getGroup(int groupPosition) {
        return tagTree.getTags().get(groupPosition);
    }

    @Override
    public Tag getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, and hasStableIds returns false to match, since a new tree can
        // put a different tag at the same position.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.tag_group_row, parent, false);
        Tag tag = getGroup(groupPosition);
        // Groups show getFavName and children show their plain name; that is the only difference
        // between the two row kinds.
        bindTag(view, tag, tag.getFavName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
                             ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.tag_child_row, parent, false);
        Tag tag = getChild(groupPosition, childPosition);
        bindTag(view, tag, tag.getName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private List<Tag> children(int groupPosition) {
        // The child map is keyed by the group tag's tid, so a group's children are found through
        // its id rather than its position.
        return tagTree.getChildMap().get(getGroup(groupPosition).getTid());
    }

    private void bindTag(View view, final Tag tag, String name) {
        TextView nameView = (TextView) view.findViewById(R.id.tag_name);
        nameView.setTypeface(AppUtils.getTypeface());
        nameView.setText(name);

        final CheckBox favorite = (CheckBox) view.findViewById(R.id.tag_favorite);
        // A null favourite counts as unchecked; only the value 1 checks the box.
        favorite.setChecked(tag.getFavorite() != null && tag.getFavorite() == 1);
        // A click listener rather than a checked-change listener, so the setChecked call above
        // does not write to the database while a row is being bound. The listener is replaced on
        // every bind, so a recycled row always updates the tag it currently shows.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so isChecked gives the new
                // state: checked stores 1, unchecked stores 0.
                tag.setFavorite(favorite.isChecked() ? 1 : 0);
                try {
                    Dao<Tag, Integer> tagDao = databaseHelper.getDao(Tag.class);
                    tagDao.update(tag);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
