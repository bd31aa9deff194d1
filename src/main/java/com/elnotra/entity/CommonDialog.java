/*
 * Builds and drives the app's standard dialog. DialogBuilder stores every title, message, view,
 * button and cancel setting. create() asks newDialog for a dialog, whose constructor inflates the
 * fixed layout and finds its parts, then pushes the stored values into it. After that, each setter
 * also updates the live dialog at once. Button clicks run through bindButton, which shares the
 * builder's relabelled flag with setButtonText to decide whether a click closes the dialog. A null
 * title, message, view or button text hides that part.
 */
package com.elnotra.entity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtetro.icontrol.R;

/**
 * The app's standard dialog: an optional title, a message or a custom view, and up to two
 * buttons (negative on the left, positive on the right). It is built with DialogBuilder.
 */
public class CommonDialog extends Dialog {

    /**
     * Parts of the inflated layout, found once in the constructor; the builder reaches
     * positiveButton and negativeButton directly.
     */
    private TextView titleText;
    private TextView messageText;
    private FrameLayout contentLayout;
    private Button negativeButton;
    private Button positiveButton;

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_common);
        titleText = (TextView) findViewById(R.id.txtview_dialog_title);
        messageText = (TextView) findViewById(R.id.txtview_dialog_message);
        contentLayout = (FrameLayout) findViewById(R.id.layout_dialog_content);
        negativeButton = (Button) findViewById(R.id.btn_dialog_negative);
        positiveButton = (Button) findViewById(R.id.btn_dialog_positive);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        // The text goes into the layout's own title view rather than the window title, and null
        // hides the whole row instead of leaving an empty line.
        titleText.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource through the dialog's context, then takes the same hide-on-null
        // path as the text version.
        setTitle(getContext().getText(titleId));
    }

    /**
     * Replaces the message text, also while the dialog is showing.
     */
    public void updateMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    private void setContent(View view) {
        // Clearing first makes each call replace the earlier view instead of stacking a second
        // one; on null the area is then left hidden.
        contentLayout.removeAllViews();
        if (view == null) {
            contentLayout.setVisibility(View.GONE);
            return;
        }
        // A view can have only one parent, and addView throws if it already has one, so a view
        // still held by a dialog from an earlier create() is taken out of it first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentLayout.addView(view);
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void bindButton(final Button button, CharSequence text, final DialogInterface.OnClickListener listener,
                            final int which, final DialogBuilder builder) {
        // Null text hides the button and drops its old listener, so a button cleared after
        // create() can no longer fire.
        if (text == null) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared at the start of every click, so only a setButtonText call made by this
                // click's listener counts. Because the flag belongs to the builder, a
                // negative-button listener that calls setButtonText also keeps the dialog open.
                builder.relabelled = false;
                if (listener != null) {
                    // The listener gets this dialog, so it may dismiss it itself or call builder
                    // setters that change it while it stays open.
                    listener.onClick(CommonDialog.this, which);
                }
                // A button that was given its next label during the click keeps the dialog open
                // (edit/finish toggles); every other click closes it.
                if (!builder.relabelled) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Collects title, message, view and buttons and creates the dialog. Setters called after
     * create() update the created dialog. A click on either button calls its listener (if any)
     * with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE and then closes the dialog, unless
     * the listener re-labelled the positive button with setButtonText.
     */
    public static class DialogBuilder {

        /**
         * Used to resolve string resources; the dialog gets it in newDialog.
         */
        private final Context context;
        /**
         * Null until create(); every setter checks it to choose between only storing the value and
         * also updating the live dialog. Only the latest created dialog is held.
         */
        private CommonDialog dialog;

        /**
         * Stored values that create() copies into each new dialog, so settings made before
         * create() end up shown too.
         */
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        /**
         * Set by setButtonText and cleared at the start of each button click; read after the
         * listener returns to decide whether to dismiss.
         */
        boolean relabelled;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(int titleId) {
            return setTitleText(context.getString(titleId));
        }

        public DialogBuilder setTitle(String title) {
            return setTitleText(title);
        }

        public DialogBuilder setTitleText(String title) {
            this.title = title;
            if (dialog != null) {
                dialog.setTitle(title);
            }
            return this;
        }

        public DialogBuilder setMessage(int messageId) {
            return setMessageText(context.getString(messageId));
        }

        public DialogBuilder setMessage(String message) {
            return setMessageText(message);
        }

        public DialogBuilder setMessageResource(int messageId) {
            return setMessage(messageId);
        }

        public DialogBuilder setMessageText(String message) {
            this.message = message;
            if (dialog != null) {
                dialog.updateMessage(message);
            }
            return this;
        }

        /**
         * A view shown below the message.
         */
        public DialogBuilder setView(View view) {
            this.contentView = view;
            if (dialog != null) {
                dialog.setContent(view);
            }
            return this;
        }

        /**
         * setContentView and setCustomView are further names for setView.
         */
        public DialogBuilder setContentView(View view) {
            return setView(view);
        }

        public DialogBuilder setCustomView(View view) {
            return setView(view);
        }

        public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            // Before create() this only stores text and listener; afterwards it rebinds the live
            // button, replacing its click handler.
            bindPositive();
            return this;
        }

        public DialogBuilder setPositiveButtonText(String text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public DialogBuilder setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        /**
         * setOkButton, setRightButton and setSingleButton all lead to the positive button.
         */
        public DialogBuilder setOkButton(String text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public DialogBuilder setRightButton(String text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        /**
         * The dialog's main button, in the positive place.
         */
        public DialogBuilder setSingleButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            // Same store-then-rebind path as the positive button.
            bindNegative();
            return this;
        }

        public DialogBuilder setNegativeButtonText(String text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        /**
         * setCancelButton, setLeftButton and setButton all lead to the negative button.
         */
        public DialogBuilder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        public DialogBuilder setLeftButton(String text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        /**
         * A closing button in the negative place; with a null listener it only closes.
         */
        public DialogBuilder setButton(String text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        /**
         * Gives the positive button a new label, keeping its listener.
         */
        public DialogBuilder setButtonText(int textId) {
            // positiveText is updated too, so a later create() shows the new label. The live
            // button's click handler is not rebound, so the old listener still runs.
            this.positiveText = context.getString(textId);
            // Tells the running click handler to skip dismiss. The flag is also set when this is
            // called outside a click, but each click clears it first.
            relabelled = true;
            if (dialog != null) {
                // Only the label changes. Visibility is untouched, so a positive button hidden for
                // having no text stays hidden.
                dialog.positiveButton.setText(positiveText);
            }
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
            return this;
        }

        /**
         * The dialog that create() fills in; builders of other dialog types return their own.
         */
        protected CommonDialog newDialog(Context context) {
            // Gives the base dialog style; ChooseDialog's builder overrides this to pick a style
            // by key colour.
            return new CommonDialog(context, R.style.Dialog);
        }

        public CommonDialog create() {
            // Every call makes a fresh dialog and replaces the stored one. Later setters reach
            // only this newest dialog, and a view set earlier is moved into it.
            dialog = newDialog(context);
            dialog.setTitle(title);
            // message is held as a CharSequence but updateMessage takes a String, hence the
            // conversion. Null stays null, so the row hides.
            dialog.updateMessage(message == null ? null : message.toString());
            dialog.setContent(contentView);
            // Binding has to follow the assignment of dialog above, since both bind methods do
            // nothing while it is null.
            bindPositive();
            bindNegative();
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Creates the dialog if that was not done yet, and shows it.
         */
        public void show() {
            // Reuses a dialog made by an earlier create() or show(), so repeated calls show the
            // same dialog with its current settings.
            if (dialog == null) {
                create();
            }
            dialog.show();
        }

        /**
         * Closes the created dialog; does nothing before create().
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        private void bindPositive() {
            // Does nothing before create(), which binds later from the stored text and listener.
            // The builder is passed so the click handler can reach relabelled.
            if (dialog != null) {
                dialog.bindButton(dialog.positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, this);
            }
        }

        private void bindNegative() {
            if (dialog != null) {
                dialog.bindButton(dialog.negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, this);
            }
        }
    }

    /**
     * Same as DialogBuilder, under the name some screens use.
     */
    public static class Builder extends DialogBuilder {

        public Builder(Context context) {
            super(context);
        }
    }
}
