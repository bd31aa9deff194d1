/*
 * Lists the help topic titles and reports taps to the host activity, which must implement
 * HelpNavigationListener to receive them. A tapped position becomes a HelpTopic by indexing the
 * enum's values. Each time the fragment resumes, the host is asked to reset its title.
 */
package com.elnotra.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixtetro.icontrol.HelpActivity;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of help topics. The host resets its title when the list shows and opens the topic
 * tapped.
 */
public class HelpNaviFragment extends Fragment {

    public interface HelpNavigationListener {
        void resetTitle();

        void onTopicSelected(HelpActivity.HelpTopic topic);
    }

    /**
     * Indexed by list position, so the enum's declaration order must match the order of
     * TOPIC_TITLES.
     */
    private static final HelpActivity.HelpTopic[] TOPICS = HelpActivity.HelpTopic.values();

    /**
     * The row order of the list; row i opens TOPICS[i].
     */
    private static final int[] TOPIC_TITLES = new int[]{
            R.string.txt_app_help_add_faq,
            R.string.txt_app_help_add_remote,
            R.string.txt_app_help_diy_remote,
            R.string.txt_app_help_manage_remote,
            R.string.txt_app_help_download_remote,
            R.string.txt_app_help_favorite_setting,
            R.string.txt_app_help_change_room
    };

    private HelpNavigationListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface gets no callbacks, so taps and resumes then
        // do nothing.
        if (context instanceof HelpNavigationListener) {
            listener = (HelpNavigationListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_navi, container, false);
        ListView topicList = (ListView) view.findViewById(R.id.listview_help_topics);
        List<String> titles = new ArrayList<>();
        for (int title : TOPIC_TITLES) {
            titles.add(getString(title));
        }
        topicList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position is used directly as an index into TOPICS.
                    listener.onTopicSelected(TOPICS[position]);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            // Runs on each resume, so the title resets when the user comes back to the list from a
            // topic.
            listener.resetTitle();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to a host it has left.
        listener = null;
    }
}
