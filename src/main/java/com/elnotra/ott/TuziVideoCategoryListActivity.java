/*
 * Builds one flat list from the chosen source's category data. Each category gives one row,
 * followed by one row per tag. The rows list and the adapter's names are filled in the same order,
 * so a clicked position indexes rows directly. Each row's name, category and tag become the extras
 * of the video-grid screen. showVideoSource and refreshVideoList both set source and then rebuild
 * the whole list through showCategories.
 */
package com.elnotra.ott;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotra.tuzi.entity.TuziVideoBigCategoryBean;
import com.elnotra.tuzi.entity.TuziVideoBigCategoryDataBean;
import com.elnotra.tuzi.entity.TuziVideoBigCategoryTagsBean;
import com.elnotra.tuzi.entity.VideoSource;
import com.elnotra.tuzi.impl.TuziVideoConverter;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TuziVideoMoreActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The "video" tab of the box page: the categories of the chosen video source, each followed by
 * its tags. Tapping one opens its video grid (TuziVideoMoreActivity), where an episode is played
 * on the box.
 */
public class TuziVideoCategoryListActivity extends IControlBaseActivity {

    private VideoSource source;
    private ArrayAdapter<String> adapter;
    private TextView emptyText;
    /** Per row: {name, category, tag}; a category's own row has the tag "". */
    private final List<String[]> rows = new ArrayList<String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ott_video_categories);
        ListView listView = (ListView) findViewById(R.id.listview_categories);
        emptyText = (TextView) findViewById(R.id.text_empty);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match because showCategories adds one name per row, in row order.
                // Example: category A with tags x and y, then B with none, gives rows 0 "A", 1 "A
                // · x", 2 "A · y", 3 "B".
                String[] row = rows.get(position);
                Intent intent = new Intent(TuziVideoCategoryListActivity.this, TuziVideoMoreActivity.class);
                intent.putExtra(TuziVideoMoreActivity.EXTRA_NAME, row[0]);
                intent.putExtra(TuziVideoMoreActivity.EXTRA_CATEGORY, row[1]);
                // For a category's own row this extra is the empty string, not null.
                intent.putExtra(TuziVideoMoreActivity.EXTRA_TYPE, row[2]);
                startActivity(intent);
            }
        });
        refreshVideoList();
    }

    /**
     * Shows the categories of another source.
     */
    public void showVideoSource(VideoSource videoSource) {
        source = videoSource;
        showCategories();
    }

    /**
     * Shows the categories of the source chosen on the box page (Tuzi when none is).
     */
    public void refreshVideoList() {
        // Reads the static choice kept by BaseRemoteActivity, so this page follows whatever source
        // the box page last set.
        source = BaseRemoteActivity.sCurrentVideoSource == null ? VideoSource.TUZI : BaseRemoteActivity.sCurrentVideoSource;
        showCategories();
    }

    private void showCategories() {
        // Rows are cleared first, so a failed or empty load leaves an empty list, not the previous
        // source's categories.
        rows.clear();
        TuziVideoBigCategoryBean categories = TuziVideoConverter.loadBigCategories(source, this);
        // A null bean or null data adds no rows, and a null tag list adds only the category's own
        // row.
        if (categories != null && categories.getData() != null) {
            for (TuziVideoBigCategoryDataBean category : categories.getData()) {
                rows.add(new String[]{category.getName(), category.getCategory(), ""});
                if (category.getTags() != null) {
                    for (TuziVideoBigCategoryTagsBean tag : category.getTags()) {
                        // The tag row's label joins the two names, for example category "Movies"
                        // and tag "Action" give "Movies · Action", while the extras still carry
                        // the category code and the tag code.
                        rows.add(new String[]{category.getName() + " · " + tag.getName(), category.getCategory(), tag.getTag()});
                    }
                }
            }
        }
        List<String> names = new ArrayList<String>();
        for (String[] row : rows) {
            names.add(row[0]);
        }
        // The adapter is emptied and refilled with the same order as rows, which keeps the two in
        // step.
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
        emptyText.setText(R.string.get_data_fail);
        // The "get data failed" text shows whenever there are no rows, whether the load failed or
        // the source had no categories.
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
