package com.ixtetro.perfect.template;

import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.util.LayoutUtils.LayoutCounter;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the machine type and the layout template a new DIY remote starts from. The templates of
 * a type are the layouts of the stored remotes of that type, else its standard layout; writing a
 * remote needs a logged-in user.
 */
public class SelectTemplatePresenter implements SelectTemplateContract.TemplatePresenter {

    /** The machine types a remote can be written for (RemoteNameUtil names them). */
    private static final int FIRST_MACHINE_TYPE = 1;
    private static final int LAST_MACHINE_TYPE = 13;

    SelectTemplateContract.TemplateView view;
    Integer machineType;
    LayoutCounter model;

    public SelectTemplatePresenter(SelectTemplateContract.TemplateView view) {
        this.view = view;
    }

    private String getString(int resId) {
        return IControlApplication.getAppContext().getString(resId);
    }

    @Override
    public void refresh() {
        if (machineType != null) {
            view.showMachineType(machineType);
        }
        view.showTemplate(model);
    }

    @Override
    public void showModelPicker() {
        if (machineType == null) {
            view.showMessage(getString(R.string.DiyStepOneActivity_notice_havnt_select_machine_type));
            return;
        }
        List<LayoutCounter> models = DbManager.getInstance().getLayoutCounters(machineType);
        if (models.isEmpty()) {
            view.showMessage(getString(R.string.load_failed));
            return;
        }
        view.showModels(models);
    }

    @Override
    public void showMachineTypePicker() {
        List<Integer> types = new ArrayList<Integer>();
        for (int type = FIRST_MACHINE_TYPE; type <= LAST_MACHINE_TYPE; type++) {
            types.add(type);
        }
        view.showMachineTypes(types);
    }

    @Override
    public void onNextClicked() {
        if (LoginClient.getUserInfo(IControlApplication.getAppContext()) == null) {
            view.gotoLogin();
            return;
        }
        if (machineType == null) {
            view.showMessage(getString(R.string.DiyStepOneActivity_notice_havnt_select_machine_type));
            return;
        }
        if (model == null) {
            showModelPicker();
            return;
        }
        view.openDiyStepTwo(machineType, model);
    }

    /**
     * A new type drops the template picked for the old one.
     */
    @Override
    public void selectMachineType(Integer type) {
        if (type != null && !type.equals(machineType)) {
            model = null;
            view.showTemplate(null);
        }
        machineType = type;
        view.showMachineType(type);
    }

    @Override
    public void selectModel(LayoutCounter model) {
        this.model = model;
        view.showTemplate(model);
    }
}
