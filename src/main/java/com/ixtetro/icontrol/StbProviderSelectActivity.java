/*
 * Lets the user pick the TV provider for the city of the stored location, then either downloads a
 * remote that the server links to that provider or passes the user on to a brand or exact-match
 * screen. initContentView builds the list from the city's providers plus custom entries and starts
 * loadProviderRemotes, which fills providerRemotes asynchronously. A click runs
 * onProviderSelected. A downloaded remote goes through onRemoteDownloaded, which links it to the
 * scene, and then bindRemoteToProvider, which stores a channel config before openRemoteAndFinish
 * shows the remote. If the city or its provider list is missing, the activity forwards straight to
 * brand selection and closes.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.elnotra.ItemClickListener;
import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.ControlModeManager;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.JsonUtil;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.client.impl.SettingClient;
import com.ixtetro.icontrol.entity.LocationInfo;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.City;
import com.ixtetro.tv.entity.EpgProvider;
import com.ixtetro.tv.entity.EpgProvider2;
import com.ixtetro.tv.entity.ProviderNumsResult;

import app.callback.RemoteCallback;
import app.callback.TvListener;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StbProviderSelectActivity extends IControlBaseActivity {

    public static final String TAG = "StbProviderSelectActivity";

    /**
     * City found for locationKey in initContentView. Its provider list is extended in place with
     * the custom entries and backs the adapter.
     */
    City city;
    Handler handler = new Handler();
    /**
     * Assigned in onRemoteDownloaded before bindRemoteToProvider runs, so openRemoteAndFinish can
     * read a scene number from it.
     */
    Scene scene;
    /**
     * Provider id to the first non-null remote entry the server returned. Callbacks fill it
     * asynchronously, so a click that comes before its callback finds no entry and falls back to
     * launchMatchActivity.
     */
    Map<Integer, EpgProvider> providerRemotes;
    Remote remote;
    LocationInfo locationKey;
    private TextView titleView;

    /**
     * Static entry point used from the anonymous channel-number listener to reach the private
     * openRemoteAndFinish.
     */
    static void finishWithRemote(StbProviderSelectActivity activity, Scene scene, Remote remote) {
        activity.openRemoteAndFinish(scene, remote);
    }

    /**
     * Opens BaseRemoteActivity with CLEAR_TOP, closes the earlier selection screens held in static
     * instance fields, activates the remote for the scene, and finishes. The scene must be
     * non-null, because scene.getNo() is read unconditionally.
     */
    private void openRemoteAndFinish(Scene scene, Remote remote) {
        Intent intent = new Intent(this, BaseRemoteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (BrandSelectActivity.instance != null) {
            BrandSelectActivity.instance.finish();
            // The static reference is cleared after finishing, so a later call will not finish the
            // same activity again.
            BrandSelectActivity.instance = null;
        }

        if (MachineTypeSelectActivity.instance != null) {
            MachineTypeSelectActivity.instance.finish();
            MachineTypeSelectActivity.instance = null;
        }

        // Only remotes of type 2 are registered as the scene's set-top-box remote. Controller and
        // remote switching below run for every type.
        if (remote.getType() == 2) {
            RemoteManager.getInstance().setStbRemote(scene, remote);
        }

        switchController();

        switchRemote(scene.getNo());

        IControlApplication.getInstance().notifyRemoteChanged();

        finish();

    }

    /**
     * Sends one request per non-custom provider, using the city id and the provider id, and the
     * responses may arrive in any order. It returns without creating the map only when the list is
     * null or empty, which cannot happen after initContentView has appended its custom entries.
     */
    private void loadProviderRemotes() {

        if (city == null || city.getProviders() == null || city.getProviders().size() == 0) {
            return;
        }

        // A new map replaces any earlier one, so responses still pending from an earlier call
        // write into the map they captured when they fire.
        providerRemotes = new HashMap<>();
        for (EpgProvider2 provider : city.getProviders()) {

            // Custom entries all carry id 0 and are never queried.
            if (provider == null || provider.isCustom()) {
                continue;
            }

            new SettingClient(getApplicationContext()).getProviderRemotes(city.getCity_id(), provider.getId(), new TvListener.ProviderRemotesListener() {
                @Override
                public void onLoaded(int errcode, List<EpgProvider> provider_remotes) {
                    Logger.i(TAG, "loadProviderRemotes...##...onLoaded....errcode = " + errcode + " , provider_remotes = " + provider_remotes);
                    // A non-zero errcode, or a null or empty list, leaves this provider without an
                    // entry.
                    if (errcode == 0) {
                        if (provider_remotes != null && provider_remotes.size() > 0) {
                            // only the first non-null remote is kept for this provider
                            for (EpgProvider remote : provider_remotes) {
                                if (remote == null) {
                                    continue;
                                }
                                providerRemotes.put(provider.getId(), remote);
                                break;
                            }
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stb_provider_select);
        StatusBarUtil.setStatusBar(this);
        Logger.e(TAG, "onCreate........########..................Thread = " + Thread.currentThread());
        initContentView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Wires the back button, styles the list, loads the city for the saved location and shows its
     * providers, or forwards to brand selection when no city data exists.
     */
    @Override
    protected void initContentView() {

        findViewById(R.id.rlayout_left_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // RESULT_CANCELED tells the caller that no provider was chosen.
                StbProviderSelectActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.txtview_title);
        titleView.setText(R.string.txt_provider);

        ListView listView = (ListView) findViewById(R.id.listview_provider_select);

        listView.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_divider)));
        listView.setDividerHeight(1);

        // The list selector is applied only when the SDK version is 11 or higher.
        if (SystemUtils.getSdkVersion() >= 11) {
            listView.setSelector(R.drawable.selector_list_item);
        }

        locationKey = VariableManager.getLocationInfo(this);
        city = DbManager.getInstance().getCity(locationKey);

        // With no city or provider list there is nothing to show, so brand selection opens with
        // machine type 5 and the caller's extras: scene id (default -1), match way (default 2),
        // launch type (default 0) and room number (default -1).
        if (city == null || city.getProviders() == null) {

            Intent intent = new Intent(this, BrandSelectActivity.class);
            int scene_id = getIntent().getIntExtra("intent_params_scene_id", -1);
            intent.putExtra("intent_params_scene_id", scene_id);
            intent.putExtra("intent_params_machine_type", 5);
            intent.putExtra("intent_params_match_way", getIntent().getIntExtra("intent_params_match_way", 2));
            intent.putExtra("intent_bundle_key_lounch_type", getIntent().getIntExtra("intent_bundle_key_lounch_type", 0));

            intent.putExtra("com.ixtetro.icontrol.bundle_data_room_number", getIntent().getIntExtra("com.ixtetro.icontrol.bundle_data_room_number", -1));
            startActivity(intent);
            finish();
            return;
        }


        // Set when any provider name contains "iptv" in any case. For example, "Telecom IPTV"
        // lowercases to "telecom iptv", the loop stops there and no custom IPTV entry is added.
        boolean hasCable = false;
        EpgProvider2 provider = null;

        Logger.w(TAG, "initViews...####....city = " + JsonUtil.toJson(city));
        for (Iterator<EpgProvider2> iterator = city.getProviders().iterator(); iterator.hasNext(); ) {
            provider = iterator.next();
            // Null providers and providers with null names are skipped rather than ending the
            // loop.
            if (provider == null || provider.getName() == null) {
                continue;
            }

            if (provider.getName().toLowerCase().contains("iptv")) {
                hasCable = true;
                break;
            }
        }

        // Custom entries use id 0 and isCustom true. loadProviderRemotes skips them, and the name
        // checks in launchMatchActivity decide their path.
        if (!hasCable) {
            provider = new EpgProvider2();
            provider.setName("电信IPTV");
            provider.setId(0);
            provider.setCustom(true);
            city.getProviders().add(provider);
        }

        // These two custom entries are appended every time, after any custom IPTV entry.
        provider = new EpgProvider2();
        provider.setName("卫星/机顶盒");
        provider.setId(0);
        provider.setCustom(true);
        city.getProviders().add(provider);

        provider = new EpgProvider2();
        provider.setName("其他有线");
        provider.setId(0);
        provider.setCustom(true);
        city.getProviders().add(provider);

        // The adapter wraps the same list object, so the appended custom entries appear as the
        // last rows.
        final ProviderAdapter adapter = new ProviderAdapter(city.getProviders());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                EpgProvider2 provider = adapter.getItem(position);
                onProviderSelected(provider);
            }
        });


        // Called after the custom entries are added, so the list is never empty here and the map
        // is always created.
        loadProviderRemotes();
    }

    /**
     * Chooses the next screen from the provider name. A name containing "iptv" or "卫星" opens brand
     * selection with stb type 10. For example, the custom "卫星/机顶盒" entry goes there, while "其他有线"
     * goes on to the brand lookup.
     */
    void launchMatchActivity(EpgProvider2 provider) {

        Intent intent;


        if (provider != null && provider.getName() != null && (provider.getName().toLowerCase().contains("iptv") || provider.getName().toLowerCase().contains("卫星"))) {
            intent = new Intent(this, BrandSelectActivity.class);
            intent.putExtra("intent_params_stb_type", 10);
        } else {
            // The brand comes from the database for this city first, then from JSON passed in the
            // intent. With no brand, brand selection opens with stb type 5 instead of the
            // exact-match screen.
            Brand brand = DbManager.getInstance().getBrand(city);
            if (brand == null) {
                String brandjson = getIntent().getStringExtra("intent_params_brand_json");
                if (!TextUtils.isEmpty(brandjson)) {
                    brand = JSON.parseObject(brandjson, Brand.class);
                }
            }

            if (brand != null) {
                intent = new Intent(this, NewExactMatchRemoteActivity.class);
                intent.putExtra("intent_params_brand_json", JSON.toJSONString(brand));
            } else {
                intent = new Intent(this, BrandSelectActivity.class);
                intent.putExtra("intent_params_stb_type", 5);
            }

        }
        // These extras are common to every target: machine type 5, the city id, and the caller's
        // scene id, match way, launch type and room number with the same defaults as the fallback
        // in initContentView.
        intent.putExtra("intent_params_machine_type", 5);
        intent.putExtra("intent_params_city_id", city.getCity_id());
        int scene_id = getIntent().getIntExtra("intent_params_scene_id", -1);
        intent.putExtra("intent_params_scene_id", scene_id);
        intent.putExtra("intent_params_match_way", getIntent().getIntExtra("intent_params_match_way", 2));
        intent.putExtra("intent_bundle_key_lounch_type", getIntent().getIntExtra("intent_bundle_key_lounch_type", 0));

        intent.putExtra("com.ixtetro.icontrol.bundle_data_room_number", getIntent().getIntExtra("com.ixtetro.icontrol.bundle_data_room_number", -1));


        // The loading dialog is dismissed on a later main-thread pass, and the dismissal is
        // skipped if the activity has been destroyed by then. startActivity and finish below run
        // immediately.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (optionDialog != null && optionDialog.isShowing() && !isDestroyed()) {
                    optionDialog.dismiss();
                }
            }
        });

        startActivity(intent);
        finish();
    }

    /**
     * Null is ignored. Without a cached remote id the user goes to matching. Otherwise the remote
     * is downloaded behind the loading dialog, and a failure, a null remote or a remote without
     * keys also falls back to matching.
     */
    void onProviderSelected(final EpgProvider2 provider) {

        if (provider == null) {
            return;
        }

        EpgProvider epgProvider = providerRemotes.get(provider.getId());
        if (epgProvider == null || epgProvider.getRemote_id() == null) {
            launchMatchActivity(provider);
            return;
        }

        // The dialog is created once and reused on later selections.
        if (optionDialog == null) {
            optionDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        }
        if (!optionDialog.isShowing()) {
            optionDialog.show();
        }

        // The download uses user id 0 when no one is logged in or the user object is null.
        long user_id = 0;
        if (VariableManager.getInstance().isLogin() && VariableManager.getInstance().getUser() != null) {
            user_id = VariableManager.getInstance().getUser().getId();
        }

        RemoteClient remoteClient = new RemoteClient(this);
        remoteClient.downloadRemote(true, user_id, epgProvider.getRemote_id(), 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight, 0, new RemoteCallback.RemoteAddResult() {
            @Override
            public void onResult(int errcode, Remote remote) {
                if (errcode != 0 || remote == null || remote.getKeys() == null) {
                    launchMatchActivity(provider);
                    return;
                }
                StbProviderSelectActivity.this.onRemoteDownloaded(remote, provider);
            }
        });
    }


    /**
     * In this file it is reached only after onProviderSelected has created optionDialog, which is
     * shown again here without a null check. It builds a ChannelConfig that links the remote, the
     * provider and the current scene's name, saves it when city data allows, and then opens the
     * remote.
     */
    protected void bindRemoteToProvider(final Remote remote, final EpgProvider2 provider) {

        // Returns quietly when the activity has been destroyed while the download or the rename
        // dialog was pending.
        if (isDestroyed()) {
            return;
        }

        if (!optionDialog.isShowing()) {
            optionDialog.show();
        }

        final ChannelConfig channelConfig = new ChannelConfig();
        channelConfig.setRemote(remote);
        channelConfig.setRemote_id(remote.getId());
        channelConfig.setProvider(provider);
        channelConfig.setProvider_id(provider.getId());
        channelConfig.setConfig_name(RemoteManager.getInstance().getCurrentScene().getName());

        if (city != null) {
            channelConfig.setCity_id(city.getCity_id());
            channelConfig.setProvince_id(city.getProvince_id());

            SettingClient settingClient = new SettingClient(getApplicationContext());
            // The result alone decides the outcome, not errcode. A null result opens the remote
            // without saving any channel config.
            settingClient.getProviderNums(city.getCity_id(), provider, new TvListener.ProviderNumsListener() {
                @Override
                public void onProviderNums(int errcode, ProviderNumsResult result) {
                    if (result == null) {
                        finishWithRemote(StbProviderSelectActivity.this, scene, remote);
                        return;
                    }
                    List<ChannelNum> channelNums = result.getNums();
                    EpgProvider2 reset_provider = result.getReset_provider();
                    // Every returned channel number is enabled. A reset provider replaces the
                    // chosen one only when a number list came back.
                    if (channelNums != null) {
                        for (ChannelNum num : channelNums) {
                            num.setEnable(true);
                        }

                        channelConfig.setChannelNums(channelNums);
                        if (reset_provider != null) {
                            channelConfig.setProvider(reset_provider);
                            channelConfig.setProvider_id(reset_provider.getId());
                        }
                    }

                    channelConfig.setEnable(true);

                    // The config is saved and made current before event 30002 is posted, so
                    // listeners that receive the event find it stored.
                    DbManager.getInstance().saveChannelConfig(channelConfig);
                    DbManager.getInstance().setCurrentConfig(channelConfig);
                    Event event = new Event();
                    event.setId(30002);
                    EventBus.getDefault().post(event);

                    finishWithRemote(StbProviderSelectActivity.this, scene, remote);
                }
            });
        } else {
            // Without a city the remote opens at once and no channel config is saved.
            openRemoteAndFinish(scene, remote);
        }
    }


    /**
     * Stores the remote, then attaches it to the scene from the intent's scene id. With no such
     * scene, the user goes to AddSceneActivity instead. If the scene already holds a remote with
     * the same id, the user must rename it before binding.
     */
    void onRemoteDownloaded(final Remote remote, EpgProvider2 provider) {
        if (remote == null || remote.getId() == null) {
            return;
        }

        Logger.d(TAG, "保存下载的数据....");
        // Insert is followed by update, so the stored row matches this download whether or not it
        // already existed.
        databaseHelper.insertRemote(remote);
        databaseHelper.updateRemote(remote);

        Logger.i(TAG, "finishMatch...........Device = " + SystemUtils.getDevice());
        final int scene_id = getIntent().getIntExtra("intent_params_scene_id", -1);
        Scene scene = RemoteManager.getInstance().getScene(scene_id);
        Logger.w(TAG, "saveRemoteAndFinish..............TCL_FP.....room_number = " + getIntent().getIntExtra("com.ixtetro.icontrol.bundle_data_room_number", -1));
        if (scene == null) {

            Logger.d(TAG, "go to create a new scene ...");

            Intent intent = new Intent(this, AddSceneActivity.class);
            intent.putExtra("intent_params_selected_remote_id", remote.getId());
            // The new scene receives the remote id together with the white key style value.
            intent.putExtra("intent_params_selected_remote_skin", KeyStyle.white.getValue());
            startActivity(intent);
            finish();
            return;
        }


        Logger.d(TAG, "connect the scene and the controller..");
        boolean repeatFlag = false;
        // Duplicates are found by remote id, and the loop stops at the first match.
        for (Remote existRemote : scene.getRemotes()) {
            if (existRemote.getId().equals(remote.getId())) {
                repeatFlag = true;

                break;
            }
        }
        this.scene = scene;
        if (repeatFlag) {


            final CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View dialogView = inflater.inflate(R.layout.repeat_remote_download, null);
            final EditText repeatEdit = (EditText) dialogView.findViewById(R.id.EditView_dialog_repeat_remote);
            dialogBuilder.setTitle(R.string.public_dialog_tittle_notice);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A blank name shows a toast and does not call dismiss, so the user can try
                    // again.
                    if (repeatEdit.getText() == null || repeatEdit.getText().toString().trim().equals("")) {
                        Toast.makeText(StbProviderSelectActivity.this, R.string.notice_rename_remote_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        remote.setName(repeatEdit.getText().toString().trim());
                        DbManager.getInstance().updateSceneRemote(StbProviderSelectActivity.this.scene, remote);
                        // Match type 1 marks the path for a renamed duplicate. The new-remote
                        // branch below sets 2.
                        RemoteDataManager.INSTANCE.setMatchType(1);

                        bindRemoteToProvider(remote, provider);
                        dialog.dismiss();
                    }

                }
            });


            dialogBuilder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });


            // The rename dialog is shown on a later main-thread pass, and only if the activity
            // still exists. The loading dialog is dismissed at the same time, so the two do not
            // overlap.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()) {
                        dialogBuilder.create().show();
                        if (optionDialog != null && optionDialog.isShowing() && !isDestroyed()) {
                            optionDialog.dismiss();
                        }
                    }
                }
            });
            return;

        } else {

            Logger.e(TAG, "realCtr.getCtrModel().isMultiModel()=" + RemoteManager.getInstance().isMultiModel(remote));
            Logger.i(TAG, "saveRemoteAndFinish...........Device = " + SystemUtils.getDevice());

            // For a new remote the order is: add it to the scene, record the room's remote id, set
            // control mode 3 and page 0, then bind.
            databaseHelper.addRemoteToScene(scene, remote);
            RemoteDataManager.INSTANCE.setMatchType(2);

            application.saveRoomRemoteId(scene.getNo(), remote.getId());

            ControlModeManager.getInstance().setMode(3);
            IControlApplication.peekInstance().setCurrentPage(0);
            // bindRemoteToProvider may call finish synchronously when city is null. The next
            // statement still runs, because finish only schedules closing.
            bindRemoteToProvider(remote, provider);

            //地址和遥控器绑定
            VariableManager.getInstance().saveStbLocationMap(remote.getId(), locationKey);


        }

    }


    /**
     * Adapts the provider list for the ListView. Every item id is 0, and rows reuse convertView by
     * keeping the TextView in its tag.
     */
    class ProviderAdapter extends BaseAdapter {

        List<EpgProvider2> providers;

        public ProviderAdapter(List<EpgProvider2> providers) {
            this.providers = providers;
        }

        @Override
        public EpgProvider2 getItem(int position) {
            // A null list yields null, which onProviderSelected ignores.
            if (providers != null) {
                return providers.get(position);
            }

            return null;
        }


        @Override
        public int getCount() {
            if (providers != null) {
                return providers.size();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txtview_provider;

            if (convertView == null) {
                // The row is inflated without a parent, so the list sizes it when it is added.
                convertView = getLayoutInflater().inflate(R.layout.list_item_provider_select, null);
                txtview_provider = (TextView) convertView.findViewById(R.id.txtview_provider);

                convertView.setTag(txtview_provider);
            } else {
                txtview_provider = (TextView) convertView.getTag();
            }


            txtview_provider.setText(providers.get(position).getName());
            txtview_provider.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.text_head_black));

            return convertView;
        }
    }

}
