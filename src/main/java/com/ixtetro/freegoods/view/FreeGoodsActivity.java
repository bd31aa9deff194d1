/*
 * Home screen of the free-goods feature. A FreeGoodsHomePresenter is created in onCreate and
 * refreshed on every resume. Data comes back through the FreeGoodsView callbacks: a goods list
 * with balance and rule, one of several empty or failure states, or a list of winners. Winners are
 * shown one at a time in a toast-like banner, driven by a main-looper Handler that alternates
 * between two messages with random gaps. Header and banner taps are forwarded to presenter
 * methods, and a one-time rule guide is posted after the first layout.
 */
package com.ixtetro.freegoods.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.util.ImageLoader;
import com.elnotra.widget.ActionPopup;
import com.elnotra.widget.DropDownMenuFactory;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.freegoods.data.GuideStateManager;
import com.ixtetro.freegoods.presenter.FreeGoodsHomePresenter;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.FreeGoodsDetail;
import com.ixtetro.mall.entity.FreeGoodsItem;
import com.ixtetro.mall.view.MallBrowserActivity;

import java.util.List;
import java.util.Random;

public class FreeGoodsActivity extends BaseActivityWithLoadingDialog implements FreeGoodsContract.FreeGoodsView {

    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.txtbtn_right)
    TextView txtbtnRight;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.txtview_my_u_bi)
    TextView mTxtviewMyUBi;
    @BindView(R.id.imgview_rule)
    ImageView mImgviewRule;
    @BindView(R.id.ImgViewUmoneyInfo)
    ImageView mImgViewUmoneyInfo;

    @BindView(R.id.txtview_no_data)
    TextView mTxtviewNoData;
    @BindView(R.id.imgview_no_data)
    ImageView mImgviewNoData;
    @BindView(R.id.layout_no_data)
    LinearLayout mLayoutNoData;
    @BindView(R.id.toastImgView)
    ImageView mToastImgView;
    @BindView(R.id.toastTxt)
    TextView mToastTxt;
    @BindView(R.id.toastLayout)
    LinearLayout mToastLayout;
    @BindView(R.id.layoutMakeUmoney)
    LinearLayout mLayoutMakeUmoney;
    @BindView(R.id.layoutMyDuobao)
    LinearLayout mLayoutMyDuobao;
    @BindView(R.id.layoutList)
    LinearLayout mLayoutList;
    @BindView(R.id.txtview_my_tickets)
    TextView mTxtviewMyTickets;
    /**
     * Created in onCreate before any listener can use it. The same object is handed to
     * FreeGoodsAdapter as the row action listener.
     */
    private FreeGoodsContract.FreeGoodsPresenter presenter;
    @BindView(R.id.txt_num_date)
    TextView txtNumDate;

    /**
     * List that the winner banner cycle walks through. toastIndex is the next entry to show.
     */
    private List<FreeGoodsItem> winners;
    private int toastIndex = 0;
    /**
     * MSG_HIDE_TOAST is defined relative to MSG_SHOW_NEXT so the two message codes stay distinct.
     */
    private static final int MSG_SHOW_NEXT = 1010;
    private static final int MSG_HIDE_TOAST = MSG_SHOW_NEXT + 1;
    private static final int TOAST_DURATION_MS = 3000;
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_goods);
        StatusBarUtil.applyStatusBar(this);
        ButterKnife.bind(this);

        // The presenter must exist before onResume calls onRefresh and before any of the click
        // listeners below can fire.
        presenter = new FreeGoodsHomePresenter(this);
        txtbtnRight.setVisibility(View.GONE);
        mImgbtnRight.setVisibility(View.VISIBLE);
        mTxtviewTitle.setText(R.string.free_goods);
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FreeGoodsActivity.this.onBackPressed();
            }
        });

        // The right layout is hidden, although mImgbtnRight is made visible and gets its own
        // listener below.
        mRlayoutRightBtn.setVisibility(View.GONE);
        //打开us明细
        mImgViewUmoneyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FreeGoodsActivity.this, MallBrowserActivity.class);
                intent.putExtra("intent_param_url", "https://h5.mall.example/h5/mall/coinandpoint.html?type=umoney");
                startActivity(intent);
            }
        });
        //赚us
        mLayoutMakeUmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the earn-money layout calls the presenter's onBannerClick.
                getPresenter(FreeGoodsActivity.this).onBannerClick(view);
            }
        });

        //我的夺宝
        mLayoutMyDuobao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the my-duobao layout calls onGuideClick.
                getPresenter(FreeGoodsActivity.this).onGuideClick(view);
            }
        });

        // my tickets, and the right button's menu
        mTxtviewMyTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tickets text calls onParticipantsClick, and tapping the right image
                // button calls onTicketClick.
                getPresenter(FreeGoodsActivity.this).onParticipantsClick(view);
            }
        });
        mImgbtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter(FreeGoodsActivity.this).onTicketClick(view);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded on every resume, including when the user returns from another screen.
        presenter.onRefresh();
        // Posting defers the guide until the view has been attached, so the dialog is not shown
        // during the resume pass itself.
        mImgviewRule.post(new Runnable() {
            @Override
            public void run() {
                showRuleGuide();
            }
        });

        // Until showGoodsDetail runs, a rule tap opens the dialog with null content. Each resume
        // restores this listener.
        mImgviewRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRuleDialog(FreeGoodsActivity.this, null);
            }
        });
    }


    /**
     * The banner cycle works like this. SHOW_NEXT shows winners[toastIndex] and advances the
     * index. displayWinnerToast schedules HIDE after 3000 ms, and HIDE schedules the next
     * SHOW_NEXT after 0, 1, 2 or 3 s. Example with 2 winners: show 0, show 1, then on the third
     * SHOW_NEXT 2 is not less than 2, nothing is shown, no HIDE is posted, and the cycle ends.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_NEXT) {
                if (getToastIndex(FreeGoodsActivity.this) < winners.size()) {
                    showWinnerToast(FreeGoodsActivity.this);
                }
                // The index advances even past the end, which is harmless because the cycle has
                // already stopped by then.
                setToastIndex(FreeGoodsActivity.this, getToastIndex(FreeGoodsActivity.this) + 1);
            } else if (msg.what == MSG_HIDE_TOAST) {
                mToastLayout.setVisibility(View.GONE);
                // nextInt(4) returns 0 to 3, so the gap is 0, 1000, 2000 or 3000 ms.
                getHandler(FreeGoodsActivity.this).sendEmptyMessageDelayed(MSG_SHOW_NEXT, getRandom(FreeGoodsActivity.this).nextInt(4) * 1000);
            }
        }
    };

    @Override
    public void showFreeGoodsList(List<FreeGoodsItem> winners) {
        // The list is stored before the emptiness check. A null or empty list returns here and
        // starts no new cycle.
        this.winners = winners;
        if (winners == null || winners.size() == 0) {
            return;
        }
        // The first winner appears after a random 0–3 s. Any running cycle is replaced.
        handler.removeMessages(MSG_SHOW_NEXT);
        handler.removeMessages(MSG_HIDE_TOAST);
        toastIndex = 0;
        handler.sendEmptyMessageDelayed(MSG_SHOW_NEXT, random.nextInt(4) * 1000);
    }

    @Override
    public void showGoodsDetail(final FreeGoodsDetail detail) {
        mLayoutList.setVisibility(View.VISIBLE);
        mLayoutNoData.setVisibility(View.GONE);
        mLayoutNoData.setOnClickListener(null);
        mTxtviewMyUBi.setText(Double.toString(detail.getUmoney()));
        // The expiry suffix is set only when count_down is positive; otherwise txtNumDate keeps
        // its earlier text.
        if (detail.getCount_down() > 0) {
            txtNumDate.setText(getString(R.string.my_umoney_number) + "("+getString(R.string.u_out_of_date_day, daysUntilExpiry(detail.getCount_down()))+")");
        }
        // A new adapter is built on each call. Row button taps reach the presenter through
        // OnItemActionListener.
        FreeGoodsAdapter adapter = new FreeGoodsAdapter(this, detail.getDuobao(), presenter);
        mListview.setAdapter(adapter);
        // This replaces the null-content listener from onResume so the rule dialog shows the
        // detail's rule. The next onResume resets it until detail arrives again.
        mImgviewRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRuleDialog(FreeGoodsActivity.this, detail.getRule());
            }
        });

    }

    @Override
    public void showTickets() {
        mLayoutList.setVisibility(View.GONE);
        mLayoutNoData.setVisibility(View.VISIBLE);
        mImgviewNoData.setImageResource(R.drawable.icon_no_snatch);
        mTxtviewNoData.setText(R.string.duobao_not_going);
        // The no-data layout is made unclickable here. Only showLoginRequired gives it a tap
        // action.
        mLayoutNoData.setOnClickListener(null);
    }

    @Override
    public void onReceiveClick(View v) {
        // The menu items come from DropDownMenuFactory. MY_FREE_GOODS calls onGuideClick and
        // GET_TICKES calls onBannerClick, both with the anchor view. Any other item is ignored.
        ActionPopup popup = new ActionPopup(FreeGoodsActivity.this, DropDownMenuFactory.createItems(), getWindow());
        popup.setActionListener(new ActionPopup.ActionListener() {
            @Override
            public void onActionSelected(DropDownMenuFactory item) {
                switch (item) {
                    case MY_FREE_GOODS:
                        getPresenter(FreeGoodsActivity.this).onGuideClick(v);
                        break;
                    case GET_TICKES:
                        getPresenter(FreeGoodsActivity.this).onBannerClick(v);
                        break;
                }
            }
        });
        popup.showAsDropDown(v, 0, -7);
    }

    /**
     * Shows the no-data state with the "no duobao" text and no tap action.
     */
    @Override
    public void onRetry() {
        mLayoutList.setVisibility(View.GONE);
        mLayoutNoData.setVisibility(View.VISIBLE);
        mImgviewNoData.setImageResource(R.drawable.icon_no_snatch);
        mTxtviewNoData.setText(R.string.no_any_duobao);
        mLayoutNoData.setOnClickListener(null);
    }

    @Override
    public void showLoginRequired() {
        mLayoutList.setVisibility(View.GONE);
        mLayoutNoData.setVisibility(View.VISIBLE);
        mImgviewNoData.setImageResource(R.drawable.img_error_404_04);
        mTxtviewNoData.setText(R.string.load_failed);
        // Tapping the failure layout asks the presenter to refresh, which is the only retry path
        // on this screen.
        mLayoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter(FreeGoodsActivity.this).onRefresh();
            }
        });
    }

    /**
     * These static accessors and forwarders let the Handler and the anonymous listeners reach
     * instance state through an explicit instance.
     */
    static List getWinners(FreeGoodsActivity arg) {
        return arg.winners;
    }


    static Handler getHandler(FreeGoodsActivity arg) {
        return arg.handler;
    }


    static FreeGoodsContract.FreeGoodsPresenter getPresenter(FreeGoodsActivity arg) {
        return arg.presenter;
    }


    static Random getRandom(FreeGoodsActivity arg) {
        return arg.random;
    }


    static int getToastIndex(FreeGoodsActivity arg) {
        return arg.toastIndex;
    }


    static void setToastIndex(FreeGoodsActivity arg,int temp) {
        arg.toastIndex = temp;
    }


    static void showWinnerToast(FreeGoodsActivity arg) {
        arg.displayWinnerToast();
    }


    static void showRuleDialog(FreeGoodsActivity arg,String content) {
        arg.displayRule(content);
    }

    /**
     * Whole days, truncated, with a minimum of 1. Example: 200000 s gives 2 days, and 3600 s gives
     * 0, reported as 1.
     */
    private int daysUntilExpiry(long countDownSeconds) {
        int days = (int) (countDownSeconds / 86400);
        return days > 0 ? days : 1;
    }

    private void displayWinnerToast() {
        // If the activity is destroyed or the list is exhausted, no HIDE message is posted, so the
        // show/hide cycle stops.
        if (isDestroyed() || toastIndex >= winners.size()) {
            return;
        }
        mToastLayout.setVisibility(View.VISIBLE);

        // A non-empty portrait URL is loaded with ImageLoader; a null or empty one uses the
        // default drawable.
        if (winners.get(toastIndex).getPortrait() != null && winners.get(toastIndex).getPortrait().length() > 0) {
            ImageLoader.with(this).display(mToastImgView, winners.get(toastIndex).getPortrait());
        } else {
            mToastImgView.setImageResource(R.drawable.weighing_icon_portrait_31);
        }
        // Name and event text are joined with no separator.
        mToastTxt.setText(winners.get(toastIndex).getName() + winners.get(toastIndex).getEvent());
        // The HIDE message, once handled, schedules the next SHOW_NEXT, which keeps the cycle
        // going.
        handler.sendEmptyMessageDelayed(MSG_HIDE_TOAST, TOAST_DURATION_MS);
    }

    private void displayRule(String html) {
        RuleDialog ruleDialog = new RuleDialog(this);
        ruleDialog.setContent(html);
        ruleDialog.show();
    }

    public void showRuleGuide() {
        // The guide appears at most once, as decided by the flag persisted in GuideStateManager.
        if (GuideStateManager.getInstance().isRuleGuideShown()) {
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen_transparent);
        View view = LayoutInflater.from(this).inflate(R.layout.free_goods_rule_guide_view, null);
        view.findViewById(R.id.imgViewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        // The flag is set as soon as the dialog is shown, not when it is closed, so dismissing it
        // any other way still counts as shown.
        GuideStateManager.getInstance().setRuleGuideShown(true);
        return;
    }


}
