/*
 * Turns a tap on a promotion block into navigation. onBlockClick switches on the block id given at
 * construction and then opens a web page through UrlNavigator, starts an in-app screen, shows a
 * toast, or does nothing. An id that matches no case falls back to the FreeBlock, whose page field
 * names an activity class that is started with its JSON page parameters. The free-mode flag
 * changes only the BUY_HAPPY case. The blood-oxygen case shares a persisted flag with a tips
 * dialog, so the dialog appears only until it has been shown once.
 */
package com.ixtetro.freeblocks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.DensityUtil;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.UserDataManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.icontrol.health.HealthMainActivity;
import com.ixtetro.mall.entity.FreeBlock;
import com.ixtetro.mall.main.MallShopMainActivity;

public class FreeBlockAction {

    /**
     * Callback with no arguments; setListener stores it in the listener field.
     */
    public interface ActionListener {
        void onAction();
    }

    /**
     * One of the FreeBlockManager id constants; it chooses the switch case in onBlockClick even
     * when block is null.
     */
    int blockId;
    /**
     * True when the list was built for free mode; only the BUY_HAPPY case reads it.
     */
    boolean freeMode;
    ActionListener listener;
    /**
     * Server-supplied block; null for the built-in default items, which then depend on their id
     * alone.
     */
    FreeBlock block;

    public FreeBlockAction(int blockId, boolean freeMode, FreeBlock block) {
        this.blockId = blockId;
        this.freeMode = freeMode;
        this.block = block;
    }

    /**
     * Starts an activity by its fully qualified class name, so the target comes from configuration
     * data rather than from a compile-time class. The intent returned by DensityUtil.putPageParams
     * is the one that gets started. FLAG_ACTIVITY_NEW_TASK is set because the start goes through
     * an application-level object rather than an Activity.
     */
    private void launchActivity(String className, String paramJson) {
        Intent intent = new Intent();
        intent.setClassName(IControlApplication.getAppContext(), className);
        Intent pageIntent = DensityUtil.putPageParams(intent, paramJson);
        pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IControlApplication.peekInstance().startActivity(pageIntent);
    }

