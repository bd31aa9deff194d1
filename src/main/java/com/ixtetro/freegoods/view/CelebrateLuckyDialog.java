/*
 * Shows a dialog with a product picture and name, a close button and a claim area. Every
 * constructor runs initView, which inflates the layout, looks up its views and wires both clicks,
 * so the setters can be called straight after construction. A click on the claim area first
 * reports to the RewardClickListener, if one is set, and then dismisses. The close button only
 * dismisses. The listener is kept in a field and can be replaced at any time before a click.
 */
package com.ixtetro.freegoods.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.R;

public class CelebrateLuckyDialog extends Dialog {

    Context context;
    LinearLayout receiveLayout;
    ImageView closeButton;
    ImageView productPic;
    TextView productName;

    /**
     * Writes into the TextView that initView looked up; the dialog does not need to be showing.
     */
    public void setProductName(String productName) {
        this.productName.setText(productName);
    }

    /**
     * Loading is handed to ImageLoader with the context stored by initView.
     */
    public void setProductPic(String url) {
        ImageLoader.getInstance(context).loadImage(this.productPic, url);
    }

    public void setRewardListener(RewardClickListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public interface RewardClickListener {
        void onRewardClick(View view);
    }

    /**
     * Null until setRewardListener is called; a claim click with no listener still closes the
     * dialog.
     */
    RewardClickListener rewardListener;

    public CelebrateLuckyDialog(@NonNull Context context) {
        super(context, R.style.Dialog_HalfTransparent);
        initView(context);
    }

    /**
     * Unlike the other two constructors, this one passes cancelable and the cancel listener to
     * Dialog and does not apply the half-transparent style.
     */
    protected CelebrateLuckyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    // the theme argument is ignored; the half-transparent style is always used
    public CelebrateLuckyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.Dialog_HalfTransparent);
        initView(context);
    }

    private void initView(Context context) {
        // The context is stored first because setProductPic later needs it for ImageLoader.
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.celebrate_lucky_dialog, null);
        receiveLayout = layout.findViewById(R.id.llayoutReceiveReward);
        productPic = layout.findViewById(R.id.productPic);
        productName = layout.findViewById(R.id.productName);
        closeButton = layout.findViewById(R.id.btnColse);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        receiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, while the dialog is still open.
                if (rewardListener != null)
                    rewardListener.onRewardClick(view);
                dismiss();
            }
        });
        setContentView(layout);
    }
}
