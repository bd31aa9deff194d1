/*
 * Lets the user pick one or more gallery images, or take a new photo, and hands the chosen file
 * paths back through an EventBus event. On API 33 and up, onCreate launches the system photo
 * picker straight away. Below that, it checks READ_EXTERNAL_STORAGE, and once that is granted,
 * loadPhotos queries MediaStore on a worker thread and passes the sorted path list to the
 * main-thread handler, which builds the grid adapter. The adapter reports selection changes
 * through updateSelection, which keeps selectedFiles and the finish button in step, and
 * returnSelectedPhotos posts the result. Grid cell 0 starts the camera flow, which goes through
 * permission checks into openCamera and back through onActivityResult.
 */
package com.ixtetro.icontrol;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.AppLauncher;
import com.elnotra.view.PhotoSelectAdapter;
import com.elnotra.widget.statusbar.StatusBarUtil;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@RuntimePermissions
public class PhotoSelectActivity extends BaseActivity implements PhotoSelectAdapter.SelectionListener {

    /**
     * The what value that tags the worker-thread result posted to handler; handleMessage ignores
     * any other what.
     */
    private final static int MSG_PHOTOS_LOADED = 1000;

    /**
     * Selection cap, default 9. It is static, so every instance shares it and each onCreate
     * overwrites it from the MaxImgNum extra.
     */
    public static int maxImgNum = 9;

    private GridView gridView;
    private Button finishButton;
    private TextView dateText;
    private LinearLayout dateLayout;

    /**
     * Full list of gallery paths shown in the grid, null until loadPhotos delivers. The picker
     * callbacks replace it with just the picked files.
     */
    private List<String> photoFiles;
    /**
     * Current selection as last reported through updateSelection. It starts empty, so
     * returnSelectedPhotos does nothing until something is chosen.
     */
    private List<String> selectedFiles = new ArrayList<>();

    private PhotoSelectAdapter adapter;

    private static final int REQUEST_CAPTURE = 100;

    /**
     * MediaStore row created by openCamera for the camera to write into. It is kept so
     * onActivityResult can fall back to it when the result intent carries no URI.
     */
    private Uri captureUri;
    private String purpose;
    /**
     * True for multi-select (Multitude extra, default true). It decides the finish button's
     * visibility, the event payload type and which picker contract is used.
     */
    private boolean multiple;

    /**
     * Runs on the main looper, so the adapter is created and attached to the grid on the UI thread
     * after loadPhotos finishes its background query.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != MSG_PHOTOS_LOADED)
                return;

            @SuppressWarnings("unchecked")
            List<String> photoFiles = (List<String>) msg.obj;
            // Stores the list before building the adapter, so the preview intent in the item click
            // listener serialises the same list the grid shows.
            PhotoSelectActivity.this.photoFiles = photoFiles;
            adapter = new PhotoSelectAdapter(PhotoSelectActivity.this, photoFiles, PhotoSelectActivity.this,
                    maxImgNum, multiple);
            gridView.setAdapter(adapter);
        }
    };

    /**
     * Does nothing on an empty or null selection. With multiple set, the event object is the whole
     * List<String>; otherwise it is just the first path as a String, so subscribers must expect
     * the type that matches the mode.
     */
    private void returnSelectedPhotos() {
        if (selectedFiles == null || selectedFiles.isEmpty())
            return;

        Event event = new Event();
        event.setId(31143);
        if (multiple) {
            event.setObject(selectedFiles);
        } else {
            event.setObject(selectedFiles.get(0));
        }
        EventBus.getDefault().post(event);
        // Closes out through the application's finishStoppedActivities, the registry this activity
        // joined with addStoppedActivity in onCreate.
        IControlApplication.getInstance().finishStoppedActivities();
    }

    /**
     * The query and file-time sort run on a new thread, and their result reaches the UI only
     * through handler.
     */
    private void loadPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> photoFiles = new ArrayList<>();

