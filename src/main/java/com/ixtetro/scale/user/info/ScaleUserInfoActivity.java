/*
 * Shows one scale member's profile (portrait, name, sex, birth month, height) and lets the user
 * edit or delete it, acting as the View2 half of a view–presenter pair. onCreate binds the views,
 * registers for EventBus events and builds a ScaleUserInfoPresenter from the JSON member passed in
 * the launching Intent. From then on, row clicks go to the presenter's open methods, which call
 * back into the picker and dialog methods here, and confirmed choices go back through the
 * presenter's set methods. Each dialog is built on first use, cached in a field and reused.
 * Portrait choices arrive as events that are forwarded to the presenter, and a successful save or
 * delete closes the screen through finishWithResult.
 */
package com.ixtetro.scale.user.info;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.SelectDialog;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.BitmapUtil;
import com.elnotra.util.ImageLoader;
import com.elnotra.widget.MyRadioGroup;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.icontrol.BaseFragmentActivity;
import com.ixtetro.icontrol.PhotoSelectActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.scale.user.localpic.LocalPictureActivity;
import com.ixtetro.scale.user.modify.name.ModifyUserNameActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 秤用户信息界面
 */
public class ScaleUserInfoActivity extends BaseFragmentActivity implements ScaleUserInfoContract.View2 {

