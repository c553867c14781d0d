/*
 * Each public method takes the text ApiClient kept from the "data" member and builds entities,
 * maps or single values from it. List parsers walk the objects yielded by items and read each
 * member through integer and text, so an absent or JSON-null member becomes null instead of an
 * error. News items go through applyNews, which copies only the members present; the same code
 * therefore fills fresh objects and merges details into existing ones. Single-object parsers
 * return null, 0, an empty object or the unchanged input when the text cannot be read.
 */
package com.soldelin.news.api;

import com.soldelin.news.model.VoteCounts;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.Comment;
import com.soldelin.news.model.entity.Country;
import com.soldelin.news.model.entity.League;
import com.soldelin.news.model.entity.Match;
import com.soldelin.news.model.entity.News;
import com.soldelin.news.model.entity.Tag;
import com.soldelin.news.model.entity.User;
import com.soldelin.news.model.entity.VideoLink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the "data" text of the server's answers into the app's objects. Malformed text gives what
 * could be read (an empty list at worst).
 */
public class ResponseParser {

    public static List<Country> parseCountries(String data) {
        List<Country> countries = new ArrayList<Country>();
        // Example: [{"cid":7,"name":"A"}] gives one Country with cid 7, name "A" and a null flag.
        for (JSONObject o : items(data)) {
            Country country = new Country();
            country.setCid(integer(o, "cid"));
            country.setName(text(o, "name"));
            country.setFlag(text(o, "flag"));
            countries.add(country);
        }
        return countries;
    }

    public static List<League> parseLeagues(String data) {
        List<League> leagues = new ArrayList<League>();
        for (JSONObject o : items(data)) {
            League league = new League();
            league.setLid(integer(o, "lid"));
            league.setName(text(o, "name"));
            league.setDescreption(text(o, "descreption"));
            league.setSport(text(o, "sport"));
            league.setCid(integer(o, "cid"));
            league.setPriority(integer(o, "priority"));
            leagues.add(league);
        }
        return leagues;
    }

    /**
     * Tags of vocabulary vid; a new tag is not a favourite.
     */
    public static List<Tag> parseTags(String data, int vid) {
        List<Tag> tags = new ArrayList<Tag>();
        for (JSONObject o : items(data)) {
            Tag tag = new Tag();
            tag.setTid(integer(o, "tid"));
            tag.setName(text(o, "name"));
            tag.setParent(integer(o, "parent"));
            // The vocabulary id does not come from the items; it is taken from the argument, so
            // every tag from one call gets the same vid.
            tag.setVid(vid);
            // Starts at 0, so a new tag always has a definite favourite value instead of null.
            tag.setFavorite(0);
            tags.add(tag);
        }
        return tags;
    }

