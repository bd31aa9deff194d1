/*
 * Collects the brand, model number, type and note for the DIY remote held in RemoteManager's DIY
 * slot, checks them, and saves the remote with its keys and layout. initContentView loads that
 * remote and decides between a new DIY and an update: it is an update when the remote already has
 * both a model and a brand. It also locks fields depending on who authored the remote. The finish
 * button runs showFinishDialog, then checkInfos (which may detour through showModifyDialog), then
 * a confirmation dialog, then finishDiy. finishDiy persists the remote, uploads new remotes and
 * routes to the remote page, back to the caller, or to scene creation. Brand choices come back
 * from BrandSelectActivity into selectedBrand, which getEditBrand turns into the brand that is
 * stored.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.callback.RemoteCallback;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.db.helper.RemoteDbHelper;
import com.elnotra.dev.ControlModeManager;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.BrandUtil;
import com.elnotra.util.ControllerModeUtil;
import com.elnotra.util.LayoutUtils;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.BrandAdapter;
import com.elnotra.view.MultiChoiceDialogView;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.local.LocalIrDb;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.KeyPosition;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.remote.entity.UserInfo;

/**
 * DIY最后一步：填写品牌、型号等电器信息，完成DIY
 */
public class DiyStepFourActivity extends IControlBaseActivity {
    private static final String TAG5 = "DIY_FOUR";

    /**
     * Sent both as an extra and as the request code when opening BrandSelectActivity. The reply is
     * recognised by matching resultBrandCode against the result code, not the request code.
     */
    public static final int requestBrandCode = 10110;
    public static final int resultBrandCode = 20110;
    /**
     * Holds the same text as the literal extra key read back in onActivityResult.
     */
    public static final String brandJsonKey = "intent_params_key_brand_json"; //"intent_params_key_brand_json"
    public static final String brandRequestKey = "intent_params_key_brand_request"; //"intent_params_key_brand_request"
    /**
     * Set in initContentView when the remote already has a model and a brand. It selects the
     * existence check in checkInfos and the save path in finishDiy.
     */
    private boolean isUpdate = false;
    /**
     * Shared with RemoteManager's DIY slot. onStart treats a null value here as "not yet
     * initialised", and onDestroy sets it back to null.
     */
    private Remote diyRemote;
    /**
     * Free-text brand field. It is shown instead of the spinner when the user picks the
     * placeholder brand whose id is -1.
     */
    private AutoCompleteTextView brandAutoText;

    private TextView brandSpinner;
    private EditText serialNumberEdit;
    private EditText machineTypeEdit;
    private EditText machineNoteEdit;
    private EditText producerEdit;

    /**
     * Filled, in order of precedence, from the commit-mode brand id, from BrandSelectActivity,
     * from the brand JSON extra, or from the remote's own brand. An id of -1 means the name comes
     * from brandAutoText.
     */
    private Brand selectedBrand;

    private Button finishButton;
    /**
     * When true, brand and model come from intent extras and are locked. finishDiy then skips the
     * upload, sends event 301 and closes instead of opening the remote page.
     */
    private boolean isFromCommit; //需要发布
    private TextView diyInfosText;
    private BrandAdapter brandAdapter;

