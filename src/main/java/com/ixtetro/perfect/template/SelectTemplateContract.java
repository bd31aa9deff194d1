/*
 * Pairs the template screen's presenter, which receives the user's actions, with the view it
 * drives to show pickers, selections, messages and navigation.
 */
package com.ixtetro.perfect.template;

import com.elnotra.util.LayoutUtils.LayoutCounter;

import java.util.List;

public interface SelectTemplateContract {

    interface TemplatePresenter {

        void refresh();

        void showModelPicker();

        void showMachineTypePicker();

        /**
         * Called from the next button, and again after a login that returns RESULT_LOGIN_SUCCESS.
         */
        void onNextClicked();

        /**
         * Called from the type dialog's listener just before that dialog is dismissed.
         */
        void selectMachineType(Integer type);

        void selectModel(LayoutCounter model);
    }

    interface TemplateView {

        void showMessage(String message);

        void showMachineTypes(List<Integer> types);

        void showMachineType(Integer type);

        void showModels(List<LayoutCounter> models);

        void showTemplate(LayoutCounter model);

        void openDiyStepTwo(Integer type, LayoutCounter model);

        void onDataCleared();

        void gotoLogin();

        void showPerfectCodeTip();
    }
}
