/*
 * Lists the events of one match. setMatch must be called before the view is created, because
 * onCreateView reads the match id to request the events from ApiClient. An OK response is parsed
 * into maps and appended to the adapter, which binds each map's "minute" and "text" entries into a
 * match_event_row. Any other status leaves the list empty.
 */
package com.soldelin.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.entity.Match;
import com.soldelin.news.util.AppUtils;

import java.util.Map;

/**
 * The events of one match (MatchActivity's first page): minute and text.
 */
public class MatchEventsFragment extends Fragment {

    /**
     * Set by the hosting screen before display. It is not stored in the arguments, so only the
     * retained instance keeps it across a rotation.
     */
    private Match match;

    public void setMatch(Match match) {
        this.match = match;
    }

    /** Kept over a rotation: the pager finds this instance again, with what the setters gave it. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.match_events_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.match_events_list);
        // A new adapter is made each time the view is created, so each view creation, for example
        // after a rotation, sends its own request.
        final EventAdapter adapter = new EventAdapter(getActivity());
        list.setAdapter(adapter);

        // The callback fills only the adapter of the view created in this call.
        ApiClient.getInstance().fetchMatchEvents(match.getMid(), new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                ApiResponse response = (ApiResponse) result;
                if (response.getStatus() == ApiResponse.Status.OK) {
                    adapter.addAll(ResponseParser.parseMatchEvents(response.getData()));
                }
            }
        });
        return view;
    }

    static class EventAdapter extends ArrayAdapter<Map<String, Object>> {
        private final LayoutInflater inflater;

        EventAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = inflater.inflate(R.layout.match_event_row, parent, false);

            Map<String, Object> event = getItem(position);
            TextView minute = (TextView) view.findViewById(R.id.event_minute);
            TextView text = (TextView) view.findViewById(R.id.event_text);
            // The app typeface is applied to the event text only, not to the minute.
            text.setTypeface(AppUtils.getTypeface());
            // String.valueOf turns a missing key into the text "null". For example, {"minute": 45,
            // "text": "Goal"} shows "45" and "Goal".
            minute.setText(String.valueOf(event.get("minute")));
            text.setText(String.valueOf(event.get("text")));
            return view;
        }
    }
}
