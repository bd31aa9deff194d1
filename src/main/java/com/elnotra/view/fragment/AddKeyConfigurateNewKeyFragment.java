/*
 * Shows the key the user picked and a list of key types, then builds the RemoteKey to save from
 * the chosen type. onStart reads the "key_json", "remote_name" and "src_machinetype" arguments and
 * parses the key with fastjson. It takes the current remote from RemoteManager, draws the key in a
 * KeyView and fills the type list through a KeyTypeAdapter. The host calls buildKeyToSave after
 * onStart has set the key and the list adapter, and gets null before that.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.view.KeyTypeAdapter;
import com.elnotra.view.remotelayout.KeyView;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.local.LocalIrDb;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.lang.ref.SoftReference;

public class AddKeyConfigurateNewKeyFragment extends Fragment {

    private static final String TAG = AddKeyConfigurateNewKeyFragment.class.getName();

    @BindView(R.id.rlayout_addkey_cfg_newkey_notice)
    RelativeLayout mRlayoutAddkeyCfgNewkeyNotice;
    @BindView(R.id.txtview_addkey_cfg_newkey_notice)
    TextView mTxtviewAddkeyCfgNewkeyNotice;
    @BindView(R.id.keyview_selected_key)
    KeyView mKeyviewSelectedKey;
    @BindView(R.id.txtview_addkey_cfg_newkey_select_new_keytype_notice)
    TextView mTxtviewAddkeyCfgNewkeySelectNewKeytypeNotice;
    @BindView(R.id.listview_addkey_select_new_keytype)
    ListView mListviewAddkeySelectNewKeytype;
    @BindView(R.id.txtview_bottom)
    TextView mTxtviewBottom;
    Unbinder unbinder;

    /**
     * Current remote taken from RemoteManager in onStart. buildKeyToSave searches its keys for a
     * predefined key of the chosen type to reuse.
     */
    Remote remote;
    /**
     * Key parsed from the "key_json" argument. Its infrared codes, protocol and remarks are copied
     * into the built key, and it stays null until onStart finds that argument.
     */
    RemoteKey key;

    public AddKeyConfigurateNewKeyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.debug(TAG, "onAttach.................activity = " + activity);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_addkey_configurate_new_key, container, false);
        // Fills the @BindView fields; onDestroyView unbinds them, so the view fields are usable
        // only between these two calls.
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
    public void onStart() {
        super.onStart();
        //显示列表之间的分隔线
        mListviewAddkeySelectNewKeytype.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.list_divider)));
        mListviewAddkeySelectNewKeytype.setDividerHeight(1);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String key_json = bundle.getString("key_json");
            String remote_name = bundle.getString("remote_name");
            // Falls back to 1 when the argument is absent.
            Integer src_machine_type = bundle.getInt("src_machinetype", 1);

            // Without the key JSON nothing is set up: no key is shown and no adapter is set, so
            // buildKeyToSave returns null.
            if (key_json != null) {
                remote = RemoteManager.getInstance().getCurrentRemote();

                key = JSON.parseObject(key_json, RemoteKey.class);
                showSelectedKey(key);
                // Each onStart sets a new adapter, so a type picked before the fragment restarted
                // is not kept.
                setupKeyTypeList(src_machine_type, key);

                if (remote_name != null) {
                    // Substitutes the remote name into the notice's format string.
                    mTxtviewAddkeyCfgNewkeyNotice.setText(String.format(getString(R.string.txt_addkey_cfg_newkey_notice), remote_name));
                }

            }

        }
    }

    /**
     * 根据下面选中的按键，构建新的按键并返回
     *
     * @return 包含按键位置和按键红外信息的remotekey
     */
    public RemoteKey buildKeyToSave() {
        // Stays null, and is returned as null, when no key was parsed or the list has no adapter
        // yet.
        RemoteKey newKey = null;
        if (key != null && mListviewAddkeySelectNewKeytype.getAdapter() != null) {
            KeyTypeAdapter keyTypeAdapter = (KeyTypeAdapter) mListviewAddkeySelectNewKeytype.getAdapter();
            Integer key_type = keyTypeAdapter.getSelectedKeyType();
            // Only custom key types keep the name picked in the adapter; predefined types get an
            // empty name.
            String key_name = RemoteNameUtil.isCustomKeyType(key_type) ? keyTypeAdapter.getSelectedKeyName() : "";


            //remote及其按键列表都不为null时，才查找可复用的按键
            if (remote != null && remote.getKeys() != null) {
                //如果当前remote中，已经定义有该按键，则复用该按键对象
                for (RemoteKey k : remote.getKeys()) {//查询指定位置的按键是否已经存在
                    // The first key whose type equals the chosen type is taken, and the loop stops
                    // there.
                    if (k != null && k.getType() == key_type.intValue()) {//检测当前添加的按键是否包含在remote中
                        // Custom-type keys are never reused, so each custom key gets a new object
                        // even if one of the same type exists.
                        if (!RemoteNameUtil.isCustomKeyType(key_type)) {//只有预定义按键才可以复用已有按键
                            newKey = k;
                            break;
                        }
                    }

                }
            }
            // A reused key is the same object held in the remote's key list, so the setters below
            // change that entry in place, including its id.
            if (newKey == null) {
                newKey = new RemoteKey();
            }

            //依据用户选择的按键位置和按键名称，新建按键对象
            newKey.setId(LocalIrDb.nextId());
            newKey.setType(key_type);
            newKey.setName(key_name);

            if (key != null) {
                //更新新按键的红外码和协议等信息
                newKey.setInfrareds(key.getInfrareds());
                newKey.setProtocol(key.getProtocol());
                newKey.setRemarks(key.getRemarks());

                // Each non-null code gets its own new id and points at the new key's id, which
                // ties the codes to the key being saved.
                if (newKey.getInfrareds() != null) {
                    for (InfraredCode code : newKey.getInfrareds()) {
                        if (code != null) {
                            code.setId(LocalIrDb.nextId());
                            code.setKey_id(newKey.getId());
                        }
                    }
                }
            }

        }

        return newKey;
    }

    void setupKeyTypeList(Integer src_machine_type, RemoteKey key) {
        // The adapter receives the list through a SoftReference, along with the machine type, the
        // remote and the key it offers types for.
        KeyTypeAdapter adapter = new KeyTypeAdapter(getActivity(), new SoftReference<ListView>(mListviewAddkeySelectNewKeytype), src_machine_type, remote, key);

        mListviewAddkeySelectNewKeytype.setAdapter(adapter);
        mListviewAddkeySelectNewKeytype.setSelection(0);
        if (SystemUtils.getSdkVersion() >= 11) {
            mListviewAddkeySelectNewKeytype.setSelector(R.drawable.selector_list_item);
        }

        //设置遥控器按键类型列表的单击事件处理函数
        mListviewAddkeySelectNewKeytype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click only records the position in the adapter; buildKeyToSave reads the
                // selected type and name back from it.
                adapter.setSelectedPosition(position);
            }
        });
    }

    void showSelectedKey(RemoteKey key) {
        mKeyviewSelectedKey.setStyle(KeyStyle.white);
        mKeyviewSelectedKey.setKey(key);
    }

}
