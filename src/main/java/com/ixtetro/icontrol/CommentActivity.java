/*
 * Lets the user rate an order with stars, write a remark and attach pictures, then publishes the
 * review. Picture choices arrive as an EventBus event and fill the grid adapter. Publishing
 * uploads each picture on a shared executor, with a CountDownLatch holding one count per picture.
 * A separate waiter thread blocks on that latch, maps every picture to its uploaded server name,
 * and calls PayManager.commentOrder only if all of them succeeded. The outcome comes back as
 * another event on the main thread, which either shows the gold dialog and finishes with a result
 * or shows a failure toast; the path map and uploaded lists live for the whole activity, so a
 * retry reuses earlier uploads.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.DeviceCallback;
import app.callback.RemoteListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.pay.PayManager;
import com.elnotra.util.AppExecutors;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.SelectedPictureAdapter;
import com.ixtetro.mall.entity.MallOrderInfo;
import com.ixtetro.util.FileTransferUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单评价界面, 需要传递orderId参数
 */
public class CommentActivity extends BaseActivity {

    public static final int REQUEST_CODE_COMMENT = 301;
    public static final String EXTRA_REMARK = "remark";
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final int MAX_REMARK_LENGTH = 200;
    public static final int MAX_PICTURES = 6;

    @BindView(R.id.txtview_title)
    TextView txtviewTitle;

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;

    @BindView(R.id.ratingbar)
    RatingBar ratingbar;

    @BindView(R.id.editview_remark)
    EditText editviewRemark;


    /**
     * Read from EXTRA_ORDER_ID in onCreate; it stays 0 when the extra is absent and is passed
     * unchanged to commentOrder.
     */
    long orderId;

    /**
     * Stays 5 until the rating bar reports a change, so publishing without touching the bar sends
     * five stars.
     */
    int rating = 5;

    SelectedPictureAdapter pictureAdapter;
    List<String> pictures;

    //保存当前图片路径已经对应上传后得到的的本地文件名
    Map<String, String> pathToNameMap;
    //保存已经上传的图片路径（客户端）
    List<String> uploadedPaths;
    //保存已经上传的图片文件名（服务器）
    List<String> uploadedNames;

    @BindView(R.id.text_num)
    TextView textNum;

    private LoadingDialog loadingDialog;


    /**
     * A new latch is created for each publish, with one count per picture; each ImageUploadTask
     * counts it down once, either in the upload callback or directly when the upload is skipped.
     */
    CountDownLatch uploadLatch;

    @BindView(R.id.rlayout_photo)
    RelativeLayout rlayoutPhoto;

    @BindView(R.id.grid_pictures)
    GridView gridPictures;

    @BindView(R.id.btn_publish)
    Button btnPublish;

    public static final String EXTRA_ORDER_INFO = "intent_param_orderinfo";

