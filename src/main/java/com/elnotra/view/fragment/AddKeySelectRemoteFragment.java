/*
 * Lists the remotes of the current scene that can receive a new key and reports the user's pick,
 * or null on a long press, to the host activity. onAttach requires the activity to implement
 * OnRemoteSelectedListener and AddKeyStepsFragment.OnAddKeyStateChangedListener. onResume tells
 * the steps listener that this fragment is active. onStart runs showRemotes, which filters the
 * scene's remotes and either fills the list or shows the no-remotes notice. Item clicks go through
 * selectRemote to onRemoteSelected.
 */
package com.elnotra.view.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.RemoteManager;
import com.elnotra.view.RemoteListAdapter;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.List;

public class AddKeySelectRemoteFragment extends Fragment {

    private static final String TAG = AddKeySelectRemoteFragment.class.getName();

    @BindView(R.id.txtview_addkey_select_remote_notice)
    TextView mTxtviewAddkeySelectRemoteNotice;
    @BindView(R.id.rlayout_addkey_select_remote_notice_for_no_selectable_remotes)
    RelativeLayout mRlayoutAddkeySelectRemoteNoticeForNoSelectableRemotes;
    @BindView(R.id.listview_addkey_select_remote)
    ListView mListviewAddkeySelectRemote;
    @BindView(R.id.imgview_addkey_select_remote_notice_for_no_selectable_remotes)
    ImageView mImgviewAddkeySelectRemoteNoticeForNoSelectableRemotes;
    @BindView(R.id.txtview_bottom)
    TextView mTxtviewBottom;
    Unbinder unbinder;
    /**
     * Set only when filtering leaves at least one remote; the item click handler reads the clicked
     * remote from it.
     */
    RemoteListAdapter adapter;

    //添加新按键界面组件间交流监听器
    private OnRemoteSelectedListener remoteSelectedListener;

    //添加新按键界面，通知按键学习过程中，状态变化的监听器
    AddKeyStepsFragment.OnAddKeyStateChangedListener stepsListener;

    public AddKeySelectRemoteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.debug(TAG, "onAttach.................activity = " + activity);
        // If either cast fails, a ClassCastException naming the activity class is thrown, so both
        // listeners are set whenever attach succeeds.
        try {
            //关联组件，如果该组件未实现OnRemoteSelectedListener接口，则无法运行
            remoteSelectedListener = (OnRemoteSelectedListener) activity;
            stepsListener = (AddKeyStepsFragment.OnAddKeyStateChangedListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.getClass().getName()
                    + " must implements OnRemoteSelectedListener and OnAddKeyStateChangedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_addkey_select_remote, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.warn(TAG, "onDestroy................................");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (stepsListener != null) {
            // Runs on every resume, so the host can move the step indicator back to this first
            // step.
            stepsListener.onFragmentResumed(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the list on every start from the scene as it is then.
        showRemotes();
    }

    /**
     * 单击某个遥控器之后的处理方法，回调activity的相关处理函数
     *
     * @param selected 被选中的遥控器对象
     */
    void selectRemote(Remote selected) {
        // The listener is set in onAttach, which throws instead of leaving it unset.
        remoteSelectedListener.onRemoteSelected(selected);
    }

    /**
     * 显示所有可供选择的遥控器，使用遥控器列表控件展示
     */
    void showRemotes() {
        Logger.debug(TAG, "showRemotes....#######...显示遥控器列表");
        Scene scene = RemoteManager.getInstance().getCurrentScene();

        //显示列表之间的分隔线
        mListviewAddkeySelectRemote.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.list_divider)));
        mListviewAddkeySelectRemote.setDividerHeight(1);

