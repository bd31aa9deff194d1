/*
 * An Android screen that collects a feedback suggestion (kind, title, details, contact), checks
 * it, and submits it through a cloud client off the UI thread, then reports the outcome in a
 * dialog. onCreate binds the layout; onStart runs initContentView, which wires the widgets, and
 * creates the Handler that receives the result. The submit button runs checkInput, then
 * sendSuggest. sendSuggest shows the loading dialog, builds a Suggestion from the edit fields and
 * hands it to the client from a ThreadPool task. The client's callback posts a Message whose what
 * field the Handler turns into a result dialog.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.ScreenUtil;
import com.elnotra.view.LoadingDialog;
import com.ixtetro.icontrol.entity.Suggestion;

import app.callback.DeviceListener;

import java.util.Locale;

public class TiQiaCloudSuggestActivity extends IControlBaseActivity {

    /**
     * Codes carried in Message.what from the submit callback to the handler; RESULT_NONE makes the
     * handler skip the result dialog.
     */
    private static final int RESULT_SUCCESS2 = 0;
    private static final int RESULT_FAILURE2 = 1;
    private static final int RESULT_NONE = -1;
    /**
     * Upper bound on the trimmed details length, shared by the live counter in the text watcher
     * and by checkInput.
     */
    private static final int MAX_DETAIL_LENGTH = 300;

    private View noticeLayout;
    private EditText contactEdit;
    private EditText tittleEdit;
    private EditText detailsEdit;
    private Spinner kindSpinner;
    private TextView titleView;
    private TextView inputingInfoView;
    private LoadingDialog progressDialog;
    private Handler handler;
    @BindView(R.id.imgbtn_left)
    ImageButton mImgbtnLeft;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.left_divider)
    View mLeftDivider;
    @BindView(R.id.txtbtn_right)
    TextView mTxtbtnRight;
    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.rlayout_notice)
    RelativeLayout mRlayoutNotice;
    @BindView(R.id.txtview_tiqia_cloud_suggest_kind)
    TextView mTxtviewTiqiaCloudSuggestKind;
    @BindView(R.id.spinner_tiqia_cloud_suggest_kind)
    Spinner mSpinnerTiqiaCloudSuggestKind;
    @BindView(R.id.RelativeLayout_tiqia_cloud_suggest_kind)
    RelativeLayout mRelativeLayoutTiqiaCloudSuggestKind;
    @BindView(R.id.txtview_tiqia_cloud_suggest_tittle)
    TextView mTxtviewTiqiaCloudSuggestTittle;
    @BindView(R.id.edittext_tiqia_cloud_suggest_tittle)
    EditText mEdittextTiqiaCloudSuggestTittle;
    @BindView(R.id.RelativeLayout_tiqia_cloud_suggest_tittle)
    RelativeLayout mRelativeLayoutTiqiaCloudSuggestTittle;
    @BindView(R.id.txtview_tiqia_cloud_suggest_suggestion)
    TextView mTxtviewTiqiaCloudSuggestSuggestion;
    @BindView(R.id.edittext_tiqia_cloud_suggest_details)
    EditText mEdittextTiqiaCloudSuggestDetails;
    @BindView(R.id.RelativeLayout_tiqia_cloud_suggest_suggestion)
    RelativeLayout mRelativeLayoutTiqiaCloudSuggestSuggestion;
    @BindView(R.id.txtview_tiqia_cloud_suggest_contact)
    TextView mTxtviewTiqiaCloudSuggestContact;
    @BindView(R.id.edittext_tiqia_cloud_suggest_contact)
    EditText mEdittextTiqiaCloudSuggestContact;
    @BindView(R.id.txtview_tiqia_cloud_suggest_qq)
    TextView mTxtviewTiqiaCloudSuggestQq;
    @BindView(R.id.txtview_tiqia_cloud_suggest_phone)
    TextView mTxtviewTiqiaCloudSuggestPhone;
    @BindView(R.id.btn_tiqia_cloud_suggest)
    Button mBtnTiqiaCloudSuggest;
    @BindView(R.id.txtview_tiqia_cloud_suggest_details)
    TextView mTxtviewTiqiaCloudSuggestDetails;
    @BindView(R.id.txtview_tiqia_cloud_suggest_details_inputing_info)
    TextView mTxtviewTiqiaCloudSuggestDetailsInputingInfo;
    @BindView(R.id.txtview_notice)
    TextView mTxtviewNotice;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtetro_cloud_suggest_layout);
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initContentView();
        // Created without a Looper argument, so it binds to the thread running onStart, the main
        // thread, and handleMessage runs there even though sendMessage is called from the client
        // callback.
        handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // Skips all dialog work if the activity was destroyed while the request was in
                // flight, since a dialog cannot be shown on a destroyed activity's window.
                if (!TiQiaCloudSuggestActivity.this.isDestroyed()) {
                    // Copied into a final local because the OK button listener reads it later,
                    // after this message has been handled.
                    final int suggestResult = msg.what;

                    // Closes the loading dialog that sendSuggest opened before starting the
                    // request.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    com.elnotra.entity.NoticeDialog.Builder builder = new com.elnotra.entity.NoticeDialog.Builder(TiQiaCloudSuggestActivity.this).setTitle(R.string.public_notice_msg);
                    // Only codes 0 and 1 set a message text; any other code leaves the builder
                    // with just the title.
                    if (msg.what == RESULT_SUCCESS2) {
                        builder.setMessage(R.string.TiQiaCloudSuggestActivity_suggest_result_success);
                    } else if (msg.what == RESULT_FAILURE2) {
                        builder.setMessage(R.string.TiQiaCloudSuggestActivity_suggest_result_failure);
                    }

                    // On success the title and details are cleared and the screen finishes with
                    // RESULT_CANCELED; on failure only the dialog closes, so the user's input
                    // stays for a retry.
                    builder.setPositiveButton(okButtonText, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (suggestResult == RESULT_SUCCESS2) {
                                tittleEdit.setText("");
                                detailsEdit.setText("");
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                            dialog.dismiss();
                        }
                    });

                    // The dialog appears only for a real result and only while
                    // application.hasActiveHelper() returns true; otherwise the progress dialog is
                    // closed and the result is dropped silently.
                    if (msg.what != RESULT_NONE && application.hasActiveHelper()) {
                        builder.create().show();
                    }
                }
            }
        };
    }

    // Appends app version, system version, resolution, brand, model and locale to the details
    private void appendDeviceInfo(Suggestion suggest) {
        // This runs after checkInput, so the text sent can exceed MAX_DETAIL_LENGTH once the
        // device lines are added after a CRLF; screen size comes from ScreenUtil's static fields.
        suggest.setDetails(suggest.getDetails() + "\r\n" +
                "App版本：" + com.elnotra.util.PackageUtil.getPackageInfo(IControlApplication.getAppContext()).versionName +
                ", 系统版本：" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")" +
                ", 分辨率：" + ScreenUtil.screenWidth + "x" + ScreenUtil.screenHeight + "\r\n" +
                "系统品牌：" + Build.BRAND + ", 型号：" + Build.DEVICE + "/" + Build.MODEL + ", 语言：" + Locale.getDefault());
    }

    @Override
    protected void initContentView() {
        com.elnotra.widget.statusbar.StatusBarUtil.setStatusBar(TiQiaCloudSuggestActivity.this);

        // The left header button leaves with RESULT_CANCELED, the same result the success path
        // sets.
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TiQiaCloudSuggestActivity.this.setResult(RESULT_CANCELED);
                TiQiaCloudSuggestActivity.this.finish();
            }
        });

        // The notice area is kept in a field so the spinner listener can show or hide it.
        noticeLayout = findViewById(R.id.rlayout_notice);
        titleView = (TextView) findViewById(R.id.txtview_title);
        titleView.setText(R.string.layout_txtview_tiqia_cloud_suggest_activityTittle);
        // initContentView runs on every onStart, but the loading dialog is created only once and
        // then reused.
        if (progressDialog == null)
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        progressDialog.setMessage(R.string.public_submiting);
        ((Button) findViewById(R.id.btn_tiqia_cloud_suggest)).setOnClickListener(new com.elnotra.BaseClickListener() {
            @Override
            public void onViewClick(View v) {
                // checkInput shows its own toast on failure, so nothing is sent and nothing else
                // happens here.
                if (checkInput()) {
                    sendSuggest();
                }
            }
        });

        // These fields are what checkInput, sendSuggest and the handler read, so initContentView
        // must run before any of them.
        tittleEdit = ((EditText) findViewById(R.id.edittext_tiqia_cloud_suggest_tittle));
        detailsEdit = ((EditText) findViewById(R.id.edittext_tiqia_cloud_suggest_details));
        contactEdit = ((EditText) findViewById(R.id.edittext_tiqia_cloud_suggest_contact));
        inputingInfoView = (TextView) findViewById(R.id.txtview_tiqia_cloud_suggest_details_inputing_info);
        detailsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts trimmed characters. Example: "  hello  " trims to 5, so the label reads
                // "lack 5"; 120 characters read "left 180". Text past 300 shows a negative count.
                int orgTextLen = detailsEdit.getText().toString().trim().length();
                if (orgTextLen < 10) {
                    int countLack = 10 - detailsEdit.getText().toString().trim().length();
                    inputingInfoView.setText(getString(R.string.TiQiaCloudSuggestActivity_suggest_detail_input_note_lack) + " " + countLack + " " + getString(R.string.TiQiaCloudSuggestActivity_suggest_detail_input_word));
                } else {
                    int countLeft = MAX_DETAIL_LENGTH - detailsEdit.getText().toString().trim().length();
                    inputingInfoView.setText(getString(R.string.TiQiaCloudSuggestActivity_suggest_detail_input_note_left) + " " + countLeft + " " + getString(R.string.TiQiaCloudSuggestActivity_suggest_detail_input_word));
                }
                // Checked last so an empty field overrides the "lack 10" text set above and clears
                // the label.
                if (orgTextLen == 0) {
                    inputingInfoView.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        kindSpinner = ((Spinner) findViewById(R.id.spinner_tiqia_cloud_suggest_kind));
        // Kept final for the selection listener; suggestNames is filled in the same order, so a
        // spinner position indexes both arrays.
        final int[] suggestTypes = Suggestion.SuggestType.getTypes();
        String[] suggestNames = new String[suggestTypes.length];
        for (int index = 0; index < suggestTypes.length; index++) {
            // Any type code other than the two named kinds gets the generic "other" label.
            switch (suggestTypes[index]) {
                case Suggestion.SuggestType.IMPROVE_REMOTE:
                    suggestNames[index] = getString(R.string.TiQiaCloudSuggestActivity_suggest_type_improve_ctr);
                    break;
                case Suggestion.SuggestType.REQUEST_INFRARED:
                    suggestNames[index] = getString(R.string.TiQiaCloudSuggestActivity_suggest_type_request_infrared);
                    break;
                default:
                    suggestNames[index] = getString(R.string.TiQiaCloudSuggestActivity_suggest_type_other);
                    break;
            }
        }
        // The adapter keeps the array order, which the selection listener relies on when it
        // indexes suggestTypes by position.
        ArrayAdapter<String> adapter = new DiyStepTwoActivity.TextSpinnerAdapter<>(this, suggestNames);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        kindSpinner.setAdapter(adapter);
        kindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only REQUEST_INFRARED shows the notice layout; all other kinds hide it.
                if (suggestTypes[position] == Suggestion.SuggestType.REQUEST_INFRARED) {
                    noticeLayout.setVisibility(View.VISIBLE);
                } else {
                    noticeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Accepts a trimmed title of 5 to 20 characters and trimmed details of 10 to
     * MAX_DETAIL_LENGTH. Example: a 4-character title fails. It stops at the first failing field,
     * so at most one toast appears.
     */
    private boolean checkInput() {
        String tittle = tittleEdit.getText().toString().trim();
        if (tittle.isEmpty() || tittle.length() > 20 || tittle.length() < 5) {
            Toast.makeText(getApplicationContext(), R.string.TiQiaCloudSuggestActivity_suggest_check_tittle, Toast.LENGTH_SHORT).show();
            return false;
        }
        String details = detailsEdit.getText().toString().trim();
        if (details.isEmpty() || details.length() > MAX_DETAIL_LENGTH || details.length() < 10) {
            Toast.makeText(getApplicationContext(), R.string.TiQiaCloudSuggestActivity_suggest_check_detail, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void sendSuggest() {

        // A new client is built for each submission.
        final com.ixtetro.client.impl.CloudClient areaClient = new com.ixtetro.client.impl.CloudClient(getApplicationContext());
        // Shown before the request starts and dismissed only in the handler, so it stays up until
        // a result message arrives.
        progressDialog.show();
        final Suggestion suggest = new Suggestion();
        suggest.setTittle(tittleEdit.getText().toString().trim());
        suggest.setDetails(detailsEdit.getText().toString().trim());
        // A user id of 0 is sent when no user is logged in.
        suggest.setUserId(com.elnotra.util.UserManager.getInstance().getCurrentUser() == null ? 0L : com.elnotra.util.UserManager.getInstance().getCurrentUser().getId());
        suggest.setSuggestType(kindSpinner.getSelectedItemPosition());
        suggest.setDev(com.ixtetro.icontrol.util.DeviceUtil.getDevice());
        suggest.setApp_version(application.getAppVersion());
        suggest.setContact(contactEdit.getText().toString().trim());

        // The device lines are added to the details after they are read from the field, so the
        // text shown on screen is never changed.
        appendDeviceInfo(suggest);

        // The submission is started from a pool task, not from the UI thread; handler.sendMessage
        // then carries the result back to the main thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                areaClient.submitSuggest(suggest, new DeviceListener.StateListener() {
                    @Override
                    public void onResult(int rs) {
                        Message msg = new Message();
                        // A result code of 0 counts as success, and any other code counts as
                        // failure.
                        if (rs == 0) {
                            msg.what = RESULT_SUCCESS2;
                        } else {
                            msg.what = RESULT_FAILURE2;
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        });
    }

}
