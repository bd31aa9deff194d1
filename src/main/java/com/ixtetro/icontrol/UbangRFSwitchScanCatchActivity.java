/*
 * Gives the user three ways to add a switch-type RF device: a QR scan screen, a manual catch
 * screen, or recovering plugs already bound to the current user from the server. Recovery shows a
 * loading dialog and requests the plug list with the user's token. The callback does no UI work
 * itself; it posts event 32010 or 32011. onEventMainThread receives that event on the main thread,
 * hides the dialog, and either maps each PlugInfo to an RfDevice for a recover dialog or shows a
 * toast. The EventBus registration in onCreate and the unregistration in onDestroy bound the
 * period in which these results can arrive.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.RFSwitchRecoverDialog;
import com.elnotra.widget.TextViewWithoutPaddings;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.mall.view.MallBrowserActivity;
import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.plug.bean.PlugInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UbangRFSwitchScanCatchActivity extends BaseActivity {
    /**
     * Intent extra key that tells the next screen which class opened it; its value is this class's
     * fully qualified name.
     */
    public static final String JUMP_FROM="jump_from";
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;


    @BindView(R.id.text_recover)
    TextViewWithoutPaddings textRecover;

    /**
     * The two navigation paths differ: the QR scan leaves this screen on the back stack, while the
     * manual path finishes it.
     */
    @OnClick({R.id.btn_scan, R.id.rlayout_left_btn, R.id.text_way_manual, R.id.text_recover, R.id.img_look})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_scan:

                gotoQrCodeScan();

                break;
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.text_way_manual:
                gotoSwitchCatch();
                break;
            case R.id.text_recover:
                recoverDevices();
                break;
            case R.id.img_look:
                // The number 74 is handed unchanged to RfDeviceManager.getMallUrl, which picks the
                // page to open.
                openMallPage(74);
                break;
        }
    }

    /**
     * Needs progressDialog, which onCreate creates. The isShowing check stops a second tap from
     * showing the dialog again while a request is still pending. The result comes back as an
     * Event, so all UI changes happen in onEventMainThread.
     */
    private void recoverDevices(){
        if(!progressDialog.isShowing())
            progressDialog.show();

        PlugNetworkService networkService = new PlugNetworkService(this);
        networkService.requestPlugs(VariableManager.getInstance().getCurrentUser().getToken(), new PlugNetworkCallbacks.PlugListCallback() {
            @Override
            public void onResult(int code, List<PlugInfo> plugs) {
                // Only result code 10000 sends the plug list; any other code sends 32011 with no
                // payload, which the handler shows as an error toast.
                if(code==10000) {
                    // 32010: plug list loaded
                    Event evt = new Event(32010, plugs);
                    evt.send();
                }else{
                    // 32011: plug list request failed
                    Event evt = new Event(32011);
                    evt.send();
                }
            }
        });
    }
    @BindView(R.id.btn_scan)
    Button btnScan;
    @BindView(R.id.img_look)
    ImageView mImgLook;

    /**
     * Created in onCreate; recoverDevices and both event branches assume it is non-null.
     */
    LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubang_rf_door_mag_scan_catch);
        ButterKnife.bind(this);
        // Must be registered before any recovery request, or the result event reaches no
        // subscriber and the loading dialog stays up.
        EventBus.getDefault().register(this);
        // Adds the screen to the application's stopped-activity list, which the catch screens act
        // on through finishStoppedActivities; onDestroy removes it again.
        IControlApplication.getInstance().addStoppedActivity(this);
        txtviewTitle.setText(getString(R.string.paired_rf_device));
        rlayoutRightBtn.setVisibility(View.GONE);
        progressDialog = new LoadingDialog(this,R.style.CustomProgressDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        // Underlines the manual-pairing and recover text views so they look like links.
        textWayManual.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
        textRecover.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);


        // The mall icon appears only when the current language is simplified Chinese.
        if(Language.getCurrentLanguage() == Language.SIMPLIFIED_CHINESE) {
            mImgLook.setVisibility(View.VISIBLE);
        } else {
            mImgLook.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        IControlApplication.getInstance().removeStoppedActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event evt) {
        if (evt.getId() == 32010) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // The payload is the List<PlugInfo> that recoverDevices put into event 32010; a null
            // or empty list falls through to the "nothing to recover" toast.
            List<PlugInfo> plugs = (List<PlugInfo>)evt.getObject();
            if(plugs!=null && plugs.size()>0){
                List<RfDevice> rfDevices = new ArrayList<>();
                for(PlugInfo info : plugs){
                    RfDevice rfDevice = new RfDevice();
                    // Every recovered device gets owner type 1, and its fields are copied one to
                    // one from the server record: type, device address, name as model, time and
                    // picture as icon.
                    rfDevice.setOwnerType(1);
                    rfDevice.setType(info.getType());
                    rfDevice.setAddress(info.getDevice());
                    rfDevice.setModel(info.getName());
                    rfDevice.setCatchedTime(info.getTime().getTime());
                    rfDevice.setIconName(info.getPic());
                    rfDevices.add(rfDevice);
                }
                showRecoverDialog(rfDevices);
                // Logged once for each successful recovery, with a fixed label, however many
                // devices the list holds.
                StatisticsUtil.onEventAddDevicesUbang("强电盒子");
            }else{
                Toast.makeText(this, getString(R.string.ubang_switch_recover_null), Toast.LENGTH_SHORT).show();
            }

        } else if (evt.getId() == 32011) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            Toast.makeText(this, getString(R.string.ubang_switch_recover_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void openMallPage(int deviceType) {

        String url = RfDeviceManager.getMallUrl(deviceType);

        Intent intent = new Intent(this, MallBrowserActivity.class);
        intent.putExtra("intent_param_url", url);
        startActivity(intent);
    }
    @BindView(R.id.text_way_manual)
    TextView textWayManual;

    /**
     * Finishes this screen after launching the manual catch screen, so going back from there skips
     * this chooser.
     */
    void gotoSwitchCatch(){
        Intent intent=new Intent(this, UbangRFSwitchCatchActivity.class);
        intent.putExtra(JUMP_FROM, getClass().getName());
        startActivity(intent);
        finish();
    }



    /**
     * The dialog receives the full mapped list; what it does with the selection is left to
     * RFSwitchRecoverDialog.
     */
    void showRecoverDialog(List<RfDevice> rfDevices){
            RFSwitchRecoverDialog rfSwitchRecoverDialog=new RFSwitchRecoverDialog(this);
            rfSwitchRecoverDialog.setDevices(rfDevices);
            rfSwitchRecoverDialog.show();

    }
    /**
     * Unlike gotoSwitchCatch, this keeps the activity alive, so backing out of the scanner returns
     * here.
     */
    void gotoQrCodeScan(){
        Intent intent=new Intent(this, IxtetroQrCodeScanActivity.class);
        intent.putExtra(JUMP_FROM, getClass().getName());
        startActivity(intent);
    }
}
