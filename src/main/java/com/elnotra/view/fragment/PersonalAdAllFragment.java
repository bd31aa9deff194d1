/*
 * Shows the user's ad entries in a grid. Each cell has an image and a name, and a click records a
 * statistic and opens the entry's link. onCreateView reads the list once from UserDataManager into
 * a field. The inner adapter reads that field on every call, so the grid always reflects the list
 * fetched at view creation.
 */
package com.elnotra.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnotra.SingleClickListener;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.UserDataManager;
import com.elnotra.widget.MyGridView;
import com.lidroid.xutils.BitmapUtils;
import com.ixtetro.icontrol.R;
import com.ixtetro.support.entity.AdEntity;

import java.util.List;

public class PersonalAdAllFragment extends Fragment {

    /**
     * Set in onCreateView; a null list gives an empty grid, since getCount returns 0.
     */
    private List<AdEntity> ads;

    public PersonalAdAllFragment() {

    }

    public static PersonalAdAllFragment newInstance() {
        PersonalAdAllFragment fragment = new PersonalAdAllFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_ad_all, container, false);

        MyGridView gridview = (MyGridView) view.findViewById(R.id.gridview_ad);
        ads = UserDataManager.getInstance().getAdList();
        gridview.setAdapter(new AdGridAdapter(getActivity()));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Binds each ad to a cell, reusing inflated cells through a ViewHolder stored in the view tag.
     */
    private class AdGridAdapter extends BaseAdapter {
        Context context;
        BitmapUtils bitmapUtils;

        AdGridAdapter(Context context) {
            this.context = context;
            // Built from the fragment's context and used for images that are not drawable resource
            // names.
            bitmapUtils = new BitmapUtils(PersonalAdAllFragment.this.getContext());
        }

        @Override
        public int getCount() {
            if (ads == null) {
                return 0;
            }
            return ads.size();
        }

        @Override
        public Object getItem(int position) {
            if (ads == null) {
                return null;
            }
            return ads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the entries carry no stable id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                // The cell is inflated without a parent, so its root layout params are not
                // applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.adtip_person, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.txt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // An image name beginning with "icon" is looked up as a drawable in the app package.
            // For example, "icon_tv" resolves through getIdentifier, while any other value goes to
            // bitmapUtils.display.
            if (ads.get(position).getImg().startsWith("icon")) {
                int resId = PersonalAdAllFragment.this.getContext().getResources().getIdentifier(ads.get(position).getImg(),
                        "drawable", PersonalAdAllFragment.this.getContext().getPackageName());

                viewHolder.imageView.setImageResource(resId);
            } else {
                bitmapUtils.display(viewHolder.imageView, ads.get(position).getImg());
            }
            viewHolder.titleView.setText(ads.get(position).getName());

            // A new listener is attached on every bind so that a reused cell reports its current
            // position, not the one it was first inflated for.
            convertView.setOnClickListener(new SingleClickListener() {

                @Override
                public void onSingleClick(View view) {
                    StatisticsUtil.onAdClick(ads.get(position).getName());
                    PersonalAdFragment.openLink(getActivity(), ads.get(position).getLink());
                }
            });

            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;
            TextView titleView;
        }
    }
}
