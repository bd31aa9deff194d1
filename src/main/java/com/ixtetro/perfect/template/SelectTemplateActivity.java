/*
 * Runs the screen where the user picks a machine type and a layout template before moving to the
 * next DIY step. It is the view half of SelectTemplateContract: clicks go to
 * SelectTemplatePresenter, and the presenter calls back to show pickers, labels, messages, the
 * login screen or the next activity. The two picker dialogs are created on first use and kept for
 * reuse, and their listeners pass the choice to the presenter and then close the dialog. The
 * screen also fills a horizontal row of course entries that open web pages, and it can show a tip
 * dialog about the rules.
 */
package com.ixtetro.perfect.template;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.LayoutUtils.LayoutCounter;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.UserDataManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.DiyStepTwoActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.icontrol.IxtetroQrCodeScanActivity;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.perfect.data.bean.CourseVideo;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SelectTemplateActivity extends BaseActivity implements SelectTemplateContract.TemplateView {

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.rlayout_type)
    RelativeLayout rlayoutType;
    @BindView(R.id.rlayout_model)
    RelativeLayout rlayoutModel;
    @BindView(R.id.btn_next)
    Button         btnNext;
    @BindView(R.id.text_type)
    TextView       textType;
    @BindView(R.id.text_template)
    TextView       textTemplate;
    @BindView(R.id.img_bottom_banner)
    ImageView      imgBottomBanner;
    @BindView(R.id.recycler_video)
    RecyclerView   recyclerVideo;

    /**
     * Created in onCreate after the views are bound. Every click and dialog callback goes through
     * it.
     */
    SelectTemplateContract.TemplatePresenter presenter;

    /**
     * Built on the first showMachineTypes call and reused afterwards.
     */
    MachineTypeDialog  machineTypeDialog;

    ModelsDialog  modelsDialog;


    RecyclerView.LayoutManager layoutManager;
    RecyclerView.ItemDecoration itemDecoration;
    //适配器
    VideoAdapter videoAdapter;

    /**
     * Cached in onCreate and used by showTemplate to pick a model's display name.
     */
    Language language;

    Dialog perfectCodeTipDialog;



    @Override
    public void showMachineType(Integer type) {

        String name = RemoteNameUtil.getMachineTypeName(type);

        textType.setText(name);
    }

    /**
     * Nothing on screen is reset when the presenter reports that its data was cleared.
     */
    @Override
    public void onDataCleared() {

    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void showMachineTypes(List<Integer> types) {

        // The type list is only read when the dialog is first built. Types passed on later calls
        // are not applied to the existing dialog.
        if (machineTypeDialog == null) {
            machineTypeDialog = new MachineTypeDialog(this, types, new MachineTypeDialog.OnTypeSelectedListener() {
                @Override
                public void onTypeSelected(Integer type) {

                    // The presenter is told first, and then the dialog closes.
                    presenter.selectMachineType(type);

                    machineTypeDialog.dismiss();
                }
            });
        }

        if (!machineTypeDialog.isShowing()) {
            machineTypeDialog.show();
        }

    }

    @Override
    public void gotoLogin() {

        // Opens login for a result, so onActivityResult can resume the next step after a
        // successful login.
        Intent it = new Intent(this, TiQiaLoginActivity.class);
        it.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_I);
        startActivityForResult(it, IxtetroQrCodeScanActivity.REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked. Any returning activity that reports
        // RESULT_LOGIN_SUCCESS makes the presenter try the next step again.
        if (resultCode == TiQiaLoginActivity.RESULT_LOGIN_SUCCESS) {
            presenter.onNextClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before the course list, presenter and tip dialog below use them.
        setContentView(R.layout.activity_select_template);

        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white));


        // Builds three course entries. The first entry's link depends on whether the language is
        // simplified Chinese, and the other two are the same in every language, each with its own
        // icon.
        List<CourseVideo> videos = new ArrayList<>();

        if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
            videos.add(new CourseVideo("http://v.youku.com/v_show/id_XMTg1NTA3ODc0NA==.html", R.drawable.icon_course_otg));
        } else {
            videos.add(new CourseVideo("https://h5.shop.example/h5/mall/diy_cource_otg.html",R.drawable.icon_course_otg));
        }

        videos.add(new CourseVideo("https://h5.shop.example/h5/mall/diy_cource_ubang.html",R.drawable.icon_course_zazau));

        videos.add(new CourseVideo("https://h5.shop.example/h5/mall/diy_cource_socket.html",R.drawable.icon_course_chazuo));

        videoAdapter = new VideoAdapter(videos);
        //布局管理器

        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);


        recyclerVideo.setAdapter(videoAdapter);
        // Entries scroll horizontally. The transparent vertical divider added below only adds
        // spacing between them.
        recyclerVideo.setLayoutManager(layoutManager);
        //分割线属性
        itemDecoration = new VerticalDividerItemDecoration.Builder(this)
                .color(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.transparent))
                .sizeResId(R.dimen.divider_height_15)
                .build();

        //添加分割线
        recyclerVideo.addItemDecoration(itemDecoration);


        // Passing this makes the activity the presenter's view.
        presenter = new SelectTemplatePresenter(this);

        language = Language.getCurrent();

        // Offers the tip dialog when the screen opens, subject to the check inside
        // showPerfectCodeTip.
        showPerfectCodeTip();

        imgBottomBanner.setVisibility(View.VISIBLE);


    }

    @OnClick({R.id.rlayout_left_btn, R.id.rlayout_type, R.id.rlayout_model, R.id.btn_next, R.id.img_bottom_banner})
    public void onViewClicked(View view) {
        // Back closes the screen. Type, model and next are handed to the presenter, and the banner
        // opens the rules page through UrlNavigator.
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.rlayout_type:
                presenter.showMachineTypePicker();
                break;
            case R.id.rlayout_model:
                presenter.showModelPicker();
                break;
            case R.id.btn_next:
                presenter.onNextClicked();
                break;
            case R.id.img_bottom_banner:
                UrlNavigator.openCoolPlayUrl("https://h5.shop.example/h5/app/icontrol/perfect_code/perfect_code_rules.html");
                break;

        }
    }



    @Override
    public void openDiyStepTwo(Integer machineType, LayoutCounter model) {

        // Forwards three values from the intent that started this screen: the scene id defaults to
        // -1, the machine type defaults to 0, and the brand JSON is null when absent. It then adds
        // the chosen type, the model id, ISNEWDIY set to true and operate set to create.
        Intent it = new Intent(this, DiyStepTwoActivity.class);

        Intent intent = getIntent();
        it.putExtra("intent_params_scene_id", intent.getIntExtra("intent_params_scene_id", -1));
        it.putExtra("intent_params_machine_type", intent.getIntExtra("intent_params_machine_type", 0));
        it.putExtra("intent_params_brand_json", intent.getStringExtra("intent_params_brand_json"));
        it.putExtra("ISNEWDIY", true);
        it.putExtra("operate", "create");
        it.putExtra("machineType", machineType);
        // The model must be non-null here, since its id is read.
        it.putExtra("select_model_id", model.getId());
        startActivity(it);

    }


    @Override
    public void showTemplate(LayoutCounter model) {
        String name;

        // A null model clears the label.
        if (model == null) {
            name= "";
        } else {
            if (language == Language.SIMPLIFIED_CHINESE) {
                name= model.getSimplifiedChineseName();
            } else if (language == Language.TRADITIONAL_CHINESE) {
                name= model.getTraditionalChineseName();
            } else {
                name= model.getDefaultName();
            }
        }

        textTemplate.setText(name);
    }





    @Override
    public void showModels(List<LayoutCounter> models) {

        // Unlike the type dialog, this one receives the model list on every call, so it shows the
        // list from the most recent call.
        if (modelsDialog == null) {
            modelsDialog = new ModelsDialog(this, new ModelsDialog.OnModelSelectedListener() {
                @Override
                public void onModelSelected(LayoutCounter model) {

                    presenter.selectModel(model);

                    modelsDialog.dismiss();
                }
            });
        }

        modelsDialog.setModels(models);

        if (!modelsDialog.isShowing()) {
            modelsDialog.show();
        }


    }

    @Override
    public void showPerfectCodeTip() {
        // The tip appears only while UserDataManager reports isDiyFirstRuleTipShown as true. The
        // dialog is built once and reused.
        if (UserDataManager.getInstance().isDiyFirstRuleTipShown()) {

            if (perfectCodeTipDialog == null) {
                perfectCodeTipDialog = new Dialog(this, R.style.Dialog_No_Bg);
                perfectCodeTipDialog.setContentView(R.layout.dialog_perfect_code_tip);
                Button btnGet = perfectCodeTipDialog.findViewById(R.id.btn_get);
                // The get button closes the tip and opens the rules page, while the close icon
                // below only dismisses it.
                btnGet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        perfectCodeTipDialog.dismiss();

                        UrlNavigator.openCoolPlayUrl("https://h5.shop.example/h5/app/icontrol/perfect_code/perfect_code_rules.html");
                    }
                });


                ImageView imgClose = perfectCodeTipDialog.findViewById(R.id.img_close);
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        perfectCodeTipDialog.dismiss();
                    }
                });
            }


            // Keeps an already visible tip from being shown a second time.
            if (!perfectCodeTipDialog.isShowing()) {
                perfectCodeTipDialog.show();
            }

        }
    }
}
