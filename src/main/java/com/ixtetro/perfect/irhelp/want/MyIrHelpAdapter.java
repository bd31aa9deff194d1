/*
 * Binds a list of HelpItem to the shared row layout, one row per request, with title, date,
 * picture and the number of responses. The list comes from the constructor or setData, where null
 * becomes an empty list; the list reference is kept as given, so it only redraws on setData. A tap
 * on a row hands the bound HelpItem to the listener given at construction.
 */
package com.ixtetro.perfect.irhelp.want;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnotra.util.BrandUtil;
import com.elnotra.util.ImageLoader;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.Language;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.ApplianceInfo;
import model.HelpItem;

/**
 * The user's requests for a remote: the appliance, the day asked and how many answers came.
 * Tapping a request hands it to the listener.
 */
public class MyIrHelpAdapter extends RecyclerView.Adapter<MyIrHelpAdapter.RecordViewHolder> {

    public interface OnRecordClickListener {
        void onRecordClick(HelpItem recordInfo);
    }

    private List<HelpItem> records;
    private OnRecordClickListener listener;
    /**
     * A single formatter is used for every row and shows the day only, in the device's default
     * locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public MyIrHelpAdapter(List<HelpItem> records, OnRecordClickListener listener) {
        // A null list becomes an empty one, so the count is 0 and binding never reads a null list.
        this.records = records == null ? new ArrayList<HelpItem>() : records;
        this.listener = listener;
    }

    public void setData(List<HelpItem> records) {
        this.records = records == null ? new ArrayList<HelpItem>() : records;
        notifyDataSetChanged();
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_row, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        final HelpItem record = records.get(position);
        ApplianceInfo info = record.getHelpInfo();
        if (info != null) {
            String brand = BrandUtil.getBrandName(DatabaseManager.getInstance().getBrand(info.getBrand_id()), Language.getCurrent());
            // The title joins brand, type name and model with spaces; a null model leaves a
            // trailing space after the type name.
            holder.title.setText(brand + " " + RemoteNameUtil.getTypeName(info.getAppliance_type()) + " " + (info.getModel() == null ? "" : info.getModel()));
            // A null time shows as an empty date rather than being formatted.
            holder.date.setText(info.getTime() == null ? "" : dateFormat.format(info.getTime()));
            ImageLoader.getInstance(holder.itemView.getContext()).loadImage(holder.picture, info.getPicture(), R.drawable.img_remote_add);
        } else {
            holder.title.setText("");
            holder.date.setText("");
            holder.picture.setImageResource(R.drawable.img_remote_add);
        }
        // A null responses list counts as 0 responses.
        int answers = record.getResponses() == null ? 0 : record.getResponses().size();
        holder.answers.setText(holder.itemView.getContext().getString(R.string.adapter_responses_count, answers));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the record captured at bind time, not one looked up by the current
                    // position.
                    listener.onRecordClick(record);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class RecordViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView title;
        TextView date;
        TextView answers;

        RecordViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.img_row_icon);
            title = itemView.findViewById(R.id.txt_row_title);
            date = itemView.findViewById(R.id.txt_row_subtitle);
            answers = itemView.findViewById(R.id.txt_row_state);
            // The row layout's action image is hidden for every request row.
            itemView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
        }
    }
}
