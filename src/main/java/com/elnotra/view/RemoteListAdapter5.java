/*
 * Backs a paged list of remotes with two lists. remotes holds the raw Remote objects. remoteMaps
 * holds one row map of ready-to-show fields per remote, with the Remote itself kept under
 * KEY_CONTROLLER_REFERENCE. appendRemotes adds a page to both lists. updateRemotes clears both and
 * rebuilds them, and removeRemote and sortByDownloadCount each finish by calling it with a freshly
 * built list. getView reads only remoteMaps. The page counter in pageInfo goes up by one on each
 * append or update and is set back to zero by the clear methods.
 */
package com.elnotra.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.RemoteIconLoader;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.PageInfo;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户遥控器列表的适配器
 */
public class RemoteListAdapter5 extends BaseAdapter {
    private final static String LOG_TAG = "UserRemotesAdapter";

    /**
     * These keys name the fields in each row map. The row-building code writes them and getView
     * and getRemote read them.
     */
    private final static String KEY_NAME_AND_TYPE = "machine_name_and_type";
    private final static String KEY_SERIAL_NUMBER = "machine_serialnumber";
    private final static String KEY_MACHINE_TYPE = "diy_ctr_machineType_tag"; //红外类型
    private final static String KEY_AUTHOR_NAME = "diy_author_name";

    private final static String KEY_DOWNLOAD_TIMES = "download_times"; //下载次数
    private final static String KEY_EGG_COUNT = "diy_ctr_get_egg";  //鸡蛋数，踩  down_cout
    private final static String KEY_FLOWER_COUNT = "diy_ctr_get_flower";//花数，赞  up_count

    private final static String KEY_NICE_STATE = "diy_ctr_get_nice_state";

    private final static String KEY_CONTROLLER_VISIBILITY = "controller_visibility";
    private final static String KEY_CONTROLLER_REFERENCE = "controller_reference";

    private Context context;
    private PageInfo pageInfo;//list view分页的信息
    /**
     * These are the displayed rows. Remotes with a null brand are skipped here but kept in
     * remotes, so this list can be shorter than remotes.
     */
    private List<Map<String, Object>> remoteMaps;

    private List<Remote> remotes;
    private LayoutInflater inflater;

    private Map<Integer, Drawable> drawableCache;

    /**
     * Computed once at construction, so a language change takes effect only for a new adapter.
     */
    boolean isSimplifiedChinese = true;

    public RemoteListAdapter5(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        pageInfo = new PageInfo();
        remoteMaps = new ArrayList<Map<String, Object>>();
        remotes = new ArrayList<Remote>();
        this.drawableCache = RemoteIconLoader.loadIconCache(context);
        isSimplifiedChinese = Language.getCurrent() == Language.SIMPLIFIED_CHINESE;
    }

    //对已排序过的remotes集合循环，进行比较up_count来排序
    private List<Remote> sortByUpCount(List<Remote> remoteL) {

        // Selection sort by descending up_count. Each pass finds the largest remaining element,
        // appends it to the result and removes it from the input, so the caller's list ends empty.
        // Because the test is a strict <, the earlier of two equal counts wins. For example, up
        // counts [2,5,5] give the first 5, then the second 5, then 2.
        List<Remote> remoteLst = new ArrayList();

        for (int k = 0, len = remoteL.size(); k < len; k++) {

            Remote max = remoteL.get(0);
            for (int i = 0; i < remoteL.size() - 1; i++) {

                if (max.getUp_count() < remoteL.get(i + 1).getUp_count()) max = remoteL.get(i + 1);

            }

            remoteLst.add(max);
            // List.remove(Object) removes the first element equal to max, which shrinks remoteL
            // for the next pass.
            remoteL.remove(max);
        }

        return remoteLst;

    }


