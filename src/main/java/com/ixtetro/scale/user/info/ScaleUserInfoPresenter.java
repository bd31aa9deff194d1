/*
 * Holds the member being edited and its pending edits for the profile screen. The constructor
 * deserializes the member and shows it. The set calls stage a value and redraw it, the open
 * methods and confirmDelete call back into the view with the member, and save copies the staged
 * values onto the member before asking ScaleDataManager to update it, uploading a locally picked
 * portrait first. Portrait choices arrive through onEventMainThread.
 */
package com.ixtetro.scale.user.info;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.BitmapUtil;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.network.service.ScaleNetworkService;
import com.ixtetro.scale.data.ScaleDataManager;
import com.ixtetro.util.FileTransferUtils;

import java.io.File;
import java.util.Date;

import app.callback.RemoteListener;

public class ScaleUserInfoPresenter implements ScaleUserInfoContract.Actions {
    BalanceMember user;

    ScaleUserInfoContract.View2 view;

    public ScaleUserInfoPresenter(ScaleUserInfoContract.View2 view, String userParam) {
        this.view = view;
        user = JSON.parseObject(userParam, BalanceMember.class);
        view.showUser(user);
    }

    /**
     * Staged edits, where null or -1 means unchanged; save copies only the fields that differ from
     * these defaults. portraitFromUrl tells whether portraitPath is a remote URL or a local file
     * that has to be uploaded.
     */
    String portraitPath = null;
    boolean portraitFromUrl = false;
    String userName = null;
    Date birthday;
    int sex = -1;
    int height = -1;

    @Override
    public void setName(String userName) {
        view.showName(userName);
        this.userName = userName;
    }

    @Override
    public void setBirthday(Date date) {
        view.showBirthday(date);
        this.birthday = date;
    }

    @Override
    public void setSex(int sex) {
        view.showSex(sex);
        this.sex = sex;
    }

    @Override
    public void setPortrait(String portrait) {
        portraitPath = portrait;
        view.loadPortrait(portraitPath);
    }

    @Override
    public void setHeight(int height) {
        view.showHeight(height);
        this.height = height;
    }

    @Override
    public void save() {
        if (userName != null) user.setName(userName);
        if (sex != -1) user.setSex(sex);
        if (height != -1) user.setStature(height);
        if (birthday != null) user.setBirthday(birthday);
        if (portraitPath != null && !portraitFromUrl) {
            String tmpPath = IControlApplication.getAppContext().getExternalFilesDir(null).getAbsolutePath() + "/" + "tmp.jpg";
            Bitmap bitmap = BitmapUtil.getScaledBitmap(portraitPath, 720, 960);
            BitmapUtil.saveBitmap(bitmap, tmpPath, Bitmap.CompressFormat.JPEG);
            FileTransferUtils.uploadFile(tmpPath, "icontrol/", IControlApplication.getAppContext(), new RemoteListener.NameListener() {
                @Override
                public void onResult(int resultType, String remoteName) {
                    if (resultType == 0) {
                        user.setPortrait(remoteName);
                        ScaleDataManager.getInstance()
                                .updateMember(user, new ScaleNetworkService.UpdateMemberCallback() {
                                    @Override
                                    public void onUpdateMember(int result, long id) {
                                        if (result == 10000) {
                                            view.finishWithResult();
                                            new File(tmpPath).deleteOnExit();
                                        }
                                    }
                                });
                    }
                }
            });
            return;
        } else if (portraitPath != null) user.setPortrait(portraitPath);
        ScaleDataManager.getInstance().updateMember(user, new ScaleNetworkService.UpdateMemberCallback() {
            @Override
            public void onUpdateMember(int result, long id) {
                if (result == 10000) {
                    view.finishWithResult();
                }
            }
        });
    }

    @Override
    public void openBirthdayPicker() {
        view.showBirthdayPicker(user);
    }

    @Override
    public void openPicturePicker() {
        view.showPicturePicker(user);
    }

    @Override
    public void openHeightPicker() {
        view.showHeightPicker(user);
    }

    @Override
    public void openSexPicker() {
        view.showSexPicker(user);
    }

    @Override
    public void openNameEditor() {
        view.openNameEditor(user, 0);
    }

    @Override
    public void confirmDelete() {
        view.showDeleteDialog(user);
    }

    @Override
    public void deleteUser() {
        ScaleDataManager.getInstance().deleteMember(user.getId(), new ScaleNetworkService.DeleteMemberCallback() {
            @Override
            public void onDeleteMember(int result) {
                if (result == 10000) view.finishWithResult();
            }
        });
    }

    @Override
    public void onEventMainThread(Event event) {
        // 31143 carries a local file path and 31144 a URL. portraitPath is overwritten by either
        // event, but the view is refreshed only for a non-empty value.
        switch (event.getType()) {
            case 31143:
                //获取数据  
                portraitPath = (String) event.getData();
                if (portraitPath != null && !portraitPath.isEmpty()) {
                    portraitFromUrl = false;
                    view.showPortrait(portraitPath, portraitFromUrl);
                }
                break;
            case 31144:
                //获取数据  
                portraitPath = (String) event.getData();
                if (portraitPath != null && !portraitPath.isEmpty()) {
                    portraitFromUrl = true;
                    view.showPortrait(portraitPath, portraitFromUrl);
                }
                break;
        }
    }
}
