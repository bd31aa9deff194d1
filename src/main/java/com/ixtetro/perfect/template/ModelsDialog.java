/*
 * Shows a bottom-sheet dialog that lists layout models in a vertical RecyclerView and reports the
 * tapped one to an OnModelSelectedListener. The dialog starts with no models. setModels hands a
 * list to the Adapter, which redraws the rows with names chosen for the current language. The
 * dialog does not dismiss itself on a tap.
 */
package com.ixtetro.perfect.template;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.LayoutUtils.LayoutCounter;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.Language;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class ModelsDialog extends Dialog {

    @BindView(R.id.recycler_model)
    RecyclerView recycler_model;

    Adapter adapter;

    RecyclerView.LayoutManager layoutManager;
    RecyclerView.ItemDecoration itemDecoration;

    List<LayoutCounter>            models;
    OnModelSelectedListener listener;

    /**
     * Runs the themed constructor for window styling, then sets the layout before binding so
     * recycler_model is found.
     */
    public ModelsDialog(@NonNull Context context, OnModelSelectedListener listener) {
        this(context, R.style.MaterialDialogSheet);

        setContentView(R.layout.layout_dialog_model);
        ButterKnife.bind(this);

        // models is still null at this point, so the adapter built below starts empty until
        // setModels supplies a list.
        this.listener = listener;

        //适配器
        adapter = new Adapter(models, listener);
        //分割线属性
        itemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .color(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.transparent))
                .sizeResId(R.dimen.divider_height_15)
                .build();

        // Rows stack vertically. The divider built above is transparent, so it only adds
        // divider_height_15 of spacing between rows.
        layoutManager = new LinearLayoutManager(getContext());

        recycler_model.setAdapter(adapter);
        recycler_model.setLayoutManager(layoutManager);
        recycler_model.addItemDecoration(itemDecoration);
    }

    /**
     * Stores the list and pushes it to the adapter, which redraws all rows. Passing null shows an
     * empty list.
     */
    public void setModels(List<LayoutCounter> models) {

        this.models = models;
        if (adapter != null) {
            adapter.updateModels(models);
        }
    }


    /**
     * Styles the window the same way as the machine type dialog: a full-width, content-height
     * sheet at the bottom that can take focus and resizes for the keyboard.
     */
    public ModelsDialog(@NonNull Context context, int themeResId) {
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
     * Reads the language once when it is created, so its rows keep that language's names for as
     * long as this adapter exists.
     */
    static class Adapter extends RecyclerView.Adapter<Adapter.ModelViewHolder> {

        List<LayoutCounter>      models;
        Language                 language;
        OnModelSelectedListener  listener;

        public Adapter(List<LayoutCounter> models, OnModelSelectedListener listener) {

            this.models = models;
            this.language = Language.getCurrent();
            this.listener = listener;

        }

        @Override
        public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_model, parent, false);

            return new ModelViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(final ModelViewHolder holder, int position) {

            // The model is captured as final so the click listener reports the row bound here.
            final LayoutCounter model = models.get(position);

            String name;

            // Simplified and traditional Chinese each use their own name field, and every other
            // language uses the default name.
            if (language == Language.SIMPLIFIED_CHINESE) {
                name = model.getSimplifiedChineseName();
            } else if (language == Language.TRADITIONAL_CHINESE) {
                name = model.getTraditionalChineseName();
            } else {
                name = model.getDefaultName();
            }

            holder.textName.setText(name);

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onModelSelected(model);
                    }
                }
            });

        }


        /**
         * Replaces the list reference, not its contents, and redraws every row.
         */
        public void updateModels(List<LayoutCounter> models) {

            this.models = models;

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, which covers the time before setModels is first
            // called.
            return models == null ? 0 : models.size();
        }

        static class ModelViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.text_name)
            TextView     textName;
            @BindView(R.id.item)
            LinearLayout item;

            ModelViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

        }
    }

    /**
     * Receives the tapped model. The dialog stays open unless the listener dismisses it.
     */
    public interface OnModelSelectedListener {
        void onModelSelected(LayoutCounter model);
    }


}