                Uri myUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver alphabeticalResolver = getContentResolver();
                // Selects only JPEG and PNG rows; the final order comes from the comparator sort
                // below, not from this DATE_MODIFIED ordering.
                Cursor c = alphabeticalResolver.query(myUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                // DATA holds one file-system path per row, which is the form the adapter, the
                // preview and the comparator all work with.
                int getdata = c.getColumnIndex(MediaStore.Images.Media.DATA);

                while (c.moveToNext()) {
                    String path = c.getString(getdata);
                    photoFiles.add(path);
                }

                c.close();

                // Reorders the list newest first by on-disk modification time; see
                // ModifiedTimeComparator.
                Collections.sort(photoFiles, new ModifiedTimeComparator());

                // obtainMessage takes a pooled Message. The list travels in obj and is cast back,
                // unchecked, in handleMessage.
                Message msg = handler.obtainMessage();
                msg.what = MSG_PHOTOS_LOADED;
                msg.obj = photoFiles;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Explains a storage denial and offers to open this app's system settings page. It returns
     * early once the activity is destroyed, since no dialog can be shown on it then.
     */
    private void showStorageDeniedDialog() {
        if (isDestroyed())
            return;

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_extenal_storage_denied);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package: URI aims ACTION_APPLICATION_DETAILS_SETTINGS at this app's own
                // details page, where the user can grant the permission by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Reached once READ_EXTERNAL_STORAGE is granted, either through the permission library or
     * directly from onRequestPermissionsResult.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE})
    public void onStoragePermissionGranted() {
        loadPhotos();
    }

    /**
     * Camera permanently refused: only a toast is shown, because the system will no longer prompt.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA})
    void onCameraPermissionDenied() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on a camera denial, and the grid click also calls it directly on an app-op denial. It
     * sends the user to settings rather than prompting again.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA})
    void showCameraRationale() {
        if (isDestroyed())
            return;

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_camera_rationale_photo_deny);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Storage counterpart of showCameraRationale. It is reached on a denial, or directly from
     * onCreate on an app-op denial.
     */
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE})
    void showStorageRationale() {
        showStorageDeniedDialog();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE})
    void onStoragePermissionDenied() {
        Toast.makeText(this, R.string.permission_extenal_storage_never_askagain, Toast.LENGTH_SHORT).show();
    }


    /**
     * Rationale before the storage request. When onCreate calls this directly, request is null, so
     * Allow starts a fresh request through PhotoPermissionHelper instead of calling proceed().
     */
    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showStorageRationaleDialog(final PermissionRequest request) {
        if (isDestroyed())
            return;

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_extenal_storage_rationale_for_picture);
        builder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null request, Deny only closes the dialog.
                if (request != null)
                    request.cancel();

                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    request.proceed();
                } else {
                    PhotoPermissionHelper.requestReadStoragePermission(PhotoSelectActivity.this);
                }

                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Camera counterpart of showStorageRationaleDialog, covering both CAMERA and
     * WRITE_EXTERNAL_STORAGE. The grid click passes null when either permission is plainly denied.
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showCameraRationaleDialog(final PermissionRequest request) {
        if (isDestroyed())
            return;

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_camera_rationale_photo);
        builder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null)
                    request.cancel();

                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    request.proceed();
                } else {
                    PhotoPermissionHelper.requestCameraPermission(PhotoSelectActivity.this);
                }

                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Creates an empty MediaStore image entry and asks the camera app to write its capture there.
     * The result arrives in onActivityResult under REQUEST_CAPTURE.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fourteen-digit stamp running from year to second, used only as the entry's TITLE.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String now = formatter.format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, now);
        // captureUri is saved in the field before launching because the camera result may not echo
        // it back.
        captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * Adapter callback. An empty or null selection disables finish and shows the plain label.
     * Otherwise the label is formatted with the count and the cap, e.g. 3 and 9 when three photos
     * are chosen under the default limit.
     */
    @Override
    public void updateSelection(List<String> selectedFiles) {
        this.selectedFiles = selectedFiles;
        if (selectedFiles == null || selectedFiles.size() == 0) {
            finishButton.setText(R.string.public_finish);
            finishButton.setEnabled(false);
        } else {
            finishButton.setText(getString(R.string.photo_select_finish, selectedFiles.size(), maxImgNum));
            finishButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful REQUEST_CAPTURE results are handled here; every other result goes only
        // to the base class.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            Uri uri = null;
            // Prefers the URI in the result intent and falls back to captureUri when the intent or
            // its data is null.
            if (data != null) {
                uri = data.getData();
                if (uri == null) {
                    uri = captureUri;
                }
            } else {
                uri = captureUri;
            }

            if (uri != null) {
                // Converts the content URI to a file path so the new photo matches the path
                // strings the adapter already holds.
                String filePath = AppLauncher.getFilePath(uri);
                adapter.addPhoto(filePath);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_select);
        StatusBarUtil.setTranslucent(this);

        // Joins the application's stopped-activity registry, which returnSelectedPhotos later
        // finishes through.
        IControlApplication.getInstance().addStoppedActivity(this);

        purpose = getIntent().getStringExtra("Purpose");
        // The cap for this session, also fed into the adapter, the finish label and the
        // multi-picker limit.
        maxImgNum = getIntent().getIntExtra("MaxImgNum", 9);
        multiple = getIntent().getBooleanExtra("Multitude", true);

        gridView = (GridView) findViewById(R.id.gridPhotoSelect);
        finishButton = (Button) findViewById(R.id.butFinish);
        dateText = (TextView) findViewById(R.id.txtDate);
        dateLayout = (LinearLayout) findViewById(R.id.layoutDate);
        dateLayout.setVisibility(View.GONE);

        RelativeLayout back = (RelativeLayout) findViewById(R.id.rlayout_left_btn);

        // The finish button is made visible only in multi-select mode; in single mode it keeps the
        // visibility the layout gives it.
        if (multiple) {
            finishButton.setVisibility(View.VISIBLE);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelectedPhotos();
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the camera cell. An app-op denial on either camera or write
                // storage leads to the settings dialog, a plain denial to the rationale dialog
                // with a null request, and anything else straight to
                // PhotoPermissionHelper.requestCameraPermission.
                if (position == 0) {
                    int perCamera = PermissionChecker.checkSelfPermission(IControlApplication.getAppContext(), Manifest.permission.CAMERA);
                    int perStorage = PermissionChecker.checkSelfPermission(IControlApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (perCamera == PermissionChecker.PERMISSION_DENIED_APP_OP || perStorage == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                        //权限申请失败
                        showCameraRationale();
                    } else if (perCamera == PermissionChecker.PERMISSION_DENIED || perStorage == PermissionChecker.PERMISSION_DENIED) {
                        //需要弹出提示框说明申请原因
                        showCameraRationaleDialog(null);
                    } else {
                        //权限申请成功
                        PhotoPermissionHelper.requestCameraPermission(PhotoSelectActivity.this);
                    }


                } else {
                    // Other cells open the preview with the full list and the current selection as
                    // JSON strings. Position is position - 1 to skip the camera cell, so tapping
                    // grid cell 3 previews photoFiles index 2.
                    Intent intent = new Intent();
                    intent.setClass(PhotoSelectActivity.this, PhotoPreviewActivity.class);
                    intent.putExtra("PhotoFiles", JSON.toJSONString(photoFiles));
                    intent.putExtra("SelectFiles", JSON.toJSONString(selectedFiles));
                    intent.putExtra("Position", position - 1);
                    intent.putExtra("Purpose", purpose);
                    // Re-read from the launching intent with the same default, so it equals the
                    // multiple field.
                    intent.putExtra("Multitude", getIntent().getBooleanExtra("Multitude", true));
                    startActivity(intent);
                }
            }
        });


        // Date overlay: scrolling sets its text to the month of the first visible item, a fling
        // shows it, and it hides again two seconds after the fling ends.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private final Runnable hideRunnable = new Runnable() {
                @Override
                public void run() {
                    dateLayout.setVisibility(View.GONE);
                }
            };

            @Override
            public void onScroll(AbsListView absListView, int scrollPosition, int visibleItemCount, int totalItemCount) {
                // adapter stays null until the photo list loads, and getItem may return null, so
                // both are checked before the file's modification time is read.
                if (adapter != null && scrollPosition >= 0) {
                    String filePath = (String) adapter.getItem(scrollPosition);
                    if (filePath != null) {
                        File file = new File(filePath);
                        long date = file.lastModified();
                        java.util.Date showDate = new java.util.Date(date);
                        // Formats the file's last-modified time as yyyy/MM for the overlay.
                        DateFormat imgDate = new SimpleDateFormat("yyyy/MM");
                        String strdate = imgDate.format(showDate);
                        dateText.setText(strdate);
                    }
                }
            }


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A new fling cancels any pending hide so the overlay stays up. Any other state,
                // idle or touch scroll, schedules the hide after 2000 ms.
                if (scrollState == SCROLL_STATE_FLING) {
                    handler.removeCallbacks(hideRunnable);
                    dateLayout.setVisibility(View.VISIBLE);
                } else {
                    handler.postDelayed(hideRunnable, 2000L);
                }
            }
        });

        // On API 33 and up, onCreate does not request storage access at all. The system photo
        // picker is registered here, which is allowed because onCreate runs before the activity
        // starts, and it is launched immediately.
        if (Build.VERSION.SDK_INT >= 33) {

            if (multiple) {
                // The multi picker's limit is clamped to between 2 and
                // MediaStore.getPickImagesMaxLimit. For example, maxImgNum 9 with a system limit
                // of 100 gives 9, and maxImgNum 1 gives 2.
                ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
                        registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(
                                Math.max(2, Math.min(maxImgNum, MediaStore.getPickImagesMaxLimit()))), uris -> {
                            // A null or empty list means the picker closed without a choice, and
                            // nothing is posted.
                            if (uris != null && !uris.isEmpty()) {
                                final List<String> files = new ArrayList<>();
                                for (Uri uri : uris) {
                                    files.add(AppLauncher.getFilePath(uri));
                                }

                                // The picked paths become both the grid list and the selection and
                                // are returned at once, so this path never uses the grid.
                                photoFiles = files;
                                updateSelection(files);
                                returnSelectedPhotos();
                            }
                        });

// Launch the photo picker and let the user choose only images.
                pickMedia.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            } else {
                // Single-select picker: it returns one URI, or null on cancel. A picked image is
                // wrapped in a one-element list so updateSelection and returnSelectedPhotos handle
                // it as they do in the multi case, and the event then carries just that path.
                ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
                        registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                            // Callback is invoked after the user selects a media item or closes the
                            // photo picker.
                            if (uri != null) {
                                String filePath = AppLauncher.getFilePath(uri);

                                List<String> files = new ArrayList<>();
                                files.add(filePath);
                                photoFiles = files;
                                updateSelection(files);

                                returnSelectedPhotos();
                            }
                        });

