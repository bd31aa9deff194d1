package com.ixtetro.bpg.result;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.elnotra.util.VariableManager;
import com.ixtetro.balance.bean.BalanceMember;

/**
 * Whose result it is and who measures next: the guest is asked to sign in and add a member, a
 * signed-in user picks one of the family. A member that comes back (request 1024, JSON under
 * "intentMember") measures at once.
 */
public class BpResultPresenterImpl implements BpResultContract.BpResultPresenter {

    private static final int REQUEST_MEMBER = 1024;
    private static final int REQUEST_LOGIN = 10009;

    BpResultContract.BpResultView view;
    BalanceMember member;

    public BpResultPresenterImpl(BpResultContract.BpResultView view) {
        this.view = view;
    }

    @Override
    public void setMember(BalanceMember member) {
        this.member = member;
    }

    @Override
    public void changeUser() {
        if (VariableManager.getInstance().getCurrentUser() == null) {
            view.gotoLogin();
        } else if (member == null || member.getId() == 0) {
            view.startScaleNewUser();
        } else {
            view.gotoFamilyMember();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_MEMBER && data != null) {
            String strMember = data.getStringExtra("intentMember");
            if (strMember != null && strMember.length() > 0) {
                member = JSON.parseObject(strMember, BalanceMember.class);
                view.startMeasure(member);
            }
        } else if (requestCode == REQUEST_LOGIN) {
            changeUser();
        }
    }
}
