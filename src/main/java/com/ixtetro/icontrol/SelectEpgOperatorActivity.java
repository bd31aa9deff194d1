/*
 * Lets the user choose the TV program-guide provider for the remote in the displayed scene.
 * initEpgRemote loads or creates that remote's ChannelConfig. If the config has no provider yet,
 * the city is located first, behind a coarse-location permission flow, and the provider list is
 * then fetched. Otherwise the list is fetched straight away. The fetched list fills the ListView
 * through the adapter. On confirm, saveOperator fetches the channel numbers for the chosen
 * provider, stores them in the config, reports the change and finishes. A single progress dialog
 * is shared by these asynchronous steps, and each end path dismisses it.
 */
package com.ixtetro.icontrol;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.SettingClient;
import com.ixtetro.icontrol.entity.LocationInfo;
import com.ixtetro.icontrol.loc.LocationCallbacks.LocationCallback;
import com.ixtetro.icontrol.loc.LocationManager;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.City;
import com.ixtetro.tv.entity.EpgProvider2;
import com.ixtetro.tv.entity.ProviderNumsResult;

import app.callback.TvListener;

import java.util.List;

/**
 * 切换运营商
 */

@permissions.dispatcher.RuntimePermissions
public class SelectEpgOperatorActivity extends BaseActivity {
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;

    @BindView(R.id.listview_operator)
    ListView mListviewOperator;
    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;
    @BindView(R.id.llayout_retry)
    LinearLayout mLlayoutRetry;

    /**
     * Created lazily by showProgress and reused for every load. dismissProgress accepts it being
     * null or already hidden.
     */
    LoadingDialog progressDialog;
    /**
     * ChannelConfig of the current remote; locateCity sets its city id and saveOperator fills in
     * channel numbers and provider before it is stored.
     */
    private ChannelConfig epgRemote;
    City city;
    /**
     * Null until queryProviders succeeds; the adapter reports zero rows until then.
     */
    private List<EpgProvider2> providers;

    /**
     * Row picked in the list, or -1 when nothing is picked; it is an index into providers.
     */
    private int selectedIndex = -1;
    private String remoteId;

