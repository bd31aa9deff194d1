package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.DriveSettings;
import com.ixtetro.wifi.plug.WifiPlug;

import java.util.List;

/**
 * The Wi-Fi plugs that can send IR as the default driver, beside the phone's own emitter. Tapping
 * a plug makes it the default: the other plugs and the phone's box are unchecked and the plug is
 * stored as the drive setting.
 */
public class IrDriveSocketsAdapter extends RecyclerView.Adapter<IrDriveSocketsAdapter.SocketViewHolder> {

    private List<WifiPlug> sockets;
    private Context context;
    private CheckBox phoneCheckBox;

    public IrDriveSocketsAdapter(List<WifiPlug> sockets, Context context, CheckBox phoneCheckBox) {
        this.sockets = sockets;
        this.context = context;
        this.phoneCheckBox = phoneCheckBox;
    }

    @Override
    public SocketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
        return new SocketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SocketViewHolder holder, int position) {
        final WifiPlug socket = sockets.get(position);
        holder.icon.setImageResource(R.drawable.wifiplug_icon2);
        holder.name.setText(socket.getName());
        holder.check.setImageResource(socket.isSetDefaultInfaredDevice() ? R.drawable.checkbox_checked : R.drawable.checkbox_uncheck);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSocket(socket);
            }
        });
    }

    private void selectSocket(WifiPlug socket) {
        for (WifiPlug s : sockets) {
            s.setSetDefaultInfaredDevice(s == socket);
        }
        DriveSettings.setSocketDriveSetting(socket);
        // The phone stops being the default first, so its box can be cleared.
        DriveSettings.setPhoneIrDefault(false);
        if (phoneCheckBox != null) {
            phoneCheckBox.setChecked(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sockets == null ? 0 : sockets.size();
    }

    static class SocketViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        ImageView check;

        SocketViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_row_icon);
            name = itemView.findViewById(R.id.txt_row_title);
            check = itemView.findViewById(R.id.img_row_action);
        }
    }
}
