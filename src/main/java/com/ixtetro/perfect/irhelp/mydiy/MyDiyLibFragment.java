/*
 * Lists the remotes on the phone whose author id equals the logged-in user's id, one text row each
 * with its name and download count. The list is rebuilt from the remote manager when the view is
 * created and each time the fragment is shown again after being hidden. With no logged-in user the
 * list is empty and the empty text shows.
 */
package com.ixtetro.perfect.irhelp.mydiy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The remotes the user wrote (DIY remotes whose author is the user), with how often each was
 * downloaded. Shown again each time the tab comes back.
 */
public class MyDiyLibFragment extends Fragment {

    private static final String ARG_PARAM = "param";

    ListView listView;
    TextView noneText;

    public static MyDiyLibFragment newInstance(String param) {
        MyDiyLibFragment fragment = new MyDiyLibFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_diy_lib, container, false);
        listView = (ListView) view.findViewById(R.id.list_my_diy_remotes);
        noneText = (TextView) view.findViewById(R.id.text_my_diy_none);
        noneText.setText(R.string.my_diy_none);
        showRemotes();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // listView is null before onCreateView, so showing the fragment before its view exists is
        // skipped.
        if (!hidden && listView != null) {
            showRemotes();
        }
    }

    private void showRemotes() {
        UserInfo user = LoginClient.getUserInfo(IControlApplication.getAppContext());
        List<String> rows = new ArrayList<String>();
        if (user != null) {
            for (Remote remote : RemoteManager.getInstance().getAllRemotes()) {
                if (remote.getAuthor_id() == user.getId()) {
                    // Two spaces separate the name from the download text. For example, a remote
                    // downloaded 3 times gets my_diy_downloads filled with 3.
                    rows.add(RemoteNameUtil.getRemoteName(remote) + "  " + getString(R.string.my_diy_downloads, remote.getDownload_count()));
                }
            }
        }
        // A new adapter each time replaces the old rows instead of adding to them.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        noneText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
