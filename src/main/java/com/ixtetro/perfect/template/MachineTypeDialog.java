/*
 * Shows a bottom-sheet dialog for picking a machine type from a paged grid. The type list goes
 * from the constructor into MachineTypePagerAdapter, which splits it into pages of nine and gives
 * each page a three-column RecyclerView backed by MachineTypeAdapter. A tap on a cell passes that
 * cell's type to the OnTypeSelectedListener given to the constructor. The dialog does not dismiss
 * itself, so the caller decides whether it closes.
 */
package com.ixtetro.perfect.template;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.util.RemoteNameUtil;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.RemoteIconLoader;

import java.util.List;

public class MachineTypeDialog extends Dialog {

    @BindView(R.id.indicator)
    FixedIndicatorView   indicator;
    @BindView(R.id.vp_type)
    ViewPager            vpType;
    IndicatorViewPager   indicatorViewPager;
    MachineTypePagerAdapter    pagerAdapter;
    OnTypeSelectedListener listener;
    List<Integer>          machineTypes;

    /**
     * Window styling comes from the themed constructor first. The layout must be set before
     * ButterKnife.bind so indicator and vpType resolve, and machineTypes and listener must be
     * stored before setupPager reads them.
     */
    public MachineTypeDialog(@NonNull Context context, List<Integer> machineTypes, OnTypeSelectedListener listener) {
        this(context, R.style.MaterialDialogSheet);

        setContentView(R.layout.layout_dialog_machine_type);
        ButterKnife.bind(this);

        this.machineTypes = machineTypes;
        this.listener = listener;

        setupPager();
    }

    private void setupPager() {

        // Pairs indicator and vpType so that both are driven by the single adapter set below.
        indicatorViewPager = new IndicatorViewPager(indicator, vpType);

        pagerAdapter = new MachineTypePagerAdapter(machineTypes, listener);

        indicatorViewPager.setAdapter(pagerAdapter);

        // Keeps up to three pages on each side of the current one alive, so swiping back to them
        // does not rebuild their grids.
        vpType.setOffscreenPageLimit(3);

    }

    /**
     * Makes the window a full-width, content-height sheet anchored to the bottom. It removes the
     * decor padding so the sheet reaches the screen edges and clears the two flags that would keep
     * it from taking focus or input. The soft keyboard resizes the window and starts hidden.
     */
    public MachineTypeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Receives the type of the tapped grid cell.
     */
    public interface OnTypeSelectedListener {
        void onTypeSelected(Integer type);
    }


    /**
     * Reads the dialog's machineTypes for the page count but slices its own types list for page
     * content. Both are the same list, passed in by setupPager.
     */
    private class MachineTypePagerAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

        List<Integer> types;

        OnTypeSelectedListener listener;

        public MachineTypePagerAdapter(List<Integer> types, OnTypeSelectedListener listener) {
            this.types = types;
            this.listener = listener;
        }

        // tab indicator view
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {

            if (null == convertView) {
                // Reuses a tab view the indicator hands back, and inflates the dot layout only
                // when there is none.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tab_line_blue_dot, container, false);
            }

            return convertView;
        }

        // page count, nine types per page
        @Override
        public int getCount() {
            // Rounds up to whole pages. 18 types give 2 pages, 20 give 20/9+1 = 3, and an empty
            // list gives 0.
            if (machineTypes.size() % 9 == 0) {
                return machineTypes.size() / 9;
            }
            return machineTypes.size() / 9 + 1;
        }

        /**
         * Reporting every page as changed makes the pager discard and rebuild its pages whenever
         * the adapter is notified, rather than keeping old grids.
         */
        @Override
        public int getItemPosition(Object object) {
            //返回值只有两个常量：PagerAdapter.POSITION_UNCHANGED（不变）和PagerAdapter.POSITION_NONE（需要更新，即调用notifyDataSetChanged）
            return PagerAdapter.POSITION_NONE;
        }

        // page view holding a grid of types
        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {

            if (null == convertView) {
                convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_dialog_machine_type_grid, container, false);
            }

            RecyclerView recyclerView = convertView.findViewById(R.id.recyclerview);

            List<Integer> subTypes;
            // Every page but the last takes a full block of nine, and the last takes the
            // remainder. With 20 types, page 0 is subList(0, 9) and page 2 is subList(18, 20).
            if (position < getCount() - 1) {
                subTypes = types.subList(position * 9, (position + 1) * 9);
            } else {
                subTypes = types.subList(position * 9, types.size());
            }

            // A new adapter and layout manager are set on every call, so a reused page view shows
            // the slice for the position it is now bound to.
            MachineTypeAdapter adapter = new MachineTypeAdapter(subTypes, listener);

            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

            recyclerView.setAdapter(adapter);

            return convertView;
        }


    }


    /**
     * Binds one page's slice of types to grid cells. Each cell shows the type's icon and name and
     * reports the type when tapped.
     */
    static class MachineTypeAdapter extends RecyclerView.Adapter<MachineTypeAdapter.ViewHolder> {

        List<Integer>          types;
        OnTypeSelectedListener listener;

        public MachineTypeAdapter(List<Integer> types, OnTypeSelectedListener listener) {
            this.types = types;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // position indexes this page's slice, not the full list. On page 1, position 0 is the
            // tenth type.
            holder.imgType.setImageResource(RemoteIconLoader.getMachineTypeIcon(types.get(position), true));

            holder.textName.setText(RemoteNameUtil.getMachineTypeName(types.get(position)));

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, cells still take clicks but report nothing.
                    if (listener != null) {
                        listener.onTypeSelected(types.get(position));
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.layout_item_machine_type_grid, null);

            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return types.size();
        }

        /**
         * The fields are filled by ButterKnife.bind from the inflated cell, through the matching
         * binding class.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.img_type)
            ImageView  imgType;
            @BindView(R.id.text_name)
            TextView   textName;
            @BindView(R.id.item)
            LinearLayout item;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

        }
    }


}
