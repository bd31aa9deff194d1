/*
 * Shows the help text for a topic. showTopic stores the topic and writes its text when the view
 * exists, and onCreateView replays a stored topic. Callers can therefore set a topic before or
 * after the view is built.
 */
package com.elnotra.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtetro.icontrol.HelpActivity;
import com.ixtetro.icontrol.R;

/**
 * The text of one help topic. A topic given before the view exists shows once it is built.
 */
public class HelpDetailFragment extends Fragment {

    private TextView detailText;
    /**
     * Kept so that a view built later, or rebuilt, shows the last topic given.
     */
    private HelpActivity.HelpTopic topic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_detail, container, false);
        detailText = (TextView) view.findViewById(R.id.txtview_help_detail);
        if (topic != null) {
            showTopic(topic);
        }
        return view;
    }

    public void showTopic(HelpActivity.HelpTopic topic) {
        this.topic = topic;
        // Before onCreateView the text view is null and only the topic is stored; a null topic
        // leaves the current text unchanged.
        if (detailText == null || topic == null) {
            return;
        }
        switch (topic) {
            case ADD_REMOTE:
                detailText.setText(R.string.help_text_add_remote);
                break;
            case DIY_REMOTE:
                detailText.setText(R.string.help_text_diy_remote);
                break;
            case MANAGE_REMOTES:
                detailText.setText(R.string.help_text_manage_remote);
                break;
            case DOWNLOAD_REMOTES:
                detailText.setText(R.string.help_text_download_remote);
                break;
            case FAVORITE_SETTING:
                detailText.setText(R.string.help_text_favorite_setting);
                break;
            case CHANGE_ROOM:
                detailText.setText(R.string.help_text_change_room);
                break;
            // Any topic without a case above gets the txt_app_help_tv text.
            default:
                detailText.setText(R.string.txt_app_help_tv);
                break;
        }
    }
}
