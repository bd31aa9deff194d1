/*
 * Lists rooms as rows showing a picture, the display name, the remote count, a check mark for the
 * room on display, and an edit button. The displayed room number comes first from the application
 * and is then updated by onEventReceived. setMode switches between NORMAL and EDIT, and EDIT hides
 * the mark. Pictures are decoded in getView from a drawable name or a file path, and the decoded
 * bitmap is handed with the room to the edit listener.
 */
package com.elnotra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.RemoteGroup;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's rooms: each row shows the room's picture, name and number of remotes, marks the room
 * on display, and has an edit button that hands the room and its picture to the listener. In
 * EDIT mode the display mark is hidden.
 */
public class SceneAdapter extends BaseAdapter {

    public enum Mode {
        NORMAL,
        EDIT
    }

    public interface OnSceneActionListener {
        void onEditSceneRequested(RemoteGroup scene, Bitmap image);
    }

    private Context context;
    private List<RemoteGroup> scenes;
    private OnSceneActionListener listener;
    private Mode mode = Mode.NORMAL;
    /**
     * Room number compared with each row's getNo() to place the check mark.
     */
    private int selectedSceneNo;

    public SceneAdapter(Context context, List<RemoteGroup> scenes, OnSceneActionListener listener) {
        this.context = context;
        this.scenes = scenes == null ? new ArrayList<RemoteGroup>() : scenes;
        this.listener = listener;
        this.selectedSceneNo = IControlApplication.peekInstance().getDisplayedSceneId();
    }

    /**
     * The number of the room now on display.
     */
    public void onEventReceived(Integer sceneNo) {
        // A null number is ignored. No notify is made here, so the change shows only when the rows
        // are next rebound.
        if (sceneNo != null) {
            selectedSceneNo = sceneNo;
        }
    }

    public int getSelectedSceneNo() {
        return selectedSceneNo;
    }

    public int getSceneCount() {
        return scenes.size();
    }

    public void removeScene(RemoteGroup scene) {
        // Removes the room from the list the adapter holds, which is the caller's own list when
        // one was given. The view updates after notifyDataSetChanged.
        scenes.remove(scene);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    public RemoteGroup getItem(int position) {
        return scenes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A room picture is a drawable's name or a file path; null when there is none.
     */
    private Bitmap loadImage(RemoteGroup scene) {
        // Only a Scene with a non-empty img has a picture; any other RemoteGroup gets null and the
        // default icon.
        if (!(scene instanceof Scene) || TextUtils.isEmpty(((Scene) scene).getImg())) {
            return null;
        }
        String img = ((Scene) scene).getImg();
        int resId = context.getResources().getIdentifier(img, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, so the string is then read as a
        // file path. decodeFile gives null when the file cannot be decoded.
        if (resId != 0) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return BitmapFactory.decodeFile(img);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Uses the same row layout as RemoteRowHolder, with icon, title, subtitle, state and
            // action serving as picture, name, count, mark and edit.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.img_row_icon);
            holder.name = convertView.findViewById(R.id.txt_row_title);
            holder.count = convertView.findViewById(R.id.txt_row_subtitle);
            holder.mark = convertView.findViewById(R.id.txt_row_state);
            holder.edit = convertView.findViewById(R.id.img_row_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RemoteGroup scene = scenes.get(position);
        final Bitmap image = loadImage(scene);
        if (image != null) {
            holder.image.setImageBitmap(image);
        } else {
            holder.image.setImageResource(R.drawable.scene_btn_general);
        }
        holder.name.setText(RemoteNameUtil.getDisplayName(context, scene.getName()));
        // A null remote list counts as 0 in the formatted count.
        int remotes = scene.getRemotes() == null ? 0 : scene.getRemotes().size();
        holder.count.setText(context.getString(R.string.adapter_remotes_count, remotes));
        // The mark appears only in NORMAL mode, and only on the row whose number equals
        // selectedSceneNo.
        holder.mark.setText(mode == Mode.NORMAL && scene.getNo() == selectedSceneNo ? "\u2713" : "");
        holder.edit.setImageResource(R.drawable.app_edit);
        // A new listener on each bind keeps a recycled row tied to its current room and to the
        // bitmap decoded for it, which may be null.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditSceneRequested(scene, image);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView count;
        TextView mark;
        ImageView edit;
    }
}