        // A missing scene, a null remote list or an empty one all go to the else branch, which
        // shows the no-remotes notice.
        if (scene != null && scene.getRemotes() != null && scene.getRemotes().size() > 0) {//当前情景模式中存在遥控器
            mRlayoutAddkeySelectRemoteNoticeForNoSelectableRemotes.setVisibility(View.GONE);
            mListviewAddkeySelectRemote.setVisibility(View.VISIBLE);
            mTxtviewAddkeySelectRemoteNotice.setVisibility(View.VISIBLE);

            // The id of a remote to leave out, looked up by the scene's number; when it is null,
            // no remote is removed for matching it.
            String remote_id = IControlApplication.peekInstance().getRoomRemoteIdByIndex(scene.getNo());

            List<Remote> remotes = new ArrayList<>();
            // Filters a copy, so the removals leave the scene's own remote list untouched.
            remotes.addAll(scene.getRemotes());
            //过滤掉无效的遥控器、remote_id对应的遥控器以及被排除的遥控器
            if (remotes.size() > 0) {
                // Walks backwards so removals do not skip entries. Filtering always happens; with a
                // null id, only invalid and excluded entries are removed.
                for (int i = remotes.size() - 1; i >= 0; i--) {
                    Remote remote = remotes.get(i);
                    // Removes null remotes, remotes without an id, the remote matching remote_id
                    // and remotes RemoteManager reports as excluded. For example, remote_id "r2"
                    // with [r1, r2, null] leaves [r1] if r1 is not excluded.
                    if (remote == null || remote.getId() == null || (remote_id != null && remote.getId().equals(remote_id))
                            || RemoteManager.getInstance().isExcludedRemote(remote)) {
                        remotes.remove(i);
                    }
                }
            }

            // When every remote was filtered out, the same notice is shown as for an empty scene;
            // the prompt text turns INVISIBLE, so it keeps its space, while the list turns GONE.
            if (remotes.size() > 0) {
                adapter = new RemoteListAdapter(getActivity(), remotes);
                mListviewAddkeySelectRemote.setAdapter(adapter);
            } else {//当前情景模式中，可编辑遥控器列表为空
                Logger.warn(TAG, "showRemotes.........可选遥控器集合为空");
                mRlayoutAddkeySelectRemoteNoticeForNoSelectableRemotes.setVisibility(View.VISIBLE);
                mListviewAddkeySelectRemote.setVisibility(View.GONE);
                mTxtviewAddkeySelectRemoteNotice.setVisibility(View.INVISIBLE);
            }
        } else {//当前情景模式中没有遥控器
            Logger.error(TAG, "showRemotes.........遥控器集合为空");
            mRlayoutAddkeySelectRemoteNoticeForNoSelectableRemotes.setVisibility(View.VISIBLE);
            mListviewAddkeySelectRemote.setVisibility(View.GONE);
            mTxtviewAddkeySelectRemoteNotice.setVisibility(View.INVISIBLE);
        }

        // The selector is applied only above SDK 11.
        if (SystemUtils.getSdkVersion() > 11) {
            mListviewAddkeySelectRemote.setSelector(R.drawable.selector_list_item);
        }
        // A long press on the list view reports null as the selection; returning false leaves the
        // event unconsumed.
        mListviewAddkeySelectRemote.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearSelection();
                return false;
            }
        });

        //设置遥控器列表的单击事件处理函数
        mListviewAddkeySelectRemote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int player, long id) {
                // The position indexes the filtered list held by the adapter.
                selectRemote(adapter.getItem(player));
            }
        });

    }

    /**
     * 长按列表时，通知未选中任何遥控器
     */
    void clearSelection() {
        // Passes null, which the listener contract allows, to mean that no remote is selected.
        remoteSelectedListener.onRemoteSelected(null);
    }

    /**
     * 添加按键阶段一，遥控器选择回调监听器
     */
    public interface OnRemoteSelectedListener {
        /**
         * 选中某个遥控器之后的回调方法
         *
         * @param remote 被选中的遥控器，可能为null
         */
        void onRemoteSelected(Remote remote);
    }
}
