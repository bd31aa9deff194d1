package com.ixtetro.freegoods.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtetro.icontrol.R;

/**
 * Shown in place of the goods when the issue can't be joined any more: the server's message, and
 * a button that loads the issue to join instead (product number 0: the current one).
 */
public class FreeGoodsDetailForContinueFragment extends Fragment {

    public static final String EXTRA_TOAST = "toast";
    public static final String EXTRA_PRODUCT_NUM = "productNum";

    private OnFragmentInteractionListener listener;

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
        messageText.setText(args == null ? "" : args.getString(EXTRA_TOAST));
        view.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.loadByProductNum(args == null ? 0L : args.getLong(EXTRA_PRODUCT_NUM));
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