// Launch the photo picker and let the user choose only images.
                pickMedia.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            }

        } else {
            // Below API 33, the grid is filled from MediaStore only after READ_EXTERNAL_STORAGE is
            // confirmed, and each PermissionChecker outcome picks a dialog or a request.
            int perStorage = PermissionChecker.checkSelfPermission(IControlApplication.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (perStorage == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                //申请失败
                showStorageRationale();
            } else if (perStorage == PermissionChecker.PERMISSION_DENIED) {
                //需要弹出提示框说明申请原因
                showStorageRationaleDialog(null);
            } else {
                //申请成功
                PhotoPermissionHelper.requestReadStoragePermission(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles CAMERA and READ_EXTERNAL_STORAGE results directly, pairing permissions[i] with
     * grantResults[i]. A grant opens the camera or loads photos, and a refusal shows a toast; the
     * result is then also handed to PhotoPermissionHelper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            String per = permissions[i];
            if (per.equals(android.Manifest.permission.CAMERA)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(PhotoSelectActivity.this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
                }
            } else if (per.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onStoragePermissionGranted();
                } else {
                    Toast.makeText(PhotoSelectActivity.this, R.string.permission_extenal_storage_never_askagain, Toast.LENGTH_SHORT).show();
                }
            }
        }

        PhotoPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Pushes selectedFiles back into the adapter on each return to the foreground, e.g. after the
     * preview screen closes. It is skipped while the photo list has not loaded.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null)
            adapter.setSelectedFiles(selectedFiles);
    }

    /**
     * Orders paths newest first by File.lastModified. If lhs was modified at 100 and rhs at 200,
     * the difference is 100, so compare returns 1 and lhs sorts after rhs. A missing file reads as
     * 0 and sorts last.
     */
    public static class ModifiedTimeComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            File f1 = new File(lhs);
            File f2 = new File(rhs);

            // Long.compare against 0 reduces the long difference to -1, 0 or 1 instead of casting
            // it to int.
            long result = f2.lastModified() - f1.lastModified();
            return Long.compare(result, 0);
        }
    }
}
