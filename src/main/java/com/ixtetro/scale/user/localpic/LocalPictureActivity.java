package com.ixtetro.scale.user.localpic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotra.app.Event;
import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;

/**
 * The app's own portraits for a member. The one picked goes out as event 31144 with its
 * "assets://" address (the member screens show it from the app's assets, pics/scale/).
 */
public class LocalPictureActivity extends BaseActivity {

    /**
     * Order matters: the grid position indexes this array for drawing, for the picked name and for
     * getView's choice of placeholder.
     */
    static final String[] PORTRAITS = {
            "portrait_man_1.png", "portrait_man_2.png", "portrait_man_3.png", "portrait_woman_1.png",
            "portrait_woman_2.png", "portrait_woman_3.png", "portrait_boy.png", "portrait_girl.png"
    };

    RelativeLayout mRlayoutLeftBtn;
    TextView mTxtviewTitle;
    GridView mGridPictures;

    static String assetUrl(String name) {
        return "assets://pics/scale/" + name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_picture);
        mRlayoutLeftBtn = findViewById(R.id.rlayout_left_btn);
        mTxtviewTitle = findViewById(R.id.txtview_title);
        mGridPictures = findViewById(R.id.grid_pictures);

        mTxtviewTitle.setText(R.string.person_info);
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mGridPictures.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return PORTRAITS.length;
            }

            @Override
            public Object getItem(int position) {
                return PORTRAITS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled view only when it is an ImageView, which every view this
                // adapter returns is.
                ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                // Positions 0 to 2 and 6 get the placeholder weighing_icon_portrait_31, and the
                // rest get weighing_icon_portrait_32. For example, position 6 (portrait_boy.png)
                // takes the first and position 7 (portrait_girl.png) the second.
                ImageLoader.getInstance(getApplicationContext()).loadImage(imageView, "file:///android_asset/pics/scale/" + PORTRAITS[position],
                        position < 3 || position == 6 ? R.drawable.weighing_icon_portrait_31 : R.drawable.weighing_icon_portrait_32);
                return imageView;
            }
        });
        mGridPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the grid, which draws exactly PORTRAITS.length cells, so
                // it stays within the array.
                new Event(31144, assetUrl(PORTRAITS[position])).send();
                // Closing right after sending returns to the screen that opened this one.
                finish();
            }
        });
    }
}
