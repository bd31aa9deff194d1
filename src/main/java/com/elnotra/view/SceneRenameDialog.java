/*
 * Asks for a scene name in EditDialog's single-line field, shows an optional picture above it, and
 * hands a non-empty name to an OnRenameListener.
 */
package com.elnotra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtetro.icontrol.R;

/**
 * Names a new scene: shows the scene's picture above a field that starts with the suggested name;
 * OK with a non-empty name hands it to the listener.
 */
public class SceneRenameDialog extends EditDialog {

    public interface OnRenameListener {
        void onRename(String name);
    }

    private ImageView sceneImage;
    private OnRenameListener onRenameListener;

    public SceneRenameDialog(Context context) {
        super(context);
        setTitle(R.string.scene_rename_title);
        contentEdit.setSingleLine(true);

        // The picture goes above the field.
        contentLayout.removeView(contentEdit);
        // contentEdit was removed from contentLayout just before this, because a view can have
        // only one parent. It is re-added under the image in a vertical layout, which then takes
        // its place in contentLayout.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        sceneImage = new ImageView(context);
        // Stays hidden until setSceneImage is given a bitmap.
        sceneImage.setVisibility(View.GONE);
        layout.addView(sceneImage);
        layout.addView(contentEdit);
        contentLayout.addView(layout);
    }

    public void setDefaultName(String name) {
        setContent(name);
    }

    public void setSceneImage(Bitmap bitmap) {
        sceneImage.setImageBitmap(bitmap);
        // A null bitmap clears the picture and hides it again.
        sceneImage.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
    }

    public void setOnRenameListener(OnRenameListener listener) {
        this.onRenameListener = listener;
    }

    @Override
    protected boolean onConfirm(String content) {
        // An empty name shows a toast and returns false without calling the listener. Otherwise
        // the name goes to the listener, if one is set, and true is returned.
        if (content.length() == 0) {
            Toast.makeText(getContext(), R.string.name_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (onRenameListener != null) {
            onRenameListener.onRename(content);
        }
        return true;
    }
}
