/*
 * Shows a swipeable preview of images whose paths or URIs arrive as JSON string arrays in intent
 * extras, with one PhotoPreviewFragment per entry. The position field is shared by the pager,
 * checkbox and confirm handlers, and the pager keeps it current. In multi-select mode a checkbox
 * on each page adds or removes that page's path in selectedFiles, capped at
 * PhotoSelectActivity.maxImgNum. Confirming posts an EventBus Event carrying either the whole
 * selection or the current path. It then finishes the activities registered through
 * addStoppedActivity, including this one.
 */
package com.ixtetro.icontrol;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.AppLauncher;
import com.elnotra.view.PhotoViewPager;
import com.elnotra.view.fragment.PhotoPreviewFragment;
import com.elnotra.widget.HackyViewPager;
import com.elnotra.widget.statusbar.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PhotoPreviewActivity extends BaseFragmentActivity {
    /**
     * Both lists stay empty unless their extra holds a JSON array, and each list drives its own
     * pager setup in onCreate.
     */
    private List<String> photoPaths = new ArrayList<>();
    private List<String> uriPaths = new ArrayList<>();

    /**
     * Starts from the Position extra, or 0 when absent, and the pager listeners overwrite it on
     * every page change.
     */
    private int position;
    private List<String> selectedFiles = new ArrayList<String>();
    private PhotoViewPager.PhotoPagerAdapter pagerAdapter;

    private boolean multitude = false;

    @BindView(R.id.layoutRoot)
    RelativeLayout layoutRoot;
    @BindView(R.id.layoutTitle)
    RelativeLayout layoutTitle;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayout_left_btn;
    @BindView(R.id.txtview_title)
    TextView txtIndex;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    @BindView(R.id.txtbtn_right)
    TextView txtbtnRight;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;

    @BindView(R.id.layoutSelect)
    RelativeLayout layoutSelect;

    @BindView(R.id.checkSelect)
    CheckBox checkSelect;

    @BindView(R.id.vpContainer)
    HackyViewPager vpContainer;

    /**
     * With nothing selected, the button shows a fixed label and is disabled. Otherwise it shows
     * the count against the limit, e.g. 2 selected gives the photo_select_finish text formatted
     * with 2 and maxImgNum.
     */
    private void updateFinishButton() {
        if (selectedFiles == null || selectedFiles.size() == 0) {
            txtbtnRight.setText("完成");
            rlayoutRightBtn.setEnabled(false);
        } else {
            txtbtnRight.setText(getString(R.string.photo_select_finish, selectedFiles.size(), PhotoSelectActivity.maxImgNum));
            rlayoutRightBtn.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);
        // Registers this activity so the finishStoppedActivities call in the confirm handler also
        // closes it.
        IControlApplication.getInstance().addStoppedActivity(this);

        // The defaults mean a bare intent shows the confirm button, loads local images, starts at
        // page 0 and runs in single-image mode.
        final boolean Select = getIntent().getBooleanExtra("Select", true);
        getIntent().getStringExtra("Purpose");
        String files = getIntent().getStringExtra("PhotoFiles");
        String uri = getIntent().getStringExtra("PhotoUris");
        // This local String holds the raw JSON, so the list field below must be reached through
        // this.
        String selectedFiles = getIntent().getStringExtra("SelectFiles");
        boolean net = getIntent().getBooleanExtra("Net", false);
        position = getIntent().getIntExtra("Position", 0);
        multitude = getIntent().getBooleanExtra("Multitude", false);

        txtbtnRight.setVisibility(View.VISIBLE);
        txtbtnRight.setText(R.string.public_ok);
        imgbtnRight.setVisibility(View.GONE);
        rlayoutRightBtn.setVisibility(View.VISIBLE);
        if (!Select) {
            rlayoutRightBtn.setVisibility(View.GONE);
            layoutSelect.setVisibility(View.GONE);
        }

        if (!AppLauncher.isEmpty(files))
            photoPaths = JSON.parseArray(files, String.class);

        if (!AppLauncher.isEmpty(uri))
            uriPaths = JSON.parseArray(uri, String.class);

        if (!AppLauncher.isEmpty(selectedFiles))
            this.selectedFiles = JSON.parseArray(selectedFiles, String.class);

        // This runs after the Select check, so Multitude true shows the select layout again even
        // when Select is false.
        if (multitude) {
            rlayoutRightBtn.setEnabled(false);
            layoutSelect.setVisibility(View.VISIBLE);
        } else {
            rlayoutRightBtn.setEnabled(true);
            layoutSelect.setVisibility(View.GONE);
        }

        rlayout_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (photoPaths != null && photoPaths.size() > 0) {
            List<PhotoPreviewFragment> fragm = new ArrayList<PhotoPreviewFragment>();
            for (String path : photoPaths) {
                fragm.add((PhotoPreviewFragment) PhotoPreviewFragment.newInstance(path, net));
            }
            // The adapter is given the starting position as well, and onPageSelected keeps it
            // updated through setCurrentPosition.
            pagerAdapter = new PhotoViewPager.PhotoPagerAdapter(getSupportFragmentManager(), fragm, position);
            vpContainer.setAdapter(pagerAdapter);
            vpContainer.setCurrentItem(position);
            // Shows a 1-based index, e.g. position 0 of 5 photos gives "1/5".
            txtIndex.setText((position + 1) + "/" + photoPaths.size());

            if (multitude) {
                // The first page is never passed through onPageSelected, so its checkbox state is
                // set here from the incoming selection.
                if (this.selectedFiles != null && this.selectedFiles.contains(photoPaths.get(position))) {
                    checkSelect.setChecked(true);
                } else {
                    checkSelect.setChecked(false);
                }
                updateFinishButton();
            }

            rlayoutRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Event event = new Event();
                    // Both branches post the same id and differ only in the payload: the selection
                    // list in multi-select mode, otherwise the single path on screen.
                    if (isMultitude()){
                        event.setId(31143);
                        event.setObject(getSelectedFiles());
                    }else{
                        event.setId(31143);
                        event.setObject(getPhotoPaths().get(getPosition()));
                    }

                    EventBus.getDefault().post(event);
                    IControlApplication.getInstance().finishStoppedActivities();
                }
            });

            vpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int pos) {
                    setPosition(pos);
                    getPagerAdapter().setCurrentPosition(pos);
                    txtIndex.setText((getPosition() + 1) + "/" + getPhotoPaths().size());
                    // setChecked fires the checkbox listener whenever the state changes. That is
                    // harmless here, because the path is already in the list when checking and
                    // absent when unchecking.
                    if (getSelectedFiles() != null && getSelectedFiles().contains(getPhotoPaths().get(pos)))
                        checkSelect.setChecked(true);
                    else
                        checkSelect.setChecked(false);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            checkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The contains check stops a duplicate entry when the box is re-checked
                        // for a page already in the list.
                        if (!getSelectedFiles().contains(getPhotoPaths().get(getPosition()))) {
                            // With a limit of 3 and three paths chosen, checking a fourth page
                            // unchecks the box. That re-enters this listener with b false, and the
                            // remove that follows finds nothing.
                            if (getSelectedFiles().size() < PhotoSelectActivity.maxImgNum) {
                                getSelectedFiles().add(getPhotoPaths().get(getPosition()));
                            } else {
                                checkSelect.setChecked(false);
                            }
                        }

                    } else {
                        getSelectedFiles().remove((getPhotoPaths().get(getPosition())));
                    }
                    updateFinishButton();
                }
            });

        }

        // When both lists are non-empty, this block runs second, so its adapter and page listener
        // replace the photo-path ones. The confirm and checkbox handlers set above stay attached.
        if (uriPaths != null && uriPaths.size() > 0) {
            List<PhotoPreviewFragment> fragm = new ArrayList<PhotoPreviewFragment>();
            for (String path : uriPaths) {
                fragm.add((PhotoPreviewFragment) PhotoPreviewFragment.newInstance(path, net));
            }
            pagerAdapter = new PhotoViewPager.PhotoPagerAdapter(getSupportFragmentManager(), fragm, position);
            vpContainer.setAdapter(pagerAdapter);
            vpContainer.setCurrentItem(position);
            // With Select false a fixed label replaces the index, and the page listener below
            // keeps that label on every swipe.
            if (Select)
                txtIndex.setText((position + 1) + "/" + uriPaths.size());
            else
                txtIndex.setText("图片");

            // This listener only updates the position and index text and never touches the
            // checkbox.
            vpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int pos) {
                    setPosition(pos);
                    if (Select)
                        txtIndex.setText((getPosition() + 1) + "/" + getUriPaths().size());
                    getPagerAdapter().setCurrentPosition(pos);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * These accessors let the anonymous listeners in onCreate read and write the activity's state.
     */
    private PhotoViewPager.PhotoPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    private List<String> getPhotoPaths() {
        return photoPaths;
    }

    private List<String> getUriPaths() {
        return uriPaths;
    }

    private boolean isMultitude() {
        return multitude;
    }

    private int getPosition() {
        return position;
    }

    // The field is shadowed by a local of the same name inside onCreate's listeners.
    private List<String> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Only the pager listeners call this, so position always matches the page on screen after a
     * swipe.
     */
    private void setPosition(int position) {
        this.position = position;
    }

}
