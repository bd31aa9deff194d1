/*
 * Shows a searchable list of brands for one machine type, with a '#' and A–Z letter bar for
 * jumping through the list, and reports the tapped brand as an event. newInstance stores the
 * machine type and multi flag as arguments, onCreate reads them back, and onCreateView runs
 * initViews, which builds the handler, notice views, list, search box and letter bar before the
 * first loadBrands. loadBrands creates a BrandAdapter2 on its first call and filters that same
 * adapter on later calls. The adapter gets the fragment's handler, whose messages reload the list
 * or update the highlighted letter.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.view.BrandAdapter2;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.remote.entity.Brand;

import java.util.ArrayList;
import java.util.List;

public class BrandSelectFragment extends Fragment {

    public static final int REQUEST_CODE_BRAND = 1201;

    /**
     * Read from the host activity's intent in initViews; a value of 10 sets isSpecialStbType.
     */
    public static final String EXTRA_STB_TYPE = "intent_params_stb_type";
    /**
     * Bundle keys written by newInstance and read back in onCreate, so both sides must keep using
     * these constants.
     */
    private static final String ARG_MACHINE_TYPE = "machinte_type";
    private static final String ARG_IS_MULTI = "isMULTI";

    /**
     * Set from the arguments in onCreate and overwritten by every loadBrands call, so the
     * handler's refresh and item clicks use the most recently loaded type.
     */
    private int machineType;

    TextView brandNoticeView;
    TextView netDisableNoticeView;
    private EditText searchInput;
    private ListView brandListView;
    /**
     * Created in initViews before the first loadBrands, because the adapter is built with this
     * handler and needs it to be non-null.
     */
    private Handler handler;
    /**
     * Tells the handler to reload the brands for the current machine type with no keyword.
     */
    private static final int MSG_REFRESH = 10;
    /**
     * One view per LETTERS entry, in the same order; null until buildLetterNavigation runs, which
     * highlightCurrentLetter checks for.
     */
    List<TextView> letterViews;
    /**
     * Last letter highlighted from scrolling, so the letter views are restyled only when the
     * visible letter changes.
     */
    String currentLetter;
    private String pendingSearch;
    private String cachedKeyword;
    /**
     * '#' followed by A–Z, 27 entries; each becomes a letter view's text and the char passed to
     * getPositionForLetter.
     */
    private static final char[] LETTERS = {
            '#','A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
            'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y', 'Z'};
    boolean isSpecialStbType;
    boolean isMulti = false;

    private void buildLetterNavigation(View rootView) {
        LinearLayout firstCharSelect = rootView.findViewById(R.id.linearlayout_first_char_select);
        letterViews = new ArrayList<>();

        for (char letter : LETTERS) {
            // With attachToRoot false, inflate returns the item view itself, so the cast works and
            // addView below adds each letter exactly once, in LETTERS order.
            TextView txtview_letter = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_letter_brand, firstCharSelect, false);

            txtview_letter.setText(String.valueOf(letter));
            txtview_letter.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    String c = txtview_letter.getText().toString();
                    Toast.makeText(getActivity(), c, Toast.LENGTH_SHORT).show();
                    // The empty check guards charAt(0) below.
                    if (!c.equals("")) {
                        char cc = c.charAt(0);
                        // The adapter is null until loadBrands has run; the jump is then skipped
                        // but the colours below still change.
                        if (brandListView.getAdapter() != null) {
                            BrandAdapter2 adapter = (BrandAdapter2) brandListView.getAdapter();
                            brandListView.setSelection(adapter.getPositionForLetter(cc));
                        }
                    }
                    // Every letter is reset to the default colour first, so only the tapped one
                    // ends up blue.
                    for (TextView tv : letterViews) {
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_494c5a));
                    }
                    txtview_letter.setTextColor(ContextCompat.getColor(getContext(), R.color.brilliant_blue));
                }
            });
            firstCharSelect.addView(txtview_letter);
            letterViews.add(txtview_letter);
        }
    }

    /**
     * Wires the search field and its clear button so that both the keyboard search action and
     * every text edit re-filter the list through onSearchChanged.
     */
    private void initSearchBox(View rootView) {
        searchInput = (EditText) rootView.findViewById(R.id.edittext_search_input);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before filtering, using the search field's window token.
                    imm.hideSoftInputFromWindow(getSearchInput(BrandSelectFragment.this).getWindowToken(), 0);
                    onSearchChanged(BrandSelectFragment.this);
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke triggers a new filter pass.
                onSearchChanged(BrandSelectFragment.this);
            }
        });
        ImageView searchClear = (ImageView) rootView.findViewById(R.id.edittext_search_clear);

        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, so clearing also reloads the list
                // with an empty keyword.
                getSearchInput(BrandSelectFragment.this).setText("");
            }
        });
    }

    /**
     * Without the multi flag isMulti stays false, so tapping a brand closes the activity.
     */
    public static BrandSelectFragment newInstance(int machineType) {
        BrandSelectFragment fragment = new BrandSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MACHINE_TYPE, machineType);
        fragment.setArguments(args);
        return fragment;
    }

    public static BrandSelectFragment newInstance(int machineType, boolean isMULTI) {
        BrandSelectFragment fragment = new BrandSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MACHINE_TYPE, machineType);
        args.putBoolean(ARG_IS_MULTI, isMULTI);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the adapter for the letter within the visible range of rows and, only when it differs
     * from currentLetter, gives that letter the selected style and every other letter the plain
     * style. Example: scrolling from the B brands into the C brands changes currentLetter from "B"
     * to "C", and only the "C" view gets letterNavStyle_selected.
     */
    private void highlightCurrentLetter() {
        if (letterViews != null && brandListView.getAdapter() != null) {
            String startChar = ((BrandAdapter2) brandListView.getAdapter()).getLetterInRange(brandListView.getFirstVisiblePosition(), brandListView.getLastVisiblePosition());
            if (startChar != null && !startChar.equals("")) {
                if (currentLetter == null || !currentLetter.equals(startChar)) {
                    currentLetter = startChar;
                    for (TextView tv : letterViews) {
                        // Letter text is trimmed before the comparison, so padding in the layout
                        // text cannot block a match.
                        if (tv.getText().toString().trim().equals(startChar)) {
                            tv.setTextAppearance(getActivity(), R.style.letterNavStyle_selected);
                        } else {
                            tv.setTextAppearance(getActivity(), R.style.letterNavStyle);
                        }
                    }
                }
            }
        }
    }

    private void filterBrands() {
        // Trimmed, so "  abc " filters as "abc", and whitespace-only input filters as "".
        String keyword = searchInput.getText().toString().trim();
        loadBrands(machineType, keyword);
    }

    /**
     * These static helpers give the anonymous listeners and the handler access to the fragment's
     * private members.
     */
    static void onBrandListScrolled(BrandSelectFragment frag) {
        frag.highlightCurrentLetter();
    }

    static void onSearchChanged(BrandSelectFragment frag) {
        frag.filterBrands();
    }

    static EditText getSearchInput(BrandSelectFragment frag) {
        return frag.searchInput;
    }

    static ListView getBrandListView(BrandSelectFragment frag) {
        return frag.brandListView;
    }

    static int getMachineType(BrandSelectFragment frag) {
        return frag.machineType;
    }

    /**
     * Must run after initViews has assigned the notice views and the list, since it uses them
     * without null checks. It first stores the machine type, then updates both notices, then loads
     * the data.
     */
    public void loadBrands(int machine, String keyword) {//一个独立的数据加载接口，可被其他fragment调用
        machineType = machine;
        if (machine == 5 && Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
            // For the special STB type, the visibility is left as it is rather than being set.
            if (!isSpecialStbType) {
                brandNoticeView.setVisibility(View.VISIBLE);
            }
            Drawable[] compoundDrawables = brandNoticeView.getCompoundDrawables();

            // getCompoundDrawables returns the start, top, end and bottom drawables, so index 3 is
            // the bottom one, whose animation is started when it is an AnimationDrawable.
            if (compoundDrawables.length == 4) {
                Drawable drawable = compoundDrawables[3];
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        } else {
            brandNoticeView.setVisibility(View.GONE);
        }

        if (!SystemUtils.isNetworkAvailable()) {
            netDisableNoticeView.setVisibility(View.VISIBLE);
        } else {
            netDisableNoticeView.setVisibility(View.GONE);
        }


        // The first call builds the adapter from the machine type alone; the keyword is not passed
        // on this path.
        if (brandListView.getAdapter() == null) {
            BrandAdapter2 adapter = new BrandAdapter2(getContext(), machine, isSpecialStbType, handler, true, true);

            brandListView.setAdapter(adapter);
        } else {
            ((BrandAdapter2) brandListView.getAdapter()).filter(machine, keyword);
            // After filtering, the list jumps back to the first row.
            brandListView.setSelection(0);
        }

    }

    /**
     * 初始化页面
     */

    protected void initViews(View mRootView) {

        // Messages are ignored once the fragment is detached. MSG_REFRESH reloads using the stored
        // machine type, and message 1290 re-evaluates the highlighted letter after a scroll.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (BrandSelectFragment.this.isDetached()) {
                    return;
                }
                switch (msg.what) {
                    case MSG_REFRESH: {
                        loadBrands(getMachineType(BrandSelectFragment.this), null);
                        break;
                    }
                    case 1290: {
                        onBrandListScrolled(BrandSelectFragment.this);
                        break;
                    }
                }
            }
        };

        // The extra defaults to 0 when missing, which leaves isSpecialStbType false.
        isSpecialStbType = getActivity().getIntent().getIntExtra(EXTRA_STB_TYPE, 0) == 10;

        brandNoticeView = (TextView) mRootView.findViewById(R.id.txtview_brand_select_notice);
        // Uses the machine type read in onCreate; this repeats loadBrands' notice logic before the
        // list exists.
        if (machineType == 5 && Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
            if (!isSpecialStbType) {
                brandNoticeView.setVisibility(View.VISIBLE);
            }
            Drawable[] compoundDrawables = brandNoticeView.getCompoundDrawables();

            if (compoundDrawables.length == 4) {
                Drawable drawable = compoundDrawables[3];
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        } else {
            brandNoticeView.setVisibility(View.GONE);
        }

        netDisableNoticeView = (TextView) mRootView.findViewById(R.id.txtview_net_disable_notice);
        if (!SystemUtils.isNetworkAvailable()) {
            netDisableNoticeView.setVisibility(View.VISIBLE);
        } else {
            netDisableNoticeView.setVisibility(View.GONE);
        }
        brandListView = (ListView) mRootView.findViewById(R.id.listview_brand_select);

        brandListView.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_divider)));
        brandListView.setDividerHeight(1);
        // The custom row selector is applied only when the SDK version is 11 or higher.
        if (SystemUtils.getSdkVersion() >= 11) {
            brandListView.setSelector(R.drawable.selector_list_item);
        }

        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows for which the adapter returns a null brand are ignored.
                Brand b = ((BrandAdapter2) getBrandListView(BrandSelectFragment.this).getAdapter()).getBrand(position);
                if (b != null) {
                    // Sends event id 402 carrying the brand and the current machine type.
                    Event evt = new Event();
                    evt.setId(402);
                    evt.setObject(b);
                    evt.setArg(getMachineType(BrandSelectFragment.this));
                    evt.send();

                    // In single mode, the application's tracked activities and this activity are
                    // finished after the event is sent; multi mode stays open for more picks.
                    if (!isMulti) {
                        IControlApplication.getInstance().finishActivities();
                        getActivity().finish();
                    }
                }
            }
        });

        // The search box and letter bar are built after brandListView is assigned, and loadBrands
        // runs last, once every view it touches exists.
        initSearchBox(mRootView);
        buildLetterNavigation(mRootView);

        loadBrands(machineType, null);
    }

    /**
     * fragment与activity产生关联时调用
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /**
     * 初始化fragment时调用(初始化变量，可以做绝大多数的操作)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments at all, machineType keeps its field default of 0 and isMulti stays
        // false.
        if (getArguments() != null) {
            // Defaults to machine type 1 when the bundle lacks the key.
            machineType = getArguments().getInt(ARG_MACHINE_TYPE, 1);
            isMulti = getArguments().getBoolean(ARG_IS_MULTI, false);
        }
    }

    /**
     * 创建fragment显示的视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container adds the returned view.
        View mRootView = inflater.inflate(R.layout.fragment_pure_brand_select, container, false);

        initViews(mRootView);
        return mRootView;
    }

    /**
     * 当fragment与Activity解除关联时调用
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
