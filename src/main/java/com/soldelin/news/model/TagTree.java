package com.soldelin.news.model;

import com.soldelin.news.model.entity.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tags and, under each tag's tid, the list of its child tags.
 */
public class TagTree {

    private final List<Tag> tags = new ArrayList<Tag>();
    private final Map<Integer, List<Tag>> childMap = new HashMap<Integer, List<Tag>>();

    public List<Tag> getTags() {
        return tags;
    }

    public Map<Integer, List<Tag>> getChildMap() {
        return childMap;
    }
}
