/*
 * Shows the stored standard remote names from StandardRemoteManager as checkable rows whose checks
 * mirror each remote's on/off status. A tap writes the row's new check state back through
 * setStandardStatus. A long tap asks for confirmation and, on delete, removes the remote,
 * refreshes the adapter and re-applies every check from the manager. The names list is both the
 * adapter's data and the map from row position to remote name, so the rows and the listeners must
 * keep seeing the same list.
 */
package com.elnotra.standardremote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotra.entity.CommonDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;

import java.util.List;

/**
 * The standard remotes the app has connected: each can be switched on or off (a tap) and removed
 * (a long tap, after asking).
 */
public class StandardRemoteManagerActivity extends IControlBaseActivity {

    /**
     * Connection state of a standard remote row.
     */
    public enum ConnectState {
        NONE,
        CONTECTING,
        CONTECTED,
        CONTECTERROR
    }

    private ListView listView;
    private ArrayAdapter<String> adapter;
    private List<String> names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_remote_manager);
        StatusBarUtil.setStatusBar(this);
        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.standard_remote);
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapter is built on this same list object, so notifyDataSetChanged after a removal
        // only shows the change if removeStandard changed this list.
        names = StandardRemoteManager.getInstance(getApplicationContext()).getStandardNames();
        listView = (ListView) findViewById(R.id.list_standard);
        // In multiple-choice mode the ListView keeps one checked flag per row and toggles it on
        // each tap.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names);
        listView.setAdapter(adapter);
        // Runs after setAdapter so that each index has a row to check.
        showStatus();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView toggles the row's checked flag before calling onItemClick, so
                // isItemChecked already gives the new state to store.
                StandardRemoteManager.getInstance(getApplicationContext())
                        .setStandardStatus(names.get(position), listView.isItemChecked(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmRemove(names.get(position));
                // Returning true consumes the long press, so the same press does not also toggle
                // the row's check.
                return true;
            }
        });
    }

    private void showStatus() {
        StandardRemoteManager manager = StandardRemoteManager.getInstance(getApplicationContext());
        // Checks are held by row position, not by name, so each one is set again from the
        // manager's status.
        for (int i = 0; i < names.size(); i++) {
            listView.setItemChecked(i, manager.getStandardStatus(names.get(i)));
        }
    }

    private void confirmRemove(final String name) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(name);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.pay_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StandardRemoteManager.getInstance(getApplicationContext()).removeStandard(name);
                adapter.notifyDataSetChanged();
                // After a removal the later rows move up while the old checked flags stay at their
                // positions, so the checks are rebuilt from the manager.
                showStatus();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
