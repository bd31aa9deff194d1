/*
 * Stores what the setters give and builds the thumbnails, the name field and the button text once,
 * in onCreate. On upload it checks the name, closes, then calls the listener. The setters must run
 * before the dialog is first shown; later changes do not reach the views.
 */
package com.ixtetro.freegoods.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnotra.util.ImageLoader;
import com.elnotra.util.ToastUtil;
import com.ixtetro.icontrol.R;

import java.io.File;
import java.util.List;

/**
 * The pictures picked for an upload task, with a name field when the task needs one. Upload hands
 * the name (or "") to the listener, which sends the pictures.
 */
public class PictureUploadDialog extends Dialog {

    public interface OnUploadListener {
        void onUpload(String desc);
    }

    /**
     * Read only in onCreate; null shows no thumbnails.
     */
    private List<String> picturePaths;
    private int needName;
    private String uploadText;
    private OnUploadListener listener;

    public PictureUploadDialog(Context context) {
        super(context, R.style.Dialog_No_Bg);
    }

    public void setPicturePaths(List<String> picturePaths) {
        this.picturePaths = picturePaths;
    }

    /**
     * Not 0 when the task wants a name with the pictures.
     */
    public void setNeedName(int needName) {
        this.needName = needName;
    }

    public void setUploadText(String uploadText) {
        this.uploadText = uploadText;
    }

    public void setOnUploadListener(OnUploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picture_upload);
        LinearLayout picturesLayout = findViewById(R.id.layout_pictures);
        final EditText nameEdit = findViewById(R.id.edit_upload_name);
        Button uploadBtn = findViewById(R.id.btn_upload);

        if (picturePaths != null) {
            // 80 density-independent pixels converted to device pixels; at density 2.0 each square
            // thumbnail is 160 px.
            int size = (int) (80 * getContext().getResources().getDisplayMetrics().density);
            for (String path : picturePaths) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picturesLayout.addView(imageView, new LinearLayout.LayoutParams(size, size));
                ImageLoader.getInstance(getContext()).loadImage(imageView, fileUrl(path));
            }
        }
        // With needName 0 the field is hidden, and the click handler sends "" without looking at
        // it.
        nameEdit.setVisibility(needName != 0 ? View.VISIBLE : View.GONE);
        // A null or empty upload text keeps the button text from the layout.
        if (uploadText != null && uploadText.length() > 0) {
            uploadBtn.setText(uploadText);
        }
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = needName != 0 ? nameEdit.getText().toString().trim() : "";
                // A name that is empty after trimming keeps the dialog open and shows the field's
                // hint as a toast.
                if (needName != 0 && desc.length() == 0) {
                    ToastUtil.show(getContext(), nameEdit.getHint().toString());
                    return;
                }
                // The dialog is closed before the listener is called.
                dismiss();
                if (listener != null) {
                    listener.onUpload(desc);
                }
            }
        });
    }

    private static String fileUrl(String path) {
        return path.startsWith("/") ? "file://" + new File(path).getAbsolutePath() : path;
    }
}