    MallOrderInfo orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        ButterKnife.bind(this);
        // Registration is paired with unregister in onDestroy; onEventMainThread receives events
        // only while the activity is registered.
        EventBus.getDefault().register(this);
        pathToNameMap = new HashMap<>();
        loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        loadingDialog.setMessage(R.string.release_comments_ing);
        uploadedPaths = new ArrayList<>();
        uploadedNames = new ArrayList<>();
        txtviewTitle.setText(R.string.ControllerActivity_comment);
        rlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        //取得订单信息
        orderId = getIntent().getLongExtra(EXTRA_ORDER_ID, 0);
        orderInfo = JSON.parseObject(getIntent().getStringExtra(EXTRA_ORDER_INFO), MallOrderInfo.class);
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The float rating is truncated, so 3.5 stars is stored as 3 and 0.5 becomes 0,
                // which publishComment rejects.
                rating = (int) v;
            }
        });

        pictures = new ArrayList<>();

        pictureAdapter = new SelectedPictureAdapter(this, pictures);
        pictureAdapter.setOnPictureRemovedListener(new SelectedPictureAdapter.OnPictureRemovedListener() {
            @Override
            public void onRemove(String path) {
                pictures.remove(path);
                // The add-photo area is shown again only after the last picture is removed; while
                // any picture remains it stays hidden.
                if (pictures.size() > 0) {
                    rlayoutPhoto.setVisibility(View.GONE);
                } else {
                    rlayoutPhoto.setVisibility(View.VISIBLE);
                }
                pictureAdapter.updatePictures(pictures);


            }
        });
        gridPictures.setAdapter(pictureAdapter);
        // The counter shows the current remark length, starting at 0; both watcher callbacks below
        // rewrite it.
        textNum.setText(getString(R.string.remarks_left_num, "0"));
        editviewRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                // This callback receives the text before the edit, so it briefly shows the old
                // length; afterTextChanged then overwrites it with the new length.
                int length = charSequence.length();
                textNum.setText(getString(R.string.remarks_left_num, length + ""));

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                textNum.setText(getString(R.string.remarks_left_num, editable.length() + ""));
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        // Event 31143 carries the chosen picture paths; a non-empty list replaces the whole
        // current selection, while null or an empty list is ignored.
        if (event.getId() == 31143) {

            List<String> chosenPics = (List<String>) event.getObject();
            if (chosenPics != null && chosenPics.size() > 0) {
                rlayoutPhoto.setVisibility(View.GONE);
                pictures.clear();
                pictures.addAll(chosenPics);
                pictureAdapter.updatePictures(pictures);

            }
        } else if (event.getId() == 32125) {

            //评论成功，提示用户已获得灵币
            dismissProgressDialog();
            // The object is the asset increase from commentOrder's callback; for example, 0 shows
            // the plain success text and 5 fills the gold template with 5.
            int goldnum = (int) event.getObject();
            ToastUtil.showToast(this, getString(R.string.TiQiaCloudSuggestActivity_suggest_result_success));
            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
            View layout = LayoutInflater.from(this).inflate(R.layout.dialog_comment_gold, null);
            TextView txtviewGoldNum = layout.findViewById(R.id.txtview_gold);
            if (goldnum == 0) {
                txtviewGoldNum.setText(getString(R.string.order_comment_success));
            } else {
                txtviewGoldNum.setText(String.format(getString(R.string.order_comment_success_gold), goldnum));
            }
            builder.setView(layout);
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // Result code 10000 is returned to the caller before the activity finishes.
                    setResult(10000);
                    CommentActivity.this.finish();
                }
            });

            builder.create().show();
            return;

        } else if (event.getId() == 32126) {
            // Both a failed comment request and an incomplete upload end here, and the screen
            // stays open so the user can publish again.
            dismissProgressDialog();
            ToastUtil.showToast(this, getString(R.string.TiQiaCloudSuggestActivity_suggest_result_failure));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @OnClick({R.id.btn_publish, R.id.rlayout_photo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlayout_photo:
                Intent intent = new Intent(CommentActivity.this, PhotoSelectActivity.class);
                intent.putExtra("Multitude", true);

                // MAX_PICTURES / 2 is 3, so the picker allows up to three pictures per selection.
                intent.putExtra("MaxImgNum", MAX_PICTURES / 2);

                startActivity(intent);
                break;
            case R.id.btn_publish:
                //评论时，第一步上传图片到服务器
                publishComment();
                break;
            default:
                break;
        }
    }

    /**
     * Uploads one picture and records its server name; it runs on the AppExecutors pool and shares
     * pathToNameMap, uploadedPaths, uploadedNames and uploadLatch with the activity.
     */
    private class ImageUploadTask extends Thread {
        String imagePath;

        ImageUploadTask(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        public void run() {
            super.run();

            String md5;
            // prepareImage runs only once per path, and later publishes reuse the stored value as
            // the upload key.
            if (!pathToNameMap.containsKey(imagePath)) {

                md5 = AppLauncher.prepareImage(imagePath);
                pathToNameMap.put(imagePath, md5);

            } else {
                md5 = pathToNameMap.get(imagePath);

            }

            // uploadedPaths holds the keys returned by prepareImage, not picture paths; a key that
            // is already present was uploaded in an earlier attempt, so only pictures that failed
            // are sent again.
            if (!uploadedPaths.contains(md5)) {
                //尚未上传，需要上传图片到服务器
                final String a = md5;
                FileTransferUtils.uploadFile(md5, "icontrol-imgs/mall/comments/", IControlApplication.getAppContext(), new RemoteListener.NameListener() {
                    @Override
                    public void onUploadResult(int code, String name) {
                        if (code == 0) {
                            // Both lists are appended together, so an index in uploadedPaths finds
                            // the matching name in uploadedNames; a failed upload adds to neither
                            // list.
                            uploadedPaths.add(a);
                            uploadedNames.add(name);
                        }
                        uploadLatch.countDown();

                    }
                });
            } else {
                // A skipped upload still counts down, so the latch can reach zero.
                uploadLatch.countDown();
            }
        }
    }


    private void publishComment() {

        // Only an exactly empty remark is rejected; text made of spaces passes.
        if (editviewRemark.getText().toString().equals("")) {
            ToastUtil.showToast(CommentActivity.this, getString(R.string.no_any_word_for_comment));
            return;
        }
        if (rating < 1) {
            ToastUtil.showToast(CommentActivity.this, getString(R.string.no_any_star_for_comment));
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // The latch must exist before any task starts, because tasks count it down. With no
        // pictures the count is 0 and await returns at once, so the comment is sent without
        // images.
        uploadLatch = new CountDownLatch(pictures.size());
        for (String imagePath : pictures) {
            AppExecutors.getInstance().getExecutor().execute(new ImageUploadTask(imagePath));
        }

        // The wait happens off the main thread, so the UI and the loading dialog keep running
        // during uploads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // On interrupt the wait ends early, and the check below works with whatever
                    // uploads have already finished.
                    uploadLatch.await();

                } catch (InterruptedException e) {
                    Log.e("upload", "error");
                }
                List<String> names = new ArrayList<>();
                for (String path : pictures) {
                    // Looks up each picture's key, then the server name at the same index; names
                    // keep the order of pictures.
                    int index = uploadedPaths.indexOf(pathToNameMap.get(path));
                    if (index >= 0) {
                        names.add(uploadedNames.get(index));
                    }
                }
                // The comment is sent only when every picture has a name; for example, three
                // pictures with two uploads gives 2 against 3 and posts the failure event.
                if (names.size() == pictures.size()) {

                    PayManager.getInstance().commentOrder(orderId, VariableManager.getInstance().getCurrentUser().getId(), rating, editviewRemark.getText().toString(),
                            names, new DeviceCallback.OrderCallback() {
                                @Override
                                public void onOrderResult(int resultCode, int assetsIncrease) {
                                    if (resultCode == 0) {

                                        // Results are passed through events so onEventMainThread
                                        // handles them on the main thread, whichever thread runs
                                        // this callback.
                                        new Event(32125, assetsIncrease).send();
                                    } else {
                                        new Event(32126).send();
                                    }
                                }
                            });

                } else {
                    new Event(32126).send();
                }

            }
        }).start();

    }
}
