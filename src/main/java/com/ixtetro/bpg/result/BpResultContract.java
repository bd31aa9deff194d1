package com.ixtetro.bpg.result;

import android.content.Intent;

import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.mall.entity.MallProduct;

import java.util.List;

/**
 * Result of a blood pressure measurement: whose it is, the next measurement and the products
 * offered with it.
 */
public interface BpResultContract {

    interface BpResultView {
        void showMallProducts(List<MallProduct> mallProducts, boolean totalDiscount);

        void startMeasure(BalanceMember member);

        void startScaleNewUser();

        void gotoLogin();

        void gotoFamilyMember();
    }

    interface BpResultPresenter {
        void setMember(BalanceMember member);

        void changeUser();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