    /**
     * Queries the channel numbers for the picked provider in the config's city, then stores and
     * reports the updated config inside the callback and finishes there.
     */
    private void saveOperator() {
        // With no row picked, confirming just closes the screen and changes nothing.
        if (selectedIndex == -1) {
            finish();
            return;
        }

        SettingClient client = new SettingClient(getApplicationContext());
        client.queryChannelNums(epgRemote.getCity_id(), providers.get(selectedIndex), new TvListener.ChannelNumsListener() {
            @Override
            public void onChannelNumsLoaded(int code, ProviderNumsResult data) {
                // On a failed query only a toast appears and the activity stays open, so the user
                // can confirm again.
                if (data == null) {
                    ToastUtil.show(SelectEpgOperatorActivity.this, getString(R.string.get_something_failed));
                    return;
                }
                // Captured before a reset provider can overwrite provider_id, so
                // saveChannelProvider receives both the old and the new provider id.
                int operator = epgRemote.getProvider_id();
                List<ChannelNum> list = data.getNums();
                EpgProvider2 resetProvider = data.getReset_provider();
                // With no number list, channel numbers and provider are left as they were, but the
                // config is still enabled and stored below.
                if (list != null) {
                    for (ChannelNum num : list) {
                        num.setEnable(true);
                    }

                    epgRemote.setChannelNums(list);
                    // The server may substitute a different provider; both the provider object and
                    // its id are switched so they stay consistent.
                    if (resetProvider != null) {
                        epgRemote.setProvider(resetProvider);
                        epgRemote.setProvider_id(resetProvider.getId());
                    }

                }

                epgRemote.setEnable(true);
                DbManager.getInstance().saveChannelConfig(epgRemote);
                DbManager.getInstance().updateChannelConfig(epgRemote);

                // The activity finishes without waiting for this call, and its callback ignores
                // the result code.
                new SettingClient(SelectEpgOperatorActivity.this).saveChannelProvider(epgRemote.getCity_id(), operator, epgRemote.getProvider_id(), epgRemote.getRemote_id(), new TvListener.ChannelUpdateListener() {
                    @Override
                    public void onChannelConfigUpdated(int code) {

                    }
                });

                // finish is posted to the UI thread because this code runs inside the client's
                // callback, which is not assumed to be on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });


    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Resolves the config for the remote in the displayed scene. Without a stored provider, the
     * city is located first; otherwise providers load at once. The progress dialog shown here is
     * dismissed in the provider-load callback, or when locating or the permission fails.
     */
    private void initEpgRemote() {
        showProgress();
        // The remote is found by the displayed scene's id, so the config belongs to whatever scene
        // is showing when this runs.
        int sceneId = IControlApplication.peekInstance().getDisplayedSceneId();
        remoteId = IControlApplication.peekInstance().getRoomRemoteIdByIndex(sceneId);

        epgRemote = DbManager.getInstance().getChannelConfigByRemoteId(remoteId);
        // A missing config is created enabled with only the remote id and stored at once, so later
        // lookups find it.
        if (epgRemote == null) {
            epgRemote = new ChannelConfig();
            epgRemote.setRemote_id(remoteId);
            epgRemote.setEnable(true);
            DbManager.getInstance().saveChannelConfig(epgRemote);
            DbManager.getInstance().updateChannelConfig(epgRemote);
        }

        if (epgRemote.getProvider() == null) {
            int checkResult = PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

            // If coarse location is denied, the rationale dialog comes first; otherwise the
            // coarse-location request is made directly.
            if (checkResult == PackageManager.PERMISSION_DENIED) {
                // With a null request, the rationale's Allow button starts the request itself and
                // Deny only hides the progress dialog.
                showLocationRationale(null);
            } else {
                CoarseLocationPermissionHelper2.requestPermissions(SelectEpgOperatorActivity.this);
            }
        } else {
            loadProviders();
        }
    }

    /**
     * Fetches the providers for the config's city and remote. On code 0 the list is shown; any
     * other code swaps the list and confirm button for the retry row. Both branches dismiss the
     * progress dialog on the UI thread.
     */
    private void loadProviders() {
        SettingClient client = new SettingClient(this);
        client.queryProviders(epgRemote.getCity_id(), remoteId, new TvListener.ProvidersListener() {
            @Override
            public void onProvidersLoaded(int code, List<EpgProvider2> plist) {

                if (code == 0) {
                    // Assigned before notifyDataSetChanged is posted, so the adapter reads the new
                    // list when it redraws.
                    providers = plist;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            adapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            mLlayoutRetry.setVisibility(View.VISIBLE);
                            mBtnConfirm.setVisibility(View.GONE);
                            mListviewOperator.setVisibility(View.GONE);
                        }
                    });

                }
            }
        });
    }

    /**
     * Safe to call repeatedly, as on retry: the dialog is created once and shown only if hidden.
     */
    private void showProgress() {
        if (progressDialog == null)
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Reads providers and selectedIndex directly, so it must be notified after either one changes.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (providers == null)
                return 0;
            else
                return providers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when there is no list instead of indexing an empty one.
            return providers != null && providers.size() != 0 ? providers.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProviderViewHolder viewHolder;
            // Rows are recycled. The holder stored in the view's tag saves looking up the child
            // views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectEpgOperatorActivity.this).inflate(R.layout.epg_provider_select, null);
                viewHolder = new ProviderViewHolder();
                viewHolder.providerNameView = (TextView) convertView.findViewById(R.id.provider_name);
                viewHolder.providerRadioButton = (RadioButton) convertView.findViewById(R.id.checkbox_provider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProviderViewHolder) convertView.getTag();
            }

            viewHolder.providerNameView.setText(providers.get(position).getName());
            // Both states are set explicitly because a recycled row still carries the checked
            // state of the row it showed before.
            if (selectedIndex == position) {
                viewHolder.providerRadioButton.setChecked(true);
            } else {
                viewHolder.providerRadioButton.setChecked(false);
            }

            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_epg_operator);
        StatusBarUtil.applyStatusBar(this);
        ButterKnife.bind(this);
        txtviewTitle.setText(R.string.change_operator);
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveOperator();
            }
        });
        mListviewOperator.setAdapter(adapter);
        // Only records the index and redraws; nothing is saved until confirm is pressed.
        mListviewOperator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });

        // Restores the views that the failed load hid, then reruns the whole resolution, including
        // locating when no provider is stored.
        mLlayoutRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlayoutRetry.setVisibility(View.GONE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mListviewOperator.setVisibility(View.VISIBLE);
                initEpgRemote();
            }
        });

        initEpgRemote();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the permission result to CoarseLocationPermissionHelper2 with this activity, so
        // the outcome can reach the annotated location methods below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CoarseLocationPermissionHelper2.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Runs once coarse location is allowed. It resolves the device location to a stored city, then
     * loads that city's providers.
     */
    @permissions.dispatcher.NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void locateCity() {
        LocationManager locationManager = LocationManager.getInstance(getApplicationContext());
        locationManager.locate(new LocationCallback() {
            @Override
            public void onLocation(LocationInfo info) {
                // A location without province or city is treated like no location: the progress
                // dialog is hidden and "locate failed" is shown.
                if (info == null || info.getProvince() == null || info.getCity() == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            ToastUtil.show(SelectEpgOperatorActivity.this, getString(R.string.locate_failed));

                        }
                    });
                } else {
                    // If no stored city matches the location, only the progress dialog is
                    // dismissed: no message and no provider load.
                    city = DbManager.getInstance().getCityByLocation(info);
                    if (city != null) {
                        VariableManager.saveStbLocation(info);
                        // The city id is set only on the in-memory config here; it is persisted
                        // later by saveOperator.
                        epgRemote.setCity_id(city.getCity_id());
                        loadProviders();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        });
                    }
                }
            }
        });
    }

    @permissions.dispatcher.OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showLocationRationale(final permissions.dispatcher.PermissionRequest callback) {

        // No dialog is built for an activity that has already been destroyed.
        if (isDestroyed())
            return;

        // Records that the rationale was shown; showLocationDeniedDialog checks this flag and then
        // skips its own settings dialog.
        VariableManager.getInstance().setLocationDenyDialogShown();

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_location_rationale);
        builder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Also called directly with a null request from initEpgRemote, so each button
                // handles both cases.
                if (callback != null) {
                    callback.cancel();
                }
                dialog.dismiss();
                dismissProgress();
            }
        });

        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.proceed();
                } else {
                    CoarseLocationPermissionHelper2.requestPermissions(SelectEpgOperatorActivity.this);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * When the user has chosen never to be asked again, the only action is hiding the progress
     * dialog; no provider load follows.
     */
    @permissions.dispatcher.OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    void onLocationPermissionGranted() {
        dismissProgress();
    }

    @permissions.dispatcher.OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showLocationDeniedDialog() {
        dismissProgress();
        // Shown only when the activity is alive and the rationale has not been shown; its OK
        // button opens this app's system settings page.
        if (!isDestroyed() && !VariableManager.getInstance().isLocationDenyDialogShown()) {
            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
            builder.setTitle(R.string.public_dialog_tittle_notice);
            builder.setMessage(R.string.permission_location_denied);
            builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set because the settings screen is started as a separate task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Holds the name label and radio button of one recycled row.
     */
    private class ProviderViewHolder {
        TextView providerNameView;
        RadioButton providerRadioButton;
    }
}