    /**
     * 添加更多遥控器到适配器中
     */
    public void appendRemotes(List<Remote> mores) {

        // A null list returns early without advancing the page.
        if (mores == null)
            return;

        // The page advances even when mores is empty.
        pageInfo.setPage(pageInfo.getPage() + 1);


        //集合里加大小
        remotes.addAll(mores);

        for (int i = 0; i < mores.size(); i++) {
            Remote remote = mores.get(i);

            Map<String, Object> map = new HashMap<String, Object>();

            if (remote == null || remote.getBrand() == null)
                continue;

            map.put(KEY_NAME_AND_TYPE, RemoteNameUtil.getDisplayName(remote));

            // The model number is shown only when the name is null or blank. Otherwise an empty
            // string is stored, which getView treats as "hide the serial row".
            if (remote.getName() == null
                    || remote.getName().trim().equals(""))
                map.put(KEY_SERIAL_NUMBER, remote.getModel());
            else
                map.put(KEY_SERIAL_NUMBER, "");

            // An author id of 0 gives an empty author name. Unlike updateRemotes, no default text
            // is used here.
            if (remote.getAuthor_id() != 0) {
                map.put(KEY_AUTHOR_NAME, (remote.getAuthor() == null) ? "" : remote.getAuthor().getName());
            } else {
                map.put(KEY_AUTHOR_NAME, "");
            }

            map.put(KEY_MACHINE_TYPE, remote.getType());
            map.put(KEY_DOWNLOAD_TIMES, remote.getDownload_count()); //下载次数


            // The down and up counts are stored as strings, while the download count stays
            // numeric.
            map.put(KEY_EGG_COUNT, remote.getDown_count() + ""); //鸡蛋数，踩  down_cout
            map.put(KEY_FLOWER_COUNT, remote.getUp_count() + ""); //花数，赞  up_count

            // The Remote is kept in the row so that getRemote and getView can map a position back
            // to its object.
            map.put(KEY_CONTROLLER_REFERENCE, remote);

            remoteMaps.add(map);
        }


        notifyDataSetChanged();
    }

    public void clearAdapter() {
        // Unlike clearAll, this also notifies the list so the view empties at once.
        Logger.info("UserRemotesAdapter","clear................");

        // Both the displayed rows and the backing remotes are cleared.
        if (remoteMaps != null)
            remoteMaps.clear();
        remotes.clear();
        resetPage();
        notifyDataSetChanged();

    }

    public void resetPage() {
        pageInfo.setPage(0);
    }

    /**
     * application  release
     */
    public void release() {

        // After release, remoteMaps is null. getRemote handles that, but getCount, getItem and
        // getView expect the list, so the adapter must not be used again.
        if (remoteMaps != null) {
            remoteMaps.clear();
            remoteMaps = null;
        }

        if (drawableCache != null) {
            drawableCache.clear();
            drawableCache = null;
        }
    }

    /**
     * 恢复到一个空的适配器
     */
    public void clearAll() {

        // Both lists are emptied and the page is reset, but no change is notified. updateRemotes
        // relies on this and notifies only after it has rebuilt the rows.
        int len = remoteMaps.size();
        for (int i = len - 1; i >= 0; i--) {
            remoteMaps.remove(i);
        }

        len = remotes.size();
        for (int i = len - 1; i >= 0; i--) {
            remotes.remove(i);
        }


        pageInfo.setPage(0);

    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }


    public Remote getRemote(int position) {

        // Returns null for a released or empty adapter and for any position outside the rows. The
        // position indexes the rows, not remotes.
        if (remoteMaps == null || remoteMaps.size() == 0 || position < 0 || position >= remoteMaps.size())
            return null;
        return (Remote) remoteMaps.get(position).get(KEY_CONTROLLER_REFERENCE);
    }

