/*
 * Preconfigures the shared dialog builder as a notice: the constructors set the title and an OK
 * button, setNotice and setNoticeText put a message resource, and build returns the created
 * dialog.
 */
package com.elnotra.view;

import android.content.Context;

import com.elnotra.entity.CommonDialog;
import com.ixtetro.icontrol.R;

/**
 * Builds a notice: the "notice" title, one message and an OK button that closes it.
 */
public class NoticeDialog extends CommonDialog.DialogBuilder {

    public NoticeDialog(Context context) {
        super(context);
        setTitle(R.string.public_dialog_tittle_notice);
        // The button is given no listener of its own.
        setPositiveButton(R.string.public_ok, null);
    }

    public NoticeDialog(Context context, int noticeId) {
        this(context);
        // The message is set after the one-argument constructor has already set the title and
        // button.
        setNotice(noticeId);
    }

    public NoticeDialog setNotice(int noticeId) {
        setMessage(noticeId);
        return this;
    }

    public NoticeDialog setNoticeText(int noticeId) {
        return setNotice(noticeId);
    }

    public CommonDialog build() {
        return create();
    }
}
