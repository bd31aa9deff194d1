/*
 * Hosts a search field above a fragment container and switches between a keyword-suggestion
 * fragment and a results fragment. Typed text is forwarded to the listener registered through
 * setSearchListener, and gaining focus brings back the suggestion fragment. The search button, or
 * a keyword chosen in the fragment, goes through onKeywordSelected. That method validates the
 * keyword, stores it on the intent, saves it to the search history and shows the results.
 * initContentView must run before bindListeners, because it looks up the views the listeners
 * attach to.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnotra.SingleClickListener;
import com.elnotra.ott.ClearEditText;
import com.elnotra.tuzi.entity.TuziSearchCacherManager;
import com.elnotra.widget.statusbar.StatusBarUtil;

public class TuziVideoSearchActivity extends IControlBaseActivity implements TuziVideoSearchFragment.SearchKeywordListener {
    private RelativeLayout backLayout;
    private ClearEditText searchEdit;
    private ImageView searchButton;
    /**
     * Set through setSearchListener and null until then; while it is null, text changes are not
     * forwarded.
     */
    private SearchTextListener searchListener;

    @Override
    protected void initContentView() {
        backLayout = (RelativeLayout) findViewById(R.id.back);
        searchEdit = (ClearEditText) findViewById(R.id.edittext);
        searchButton = (ImageView) findViewById(R.id.search);
        // The suggestion fragment is the default content of the container.
        TuziVideoSearchFragment fragment = new TuziVideoSearchFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_tuzivideo);
        StatusBarUtil.applyTo(this);
        initContentView();
        bindListeners();
        // When the launch intent carries "search_videoservice", the results fragment replaces the
        // suggestion fragment right away.
        String str = getIntent().getStringExtra("search_videoservice");
        if (str != null) {
            TuziVideoMoreFragment fragment = new TuziVideoMoreFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, fragment).commit();
        }
    }

    private void bindListeners() {
        backLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                TuziVideoSearchActivity.this.onBackPressed();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchListener != null) {
                    // Reads the field's current text rather than s; isEmptyString lets the
                    // listener tell a cleared field apart from real input.
                    boolean isEmptyString = searchEdit.getText().toString().equals("");
                    searchListener.onSearchTextChanged(searchEdit.getText().toString(), isEmptyString);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                if (hasFocus) {
                    // Regaining focus, for example by tapping the field after a search, swaps the
                    // suggestion fragment back in.
                    TuziVideoSearchFragment fragment = new TuziVideoSearchFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, fragment).commit();
                }
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onKeywordSelected(searchEdit.getText().toString());
            }
        });
    }

    @Override
    public void onKeywordSelected(String keyword) {
        // A null or empty keyword only shows a prompt toast and leaves the current fragment in
        // place.
        if (keyword == null || "".equals(keyword)) {
            Toast.makeText(this, "请输入查询条件", Toast.LENGTH_LONG).show();
            return;
        }
        // The keyword is stored under "search_text" on the activity's own intent before the
        // results fragment is created.
        getIntent().putExtra("search_text", keyword);
        TuziSearchCacherManager.saveSearchKeyword(keyword);
        searchEdit.setText(keyword);
        // If the field had focus, clearing it calls the focus listener with hasFocus false, which
        // only hides the keyboard, so the results fragment below stays.
        searchEdit.clearFocus();
        TuziVideoMoreFragment fragment = new TuziVideoMoreFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, fragment).commit();
    }

    public void setSearchListener(SearchTextListener listener) {
        searchListener = listener;
    }

    /**
     * text is the full content of the field, and isEmptyString is true when that content is "".
     */
    public interface SearchTextListener {
        void onSearchTextChanged(String text, boolean isEmptyString);
    }

}
