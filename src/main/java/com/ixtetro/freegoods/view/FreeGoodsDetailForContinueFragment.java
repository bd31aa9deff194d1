/*
 * Shows a running issue's goods, price and participants inside a host activity that implements
 * OnFragmentInteractionListener. newInstance stores the message and the product number in the
 * arguments. onCreateView shows the message and has FreeGoodsDetailPresenter load using that same
 * string; the presenter answers through the FreeGoodsDetailView methods. The continue button sends
 * the product number from the arguments to the host, and showGoodsInfo replaces that number with
 * the loaded goods id.
 */
package com.ixtetro.freegoods.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetro.freegoods.presenter.FreeGoodsDetailPresenter;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.GoodsEntity;
import com.ixtetro.mall.entity.Participant;

import java.util.List;

/**
 * An issue still running: its number (handed over as the message), the goods and who joined,
 * loaded by that number, and a button that loads the next issue of those goods.
 */
public class FreeGoodsDetailForContinueFragment extends LoadingFragment implements FreeGoodsContract.FreeGoodsDetailView {

    /**
     * Argument keys. EXTRA_PRODUCT_NUM is rewritten after loading, so the arguments hold live
     * state and not only the launch values.
     */
    public static final String EXTRA_TOAST = "toast";
    public static final String EXTRA_PRODUCT_NUM = "productNum";

    private OnFragmentInteractionListener listener;
    private TextView goodsNameText;
    private TextView goodsDescrText;
    private TextView priceText;
    private ListView participantList;

    public FreeGoodsDetailForContinueFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the message and the product number in the arguments so they survive recreation.
     */
    public static FreeGoodsDetailForContinueFragment newInstance(String toast, long productNum) {
        FreeGoodsDetailForContinueFragment fragment = new FreeGoodsDetailForContinueFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TOAST, toast);
        args.putLong(EXTRA_PRODUCT_NUM, productNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_goods_detail_for_continue, container, false);
        TextView messageText = view.findViewById(R.id.txt_continue_message);
        final Bundle args = getArguments();
        // Without arguments the message is empty and the load runs with null.
        messageText.setText(args == null ? "" : args.getString(EXTRA_TOAST));
        goodsNameText = view.findViewById(R.id.goodsName);
        goodsDescrText = view.findViewById(R.id.goodsDescr);
        priceText = view.findViewById(R.id.txtview_price);
        participantList = view.findViewById(R.id.listview);
        // The presenter is not kept here; it calls back into this fragment's show methods.
        new FreeGoodsDetailPresenter(this).loadGoods(args == null ? null : args.getString(EXTRA_TOAST));
        view.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Read at tap time, not when the view is built, so a goods id stored by
                    // showGoodsInfo is the value sent; without arguments 0 is sent.
                    listener.loadByProductNum(args == null ? 0L : args.getLong(EXTRA_PRODUCT_NUM));
                }
            }
        });
        return view;
    }

    @Override
    public void showGoodsInfo(GoodsEntity goodsEntity) {
        // The answer can arrive after the fragment has left its activity.
        if (isAdded()) {
            // After this the continue button loads by the goods id rather than the number given to
            // newInstance.
            getArguments().putLong(EXTRA_PRODUCT_NUM, goodsEntity.getGoods_id());
            goodsNameText.setText(goodsEntity.getName());
            goodsDescrText.setText(goodsEntity.getBrief());
            priceText.setText(getString(R.string.e_business_price, goodsEntity.getPrice()));
        }
    }

    @Override
    public void showParticipants(List<Participant> participants) {
        // Same guard as showGoodsInfo: an answer that comes after the fragment left its activity
        // is dropped.
        if (isAdded()) {
            participantList.setAdapter(new ParticipantListAdapter(getContext(), participants));
        }
    }

    @Override
    public void showCountdown(long millis) {
        // onDetach clears listener, so a countdown arriving after detach is simply dropped.
        if (listener != null) {
            listener.onCountdown(millis);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener leaves it null, and then the continue button
        // and the countdown do nothing.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
