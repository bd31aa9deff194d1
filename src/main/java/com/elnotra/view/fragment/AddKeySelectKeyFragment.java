/*
 * Lists the keys of one remote that can be picked as the source key and reports the pick to the
 * host activity. onAttach requires the activity to implement OnKeySelectedListener and
 * AddKeyStepsFragment.OnAddKeyStateChangedListener. onResume tells the steps listener that this
 * fragment is active. onStart runs loadKeys, which finds the remote from the "remote_id" argument,
 * filters its keys and shows them through KeyListAdapter2. A click hands the remote and the
 * clicked key to onKeySelected.
 */
package com.elnotra.view.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elnotra.util.RemoteManager;
import com.elnotra.view.KeyListAdapter2;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class AddKeySelectKeyFragment extends Fragment {

    static final String TAG = AddKeySelectKeyFragment.class.getName();

    @BindView(R.id.txtview_addkey_select_key_notice)
    TextView mTxtviewAddkeySelectKeyNotice;
    @BindView(R.id.listview_addkey_select_key)
    ListView mListviewAddkeySelectKey;
    @BindView(R.id.txtview_bottom)
    TextView mTxtviewBottom;
    Unbinder unbinder;
    Remote remote;
    /**
     * Rebuilt on each loadKeys; the click handler reads the clicked key from it.
     */
    KeyListAdapter2 adapter;
    AddKeyStepsFragment.OnAddKeyStateChangedListener stepsListener;
    //是否已被销毁
    boolean destroyed;

    //添加新按键界面，按键选择回调方法监听器
    OnKeySelectedListener keySelectedListener;

    public AddKeySelectKeyFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.debug(TAG, "onAttach.................activity = " + activity);
        // If either cast fails, a ClassCastException naming the activity class is thrown, so
        // attaching to a host that lacks either interface fails at once.
        try {
            //关联组件，如果该组件未实现OnKeySelectedListener接口，则无法运行
            keySelectedListener = (OnKeySelectedListener) activity;
            stepsListener = (AddKeyStepsFragment.OnAddKeyStateChangedListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.getClass().getName()
                    + " must implements OnKeySelectedListener and OnAddKeyStateChangedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_addkey_select_key, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroy() {
        Logger.warn(TAG, "onDestroy................................");
        super.onDestroy();
        // Set after super.onDestroy to mark that this instance has been destroyed.
        destroyed = true;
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
            // Runs on every resume, so the host can move the step indicator to this step.
            stepsListener.onFragmentResumed(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so the list reflects the remote's keys as they are each time the
        // fragment returns.
        loadKeys();
    }

    void loadKeys() {
        //显示列表之间的分隔线
        mListviewAddkeySelectKey.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.list_divider)));
        mListviewAddkeySelectKey.setDividerHeight(1);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String remote_id = bundle.getString("remote_id");

            if (remote_id != null) {
                remote = RemoteManager.getInstance().getRemoteById(remote_id);

                // When the remote is not found or has no key list, no adapter or click handler is
                // set.
                if (remote != null && remote.getKeys() != null) {
                    List<RemoteKey> keys = new ArrayList<>();
                    // Filters a copy, so the removals below leave the remote's own key list
                    // untouched.
                    keys.addAll(remote.getKeys());
                    // Walks backwards so that removing index i does not shift entries not yet
                    // visited. For example, [A of type 815, B, C with no codes]: i=2 removes C,
                    // i=1 keeps B, i=0 removes A, which leaves [B].
                    for (int i = keys.size() - 1; i >= 0; i--) {//去掉类型为815、816、-90的按键，以及没有红外码的按键
                        RemoteKey key = keys.get(i);
                        if (key == null) {
                            keys.remove(i);
                        } else if (key.getType() == 815 || key.getType() == 816 || key.getType() == -90 || key.getInfrareds() == null || key.getInfrareds().size() == 0) {
                            keys.remove(i);
                        }
                    }

                    adapter = new KeyListAdapter2(getActivity(), new SoftReference<ListView>(mListviewAddkeySelectKey), keys);
                    mListviewAddkeySelectKey.setAdapter(adapter);

                    // The selector is applied only above SDK 11.
                    if (SystemUtils.getSdkVersion() > 11) {
                        mListviewAddkeySelectKey.setSelector(R.drawable.selector_list_item);
                    }
                    //设置按键列表的单击事件处理函数
                    mListviewAddkeySelectKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int player, long id) {
                            // The position indexes the filtered copy, so the key handed over is
                            // one that passed the filter.
                            if (keySelectedListener != null && adapter != null) {
                                keySelectedListener.onKeySelected(remote, adapter.getItem(player));
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * 添加新按键过程界面回调接口
     */
    public interface OnKeySelectedListener {
        /**
         * 选中待学习按键之后的回调方法
         *
         * @param remote 选中的遥控器对象
         * @param key    选中的按键对象
         */
        void onKeySelected(Remote remote, RemoteKey key);
    }

}
