/*
 * Screen that shows one member's stored measurement records: a horizontal member carousel, a chart
 * of records, detail fields for the picked record and a dropdown that picks which value the chart
 * plots. SoftBpPresenterImpl, created in onCreate, drives it through the BpMainView callbacks, and
 * the activity sends user actions back to it. Member selection reaches the presenter in two ways:
 * by a direct tap, or by a debounced snap when scrolling settles. showType, crowdMode and
 * dataLoading are view state that is kept here and pushed into the chart.
 */
package com.ixtetro.bpg;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import health.BpUtils;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.entity.CommonDialog;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.BpChartView;
import com.elnotra.widget.HorizontalScaleLayoutManager;
import com.elnotra.widget.MarqueeTextView;
import com.elnotra.widget.ActionPopup;
import com.elnotra.widget.DropDownMenuFactory;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.bp.bean.BpMeasureResult;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.scale.main.WeightUserAdapter;
import com.ixtetro.scale.user.main.ScaleUserMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SoftBpgMainActivity extends BaseActivity implements BpMainContract.BpMainView {

    /**
     * Formats each record's measure time as year-month-day followed by hour and minute.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @BindView(R.id.imgbtn_left)
    ImageButton mImgbtnLeft;

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;

    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;

    @BindView(R.id.imgViewMenu)
    ImageView mImgViewMenu;

    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;

    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.text_config_desc)
    MarqueeTextView mTextConfigDesc;
    @BindView(R.id.deleteLayout)
    LinearLayout mDeleteLayout;
    @BindView(R.id.newTestLayout)
    LinearLayout mNewTestLayout;
    @BindView(R.id.rl_config_sync)
    RelativeLayout mRlConfigSync;
    @BindView(R.id.text_breath)
    TextView mTextBreath;
    @BindView(R.id.text_beats)
    TextView mTextBeats;
    @BindView(R.id.text_spo2)
    TextView mTextSpo2;
    @BindView(R.id.text_date)
    TextView mTextDate;

    @BindView(R.id.suggestTxtView)
    TextView mSuggestTxtView;
    @BindView(R.id.bpmMenuTxtView)
    TextView mBpmMenuTxtView;
    @BindView(R.id.spo2MenuTxtView)
    TextView mSpo2MenuTxtView;
    @BindView(R.id.breathMenuTxtView)
    TextView mBreathMenuTxtView;

    @BindView(R.id.selectDialog)
    RelativeLayout mSelectDialog;
    @BindView(R.id.txtViewBpType)
    TextView mTxtViewBpType;
    @BindView(R.id.img_switch)
    ImageView mImgSwitch;
    @BindView(R.id.bp_chart)
    BpChartView mBpChart;
    @BindView(R.id.rl_weight_left)
    RelativeLayout mRlWeightLeft;
    @BindView(R.id.text_warn_weight)
    TextView mTextWarnWeight;
    @BindView(R.id.list_user)
    RecyclerView mListUser;
    @BindView(R.id.llayoutSelect)
    LinearLayout mLlayoutSelect;
    @BindView(R.id.suggestTitleLayout)
    LinearLayout mSuggestTitleLayout;
    @BindView(R.id.fl_chart)
    FrameLayout mFlChart;
    @BindView(R.id.img_config_delete)
    ImageView mImgConfigDelete;
    @BindView(R.id.ll_data)
    LinearLayout mLlData;

    /**
     * Starts with an empty list and is filled by showUsers.
     */
    WeightUserAdapter userAdapter;
    HorizontalScaleLayoutManager layoutManager;
    /**
     * Message code for the delayed selection that follows a carousel snap.
     */
    private static final int MSG_SELECT_USER = 123;
    /**
     * True from the chart's load-more request until onDataLoadFinished, so the presenter gets only
     * one loadMoreRecords call at a time.
     */
    private boolean dataLoading;
    /**
     * Two separate dialogs: messageDialog shows changing text and cannot be cancelled, while
     * loadingDialog shows a fixed loading text.
     */
    private LoadingDialog messageDialog;
    private LoadingDialog loadingDialog;
    /**
     * 2 is the same value the SpO2 menu item sets; it is applied again whenever the chart gets new
     * records.
     */
    private int showType = 2;  //默认显示血氧
    private boolean crowdMode;

    BpMainContract.BpMainPresenter presenter;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SELECT_USER) {
                int position = msg.arg1;
                // arg1 holds the adapter position that onSnap stored.
                presenter.selectUser(userAdapter.getItem(position));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_bpg_main);
        // Views must be bound before any field below is used, and the presenter must exist before
        // the listeners, because each of them calls it.
        ButterKnife.bind(this);
        presenter = new SoftBpPresenterImpl(this);

        // Placeholder title, replaced by the member's name once showUserRecords runs.
        mTxtviewTitle.setText("我的");
        mTxtViewBpType.getPaint().setFakeBoldText(true);

        mBpChart.setListener(new BpChartView.BpChartItemListener() {
            @Override
            public void onItemClick(BpMeasureResult result) {
                presenter.selectRecord(result);
            }
        });
        mBpChart.setDataNeedLoadListener(new BpChartView.BpChartDataListener() {
            @Override
            public void onNeedLoad() {
                // Ignores repeated requests while a load is still running; the flag is cleared
                // only in onDataLoadFinished.
                if (dataLoading) {
                    return;
                }
                dataLoading = true;
                presenter.loadMoreRecords();
            }
        });

        userAdapter = new WeightUserAdapter(new ArrayList<>());
        userAdapter.setOnUserSelectListener(new WeightUserAdapter.UserSelectListener() {
            @Override
            public void onUserSelected(int position, BalanceMember user) {
                // A tap selects by position at once, while a snap goes through the handler and
                // selects the adapter item.
                mListUser.smoothScrollToPosition(position);
                presenter.selectUserAt(position);
            }
        });

        layoutManager = new HorizontalScaleLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSnapListener(new HorizontalScaleLayoutManager.ScaleSnapListener() {
            @Override
            public void onSnap(View selectedView) {
                if (selectedView == null) {
                    return;
                }

                // Drops any pending selection and posts a new one 100 ms later, so only the last
                // snap in a quick series selects a member.
                Message message = new Message();
                message.what = MSG_SELECT_USER;
                message.arg1 = mListUser.getChildAdapterPosition(selectedView);
                handler.removeMessages(MSG_SELECT_USER);
                handler.sendMessageDelayed(message, 100);
            }
        });
        mListUser.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 离中心越远的用户头像越小、越透明
                final float parentCenter = recyclerView.getWidth() / 2.0f;
                final float maxDistance = parentCenter * 0.4f;
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    ViewGroup child = (ViewGroup) recyclerView.getChildAt(i);
                    View view = child.getChildAt(0);
                    final float childCenter = (child.getLeft() + child.getRight()) / 2.0f;
                    float scale;
                    // The child under the centre line is shown at full size and full opacity,
                    // whatever its own centre is.
                    if (child.getLeft() <= parentCenter && child.getRight() > parentCenter) {
                        scale = 1.0f;
                    } else {
                        final float distance = Math.min(maxDistance, Math.abs(parentCenter - childCenter));
                        scale = 1.0f + -0.4f * distance / maxDistance;
                    }
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setAlpha(scale);
                }
            }
        });
        mListUser.setLayoutManager(layoutManager);
        mListUser.setAdapter(userAdapter);
        // Makes scrolling settle with one member centred.
        new LinearSnapHelper().attachToRecyclerView(mListUser);

        // Called last, so every listener is in place before the presenter starts reporting data.
        presenter.loadData();
    }

    @OnClick({R.id.bpmMenuTxtView, R.id.llayoutBpTypeMenu, R.id.deleteLayout, R.id.rlayout_left_btn, R.id.rlayout_right_btn, R.id.spo2MenuTxtView,
            R.id.breathMenuTxtView, R.id.newTestLayout, R.id.img_switch})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.rlayout_right_btn:
                presenter.showMenu(view);
                break;
            case R.id.newTestLayout:
                presenter.startNewTest();
                break;
            case R.id.deleteLayout:
                showDeleteConfirm();
                break;

            case R.id.bpmMenuTxtView:
                // Each chart type item stores the type, applies it to the chart, updates the label
                // and then hides both the suggestion panel and the menu.
                showType = 1;
                mBpChart.setShowType(showType);
                mTxtViewBpType.setText(R.string.bpm_menu);
                hideSuggest();
                hideTypeMenu();
                break;

            case R.id.spo2MenuTxtView:
                showType = 2;
                mBpChart.setShowType(showType);
                mTxtViewBpType.setText(R.string.spo2_menu);
                hideSuggest();
                hideTypeMenu();
                break;
            case R.id.breathMenuTxtView:
                showType = 4;
                mBpChart.setShowType(showType);
                mTxtViewBpType.setText(R.string.breath_menu);
                hideSuggest();
                hideTypeMenu();
                break;

            case R.id.llayoutBpTypeMenu:
                // The panel stays VISIBLE until its slide-out ends, so a tap during that time
                // starts another hide.
                if (mSelectDialog.getVisibility() == View.VISIBLE) {
                    hideTypeMenu();
                } else {
                    showTypeMenu();
                }
                break;

            case R.id.img_switch:
                setCrowdMode(!crowdMode);
                break;
        }
    }

    private void hideSuggest() {
        mSuggestTitleLayout.setVisibility(View.GONE);
        mSuggestTxtView.setVisibility(View.GONE);
    }


    private void hideTypeMenu() {
        // The panel is set to GONE only in onAnimationEnd, so the slide-out plays before it
        // disappears.
        mImgViewMenu.setImageResource(R.drawable.icon_down);
        Animation animationDown = AnimationUtils.loadAnimation(SoftBpgMainActivity.this, R.anim.push_down_out);
        animationDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSelectDialog.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLlayoutSelect.startAnimation(animationDown);
    }

    private void showSuggest() {
        mSuggestTitleLayout.setVisibility(View.VISIBLE);
        mSuggestTxtView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUsers(List<BalanceMember> users, int selectIndex) {
        // A null list is ignored; otherwise the adapter data is replaced before scrolling to
        // selectIndex.
        if (users == null) {
            return;
        }
        userAdapter.setData(users);
        mListUser.smoothScrollToPosition(selectIndex);
    }

    @Override
    public void onLoadEmpty() {

    }

    @Override
    public void onEmptyState() {

    }

    @Override
    public void openUserManager() {
        startActivityForResult(new Intent(SoftBpgMainActivity.this, ScaleUserMainActivity.class), 235);
    }

    @Override
    public void showRecordDetail(BalanceMember user, BpMeasureResult record) {
        // A null record blanks every detail field but leaves the suggestion panel visible or
        // hidden as it was.
        if (record == null) {
            mTextBreath.setText("");
            mTextBeats.setText("");
            mTextSpo2.setText("");
            mTextDate.setText("");

            mSuggestTxtView.setText("");
            return;
        }

        BpUtils.getBpLevel(record.getSp(), record.getDp());

        // Breath and beats are shown as plain integers, and SpO2 gets a percent sign, so 98 is
        // shown as "98%".
        String breath = String.format("%d", record.getBreath());
        mTextBreath.setText(breath);
        String beats = String.format("%d", record.getBeats());
        mTextBeats.setText(beats);
        String spo2 = String.format("%d%%", record.getSpo2());
        mTextSpo2.setText(spo2);
        String time = DATE_FORMAT.format(record.getMeasure_time());
        mTextDate.setText(time);

        // The suggestion is derived from the record's getSp and getDp values, and the panel is
        // shown only for a non-null record.
        mSuggestTxtView.setText(BpUtils.getSuggestion(record.getSp(), record.getDp()));
        showSuggest();
    }

    @Override
    public void openMeasure(BalanceMember user) {
        Intent intent = new Intent(SoftBpgMainActivity.this, SoftBpMeasureActivity.class);
        // The member is passed to the measurement screen as a JSON string under "intentMember".
        intent.putExtra("intentMember", JSON.toJSONString(user));
        startActivity(intent);
    }

    @Override
    public void onSyncChanged(boolean sync) {

    }

    @Override
    public void onRecordSaved(BpMeasureResult record) {

    }

    @Override
    public void showUserRecords(BalanceMember user, List<BpMeasureResult> records) {
        // The title becomes the member's name, and the current showType is applied again after the
        // data is replaced, so the new records appear in the type already selected.
        mTxtviewTitle.setText(user.getName());
        mBpChart.setData(records);
        mBpChart.setShowType(showType);
    }

    @Override
    public void onRecordsLoaded(List<BpMeasureResult> records) {

    }

    @Override
    public void onRecordSelected(BalanceMember user, BpMeasureResult record) {

    }


    public void showLoading() {
        // The dialog is created once and then reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(SoftBpgMainActivity.this, R.style.CustomProgressDialog);
            loadingDialog.setMessage(R.string.ott_loading);
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDataLoadFinished() {
        // The chart finishes its loading state before the flag clears, so the next load-more
        // request can pass.
        mBpChart.finishLoading();
        dataLoading = false;
    }

    @Override
    public void dismissMessage(String msg) {
        // The msg argument is not used; any open message dialog is simply closed.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    @Override
    public void showScaleMenu(View anchor, List<DropDownMenuFactory> menus) {
        // A new popup is built on every call; only the family member entry is handled, and other
        // entries do nothing.
        ActionPopup actionPopup = new ActionPopup(SoftBpgMainActivity.this, menus, getWindow());
        actionPopup.setActionListener(new ActionPopup.ActionListener() {
            @Override
            public void onAction(DropDownMenuFactory menu) {
                switch (menu) {
                    case SCALE_FAMILY_MEMBER: {
                        presenter.openFamilyMembers();
                        break;
                    }
                }
            }
        });
        actionPopup.showAsDropDown(anchor, 0, -7);
    }

    @Override
    public void showMessage(String msg) {
        // One dialog is reused: each call replaces its text, and it is shown only if it is not
        // already open, so repeated messages update in place.
        if (messageDialog == null) {
            messageDialog = new LoadingDialog(SoftBpgMainActivity.this, R.style.CustomProgressDialog);
            messageDialog.setCancelable(false);
        }
        messageDialog.setMessageText(msg);
        if (messageDialog != null && !messageDialog.isShowing()) {
            messageDialog.show();
        }
    }


    /**
     * deleteData runs only after the positive button; cancel just closes the dialog.
     */
    private void showDeleteConfirm() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(SoftBpgMainActivity.this);
        builder.setTitle(R.string.pay_delete);
        builder.setMessage(R.string.delete_scale_weight_data);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.deleteData();
            }

        });
        builder.create().show();
    }

    private void setCrowdMode(boolean crowdMode) {
        // The flag, the chart mode and the switch icon are updated together so that they always
        // match.
        this.crowdMode = crowdMode;
        mBpChart.setCrowdMode(crowdMode);
        mImgSwitch.setImageResource(crowdMode ? R.drawable.weighing_crowd : R.drawable.weighing_diffuse);
    }

    private void showTypeMenu() {
        mImgViewMenu.setImageResource(R.drawable.icon_up);
        // The panel is made visible before the slide-in starts so that the animation can be seen.
        mSelectDialog.setVisibility(View.VISIBLE);
        Animation animationUp = AnimationUtils.loadAnimation(SoftBpgMainActivity.this, R.anim.push_down_in);
        mLlayoutSelect.startAnimation(animationUp);
    }

}