    /**
     * Intent extra key for the member serialized as JSON; onCreate reads it, and openNameEditor
     * writes the same literal key when starting the name editor.
     */
    public final static String EXTRA_USER_PARAM = "intent_param_user";

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.txtbtn_right)
    TextView txtbtnRight;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    @BindView(R.id.img_portrait)
    CircleImageView imgPortrait;
    @BindView(R.id.rlayout_portrait)
    RelativeLayout rlayoutPortrait;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.rlayout_name)
    RelativeLayout rlayoutName;
    @BindView(R.id.text_sex)
    TextView textSex;
    @BindView(R.id.rlayout_sex)
    RelativeLayout rlayoutSex;
    @BindView(R.id.text_born)
    TextView textBorn;
    @BindView(R.id.rlayout_born)
    RelativeLayout rlayoutBorn;
    @BindView(R.id.text_height)
    TextView textHeight;
    @BindView(R.id.rlayout_height)
    RelativeLayout rlayoutHeight;
    @BindView(R.id.btn_delete)
    Button btnDelete;

    /**
     * Built in onCreate from the member extra; every click handler and the event forwarding go
     * through it.
     */
    ScaleUserInfoContract.Actions presenter;

    /**
     * Dialogs are built on the first request and cached, so later opens reuse the same instance
     * together with the listeners it was built with.
     */
    CommonDialog deleteDialog;
    SelectDialog pictureDialog;
    SelectDialog sexDialog;
    SelectDialog heightDialog;
    SelectDialog birthdayDialog;

    /**
     * Values picked on the birthday and height wheels; the picker select callbacks fill them, and
     * they reach the presenter only when the dialog's positive button is pressed.
     */
    Date selectedBirthday;
    int selectedHeight;
    /**
     * Sex code for this screen, where 0 means male and anything else female; it also picks the
     * fallback drawable given to ImageLoader (_31 for 0, _32 otherwise). It starts at 0 and is
     * taken from the member only when the sex dialog is first built.
     */
    int selectedSex = 0;

    @Override
    public void showUser(BalanceMember user) {
        textName.setText(user.getName());
        textSex.setText(getString(user.getSex() == 0 ? R.string.txt_sex_male : R.string.txt_sex_female));
        textBorn.setText(new SimpleDateFormat("yyyy/MM").format(user.getBirthday()));
        textHeight.setText(user.getStature() + getString(R.string.unit_cm));
        loadPortrait(user.getPortrait());
    }

    @Override
    public void loadPortrait(String portrait) {
        if (portrait.contains("assets://")) portrait = "file:///android_asset/pics/scale/" + portrait.substring(portrait.lastIndexOf("/"));
        ImageLoader.getInstance(this).displayImage(imgPortrait, portrait, selectedSex == 0 ? R.drawable.weighing_icon_portrait_31 : R.drawable.weighing_icon_portrait_32);
    }

    @Override
    public void showName(String userName) {
        textName.setText(userName);
    }

    @Override
    public void showBirthday(Date date) {
        textBorn.setText(new SimpleDateFormat("yyyy/MM").format(date));
    }

    @Override
    public void showHeight(int height) {
        textHeight.setText(String.valueOf(height) + "厘米");
    }

    @Override
    public void showSex(int sex) {
        textSex.setText(getString(sex == 0 ? R.string.txt_sex_male : R.string.txt_sex_female));
    }

    @Override
    public void showPortrait(String portrait, boolean isUrl) {
        if (isUrl)
            ImageLoader.getInstance(IControlApplication.getAppContext()).displayImage(imgPortrait, portrait, selectedSex == 0 ? R.drawable.weighing_icon_portrait_31 : R.drawable.weighing_icon_portrait_32);
        else imgPortrait.setImageBitmap(BitmapUtil.getBitmap(portrait, isUrl));
    }
    

    /**
     * While registered (between onCreate and onDestroy), receives every EventBus Event on the main
     * thread and lets the presenter pick out the portrait-result types.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        presenter.onEventMainThread(event);
    }

    @Override
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void openNameEditor(BalanceMember user, int reqCode) {
        Intent intent = new Intent(this, ModifyUserNameActivity.class);
        intent.putExtra("intent_param_user", JSON.toJSONString(user));
        startActivityForResult(intent, 819);
    }

    @Override
    public void showDeleteDialog(BalanceMember user) {
        if (deleteDialog == null) {
            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
            builder.setTitle(R.string.public_dialog_tittle_notice);

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete_scale_user, null);
            TextView text_name = (TextView) view.findViewById(R.id.text_name);
            text_name.setText(String.format(getString(R.string.delete_scale_user), user.getName()));
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.deleteUser();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setView(view);
            deleteDialog = builder.create();
        }
        if (!deleteDialog.isShowing()) deleteDialog.show();
    }

    @Override
    public void showPicturePicker(BalanceMember user) {
        if (pictureDialog == null) {
            SelectDialog.Builder builder = new SelectDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_picture_select, null);
            TextView text_photo = (TextView) view.findViewById(R.id.text_photo);
            TextView text_icon = (TextView) view.findViewById(R.id.text_icon);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            text_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ScaleUserInfoActivity.this, PhotoSelectActivity.class);
                    intent.putExtra("Multitude", false);
                    startActivity(intent);
                    pictureDialog.dismiss();
                }
            });

            text_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ScaleUserInfoActivity.this, LocalPictureActivity.class);
                    startActivity(intent);
                    pictureDialog.dismiss();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pictureDialog.dismiss();
                }
            });
            builder.setView(view);
            pictureDialog = builder.create();
        }
        if (!pictureDialog.isShowing()) pictureDialog.show();
    }

    @Override
    public void showSexPicker(BalanceMember user) {
        if (sexDialog == null) {
            SelectDialog.Builder builder = new SelectDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_sex_select, null);
            TextView negativeButton = view.findViewById(R.id.negativeButton);
            TextView positiveButton = view.findViewById(R.id.positiveButton);
            MyRadioGroup rg_sex = view.findViewById(R.id.rg_sex);
            selectedSex = user.getSex();
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sexDialog.dismiss();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.setSex(selectedSex);
                    sexDialog.dismiss();
                }
            });
            rg_sex.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(MyRadioGroup myRadioGroup, int i) {
                    switch (i) {
                        case R.id.rb_men:
                            selectedSex = 0;
                            break;
                        case R.id.rb_women:
                            selectedSex = 1;
                            break;
                    }
                }
            });
            builder.setView(view);
            sexDialog = builder.create();
        }
        if (!sexDialog.isShowing()) sexDialog.show();
    }

    @Override
    public void showHeightPicker(BalanceMember user) {
        if (heightDialog == null) {
            SelectDialog.Builder builder = new SelectDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_height_select, null);
            TextView negativeButton = view.findViewById(R.id.negativeButton);
            TextView positiveButton = view.findViewById(R.id.positiveButton);
            FrameLayout fl_height = view.findViewById(R.id.fl_height);

            // Options run from 120 through 229 cm, 110 entries, so wheel index i maps to height
            // 120 + i; for example, index 50 gives 170.
            final List<String> heights = new ArrayList<>();
            for (int i = 120; i < 230; i++)
                heights.add(i + "");
            // The select callback turns the chosen wheel index back into an int through the same
            // list.
            OptionsPickerView heightPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        selectedHeight = Integer.parseInt(heights.get(options1));
                    }
                }).setLayoutRes(R.layout.pickerview_custom_height, new CustomListener() {

                    @Override
                    public void onCustomLayout(View v) {
                    }
                }).setDividerColor(ContextCompat.getColor(this, R.color.color_1d82d2))
                        .setTextColorCenter(ContextCompat.getColor(this, R.color.color_1d82d2))
                        .setTextColorOut(ContextCompat.getColor(this, R.color.color_661d82d2))
                        .setContentTextSize(27)
                        .setDecorView(fl_height)
                        .setLabels("厘米", "", "")
                        .setLinkage(false)
                        .setDividerColor(ContextCompat.getColor(this, R.color.dark_gray_9))
                        .setBgColor(ContextCompat.getColor(this, R.color.white))
                        .setDividerType(WheelView.DividerType.FILL)
                        .isCenterLabel(true).build();

            // The back key cannot dismiss the wheel on its own, so the dialog's buttons stay in
            // control. show() attaches the wheel to fl_height once, when the dialog is built.
            heightPicker.setKeyBackCancelable(false);
            heightPicker.setPicker(heights);
            heightPicker.show();
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    heightDialog.dismiss();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // returnData makes the picker report its current wheel position through the
                    // select listener, so selectedHeight is updated before it is handed to the
                    // presenter.
                    heightPicker.returnData();
                    presenter.setHeight(selectedHeight);
                    heightDialog.dismiss();
                }
            });

            builder.setView(view);
            heightDialog = builder.create();
        }

        if (!heightDialog.isShowing()) heightDialog.show();
    }

    @Override
    public void showBirthdayPicker(BalanceMember user) {
        if (birthdayDialog == null) {
            SelectDialog.Builder builder = new SelectDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_birthday_select, null);
            TextView negativeButton = view.findViewById(R.id.negativeButton);
            TextView positiveButton = view.findViewById(R.id.positiveButton);
            FrameLayout fl_born = view.findViewById(R.id.fl_born);

            Calendar selectedDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            // The month argument is zero-based, so 0 here is the first month of the year.
            startDate.set(1900, 0, 1);
            TimePickerView timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调  
                    selectedBirthday = date;
                }
            })
                    .setLayoutRes(R.layout.pickerview_cutom_time, new CustomListener() {

                        @Override
                        public void onCustomLayout(View v) {

                        }

                    })
                    .setType(new boolean[]{true, true, false, false, false, false})
                    .setLabel("年", "月", "", "", "", "")
                    .setDividerColor(ContextCompat.getColor(this, R.color.color_1d82d2))
                    .setTextColorCenter(ContextCompat.getColor(this, R.color.color_1d82d2))
                    .setTextColorOut(ContextCompat.getColor(this, R.color.color_661d82d2))
                    .setContentSize(27)
                    .setDate(selectedDate)
                    .setRangDate(startDate, selectedDate)
                    .setDecorView(fl_born)
                    .setBackgroundId(0)
                    .setOutSideCancelable(false)
                    .isCenterLabel(true)
                    .setDividerType(WheelView.DividerType.WRAP)
                    .build();

            timePicker.setKeyBackCancelable(false);
            timePicker.show();
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    birthdayDialog.dismiss();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // returnData fires onTimeSelect with the current wheel position, so
                    // selectedBirthday holds the displayed month before setBirthday runs.
                    timePicker.returnData();
                    presenter.setBirthday(selectedBirthday);
                    birthdayDialog.dismiss();
                }
            });


            builder.setView(view);
            birthdayDialog = builder.create();
        }
        if (!birthdayDialog.isShowing()) birthdayDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 819 && resultCode == RESULT_OK) {
            String userName = data.getStringExtra("userName");
            if (userName == null || userName.length() == 0) return;
            presenter.setName(userName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_user_info);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        StatusBarUtil.setStatusBar(this);
        rlayoutRightBtn.setVisibility(View.VISIBLE);
        txtbtnRight.setVisibility(View.VISIBLE);
        txtbtnRight.setText(R.string.done);
        imgbtnRight.setVisibility(View.GONE);
        txtviewTitle.setText(R.string.person_info);

        // Set after ButterKnife.bind, so it replaces the @OnClick listener bound to the same view;
        // both paths end in presenter.save().
        rlayoutRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.save();
            }
        });

        // The presenter parses this JSON member and displays it at once.
        String userParam = getIntent().getStringExtra(EXTRA_USER_PARAM);
        if (userParam == null) return;
        presenter = new ScaleUserInfoPresenter(this, userParam);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.rlayout_left_btn,
            R.id.btn_delete,
            R.id.rlayout_name,
            R.id.rlayout_portrait,
            R.id.rlayout_born,
            R.id.rlayout_height,
            R.id.rlayout_right_btn,
            R.id.rlayout_sex})
    public void onViewClicked(View view) {
        // Each row hands off to the presenter, which passes its member back to the matching dialog
        // method here or starts a save or delete.
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.btn_delete:
                presenter.confirmDelete();
                break;
            case R.id.rlayout_name:
                presenter.openNameEditor();
                break;
            case R.id.rlayout_portrait:
                presenter.openPicturePicker();
                break;
            case R.id.rlayout_born:
                presenter.openBirthdayPicker();
                break;
            case R.id.rlayout_height:
                presenter.openHeightPicker();
                break;
            case R.id.rlayout_right_btn:
                presenter.save();
                break;
            case R.id.rlayout_sex:
                presenter.openSexPicker();
                break;
        }
    }
}
