/*
 * Shows one free-goods item whose draw has ended. The list header holds an image banner, the name,
 * the brief, a struck-through price and the issue and lucky numbers, and a participant list sits
 * below it. The item number arrives as a fragment argument and is read in onCreate. It is passed
 * to the presenter only after onCreateView has looked up the header views. The presenter answers
 * through showGoodsInfo, showParticipants and showCountdown: the first two write only while the
 * fragment is added, and the countdown goes on to the hosting activity, which must implement
 * OnFragmentInteractionListener.
 */
package com.ixtetro.freegoods.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.androidessence.lib.RichTextView;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.example.autoscrollviewpager.AutoScrollViewPager;
import com.elnotra.util.DensityUtil;
import com.elnotra.view.MyHoveringScrollView;
import com.ixtetro.freegoods.presenter.FreeGoodsDetailPresenter;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.GoodsEntity;
import com.ixtetro.mall.entity.Participant;

import java.util.List;

import pers.medusa.circleindicator.widget.CircleIndicator;

public class FreeGoodsDetailForOverdueFragment extends LoadingFragment implements MyHoveringScrollView.OnScrollListener, FreeGoodsContract.FreeGoodsDetailView {

    /**
     * Bundle key under which newInstance stores the item number and onCreate reads it back.
     */
    public static final String FREE_GOODS_NUM = "freeGoodsNum";
    /**
     * Host activity, set in onAttach and cleared in onDetach; showCountdown forwards to it.
     */
    private OnFragmentInteractionListener listener;

    private String goodsNum;
    private ViewGroup headerView;
    private TextView goodsNameText;
    private TextView goodsDescrText;
    private TextView priceText;
    private RichTextView duobaoPriceText;
    private AutoScrollViewPager scrollViewPager;
    private TextView issueNumText;
    private TextView winnerNumText;
    private CircleIndicator indicator;
    private ImageView noPicImage;
    private ImageBannerAdapter picsAdapter;
    private ParticipantListAdapter participantAdapter;

    /**
     * Created in onCreate with this fragment as its view, so it is not rebuilt each time the view
     * is recreated.
     */
    private FreeGoodsContract.FreeGoodsDetailPresenter presenter;
    /**
     * Returned by ButterKnife.bind in onCreateView; unbinding it in onDestroyView releases
     * mListView and mBtnBottom.
     */
    Unbinder unbinder;
    @BindView(R.id.listView)
    PullToZoomListViewEx mListView;
    @BindView(R.id.btn_bottom)
    Button mBtnBottom;

    public FreeGoodsDetailForOverdueFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps goodsNum in the arguments bundle, which the framework restores with the fragment,
     * instead of only in a field set by the caller.
     */
    public static FreeGoodsDetailForOverdueFragment newInstance(String goodsNum) {
        FreeGoodsDetailForOverdueFragment fragment = new FreeGoodsDetailForOverdueFragment();
        Bundle args = new Bundle();
        args.putString(FREE_GOODS_NUM, goodsNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPageChanged() {

    }

    @Override
    public void onScrollStopped() {

    }

    @Override
    public void showGoodsInfo(GoodsEntity goodsEntity) {

        // Presenter results can arrive after the fragment has left its activity; the guard drops
        // them then, since getContext and getString need an attached fragment.
        if (!isDetached() && !isRemoving() && isAdded()) {
            // The adapter is installed and auto-scroll started even for a null or empty picture
            // list; the branch below then hides the pager and shows the placeholder image.
            picsAdapter = new ImageBannerAdapter(getContext(), goodsEntity.getPics());
            scrollViewPager.setAdapter(picsAdapter);
            scrollViewPager.setBorderAnimation(true);
            scrollViewPager.setInterval(4000);
            scrollViewPager.setSwipeScrollDurationFactor(2);
            scrollViewPager.startAutoScroll();

            if (goodsEntity.getPics() == null || goodsEntity.getPics().size() == 0) {
                noPicImage.setVisibility(View.VISIBLE);
                scrollViewPager.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
            } else {
                noPicImage.setVisibility(View.GONE);
                scrollViewPager.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.VISIBLE);
                // The indicator is bound only on the first non-empty call, so repeated calls with
                // new data keep that binding instead of attaching it again.
                if (indicator.getViewPager() == null) {
                    indicator.setViewPager(scrollViewPager);
                }
            }

            goodsNameText.setText(goodsEntity.getName());
            goodsDescrText.setText(goodsEntity.getBrief());
            priceText.setText(getString(R.string.e_business_price, goodsEntity.getPrice()));
            // setFlags replaces every paint flag with just strike-through and anti-aliasing, so
            // the original price is drawn crossed out.
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            issueNumText.setText(getString(R.string.free_goods_num, goodsEntity.getNumber()));
            winnerNumText.setText(getString(R.string.lucky_num_for_the_goods, goodsEntity.getLucky_no()));
        }
    }


    @Override
    public void showParticipants(List<Participant> participants) {

        // Same attachment guard as showGoodsInfo; mListView is checked as well because ButterKnife
        // clears bound fields when the view is unbound.
        if (!isDetached() && !isRemoving() && isAdded()) {
            if (mListView != null) {
                participantAdapter = new ParticipantListAdapter(getContext(), participants);
                mListView.setAdapter(participantAdapter);
            }
        }
    }

    @Override
    public void showCountdown(long l) {
        // Forwards the value unchanged to the host and relies on onAttach having set listener.
        listener.onCountdown(l);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any host that does not implement the listener fails fast with a RuntimeException at
        // attach time.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments goodsNum stays null and is still passed to loadGoods.
        if (getArguments() != null) {
            goodsNum = getArguments().getString(FREE_GOODS_NUM);
        }
        presenter = new FreeGoodsDetailPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_free_goods_detail_for_overdue, container, false);

        unbinder = ButterKnife.bind(this, view);
        // The header scrolls with parallax but does not zoom, and it collapses no lower than the
        // value DensityUtil.dip2px gives for 48 in this context.
        mListView.setParallax(true);
        mListView.setZoomEnabled(false);
        mListView.setMinHeaderHight(DensityUtil.dip2px(48, mListView.getContext()));

        // The header widgets live inside the list's header view, not in the bound layout, so they
        // are looked up there by id.
        headerView = (ViewGroup) mListView.getHeaderView();
        goodsNameText = headerView.findViewById(R.id.goodsName);
        goodsDescrText = headerView.findViewById(R.id.goodsDescr);
        priceText = headerView.findViewById(R.id.txtview_price);
        duobaoPriceText = headerView.findViewById(R.id.txtview_duobaoprice);
        // Bolds the whole text present at inflation, from index 0 to its length; text set on this
        // view later is not covered by this span.
        duobaoPriceText.formatSpan(0, duobaoPriceText.getText().length(), RichTextView.FormatType.BOLD);

        scrollViewPager = headerView.findViewById(R.id.scrollViewPager);
        issueNumText = headerView.findViewById(R.id.txtview_qihao);
        winnerNumText = headerView.findViewById(R.id.txtview_winner_num);
        indicator = headerView.findViewById(R.id.indicator);
        noPicImage = headerView.findViewById(R.id.imgview_nopic);


        // Runs only after every header field is assigned, because the presenter's showGoodsInfo
        // callback writes into those views.
        presenter.loadGoods(goodsNum);

        mBtnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom button hands the hosting activity to the presenter's attachView.
                presenter.attachView(getActivity());
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detach.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
