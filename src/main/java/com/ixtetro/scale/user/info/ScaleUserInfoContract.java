/*
 * Defines the two halves of the member-profile screen: View2, implemented by the activity, draws
 * values and opens pickers and dialogs, while Actions, implemented by the presenter, stages edits,
 * opens those pickers with the member and saves or deletes it.
 */
package com.ixtetro.scale.user.info;

import com.elnotra.app.Event;
import com.ixtetro.balance.bean.BalanceMember;

import java.util.Date;

public interface ScaleUserInfoContract {
    interface View2 {
        void loadPortrait(String portrait);

        void showUser(BalanceMember user);

        void showSex(int sex);

        void showPortrait(String portrait, boolean isUrl);

        void showBirthday(Date date);

        void showHeight(int height);

        void showName(String userName);

        void openNameEditor(BalanceMember user, int reqCode);

        void showDeleteDialog(BalanceMember user);

        void finishWithResult();

        void showBirthdayPicker(BalanceMember user);

        void showHeightPicker(BalanceMember user);

        void showSexPicker(BalanceMember user);

        void showPicturePicker(BalanceMember user);
    }

    /**
     * The set methods stage one edit and redraw it; save applies all staged edits together.
     */
    interface Actions {
        void setName(String userName);

        void setBirthday(Date date);

        void setSex(int sex);

        void setPortrait(String portrait);

        void setHeight(int height);

        void save();

        void openBirthdayPicker();

        void openPicturePicker();

        void openHeightPicker();

        void openSexPicker();

        void openNameEditor();

        void confirmDelete();

        void deleteUser();

        void onEventMainThread(Event event);
    }
}
