/*
 * A list adapter for other users' help requests. It grows page by page through addItems and works
 * on its own copy of the list. Rows are drawn by HelpRowHolder, which HelpInfoAdapter also uses:
 * of() inflates or reuses a row, bind() fills in the brand, type, model and picture, and each
 * adapter then sets the state slot itself, here to the reward.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.util.BrandUtil;
import com.elnotra.util.ImageLoader;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.Language;

import java.util.ArrayList;
import java.util.List;

import model.ApplianceInfo;

/**
 * Other users' requests for a remote, page by page: the appliance's brand, type and model, its
 * picture and the reward offered for an answer.
 */
public class IrHelpListAdapter extends BaseAdapter {

    private Context context;
    private List<ApplianceInfo> items;

    public IrHelpListAdapter(Context context, List<ApplianceInfo> items) {
        this.context = context;
        // The given list is copied, so appending pages never changes the caller's list; null
        // starts an empty list.
        this.items = items == null ? new ArrayList<ApplianceInfo>() : new ArrayList<>(items);
    }

    /**
     * Appends the next page.
     */
    public void addItems(List<ApplianceInfo> more) {
        // A null page is ignored and nothing is redrawn.
        if (more == null) {
            return;
        }
        items.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ApplianceInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelpRowHolder holder = HelpRowHolder.of(context, convertView, parent);
        ApplianceInfo info = items.get(position);
        holder.bind(context, info);
        // A null entry leaves the state empty. Otherwise the value from getSand fills the
        // placeholder of the reward string.
        holder.state.setText(info == null ? "" : context.getString(R.string.adapter_reward, info.getSand()));
        return holder.root;
    }

    /**
     * A row describing one request for a remote.
     */
    static class HelpRowHolder {
        View root;
        ImageView picture;
        TextView title;
        TextView model;
        TextView state;

        /**
         * A recycled view must carry this holder in its tag, and only views inflated here do, so
         * the two adapters that call this must not be given each other's views.
         */
        static HelpRowHolder of(Context context, View convertView, ViewGroup parent) {
            if (convertView != null) {
                return (HelpRowHolder) convertView.getTag();
            }
            HelpRowHolder holder = new HelpRowHolder();
            holder.root = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            holder.picture = holder.root.findViewById(R.id.img_row_icon);
            holder.title = holder.root.findViewById(R.id.txt_row_title);
            holder.model = holder.root.findViewById(R.id.txt_row_subtitle);
            holder.state = holder.root.findViewById(R.id.txt_row_state);
            // Only the trailing action image is hidden; the icon slot shows the appliance picture.
            holder.root.findViewById(R.id.img_row_action).setVisibility(View.GONE);
            holder.root.setTag(holder);
            return holder;
        }

        void bind(Context context, ApplianceInfo info) {
            // A null entry gets blank text and the placeholder picture, so nothing from a recycled
            // row stays on screen.
            if (info == null) {
                title.setText("");
                model.setText("");
                picture.setImageResource(R.drawable.img_remote_add);
                return;
            }
            // The brand is looked up by id in the local database and named in the current
            // language. The title is that name, a space and the appliance type's name.
            String brand = BrandUtil.getBrandName(DatabaseManager.getInstance().getBrand(info.getBrand_id()), Language.getCurrent());
            title.setText(brand + " " + RemoteNameUtil.getTypeName(info.getAppliance_type()));
            model.setText(info.getModel() == null ? "" : info.getModel());
            // The image loader gets the picture reference along with the same placeholder resource
            // used for null entries.
            ImageLoader.getInstance(context).loadImage(picture, info.getPicture(), R.drawable.img_remote_add);
        }
    }
}