    /**
     * Merges the fields of one news item into news and returns it.
     */
    public static News parseNews(String data, News news) {
        try {
            // On malformed text, news comes back unchanged. On a good answer, only the members it
            // carries replace fields, so fields already set survive an answer that omits them.
            applyNews(new JSONObject(data), news);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return news;
    }

    public static News parseMagazine(String data, News news) {
        // Parsed exactly like a news item, merging into the same object.
        return parseNews(data, news);
    }

    /**
     * A list of news items. When helper is given, an item already stored keeps its stored read and
     * favourite marks.
     */
    public static List<News> parseNews(String data, DatabaseHelper helper) {
        List<News> newses = new ArrayList<News>();
        for (JSONObject o : items(data)) {
            News news = new News();
            applyNews(o, news);
            // Without a helper, the read and favourite marks stay at the 0 that applyNews gave
            // them.
            if (helper != null) {
                try {
                    // Looked up by the nid just parsed. A stored row overrides the 0 marks, so
                    // fetching a page again does not clear marks kept on the device.
                    News stored = helper.getNewsDao().queryForId(news.getNid());
                    if (stored != null) {
                        news.setReaded(stored.getReaded());
                        news.setFavorited(stored.getFavorited());
                    }
                } catch (SQLException e) {
                    // A database failure loses only the stored marks; the item is still added to
                    // the list.
                    e.printStackTrace();
                }
            }
            newses.add(news);
        }
        return newses;
    }

    public static Comment parseComment(String data) {
        try {
            return toComment(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty Comment rather than null, so callers get an object even for an unreadable
            // answer.
            return new Comment();
        }
    }

    public static List<Comment> parseComments(String data) {
        List<Comment> comments = new ArrayList<Comment>();
        for (JSONObject o : items(data)) {
            comments.add(toComment(o));
        }
        return comments;
    }

    /**
     * The counts after a vote, or null when the text has none.
     */
    public static VoteCounts parseVoteCounts(String data) {
        try {
            JSONObject o = new JSONObject(data);
            VoteCounts counts = new VoteCounts();
            // getInt throws when a count is missing or not a number; that and malformed text both
            // end in the catch and give null.
            counts.setLikes(o.getInt("likes"));
            counts.setDislikes(o.getInt("dislikes"));
            return counts;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The ad as a News with uri and thumbnail, or null when there is none.
     */
    public static News parseAd(String data) {
        try {
            JSONObject o = new JSONObject(data);
            // Example: {"uri":null,"thumbnail":"x"} gives null, as does an answer with no uri
            // member at all.
            if (text(o, "uri") == null) {
                return null;
            }
            News ad = new News();
            ad.setUri(text(o, "uri"));
            ad.setThumbnail(text(o, "thumbnail"));
            return ad;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int parseVersion(String data) {
        try {
            return new JSONObject(data).getInt("version");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives 0, so an unreadable answer reads as version 0.
            return 0;
        }
    }

    /**
     * Maps with "name" and "url".
     */
    public static List<Map> parseOtherApps(String data) {
        List<Map> apps = new ArrayList<Map>();
        for (JSONObject o : items(data)) {
            Map<String, Object> app = new HashMap<String, Object>();
            app.put("name", text(o, "name"));
            app.put("url", text(o, "url"));
            apps.add(app);
        }
        return apps;
    }

    /**
     * The signed-in user of a login answer, with its session key.
     */
    public static User parseUser(String data) {
        // Created before parsing, so malformed text still returns a User, with every field null.
        User user = new User();
        try {
            JSONObject o = new JSONObject(data);
            user.setUid(integer(o, "uid"));
            user.setName(text(o, "name"));
            user.setRealname(text(o, "realname"));
            user.setPicture(text(o, "picture"));
            user.setSessionKey(text(o, "sessionKey"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    public static List<Match> parseMatches(String data) {
        List<Match> matches = new ArrayList<Match>();
        for (JSONObject o : items(data)) {
            Match match = new Match();
            match.setMid(integer(o, "mid"));
            match.setLid(integer(o, "lid"));
            match.setHomeTid(integer(o, "homeTid"));
            match.setAwayTid(integer(o, "awayTid"));
            match.setHomeGoal(integer(o, "homeGoal"));
            match.setAwayGoal(integer(o, "awayGoal"));
            match.setHomeName(text(o, "homeName"));
            match.setHomeLogo(text(o, "homeLogo"));
            match.setAwayName(text(o, "awayName"));
            match.setAwayLogo(text(o, "awayLogo"));
            match.setMinute(text(o, "minute"));
            match.setDay(text(o, "day"));
            match.setTime(text(o, "time"));
            // optBoolean gives false when "start" is absent, and it also accepts the string
            // "true". A match without the member counts as not started, so ResultAdapter shows its
            // time instead of a score.
            match.setStart(o.optBoolean("start"));
            matches.add(match);
        }
        return matches;
    }

    /**
     * Rows with "position", "tid", "played", "points" (Integer) and "team" (String).
     */
    public static List<Map<String, Object>> parseRanking(String data) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (JSONObject o : items(data)) {
            Map<String, Object> row = new HashMap<String, Object>();
            // Values go in as Integer or null, so readers of these maps have to allow null for
            // missing members.
            row.put("position", integer(o, "position"));
            row.put("team", text(o, "team"));
            row.put("tid", integer(o, "tid"));
            row.put("played", integer(o, "played"));
            row.put("points", integer(o, "points"));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Rows with "minute" and "text" (String).
     */
    public static List<Map<String, Object>> parseMatchEvents(String data) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (JSONObject o : items(data)) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("minute", text(o, "minute"));
            row.put("text", text(o, "text"));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Copies the members present in o into news. Read and favourite marks are local: they start
     * at 0.
     */
    private static void applyNews(JSONObject o, News news) {
        // Each member is copied only when present. has is also true for a JSON null, and in that
        // case integer or text sets the field to null.
        if (o.has("nid")) news.setNid(integer(o, "nid"));
        if (o.has("type")) news.setType(text(o, "type"));
        if (o.has("title")) news.setTitle(text(o, "title"));
        if (o.has("teaser")) news.setTeaser(text(o, "teaser"));
        if (o.has("body")) news.setBody(text(o, "body"));
        if (o.has("thumbnail")) news.setThumbnail(text(o, "thumbnail"));
        if (o.has("image")) news.setImage(text(o, "image"));
        if (o.has("path")) news.setPath(text(o, "path"));
        if (o.has("sound")) news.setSound(text(o, "sound"));
        if (o.has("uri")) news.setUri(text(o, "uri"));
        if (o.has("likeCount")) news.setLikeCount(integer(o, "likeCount"));
        if (o.has("dislikeCount")) news.setDislikeCount(integer(o, "dislikeCount"));
        if (o.has("commentCount")) news.setCommentCount(integer(o, "commentCount"));
        if (o.has("liked")) news.setLiked(integer(o, "liked"));
        if (o.has("videoLinks")) {
            // Builds a fresh list that replaces any earlier links; each link points back to its
            // news item.
            JSONArray array = o.optJSONArray("videoLinks");
            ArrayList<VideoLink> links = new ArrayList<VideoLink>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                VideoLink link = new VideoLink();
                link.setTitle(text(item, "title"));
                link.setLink(text(item, "link"));
                link.setNews(news);
                links.add(link);
            }
            news.setVideoLinks(links);
        }
        // Set only when null, so marks already on a passed-in News are kept; a fresh News gets 0
        // for both.
        if (news.getReaded() == null) news.setReaded(0);
        if (news.getFavorited() == null) news.setFavorited(0);
    }

    /**
     * The objects of a JSON array text; none when the text is not one.
     */
    private static List<JSONObject> items(String data) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        try {
            // Reading stops at the first element that is not an object, and the objects before it
            // are kept. Example: [{"a":1},5,{"b":2}] yields one object, and text that is not an
            // array yields none.
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                items.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    private static Comment toComment(JSONObject o) {
        Comment comment = new Comment();
        comment.setCid(integer(o, "cid"));
        comment.setNid(integer(o, "nid"));
        comment.setUid(integer(o, "uid"));
        comment.setName(text(o, "name"));
        comment.setPicture(text(o, "picture"));
        comment.setComment(text(o, "comment"));
        comment.setCreated(text(o, "created"));
        return comment;
    }

    /**
     * The member as an Integer, null when absent or null.
     */
    private static Integer integer(JSONObject o, String key) {
        // optInt also converts numeric strings, so {"cid":"7"} gives 7; text that is not a number
        // gives 0.
        return o.isNull(key) ? null : Integer.valueOf(o.optInt(key));
    }

    /**
     * The member as a String, null when absent or null.
     */
    private static String text(JSONObject o, String key) {
        // optString turns a number into its text, so {"name":5} gives "5".
        return o.isNull(key) ? null : o.optString(key);
    }
}