    /**
     * Builds the first-time blood-oxygen tips dialog from a layout with no background.
     * Html.fromHtml fills the tip text so the font tags render their parts in red. The button
     * opens the health screen and then closes the dialog.
     */
    private void showSpo2Tips(Context context){
        final Dialog dialog = new Dialog(context, R.style.Dialog_No_Bg);
        dialog.setContentView(R.layout.dialog_spo2_first_tips);

        TextView spo2tips1View = (TextView)dialog.findViewById(R.id.spo2tips1View);
        Button iknowButton = (Button)dialog.findViewById(R.id.iknowBtn);
        spo2tips1View.setText(Html.fromHtml("1.现在出现了<<font color='#e43a3d'>无发热感染新型冠状病毒的病例</font>，初期很难觉察感染，症状之一是<font color='#e43a3d'>血氧饱和度不断下降</font>，从而导致呼吸困难。我们开发了一个软件功能，让手机可以测试血氧，手机摄像头测血氧并不替代医学检测，如果您没有血氧仪或其他检测手段，我们建议您<font color='#e43a3d'>每天10:00和15:00</font>用手机测量两次血氧。抗新冠人人有责。"));
        iknowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is not an Activity, so NEW_TASK must be added before
                // starting.
                Intent intent = new Intent(IControlApplication.getAppContext(), HealthMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IControlApplication.getAppContext().startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
        // The flag is stored as soon as the dialog shows, so later clicks go straight to the
        // health screen whether or not the button was pressed.
        UserDataManager.getInstance().setSpo2MeasureTipsDialogShown(true);
    }

    public FreeBlock getBlock() {
        return block;
    }

    /**
     * Opens the native mall screen; BUY_HAPPY uses this when not in free mode.
     */
    public void openMall(){
        Intent intent = new Intent(IControlApplication.getAppContext(), MallShopMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IControlApplication.peekInstance().startActivity(intent);
    }

    /**
     * view is used only by MEASURE_SPO2, which needs its context to host the dialog; the other
     * cases start screens from the application context. Each case ends with break, so exactly one
     * action runs per click.
     */
    public void onBlockClick(View view) {
        switch (blockId) {
            case FreeBlockManager.BUY_HAPPY:
                StatisticsUtil.trackEvent("免费产品", "土豪直接买", "点击", "N/A");
                // In free mode this opens the product web page; otherwise it opens the native
                // mall.
                if (freeMode)
                    UrlNavigator.openUrl("https://h5.shop.example/h5/mall/product.html?product_type=100001");
                else {
                    openMall();
                }

                break;
            case FreeBlockManager.MAKE_U:
                UrlNavigator.openMakeU();
                break;
            // RED_POCKET and TTQIAN_APP are matched here but perform no action on click.
            case FreeBlockManager.RED_POCKET:
                //do nothing
                break;
            case FreeBlockManager.FREE_BLOCK_ID_LUCKY_DRAW:
                UrlNavigator.openUrl("https://h5.shop.example/h5/FreeOrder/lucky_draw.html");
                break;
            case FreeBlockManager.GOLDSAND_OTG:
                UrlNavigator.openUrl("https://h5.shop.example/h5/FreeOrder/duobao_detail.html");
                break;
            case FreeBlockManager.WAIT_PLEASE:
                Toast.makeText(IControlApplication.getAppContext(), R.string.please_to_wait, Toast.LENGTH_SHORT).show();
                break;

            case FreeBlockManager.FREE_ORDER:
                StatisticsUtil.trackEvent("免费产品", "砍砍免费拿", "点击", "N/A");
                // Records that the free-order entry was clicked before its page opens.
                UserDataManager.getInstance().setFreeOrderClicked();
                UrlNavigator.openUrl("https://h5.shop.example/h5/FreeOrder/orderfree.html");
                break;
            case FreeBlockManager.TTQIAN_APP:
                //do nothing
                break;

            case FreeBlockManager.SECRET_PHOTO:
                // The secret-photo page needs a signed-in user, meaning both app-ready and a
                // current user; otherwise the login screen opens instead.
                if(UserDataManager.getInstance().isAppReady() && UserDataManager.getInstance().getCurrentUser() != null) {
                    UrlNavigator.openUserUrl("https://photo.example/h5/secret_photo/index.html");
                }else{
                    Intent intent = new Intent(IControlApplication.getAppContext(), TiQiaLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    IControlApplication.getAppContext().startActivity(intent);
                }
                break;

            case FreeBlockManager.TAOBAO_NEW:
                UrlNavigator.openUrl("https://h5.shop.example/h5/FreeOrder/taobao_new_user.html");
                break;

            case FreeBlockManager.MEASURE_SPO2:
                // The first click shows the tips dialog, whose button leads to the health screen;
                // every later click opens the health screen directly.
                if (UserDataManager.getInstance().isSpo2MeasureTipsDialogShown()){
                    Intent intent = new Intent(IControlApplication.getAppContext(), HealthMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    IControlApplication.getAppContext().startActivity(intent);
                }else{
                    showSpo2Tips(view.getContext());
                }
                break;

            case FreeBlockManager.CREDIT_CARD:
                // Marking the one-penny dialog as shown also stops
                // FreeBlockManager.getFreeBlockList from logging its display statistic for this
                // block.
                UserDataManager.getInstance().setOnePennyRightDialogShown(true);
                UrlNavigator.openUrl("https://h5.shop.example/h5/FreeOrder/lucky_draw.html");
                break;
            default:
                // Handles server-defined ids that have no case above; an action built without a
                // block and with an unlisted id does nothing on click.
                if (block != null) {
                    launchActivity(block.getPage(), block.getPage_params());
                }
                break;
        }
    }

    public void setBlock(FreeBlock block) {
        this.block = block;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
