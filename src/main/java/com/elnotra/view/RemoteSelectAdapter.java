package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;

import java.util.List;

public class RemoteSelectAdapter extends BaseAdapter {

	/**
	 * -1 means nothing chosen yet.
	 */
	int selectedIndex =-1;
	
	List<Remote> remotes;
	
	Context  context;
	
	public RemoteSelectAdapter(List<Remote> remotes,Context context){
		this.remotes = remotes;
		this.context = context;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return remotes.size();
	}

	@Override
	public Object getItem(int position) {
		return remotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the view supplied by
		// ListView is null.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.popup_item_list_wifiplug_airremote, null);
			
			// Creates a ViewHolder and store references to the child
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.txtview_name_air);
			holder.checkView = (ImageView) convertView.findViewById(R.id.imgview_choose);
			holder.rootView = convertView;
			
			// Bind the data efficiently with the holder.
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}

		String name = RemoteNameUtil.getRemoteName(remotes.get(position));
		holder.nameView.setText(name);
		// While nothing is selected, binding row 0 selects it as a side effect. getSelectedIndex
		// therefore returns 0 only after row 0 has been drawn.
		if(selectedIndex ==-1 && position ==0){
			selectedIndex = position;
			holder.checkView.setImageResource(R.drawable.checkbox_checked);
		}else if(selectedIndex == position){
			holder.checkView.setImageResource(R.drawable.checkbox_checked);
		}else{
			holder.checkView.setImageResource(R.drawable.checkbox_uncheck);
		}
		// The listener is set again on every bind, so a recycled row reports its current position,
		// not the one it was created for.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Single selection: rebinding all rows moves the check to this row and clears the
				// old one.
				selectedIndex = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView nameView ;
		ImageView checkView;
		View rootView;
	}
}