    @Override
    public int getCount() {
        return remoteMaps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row map, not the Remote. Use getRemote for the object.
        return remoteMaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemoteViewHolder viewHolder = null;

        // The views are looked up once per inflated row and kept in the tag. Recycled rows reuse
        // the holder and only their values are rewritten.
        if (convertView == null) {  //view创建完之后，重绘只会执行convertView存在的逻辑，已创建的视图只会修改显示值
            viewHolder = new RemoteViewHolder();
            convertView = inflater.inflate(R.layout.layout_item_user_diy_remote, null);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.imgview_download_diy_listview_item_layout_ctrType_tag);
            viewHolder.name = (TextView) convertView.findViewById(R.id.txt_view_download_diy_listview_item_layout_name);
            viewHolder.serialNumber = (TextView) convertView.findViewById(R.id.txt_view_download_diy_listview_item_layout_serialnumber);
            viewHolder.author = (TextView) convertView.findViewById(R.id.txt_view_download_diy_listview_item_layout_author);
            viewHolder.downloadTimes = (TextView) convertView.findViewById(R.id.txt_view_download_diy_listview_item_layout_downloadedTimes);
            viewHolder.niceIcon = (ImageView) convertView.findViewById(R.id.img_perfect);
            viewHolder.goldText = (TextView) convertView.findViewById(R.id.text_gold);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RemoteViewHolder) convertView.getTag();
        }


        Map<String, Object> map = remoteMaps.get(position);

        viewHolder.name.setText((String) map.get(KEY_NAME_AND_TYPE));

        String serialNum = (String) map.get(KEY_SERIAL_NUMBER);

        // A null or empty serial number hides the row with GONE, so it takes no space in the
        // layout.
        if (serialNum != null && !"".equals(serialNum)) {
            viewHolder.serialNumber.setVisibility(View.VISIBLE);
            viewHolder.serialNumber.setText(serialNum);
        } else {
            viewHolder.serialNumber.setVisibility(View.GONE);
        }

        //作者
        viewHolder.author.setText(context.getString(R.string.DownLoadDiyCtrAdapter_author) + map.get(KEY_AUTHOR_NAME));
        // The stored machine type is unboxed as Integer to pick the type icon.
        viewHolder.icon.setImageResource(RemoteIconLoader.getMachineTypeIcon((Integer) map.get(KEY_MACHINE_TYPE), true));

        // 下载次数
        viewHolder.downloadTimes.setText(map.get(KEY_DOWNLOAD_TIMES).toString() + " " + context.getString(R.string.DownLoadDiyCtrAdapter_times));
        viewHolder.remote = (Remote) map.get(KEY_CONTROLLER_REFERENCE);
        viewHolder.goldText.setVisibility(isSimplifiedChinese ? View.VISIBLE : View.GONE);
        //精品遥控器显示
        if (((Remote) map.get(KEY_CONTROLLER_REFERENCE)).getNice() == 1) {
            viewHolder.niceIcon.setVisibility(View.VISIBLE);
            viewHolder.goldText.setVisibility(isSimplifiedChinese ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.niceIcon.setVisibility(View.GONE);
            viewHolder.goldText.setVisibility(View.GONE);
        }

        //清除焦点
        View currentFocus = ((Activity) context).getCurrentFocus();
        if (currentFocus != null)
            currentFocus.clearFocus();

        return convertView;
    }

    /**
     * 更新遥控器列表
     */
    public void updateRemotes(List<Remote> updates) {

        if (updates == null)
            return;

        // The page is reset to 0 here and then raised to 1 below, so after any update the page is
        // 1 whatever it was before.
        clearAll();

        pageInfo.setPage(pageInfo.getPage() + 1);

        this.remotes.addAll(updates);

        for (int i = 0; i < this.remotes.size(); i++) {

            Remote remote = this.remotes.get(i);
            Logger.debug(LOG_TAG, "addMore...........remote.name=" + remote.getName() + ",remote.id=" + remote.getId() + ",remote.machine=" + remote.getType());
            Logger.debug(LOG_TAG, "addMore..........author=" + remote.getAuthor_id());

            Map<String, Object> map = new HashMap<String, Object>();

            // Remotes with a null brand stay in remotes but get no row.
            if (remote.getBrand() == null)
                continue;
            map.put(KEY_NAME_AND_TYPE, RemoteNameUtil.getDisplayName(remote));
            if (remote.getName() == null
                    || remote.getName().trim().equals(""))
                map.put(KEY_SERIAL_NUMBER, remote.getModel());
            else
                map.put(KEY_SERIAL_NUMBER, "");

            if (remote.getAuthor_id() != 0) {
                map.put(KEY_AUTHOR_NAME, (remote.getAuthor() == null) ? "" : remote.getAuthor().getName());
            } else {
                // Here a zero author id gets a fixed default author string, whereas appendRemotes
                // uses an empty one.
                map.put(KEY_AUTHOR_NAME, "ixtetro.com");
            }

            map.put(KEY_MACHINE_TYPE, remote.getType());
            map.put(KEY_DOWNLOAD_TIMES, remote.getDownload_count()); //下载次数

            map.put(KEY_EGG_COUNT, remote.getDown_count() + ""); //鸡蛋数，踩  down_cout
            map.put(KEY_FLOWER_COUNT, remote.getUp_count() + ""); //花数，赞  up_count

            map.put(KEY_CONTROLLER_REFERENCE, remote);
            remoteMaps.add(map);
        }

        notifyDataSetChanged();
    }

    /**
     * 删除一个遥控器
     *
     * @param remote_id 遥控器的id
     */
    public void removeRemote(String remote_id) {

        if (remotes == null)
            return;
        Remote remote = null;
        // Only the first remote whose id equals remote_id is removed.
        for (Remote re : remotes) {
            if (remote_id.equals(re.getId())) {
                remote = re;
                break;
            }

        }
        if (remote != null)
            remotes.remove(remote);

        // A copy is passed because updateRemotes calls clearAll, which empties remotes. Passing
        // remotes itself would clear the input before it was added back.
        List<Remote> remoteLst = new ArrayList();
        remoteLst.addAll(remotes);

        updateRemotes(remoteLst);
    }

    /**
     * 对模型按 download_count 进行排序，然后再按up_count排序
     */
    public void sortByDownloadCount() {

        Logger.debug(LOG_TAG, "用户下载成功后，排序遥控器集合");

        // Selection sort by descending download_count, built the same way as sortByUpCount. It
        // empties remotes as it goes.
        List<Remote> remoteLst = new ArrayList();

        for (int k = 0, len = remotes.size(); k < len; k++) {

            Remote max = remotes.get(0);
            for (int i = 0; i < remotes.size() - 1; i++) {

                if (max.getDownload_count() < remotes.get(i + 1).getDownload_count()) max = remotes.get(i + 1);

            }

            remoteLst.add(max);
            remotes.remove(max);
        }

        //对重复的download_count进行up_count比较，再进行排序

        //把重复的的分一份list

        Map<Integer, List<Remote>> map = new LinkedHashMap();

        for (Remote remote : remoteLst) {

            List<Remote> lst = map.get(remote.getDownload_count());

            if (lst == null) {
                lst = new ArrayList();
                lst.add(remote);
                map.put(remote.getDownload_count(), lst);
            } else {
                lst.add(remote);
            }

        }

        List<Remote> resultLst = new ArrayList();
        for (Map.Entry<Integer, List<Remote>> entry : map.entrySet()) {

            //传进去的 entry.getValue() 对象会不可逆地改变
            List<Remote> remotes = sortByUpCount(entry.getValue());

            resultLst.addAll(remotes);
        }

        // resultLst is a separate list, so clearAll emptying remotes inside updateRemotes does not
        // affect it.
        updateRemotes(resultLst);


    }


    /**
     * getView sets remote on each bind, so a recycled row's holder always points at the remote
     * currently shown.
     */
    public final class RemoteViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView serialNumber;
        public TextView author;

        public TextView downloadTimes;

        public TextView goldText;

        public ImageView niceIcon;

        public Remote remote;

    }
}