    private TextView titleText;
    /**
     * ButterKnife fills these in onCreate after setContentView. initContentView looks most of the
     * same IDs up again into the plain fields above.
     */
    @BindView(R.id.bttn_diy_step_four_finished)
    Button mBttnDiyStepFourFinished;
    @BindView(R.id.left_divider)
    View mLeftDivider;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.imgbtn_left)
    ImageButton mImgbtnLeft;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.txtbtn_right)
    TextView mTxtbtnRight;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.text_title_brand)
    TextView mTextTitleBrand;
    @BindView(R.id.text_title_model_type)
    TextView mTextTitleModelType;
    @BindView(R.id.text_title_serial_no)
    TextView mTextTitleSerialNo;
    @BindView(R.id.edittext_diy_step_four_ctr_producer)
    EditText mEdittextDiyStepFourCtrProducer;
    @BindView(R.id.txtView_diy_step_four_ctr_producer)
    TextView mTxtViewDiyStepFourCtrProducer;
    @BindView(R.id.autotxtview_diy_step_four_machine_brand)
    AutoCompleteTextView mAutotxtviewDiyStepFourMachineBrand;
    @BindView(R.id.spinner_diy_step_four_machine_brand)
    TextView mSpinnerDiyStepFourMachineBrand;
    @BindView(R.id.edittext_diy_step_four_machine_serial_number)
    EditText mEdittextDiyStepFourMachineSerialNumber;
    @BindView(R.id.edittext_diy_step_four_machine_type)
    EditText mEdittextDiyStepFourMachineType;
    @BindView(R.id.edittext_diy_step_four_machine_note)
    EditText mEdittextDiyStepFourMachineNote;
    @BindView(R.id.txtView_diy_step_four_machine_note)
    TextView mTxtViewDiyStepFourMachineNote;
    @BindView(R.id.imgview_diy_step_four_animation)
    ImageView mImgviewDiyStepFourAnimation;
    @BindView(R.id.txtView_diy_step_four_diyInfos)
    TextView mTxtViewDiyStepFourDiyInfos;
    /**
     * brand, machineType and modelName form a snapshot taken by makeMachine (machineType is also
     * set in initContentView). isMachineChanged compares this snapshot against the values still
     * stored on diyRemote.
     */
    private Brand brand;
    private Integer machineType;
    private String modelName;

    /**
     * 判断品牌信息是不是合法的。按加权长度计算，且不超过50。
     *
     * @param mBrand
     */
    private boolean isBrandValid(Brand mBrand) {
        // An id other than -1 is a brand picked from the list, so no length limit is applied. Only
        // a typed brand is measured.
        if (mBrand.getId() != -1) {
            return true;
        }
        // The limit is a weighted length, not a character count. "Sony" weighs 4 and passes, while
        // a name of 26 Chinese characters weighs 52 and is rejected.
        int brandCounts = 50;
        return getWeightedLength(mBrand.getBrand_cn()) <= brandCounts
                && getWeightedLength(mBrand.getBrand_tw()) <= brandCounts
                && getWeightedLength(mBrand.getBrand_en()) <= brandCounts
                && getWeightedLength(mBrand.getBrand_other()) <= brandCounts;
    }

    /**
     * 判断编号是不是合法的。不超过50个字符。
     *
     * @param moblieNumber
     */
    private boolean isSerialNumberValid(String moblieNumber) {

        // Uses the same weighting as brands. "AB-12" weighs 1+1+2+1+1 = 6, so a model number made
        // only of non-alphanumeric characters can be at most 25 long.
        return getWeightedLength(moblieNumber) <= 50;
    }

    /**
     * 是否对品牌、型号、类型中的一项信息进行了修改
     *
     * @return true 已经修改 false 未修改
     */

    private boolean isMachineChanged() {
        // diyRemote still holds the pre-edit type, brand and model here, because finishDiy
        // overwrites them only after confirmation. A changed model number such as "X1" becoming
        // "X2" therefore returns true. makeMachine may already have replaced the remote's type
        // when the snapshot type is -1, so that case is compared against the new main type.
        if (machineType.intValue() != diyRemote.getType()
                || !brand.equals(diyRemote.getBrand())
                || !modelName.equals(diyRemote.getModel()))
            return true;

        return false;
    }

    /**
     * isChanged and isRecover come from the confirmation dialog. A new DIY is inserted. An
     * unchanged update, or a changed update with "recover" ticked, overwrites the same record. A
     * changed update without recover is saved as a new remote with fresh key ids.
     */
    private void finishDiy(boolean isChanged, boolean isRecover) {

        Logger.error(TAG5, "finishDiy........DIY结束。。回收图片@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
        // The DIY flow is ending, so bitmaps held by the profile are released before saving.
        if (appProfile != null)
            appProfile.recycleBitmaps();

        // A missing login is replaced by the empty user, so author fields below still get an id.
        UserInfo userInfo = VariableManager.getInstance().getCurrentUser();
        if (userInfo == null) {
            userInfo = UserInfo.getEmptyUser();
        }

        // Missing extra gives -1. getScene then falls back to the default scene, and if that is
        // also null the user is sent to AddSceneActivity at the end.
        int scene_id = getIntent().getIntExtra("intent_params_scene_id", -1);

        Scene scene = RemoteManager.getInstance().getScene(scene_id);
        if (scene == null) {
            scene = RemoteManager.getInstance().getDefaultScene();
        }
        diyRemote.setDpi(ScreenUtil.getInstance(getApplicationContext()).getDpi());
        diyRemote.setUploaded(false);
        // Apostrophes are stripped here in the same way as in makeMachine and checkInfos, so the
        // saved model matches what was validated and compared.
        String realModelId = serialNumberEdit.getText().toString().trim().replace("'", "");

        diyRemote.setModel(realModelId); //显示真实的编号，不自动改为大写

        // For type -1 the typed type text is kept in remarks; for any other type the typed note.
        if (diyRemote.getType() == -1)
            diyRemote.setRemarks(machineTypeEdit.getText().toString().trim().replace("'", ""));
        else
            diyRemote.setRemarks(machineNoteEdit.getText().toString().trim().replace("'", ""));

        // checkInfos has already rejected a null or nameless brand before this method can run, so
        // getEditBrand returns a brand here.
        diyRemote.setBrand(getEditBrand());
        diyRemote.setBrand_id(getEditBrand().getId());


        Logger.error(TAG5, "##########################################  isUpdate=" + isUpdate + ",infoChanged=" + isChanged + ",needRecover=" + isRecover);
        // Only a brand-new DIY gets the current user as author and the current language. The false
        // flag passed to saveRemote is the one used for a record that does not exist yet.
        if (!isUpdate) {
            diyRemote.setAuthor_id(userInfo.getId());
            diyRemote.setAuthor(userInfo);

            diyRemote.setLang(Language.current().getValue());

            databaseHelper.saveRemote(diyRemote, false, scene);

            AppStateUtil.recordDiyCreated(getApplicationContext());
        } else {

            // The brand, model and type are unchanged, so the existing record is updated in place
            // (flag true).
            if (!isChanged) //品牌、型号、类型均没有变化，仅更新
            {

                databaseHelper.saveRemote(diyRemote, true, scene);
                // 将 database 中的 数据更新到 数据库中
            } else {

                if (isRecover) {


                    // The user ticked recover, so the changed details overwrite the old remote
                    // instead of creating a second one.
                    databaseHelper.saveRemote(diyRemote, true, scene);
                    // 将 database 中的 数据更新到 数据库中
                } else {

                    // The details changed without recover, so the remote is stored as a new entry.
                    // Its download count restarts at zero.
                    diyRemote.setDownload_count(0);
                    // 按键重新分配 ID

                    for (RemoteKey key : diyRemote.getKeys()) {
                        if (key.getInfrareds() != null) {
                            // Each key that has infrared codes gets a new id from LocalIrDb. The
                            // id is copied into its codes and positions so they stay linked to the
                            // key. Keys without infrared codes keep their old ids.
                            long keyId = LocalIrDb.nextId();
                            key.setId(keyId);
                            for (InfraredCode infrared : key.getInfrareds()) {
                                infrared.setKey_id(keyId);
                            }

                            for (KeyPosition item : key.getPositions()) {
                                item.setKey_id(keyId);
                            }
                        }

                    }
                    //  电器信息变化了，那么直接添加一个新的 遥控器


                    databaseHelper.saveRemote(diyRemote, false, scene);

                }
            }

        }


        // Keys and layout are written after the remote row on every path, including updates,
        // followed by a second insert through RemoteDbHelper.
        databaseHelper.saveRemoteKeys(diyRemote);
        databaseHelper.saveRemoteLayout(diyRemote);

        RemoteDbHelper remoteDbHelper = new RemoteDbHelper();
        remoteDbHelper.insertRemote(diyRemote);

        // Marks this remote as the one shown in the currently displayed scene, with displayed
        // remote type 0, before navigating away.
        ControllerModeUtil.onRemoteChanged(diyRemote.getId());
        application.saveRoomRemoteId(IControlApplication.peekInstance().getDisplayedSceneId(), diyRemote.getId());
        IControlApplication.peekInstance().saveDisplayedRemoteType(0);

        Logger.debug(TAG5, "finishDiy........DIY结束............跳转到遥控器页面或添加场景页面.........scene_id = " + scene_id + ",scene = " + scene);


        // Uploads only brand-new DIY remotes outside commit mode. Updates are not uploaded from
        // here.
        if (!isUpdate && !isFromCommit)
            uploadDiyRemote(diyRemote);

        if (scene != null) {

            //如果redo，那就需要重新刷新了
            boolean isExist = false;
            // Looks for the remote's id among the scene's remotes. Change type 1 means an existing
            // entry is refreshed; 2 means the remote was just added to the scene.
            for (Remote itemRemote : scene.getRemotes()) {
                if (itemRemote.getId().equals(diyRemote.getId())) {
                    isExist = true;
                    break;
                }
            }
            if (isExist) RemoteDataManager.INSTANCE.setChangeType(1);
            else {
                databaseHelper.addRemoteToScene(scene, diyRemote);
                RemoteDataManager.INSTANCE.setChangeType(2);
            }

            // In the normal flow, event 100058 is sent and the remote page opens with CLEAR_TOP in
            // mode 3, dropping the DIY screens above it. In commit mode, event 301 carries the
            // remote back and this screen closes.
            if (!isFromCommit) {
                Event event = new Event(100058);
                event.setObject(diyRemote);
                event.send();
                Intent intent = new Intent(this, BaseRemoteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ControlModeManager.getInstance().setMode(3);
                startActivity(intent);
            } else {
                Event event = new Event();
                event.setId(301);
                event.setObject(diyRemote);
                event.send();
                finish();
            }
        } else {

            Logger.debug(TAG5, "finishDiy...........go to create a new sceneView ...");
            // No scene exists at all, so the remote is parked as pending and the user creates a
            // scene for it.
            Intent intent = new Intent(this, AddSceneActivity.class);
            intent.putExtra("intent_params_selected_remote_id", diyRemote.getId());
            RemoteManager.getInstance().setPendingRemote(diyRemote);
            startActivity(intent);

        }
        showNavigationIntro();
        // Empties the DIY slot after saving. Opening this screen again without a new DIY remote
        // therefore only shows the "DIY remote is null" toast.
        RemoteManager.getInstance().setDiyRemote(null);
        application.setRemoteMap(null);
    }


    /**
     * isWithChineseTips is forwarded to checkInfos. The finish button passes true, and
     * showModifyDialog's commit passes false, so the all-Chinese model prompt is not shown twice
     * in a row.
     */
    private void showFinishDialog(boolean isWithChineseTips) {


        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
                this);
        // checkInfos shows its own notice on failure, so returning here opens no second dialog. It
        // also runs makeMachine, which must happen before isMachineChanged reads the snapshot.
        if (!checkInfos(isWithChineseTips)) //是否可以进行完成
            return;
        // A new DIY never counts as changed, so it takes the simple confirmation branch.
        boolean isChanged = false;
        if (isUpdate) {
            isChanged = isMachineChanged();
        }
        String typeStr;
        // Type -1 is a user-defined type, whose name is the typed text. Other types use their
        // built-in name.
        if (diyRemote.getType() != -1) {
            typeStr = RemoteNameUtil.getTypeName(diyRemote.getType());
        } else
            typeStr = machineTypeEdit.getText().toString().trim();

        if (!isChanged) {
            // The note is shortened for the message. A 14-character note shows its first 10
            // characters plus "...", while a shorter note is shown trimmed.
            String noteStr;
            if (machineNoteEdit.getText() != null)
                if (machineNoteEdit.getText().toString().length() > 10)
                    noteStr = machineNoteEdit.getText().toString().substring(0, 10) + "...";
                else
                    noteStr = machineNoteEdit.getText().toString().trim();
            else noteStr = "";
            builder.setMessage(String.format(getString(R.string.DiyStepFourActivity_finish_show_msg_no_changed), noteStr, producerEdit.getText()
                    .toString().trim(), BrandUtil.getBrandName(brand, Language.current()), typeStr, serialNumberEdit.getText().toString()
                    .trim()));
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.setCancelable(false);
                    finishDiy(false, false);
                    dialog.dismiss();

                }
            });
        } else {
            String msgStr = String.format(getString(R.string.DiyStepFourActivity_finish_show_msg_changed), BrandUtil
                    .getBrandName(brand, Language.current()), typeStr, serialNumberEdit
                    .getText().toString().trim());
            // The checkbox in this view decides isRecover. Ticked overwrites the old remote;
            // unticked saves the edited one as a new remote.
            final MultiChoiceDialogView recoverDialogView = new MultiChoiceDialogView(getApplicationContext(), null,
                    msgStr);


            builder.setContentView(recoverDialogView);
            recoverDialogView.getCheckbox().setText(R.string.DiyStepFourActivity_reDiy_recover_old_machine);

            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.setCancelable(false);
                    finishDiy(true, recoverDialogView.isChecked());
                    dialog.dismiss();

                }
            });
        }

        builder.setTitleText("DIY");
        // Cancel only closes the dialog. Nothing is saved, and the user stays on this page.
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns selectedBrand. When selectedBrand is the placeholder with id -1, a brand is built
     * from the typed text (" Foo's " becomes "Foos") and replaces selectedBrand. Returns null when
     * no brand was selected or the typed text is empty after cleanup.
     */
    private Brand getEditBrand() {
        Logger.debug(TAG5, "getEditBrand.........");
        if (selectedBrand != null) {

            Logger.debug(TAG5, "getEditBrand..........mSelectedBrand = " + selectedBrand);
            if (selectedBrand.getId() == -1) {
                Brand brand;
                if (brandAutoText.getText() != null
                        && !brandAutoText.getText().toString().trim().replace("'", "").equals("")) {
                    brand = BrandUtil.createBrand(brandAutoText.getText().toString().trim().replace("'", ""), diyRemote.getType());
                } else
                    return null;

                selectedBrand = brand;
            }
            Logger.debug(TAG5, "getEditBrand..#################################################.......brand=" + selectedBrand);
            return selectedBrand;
        } else
            return null;
    }

    /**
     * ASCII letters and digits count 1; every other UTF-16 char counts 2, including spaces,
     * punctuation and Chinese. "TV 1" weighs 1+1+2+1 = 5. A null or empty string weighs 0.
     */
    private int getWeightedLength(String orginBrand) {
        int lenth = 0;
        if (orginBrand == null || orginBrand.equals(""))
            return 0;
        else
            for (int i = 0; i < orginBrand.length(); i++) {

                String checkStr = orginBrand.substring(i, i + 1);
                if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".contains(checkStr)) {
                    lenth = lenth + 1;
                } else {
                    lenth = lenth + 2;
                }
            }

        return lenth;
    }

    /**
     * Snapshots the type, cleaned model and brand for isMachineChanged and the existence check.
     * For type -1, the remote receives the main type from RemoteDbHelper, keeps -1 as its sub
     * type, and takes the typed type text as its type name.
     */
    private void makeMachine() {

        machineType = diyRemote.getType();
        modelName = serialNumberEdit.getText().toString().trim().replace("'", "");
        brand = getEditBrand();

        if (machineType == -1) {

            diyRemote.setType(RemoteDbHelper.getMainType(machineType));
            diyRemote.setSub_type(machineType);
            diyRemote.setType_name(machineTypeEdit.getText().toString().trim().replace("'", ""));

            Logger.debug(TAG5, "makeMachine..#################################################.......editMachine.remarks=" + diyRemote.getType_name());
        }
    }

    /**
     * Shown when the model number is entirely Chinese. The dialog cannot be cancelled by touch or
     * back, so the user must choose an action.
     */
    private void showModifyDialog() {

        final Dialog dialog = new Dialog(this, R.style.Dialog_No_Bg);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_diy_modify_model_serial, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        ImageView closeImage = (ImageView) view.findViewById(R.id.img_close);

        TextView descText = (TextView) view.findViewById(R.id.text_desc);
        Button modifyBtn = (Button) view.findViewById(R.id.btn_modify);

        Button commitBtn = (Button) view.findViewById(R.id.btn_commit);
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes and focus returns to the model field with the cursor at the
                // end and the soft keyboard open, so the user can correct the number.
                dialog.dismiss();
                serialNumberEdit.requestFocus();
                serialNumberEdit.requestFocus();
                serialNumberEdit.setCursorVisible(true);
                serialNumberEdit.setSelection(serialNumberEdit.getText().toString().length());
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(serialNumberEdit, 0);

            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-runs the checks with tips off, so an all-Chinese model number is accepted
                // this time.
                showFinishDialog(false);
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Works on a fresh copy read from DbManager by id and returns quietly if the save did not
     * produce one.
     */
    private void uploadDiyRemote(final Remote diyCtr) {
        RemoteClient client = new RemoteClient(this);
        final Remote localRemote = DbManager.getInstance().getRemote(diyCtr.getId());
        if (localRemote == null) return;

        // The remote is marked as applying for recommendation (nice 2) only when it is not already
        // 1, the app is ready, and the logged-in user is its author. LayoutUtils must also allow
        // the request.
        if (localRemote.getNice() != 1 && VariableManager.getInstance().isAppReady()
                && VariableManager.getInstance().getCurrentUser() != null
                && VariableManager.getInstance().getCurrentUser().getId() == localRemote.getAuthor_id() &&
                LayoutUtils.canRequestNice(localRemote))
            localRemote.setNice(2); //正在申请DIY
        client.uploadRemote(localRemote, new RemoteCallback.RemoteResult() {


            @Override
            public void onResult(int resultType, Remote dataObject) {
                // Result 0 is treated as success. The local copy (with any nice change) is saved,
                // the brand returned by the server is stored, and the in-memory remote is flagged
                // as uploaded. Other results leave everything as it was.
                if (resultType == 0) {
                    DbManager.getInstance().updateRemote(localRemote);

                    if (dataObject != null)
                        DbManager.getInstance().updateRemoteBrand(dataObject.getBrand(), localRemote);

                    // Uses the application context, since the callback can run after this screen
                    // has closed.
                    AppStateUtil.recordDiyUploaded(IControlApplication.getAppContext());
                    diyCtr.setUploaded(true);
                }

            }
        });
    }

    private CommonDialog createNoticeDialogById(int msgid) {

        return createNoticeDialog(getString(msgid));
    }

    /**
     * The single OK button sits in the negative slot and only closes the dialog. Callers must call
     * show on the result.
     */
    private CommonDialog createNoticeDialog(String msg) {
        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
                this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.public_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }

    /**
     * 检查品牌、型号是不是合法
     */

    private boolean checkInfos(boolean isWithTips) {

        //先检查品牌信息是不是已经填写完成
        final Brand brand = getEditBrand();
        // Checks run in a fixed order and stop at the first failure: brand present, model present,
        // model characters, brand characters, brand length, model length, note length, custom
        // type, then the Chinese-model prompt. After these come makeMachine and the duplicate
        // check.
        Logger.verbose(TAG5, "checkInfos.........editBrand=" + brand);
        String remark = machineNoteEdit.getText().toString().trim().replace("'", "");

        if (brand != null) {

            Logger.debug(TAG5, "品牌信息是否为空 -> " + ((brand.getBrand_cn() == null || brand.getBrand_cn().equals("")) && (brand.getBrand_tw() == null || brand.getBrand_tw().equals("")) && (brand.getBrand_en() == null || brand.getBrand_en().equals("")) && (brand.getBrand_other() == null || brand.getBrand_other().equals(""))));
        }
        // A brand is missing when none was chosen or typed, or when all four language names are
        // null or empty.
        if (brand == null
                || (brand.getBrand_cn() == null || brand.getBrand_cn().equals("")) && (brand.getBrand_tw() == null || brand.getBrand_tw().equals("")) && (brand.getBrand_en() == null || brand.getBrand_en().equals("")) && (brand.getBrand_other() == null || brand.getBrand_other().equals("")))
        {
            createNoticeDialogById(
                    R.string.DiyStepFourActivity_havnt_input_machine_brand)
                    .show();
            return false;
        }


        Editable editNumberStr = serialNumberEdit.getText();


        // A model made only of spaces or apostrophes counts as empty.
        if (editNumberStr == null || editNumberStr.toString().trim().replace("'", "").equals(""))
        {
            createNoticeDialogById(
                    R.string.DiyStepFourActivity_havnt_input_machine_serialnumber)
                    .show();
            return false;
        }


        //  机型编码必须符合要求
        if (!editNumberStr.toString().matches("[^\\^\"^\'^\\|^@^&^!^%^?]+")) {
            // The raw text must be non-empty and contain none of ^ " ' | @ & ! % ?. "AB'12" passes
            // the empty check above but fails here.
            createNoticeDialogById(
                    R.string.DiyStepFourActivity_machine_serialnumber_input_error)
                    .show();
            return false;
        }

        //品牌的各语言名称都需要进行校验
        if (!(brand.getBrand_cn() == null || brand.getBrand_cn().equals(""))
                && !brand.getBrand_cn().matches("[^\\^\"^\'^\\|^@^&^!^%^?]+")
                || !(brand.getBrand_tw() == null || brand.getBrand_tw().equals(""))
                && !brand.getBrand_tw().matches("[^\\^\"^\'^\\|^@^&^!^%^?]+")
                || !(brand.getBrand_en() == null || brand.getBrand_en().equals(""))
                && !brand.getBrand_en().matches("[^\\^\"^\'^\\|^@^&^!^%^?]+")
                || !(brand.getBrand_other() == null || brand.getBrand_other().equals(""))
                && !brand.getBrand_other().matches("[^\\^\"^\'^\\|^@^&^!^%^?]+")
                ) {
            // Each non-empty language name is held to the same character rule as the model number;
            // empty names are skipped.
            createNoticeDialogById(R.string.DiyStepFourActivity_machine_name_error).show();
            return false;
        }

        if (!isBrandValid(brand)) {
            createNoticeDialogById(
                    R.string.DiyStepFourActivity_machine_name_too_long)
                    .show();
            return false;
        }

        if (!isSerialNumberValid(editNumberStr.toString().trim().replace("'", ""))) {
            Dialog noticeDialog = createNoticeDialogById(
                    R.string.DiyStepFourActivity_machine_serialnumber_too_long);
            Logger.debug(TAG5, "machineSerianNumberMsg........acmedialog=" + noticeDialog);
            noticeDialog.show();
            return false;
        }

        // Counts plain characters, not weighted ones. A 199-character note passes and 200 fails.
        if (remark.length() >= 200) {
            createNoticeDialogById(
                    R.string.DiyStepFourActivity_machine_note_too_long)
                    .show();
            return false;
        }

        // A user-defined type needs 1 to 20 raw characters, counted before trimming, plus the same
        // character rule.
        if (diyRemote.getType() == -1) {
            String typeStr = machineTypeEdit.getText().toString();
            if (typeStr.equals("") || typeStr.length() > 20) {
                createNoticeDialogById(
                        R.string.DiyStepFourActivity_other_machine_type)
                        .show();
                return false;
            }
            if (!typeStr.matches("[^\\^\"^\'^\\|^@^&^!^%^?]+")) {
                createNoticeDialogById(
                        R.string.DiyStepFourActivity_other_machine_type_input_error)
                        .show();
                return false;
            }
        }

        // Applies only when tips are on and the model field is editable. "型号" matches, so the
        // modify dialog opens and the confirmation is held back. "AB型" does not match, because
        // every character must be in the range.
        if (isWithTips && serialNumberEdit.isEnabled() && editNumberStr.toString().matches("[\\u4e00-\\u9fa5]+")) {
            showModifyDialog();
            return false;
        }

        // Runs only after every input check passes, so the snapshot reflects accepted values.
        makeMachine();


        Logger.verbose(TAG5, "checkInfos...........isUpdate=" + isUpdate);

        // Only a new DIY is checked for an existing remote with the same brand, type, raw model
        // text and type text.
        boolean isExist = false;
        if (!isUpdate) {
            isExist = databaseHelper.isRemoteExist(brand, machineType, editNumberStr.toString(), machineTypeEdit.getText().toString());
        }

        if (isExist) //停留在本页，提示已经存在该遥控器了。
        {
            createNoticeDialogById(R.string.DiyStepFourActivity_diy_exist_ctr).show();
            return false;
        }


        return true;
    }

    /**
     * Runs from onStart while diyRemote is null. Fields are set up in a fixed order, and later
     * blocks override earlier ones: the commit-mode block at the end wins over the brand and lock
     * settings made before it.
     */
    @Override
    protected void initContentView() {

        StatusBarUtil.apply(this);
        Intent intent = getIntent();

        // BrandId defaults to 0 and Model may be null. Both are used only in commit mode.
        isFromCommit = intent.getBooleanExtra("intent_params_diy_remote_for_commit", false);
        long brnadId = intent.getLongExtra("BrandId", 0);
        String model = intent.getStringExtra("Model");
        // Without a DIY remote, setup stops here and the fields stay null. The next onStart tries
        // again.
        if (RemoteManager.getInstance().getDiyRemote() == null) {
            Toast.makeText(this, R.string.DiyStepFourActivity_diyctr_is_null, Toast.LENGTH_LONG).show();
            return;
        }


        UserInfo userInfo = VariableManager.getInstance().getCurrentUser();
        if (userInfo == null) {
            userInfo = UserInfo.getEmptyUser();
        }

        diyRemote = RemoteManager.getInstance().getDiyRemote();


        Logger.verbose(TAG5, "initWidget..............diyRemote.keys.size = " + diyRemote.getKeys().size());


        machineType = diyRemote.getType(); //获取原始的电器类型
        if (diyRemote.getModel() != null && diyRemote.getBrand() != null)
            isUpdate = true;

        diyInfosText = (TextView) findViewById(R.id.txtView_diy_step_four_diyInfos);
        Logger.error(TAG5, "txtView_diy_step_four_diyInfos=null?" + (diyInfosText == null));
        int infrared_count = 0;
        for (RemoteKey key : diyRemote.getKeys()) {
            if (key.getInfrareds() != null) {
                infrared_count += key.getInfrareds().size();
            }

        }
        // Shows how many keys were recorded during the DIY steps.
        diyInfosText.setText(String.format(getString(R.string.DiyStepTFActivity_finish_notice), diyRemote.getKeys().size()));

        producerEdit = (EditText) findViewById(R.id.edittext_diy_step_four_ctr_producer);

        // A new DIY is credited to the current user, or to the empty user when nobody is logged
        // in. An update shows its stored author, with a fixed fallback text when the author is
        // missing.
        if (!isUpdate) //新DIY，
        {

            diyRemote.setAuthor_id(userInfo.getId());
            producerEdit.setText(userInfo.getName());

        } else {

            producerEdit.setText(diyRemote.getAuthor() == null ? "acme.example" : diyRemote.getAuthor().getName());

        }

        brandSpinner = (TextView) findViewById(R.id.spinner_diy_step_four_machine_brand);

        brandAutoText = (AutoCompleteTextView) findViewById(R.id.autotxtview_diy_step_four_machine_brand);

        titleText = (TextView) findViewById(R.id.txtview_title);

        titleText.setText(R.string.layout_textView_diy_tag);

        // A non-zero device index allows a brand passed as JSON. Ids 0 and -1 are ignored, so the
        // placeholder brand cannot be preselected this way.
        if (VariableManager.getInstance().getDeviceIndex() != 0) {
            Logger.verbose(TAG5, "initWidget..............appGlobex触发启动模式");
            String brand_json = getIntent().getStringExtra("intent_params_brand_json");
            Logger.debug(TAG5, "initWidget..............brand_json = " + brand_json);
            if (brand_json != null) {
                Brand brand = JSON.parseObject(brand_json, Brand.class);
                if (brand != null && brand.getId() != 0 && brand.getId() != -1) {
                    selectedBrand = brand;
                }
            }
        } else {
            Logger.info(TAG5, "initWidget..............app正常模式");
        }
        if (selectedBrand == null && diyRemote.getBrand() != null)
            selectedBrand = diyRemote.getBrand();


        // A chosen brand is shown left-aligned by name. Otherwise a right-aligned "select brand"
        // prompt is shown.
        if (selectedBrand != null) {
            brandSpinner.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            brandSpinner.setText(BrandUtil.getBrandName(selectedBrand, Language.current()));
        } else {
            brandSpinner.setText(R.string.select_brand_title_click);
            brandSpinner.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }

        // Opens the brand list filtered by the remote's type. The answer arrives in
        // onActivityResult.
        brandSpinner.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(DiyStepFourActivity.this, BrandSelectActivity.class);
                intent.putExtra(brandRequestKey, requestBrandCode);
                intent.putExtra("intent_params_machine_type", diyRemote.getType());
                startActivityForResult(intent, requestBrandCode);
            }
        });


        serialNumberEdit = (EditText) findViewById(R.id.edittext_diy_step_four_machine_serial_number);

        machineTypeEdit = (EditText) findViewById(R.id.edittext_diy_step_four_machine_type);

        // Only a user-defined type (-1) lets the user type a type name; other types show their
        // fixed name.
        if ((diyRemote != null) && (diyRemote.getType() == -1)) {
            machineTypeEdit.setEnabled(true);
            machineTypeEdit.setFocusable(true);
            machineTypeEdit.setFocusableInTouchMode(true);
        } else {
            machineTypeEdit.setEnabled(false);
            machineTypeEdit.setFocusable(false);
            machineTypeEdit.setFocusableInTouchMode(false);
            machineTypeEdit.setText(RemoteNameUtil.getTypeName(diyRemote.getType()));
        }

        machineNoteEdit = (EditText) findViewById(R.id.edittext_diy_step_four_machine_note);

        // A remote authored by someone else (author id set and different) gets its brand text and
        // model locked, and focus moves to the note field.
        if (diyRemote != null && diyRemote.getAuthor_id() != 0
                && diyRemote.getAuthor_id() != userInfo.getId()) {
            brandAutoText.setEnabled(false);
            serialNumberEdit.setEnabled(false);
            machineNoteEdit.requestFocus();

        }
        if (isUpdate && diyRemote != null && diyRemote.getAuthor() != null && diyRemote.getAuthor().getName() != null && !diyRemote.getAuthor().getName().equals("")) {
            Logger.error(TAG5, "diyCtr.getAuthor().getNickName=" + diyRemote.getAuthor().getName());
            producerEdit.setText(diyRemote.getAuthor().getName());
        }

        if (isUpdate) //是更新的情况，需要重新选择当前的品牌
        {
            int index = -1;

            // Looks up the remote's brand id in the adapter list. When it is not found, including
            // when there is no adapter, the brand name goes into the free-text field.
            if (brandAdapter != null && brandAdapter.getBrands() != null)

                for (int i = 0; i < brandAdapter.getBrands().size(); i++) {


                    if (brandAdapter.getBrands().get(i).getId() == diyRemote.getBrand().getId()) {
                        index = i;
                    }
                }
            if (index < 0) {

                brandSpinner.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                brandAutoText.setText(BrandUtil.getBrandName(diyRemote.getBrand(), Language.current()));
            }

            // For type -1, finishDiy stores the typed type text in remarks, so it is read back
            // into the type field here. The note field below also receives remarks.
            if (diyRemote.getType() == -1) {
                machineTypeEdit.setText(diyRemote.getRemarks());
            } else {
                machineTypeEdit.setEnabled(false);
                machineTypeEdit.setText(RemoteNameUtil.getTypeName(diyRemote.getType()));
            }

            machineNoteEdit.setText(diyRemote.getRemarks());
            serialNumberEdit.setText(diyRemote.getModel());

        }

        if (isUpdate) {
            Logger.debug(TAG5, "diyCtr.getAuthor_id()=" + diyRemote.getAuthor_id());
            // Here the spinner, brand text and model field are re-enabled or locked: only a real
            // user (id not -10) who authored the remote may edit them.
            if (userInfo.getId() != -10 && diyRemote.getAuthor_id() == userInfo.getId()) {
                Logger.warn(TAG5, "非新DIY，但是本人所属.....可编辑电器信息");
                brandSpinner.setEnabled(true);
                brandAutoText.setEnabled(true);
                serialNumberEdit.setEnabled(true);
            } else {
                Logger.error(TAG5, "非新DIY，非本人所属 .....不可编辑电器信息");
                brandSpinner.setEnabled(false);
                brandAutoText.setEnabled(false);
                serialNumberEdit.setEnabled(false);
            }
        } else {
            Logger.warn(TAG5, "是新DIY.....可编辑电器信息");
            brandSpinner.setEnabled(true);
            brandAutoText.setEnabled(true);
            serialNumberEdit.setEnabled(true);

        }

        finishButton = (Button) findViewById(R.id.bttn_diy_step_four_finished);
        finishButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                showFinishDialog(true);

            }
        });


        // Commit mode loads the brand by the BrandId extra and locks both the spinner and the
        // model field, which is filled from the Model extra.
        if (isFromCommit) {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            Brand commitBrand = dbManager.getBrand(brnadId);
            selectedBrand = commitBrand;
            brandSpinner.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            brandSpinner.setText(BrandUtil.getBrandName(selectedBrand, Language.current()));
            brandSpinner.setClickable(false);
            serialNumberEdit.setText(model);
            serialNumberEdit.setEnabled(false);
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on the result code, so any request returning resultBrandCode is handled
        // here. selectedBrand is replaced even when the JSON parses to null.
        switch (resultCode) {
            case resultBrandCode:
                String brandStr = data.getStringExtra("intent_params_key_brand_json");
                if (brandStr != null && !brandStr.equals("")) {
                    Brand brand = JSON.parseObject(brandStr, Brand.class);
                    selectedBrand = brand;
                    if (selectedBrand != null) {
                        // The placeholder brand (id -1) means "type your own", so the spinner is
                        // hidden and the text field is shown and focused.
                        if (-1L == selectedBrand.getId()) {
                            brandSpinner.setVisibility(View.GONE);
                            brandAutoText.setVisibility(View.VISIBLE);
                            brandAutoText.requestFocus();
                            return;
                        } else {
                            brandSpinner.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            brandSpinner.setText(BrandUtil.getBrandName(selectedBrand, Language.current()));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_diy_step_four);
        ButterKnife.bind(this);
        // When the base class reports loading, setup stops after binding the layout.
        if (isLoading) return;
        Logger.verbose(TAG5, "DiyStepFourActivity.......................onCreate...");

        AppStateUtil.recordDiyStep(getApplicationContext());

        /**
         * 捕获控制返回按钮的事件
         */
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen with RESULT_CANCELED and saves nothing.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops view and data references once the activity is gone. The DIY remote itself stays in
        // RemoteManager's slot.
        finishButton = null;
        databaseHelper = null;
        diyRemote = null;
        producerEdit = null;
        brandAutoText = null;
        brandSpinner = null;
        serialNumberEdit = null;

        diyInfosText = null;
        Logger.error(TAG5, "DiyStepFourActivity...onDestroy...");
    }

    @Override
    protected void onStart() {

        super.onStart();
        // initContentView runs on start only while no DIY remote has been loaded, so values typed
        // before opening BrandSelectActivity are kept when the activity returns.
        if (isLoading) return;
        // The receiver is registered on every start, before the initialisation check.
        registerDiyReceiver();
        if (diyRemote == null)
            initContentView();
    }
}
