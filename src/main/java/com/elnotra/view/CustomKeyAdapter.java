/*
 * Lists a remote's keys for a dialog grid, mostly those with no position in the current screen
 * orientation, and lets each one be sent, edited or placed on the layout. The constructor fixes
 * the orientation once and calls loadKeys, which clears and refills the shared keys list from the
 * remote's keys, dropping some types. startEdit and endEdit set editMode, reload and notify,
 * because the list itself depends on that flag. getView reads editMode and the layout's state to
 * choose, per item, whether a click posts a handler message, goes to KeyClickListener, sends the
 * key through IrSender, or hands it with the last touch to RemoteLayout.placeKey.
 */
package com.elnotra.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.IrSender;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.ScreenUtil.LayoutOrientation;
import com.elnotra.util.VariableManager;
import com.elnotra.SingleClickListener;
import com.elnotra.view.remotelayout.RemoteLayout;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.remote.entity.KeyPosition;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CustomKeyAdapter extends BaseAdapter {
    private static final String TAG = "CustomKeyAdapter";

    private Context context;
    /**
     * Receives message 11112011 from the add item and message 1111104 from protocol keys of type
     * 876.
     */
    Handler handler;
    /**
     * Set whenever a new item view is inflated, as three screen unit sizes, and applied to that
     * view's button height.
     */
    int itemHeight;
    LayoutInflater inflater;
    private KeyStyle remoteManager;

    /**
     * Items shown by the grid, refilled in place by loadKeys. It stays null until loadKeys runs
     * with a remote that has a key list, and getCount then returns 0.
     */
    private List<RemoteKey> keys;
    /**
     * Within this class it is changed only by startEdit and endEdit, which both reload the list
     * right after.
     */
    boolean editMode;
    RemoteLayout remoteLayout;
    android.app.Dialog dialog;
    Remote remote;

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Copy of the most recent touch on a key while the layout is not in NORMAL state; it is passed
     * with the key to placeKey on click.
     */
    MotionEvent lastTouchEvent = null;

    /**
     * getView recognises the synthetic "+" item by this id rather than by key type.
     */
    private static final long ADD_KEY_ID = -256;//添加按键

    protected LayoutOrientation layoutOrientation;

    public CustomKeyAdapter(Context context, Remote remote, RemoteLayout mRemoteLayout, SoftReference<? extends android.app.Dialog> mSoftDlg, Handler handler) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The orientation is horizontal only when both checks hold, and it is fixed here; loadKeys
        // compares each key position's orientation with its value.
        if (ScreenUtil.getInstance(context).isHorizontalLayout() && ScreenUtil.supportsHorizontal()) {
            this.layoutOrientation = LayoutOrientation.horizontal;
        } else {
            this.layoutOrientation = LayoutOrientation.vertical;
        }
        remoteLayout = mRemoteLayout;
        this.handler = handler;
        this.remote = remote;
        // The dialog is taken from the soft reference once and then held strongly for the dismiss
        // calls in the click listeners.
        dialog = mSoftDlg.get();
        loadKeys(remote);

        remoteManager = KeyStyle.fromValue(IControlApplication.getRemoteCount());

    }

    /**
     * Removes the key from the grid list. A key of type 1800 has its source id, name and infrareds
     * blanked and is updated in the database, staying in the remote's key list. Any other key is
     * removed from the remote and deleted from the database. Nothing is notified here.
     */
    void removeKey(RemoteKey key) {
        if (key == null) {
            return;
        }

        if (keys != null) {
            keys.remove(key);
        }

        if (key.getType() == 1800) {
            key.setRemote_src_id("");
            key.setName("");
            key.setInfrareds(null);
            DbManager.getInstance().updateKey(key);
            return;
        } else {
            if (remote != null && remote.getKeys() != null) {
                remote.getKeys().remove(key);
            }
        }

        DbManager.getInstance().deleteKey(key);//从数据库删除自定义按钮信息
    }

    /**
     * When the remote or its key list is null, it returns early and keys keeps its previous
     * contents.
     */
    private void loadKeys(Remote remote) {

        if (remote == null || remote.getKeys() == null) {
            return;
        }
        if (keys == null) {
            keys = new ArrayList<RemoteKey>();
        } else {
            keys.clear();
        }
        Logger.warn(TAG,
                "initCustomKeys...................................遥控所有按钮数量 -> "
                        + remote.getKeys().size() + "-----------------remoteId" + remote.getId());

        boolean filter_tv_keys = false;
        // Key types skipped when filter_tv_keys is set: types 0 to 9 always, plus extra types per
        // remote type. For example, for remote type 6 it skips 0 to 9, 806 and 841, and for remote
        // type 9 only 0 to 9.
        List<Integer> mTvKeys = new ArrayList<Integer>();
        mTvKeys.add(1);
        mTvKeys.add(2);
        mTvKeys.add(3);
        mTvKeys.add(4);
        mTvKeys.add(5);
        mTvKeys.add(6);
        mTvKeys.add(7);
        mTvKeys.add(8);
        mTvKeys.add(9);
        mTvKeys.add(0);
        switch (remote.getType()) {
            case 1:
                mTvKeys.add(803);
                mTvKeys.add(805);
                break;
            case 10:
                mTvKeys.add(803);
                mTvKeys.add(805);
                break;
            case 4:
                mTvKeys.add(806);
                break;
            case 5:
                mTvKeys.add(803);
                mTvKeys.add(805);
                break;
            case 6:
                mTvKeys.add(806);
                mTvKeys.add(841);
                break;
            default:
                break;
        }


        if (remote.getType() == 1 || remote.getType() == 5
                || remote.getType() == 10 || remote.getType() == 6
                || remote.getType() == 9) {
            filter_tv_keys = true;
        }

        // For remotes that RemoteManager reports as fixed layout, key types 811 and 812 are also
        // skipped.
        boolean remoteControl_cannot_exchange_digi_and_abcd = RemoteManager.getInstance().isFixedLayout(remote);


        RemoteKey cannot_divide_key = null;
        boolean has_key_illegal = false;
        //遍历该遥控按键列表，将当前方向下没有位置的按键放入mCustomKeys集合待显示
        for (RemoteKey k : remote.getKeys()) {
            // Number of positions this key has in the current orientation. Zero means the key is
            // not on the layout, as for a new key, which has no positions yet.
            int count = 0;

            //统计该按键在当前方向下的位置数
            for (KeyPosition position : k.getPositions() != null ? k.getPositions() : new ArrayList<KeyPosition>()) {
                if (position.getOrientation() == layoutOrientation.getValue()) {
                    count++;
                }
            }

            // A key is kept only when it has no position in this orientation and can be sent,
            // either through infrared data or a positive protocol. The empty branches below drop
            // the listed types.
            if (count == 0 && (k.getInfrareds() != null && !k.getInfrareds().isEmpty() || k.getProtocol() > 0)) {

                if (k.getType() == -90
                        || k.getType() == 815
                        || k.getType() == 816) {

                } else if (filter_tv_keys && mTvKeys.contains(k.getType())) {

                } else if (remoteControl_cannot_exchange_digi_and_abcd && (k.getType() == 811 || k.getType() == 812)) {

                } else if (k.getType() == 838 && remote.getType() == 3) {

                } else {
                    keys.add(k);
                }
            }

            // This check is separate from the one above and looks only at positioned keys with
            // infrared data. The last key of type 835 found is remembered, and any key of type 870
            // sets the flag.
            if (k.getInfrareds() != null && !k.getInfrareds().isEmpty() && count != 0) {
                if (k.getType() == 835) {
                    cannot_divide_key = k;
                } else if (k.getType() == 870) {
                    has_key_illegal = true;
                }
            }
        }

        // Only when both types were seen is the 835 key put first in the list, even though it
        // already has a position.
        if (has_key_illegal) {
            if (cannot_divide_key != null) {
                keys.add(0, cannot_divide_key);
            }
        }

        Logger.debug(TAG, "initCustomKeys.......###############...........mCustomKeys.size = " + keys.size());
        //在“管理（自定义）按键”状态
        if (editMode) {
            // The add item is appended last only when the layout exists, is in NORMAL state and
            // its remote is not fixed layout.
            if (remoteLayout != null && remoteLayout.getRemoteLayoutState() == RemoteLayout.RemoteLayoutState.NORMAL //遥控在正常状态（与“排序中”有区分）
                    && !RemoteManager.getInstance().isFixedLayout(remoteLayout.getLayoutedRemote())) {

                RemoteKey keyPlus = new RemoteKey();
                keyPlus.setId(ADD_KEY_ID);
                keys.add(keyPlus);
            }

            for (RemoteKey k : keys) {
                Logger.verbose(TAG, "......key.type = " + k.getType());
            }

            Logger.debug(TAG, "initCustomKeys.......###############...........生成“+”号按钮对象，此按钮触发“添加按键”功能（初级组合模板的实现）  ");
        }

    }

    public void release() {

    }

    /**
     * editMode must be set before the reload, since loadKeys adds the add item only while it is
     * true.
     */
    public void startEdit() {
        editMode = true;
        loadKeys(remote);
        Logger.warn(TAG, "edit....#####################........触发编辑......notifyDataSetChanged");

        this.notifyDataSetChanged();
    }

    public void endEdit() {

        editMode = false;
        // Reloading with editMode cleared leaves out the add item.
        loadKeys(remote);
        Logger.verbose(TAG, "editDone....#####################.........结束编辑.....notifyDataSetChanged");
        this.notifyDataSetChanged();
    }


    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public RemoteKey getItem(int position) {
        return keys.get(position);
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        if (keys != null) {
            return keys.size();
        }
        return 0;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell keys apart.
        return 0;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.warn(TAG, "getView..#############....position=" + position);

        ViewHolder holder = null;
        // Only a new view is inflated and sized. A recycled view gets its holder back from the tag
        // and keeps its earlier button height.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_remote_custom_key,
                    null);
            holder.button = (Button) convertView.findViewById(R.id.btn_key);
            holder.deleteTag = (ImageView) convertView.findViewById(R.id.imgview_delete_tag);

            // Example: a unit size of 40 gives a button height of 120.
            itemHeight = ScreenUtil.getInstance(context).getUnitSize() * 3;

            ViewGroup.LayoutParams params = holder.button.getLayoutParams();
            params.height = itemHeight;
            holder.button.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RemoteKey key = keys.get(position);
        // The add item returns early with its own background, "+" text and click listener, and a
        // hidden delete mark.
        if (key.getId() == ADD_KEY_ID) {//添加按键
            Logger.error(TAG, "getView..#############....添加按键");
            //“添加按键”按钮
            holder.button.setBackgroundResource(R.drawable.selector_add_key);
            holder.button.setText("+");
            // The click posts message 11112011 to the handler and then dismisses the dialog.
            holder.button.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    //调用handler处理“添加按键”按钮
                    handler.sendMessage(handler.obtainMessage(11112011));
                    dialog.dismiss();
                }
            });
            holder.deleteTag.setVisibility(View.INVISIBLE);
            return convertView;
        }
        //自定义按键

        if (editMode) {
            // Recycled views carry the last item's visibility, so it is set both ways.
            holder.deleteTag.setVisibility(View.VISIBLE);
        } else {
            holder.deleteTag.setVisibility(View.INVISIBLE);
        }

        holder.button.setBackgroundResource(R.drawable.selector_key_rec_white);
        holder.button.setTextColor(Color.BLACK);
        final Button button = holder.button;
        // Turns the text white while pressed and black again on up or cancel. Returning false
        // still lets the click listener run.
        holder.button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setTextColor(Color.WHITE);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    button.setTextColor(Color.BLACK);
                }
                return false;
            }
        });
        // Types -100 to -91 show the key's own name when it is not blank, otherwise the type name.
        // For example, a name of only spaces trims to "" and falls back to the type name.
        switch (key.getType()) {
            case -100:
            case -99:
            case -98:
            case -97:
            case -96:
            case -95:
            case -94:
            case -93:
            case -92:
            case -91:
                //自定义的“位置型按键”pos(-91~-100)
                if (key.getName() != null && !"".equals(key.getName().trim())) {
                    Logger.info(TAG, "getView....#####################..........有文字的自定义键，显示其自定义文字");
                    holder.button.setText(key.getName());
                } else {
                    //(无名称)自定义的“位置型按键”pos(-91~-100)
                    Logger.warn(TAG, "getView....#####################..........无文字的自定义键，显示“红黄蓝或者椭方圆”");
                    holder.button.setText(RemoteNameUtil.getKeyTypeName(key.getType()));
                }
                break;
            default:
                //一般按键
                Logger.debug(TAG, "getView....#####################..........一般按键，显示按键类型名");
                holder.button.setText(RemoteNameUtil.getKeyTypeName(key.getType()));
                break;
        }

        if (editMode) {
            //管理（自定义）按键状态
            CharSequence keyName = holder.button.getText();
            // The listener gets the text just set, so it sees the custom name or the type name as
            // displayed.
            holder.button.setOnClickListener(new KeyClickListener(this, keyName, key));
        } else {
            //正常模式
            if (remoteLayout != null && remoteLayout.getRemoteLayoutState() == RemoteLayout.RemoteLayoutState.NORMAL) {
                holder.button.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (VariableManager.getInstance().isVibratable()) {
                            SystemUtils.vibrate(context);
                        }

                        // A protocol key of type 876 is not sent directly: message 1111104 carries
                        // the protocol in arg1 and the key in the bundle under "msg_params_key",
                        // and the click ends there. Every other key, with or without a protocol,
                        // goes to IrSender for the layout's remote.
                        if (key.getProtocol() > 0) {
                            if (key.getType() == 876) {
                                Message msg = handler.obtainMessage(1111104,
                                        key.getProtocol(), 0);
                                Bundle b = new Bundle();
                                b.putSerializable("msg_params_key", key);
                                msg.setData(b);
                                Logger.warn(TAG, "onClick......msg = " + msg + "......msg.arg1 = " + msg.arg1);
                                handler.sendMessage(msg);
                                return;
                            }
                            IrSender.getInstance().sendKey(remoteLayout.getLayoutedRemote(), key, false);
                        } else {
                            IrSender.getInstance().sendKey(remoteLayout.getLayoutedRemote(), key, false);
                        }
                    }

                });

            } else {
                //正在“排序”状态
                holder.button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // obtain makes a copy, since the framework may reuse the event object
                        // after dispatch.
                        lastTouchEvent = MotionEvent.obtain(event);
                        return false;
                    }
                });

                holder.button.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The dialog is dismissed first, then placeKey receives the key and the
                        // last recorded touch.
                        dialog.dismiss();
                        remoteLayout.placeKey(key, lastTouchEvent);
                    }
                });
            }

        }
        return convertView;
    }

    /**
     * Stored in each item view's tag so recycled views skip findViewById.
     */
    public final class ViewHolder {

        public Button button;
        public ImageView deleteTag;
    }
}
