package com.elnotra.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.db.DbManager;
import com.elnotra.util.BrandUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.remote.entity.Brand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The brands of one machine type from the database, sorted by the first letter of their English
 * name, for the brand picker with its letter bar. Brands whose name does not start with A to Z
 * come first, under '#'. Each bind asks the picker's handler (1290) to re-mark the letter bar.
 */
public class BrandAdapter2 extends BaseAdapter {

    private static final int MSG_LETTER_CHANGED = 1290;
    private static final int MACHINE_TYPE_IPTV = 10;

    private Context context;
    private Handler handler;
    private boolean isSpecialStbType;
    private boolean showLetters;
    private boolean addCustomBrand;
    private List<Brand> brands = new ArrayList<>();
    private Language language;

    /**
     * @param isSpecialStbType lists the IPTV box brands instead of the machine type's
     * @param showLetters      marks the first brand of each letter with that letter
     * @param addCustomBrand   ends the list with the custom brand, for a brand that is not listed
     */
    public BrandAdapter2(Context context, int machineType, boolean isSpecialStbType, Handler handler, boolean showLetters, boolean addCustomBrand) {
        this.context = context;
        this.isSpecialStbType = isSpecialStbType;
        this.handler = handler;
        this.showLetters = showLetters;
        this.addCustomBrand = addCustomBrand;
        loadBrands(machineType, null);
    }

    /**
     * Reloads the brands of the machine type whose names contain the keyword; null or "" lists
     * them all.
     */
    public void filter(int machineType, String keyword) {
        loadBrands(machineType, keyword);
        notifyDataSetChanged();
    }

    private void loadBrands(int machineType, String keyword) {
        language = Language.getCurrent();
        int type = isSpecialStbType ? MACHINE_TYPE_IPTV : machineType;
        List<Brand> result = DbManager.getInstance().listBrands(type, keyword == null || keyword.length() == 0 ? null : keyword);
        brands = new ArrayList<>();
        if (result != null) {
            brands.addAll(result);
        }
        Collections.sort(brands, new Comparator<Brand>() {
            @Override
            public int compare(Brand b1, Brand b2) {
                char l1 = getLetter(b1);
                char l2 = getLetter(b2);
                if (l1 != l2) {
                    return l1 == '#' ? -1 : (l2 == '#' ? 1 : l1 - l2);
                }
                return sortName(b1).compareTo(sortName(b2));
            }
        });
        if (addCustomBrand) {
            brands.add(BrandUtil.getCustomBrand());
        }
    }

    private static String sortName(Brand brand) {
        return brand.getBrand_en() == null ? "" : brand.getBrand_en().toUpperCase();
    }

    /**
     * 'A' to 'Z' from the English name, '#' for anything else.
     */
    private static char getLetter(Brand brand) {
        String name = sortName(brand).trim();
        if (name.length() > 0 && name.charAt(0) >= 'A' && name.charAt(0) <= 'Z') {
            return name.charAt(0);
        }
        return '#';
    }

    public Brand getBrand(int position) {
        if (position < 0 || position >= brands.size()) {
            return null;
        }
        return brands.get(position);
    }

    /**
     * The first row of the letter; without one, the first row of a later letter, or the last row.
     */
    public int getPositionForLetter(char letter) {
        for (int i = 0; i < brands.size(); i++) {
            if (getLetter(brands.get(i)) == letter) {
                return i;
            }
        }
        for (int i = 0; i < brands.size(); i++) {
            char l = getLetter(brands.get(i));
            if (l != '#' && (letter == '#' || l > letter)) {
                return i;
            }
        }
        return Math.max(brands.size() - 1, 0);
    }

    /**
     * The letter of the first visible row, as a string; null when the range holds no brand.
     */
    public String getLetterInRange(int first, int last) {
        for (int i = Math.max(first, 0); i <= last && i < brands.size(); i++) {
            return String.valueOf(getLetter(brands.get(i)));
        }
        return null;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Brand getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.txt_row_title);
            holder.letter = convertView.findViewById(R.id.txt_row_state);
            convertView.findViewById(R.id.img_row_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.txt_row_subtitle).setVisibility(View.GONE);
            convertView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Brand brand = brands.get(position);
        holder.name.setText(BrandUtil.getBrandName(brand, language));
        char letter = getLetter(brand);
        boolean firstOfLetter = position == 0 || getLetter(brands.get(position - 1)) != letter;
        holder.letter.setText(showLetters && firstOfLetter ? String.valueOf(letter) : "");

        if (handler != null) {
            handler.removeMessages(MSG_LETTER_CHANGED);
            handler.sendEmptyMessage(MSG_LETTER_CHANGED);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView letter;
    }
}
