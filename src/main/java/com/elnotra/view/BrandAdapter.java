/*
 * Adapts a list of Brand objects for a spinner-style list widget. initData turns each brand into a
 * map holding its localized name, its id and the Brand itself, and the map list is built from the
 * list given to a constructor. getView and getDropDownView read the name from those maps, while
 * getItem returns the stored Brand. getBrandIds resolves a position against the brands list into
 * one or more ids. The three-argument constructor can add entries to the list before the maps are
 * built, so both lists keep the same order and positions.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.util.BrandUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.Brand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandAdapter extends BaseAdapter {


    /**
     * Keys of every per-brand map in dataMaps: localized name, brand id and the Brand object.
     */
    public static final String BRAND_NAME_KEY = "adapter_brand_name";
    public static final String BRAND_NUMBER_KEY = "adapter_brand_number";
    public static final String BRAND_REFERENCE_KEY = "adapter_brand_reference";

    private List<Brand> brands;
    private Context context;
    private List<Map<String, Object>> dataMaps;
    private LayoutInflater inflater = null;
    /**
     * -1 means no drop-down layout was set, so getDropDownView falls back to BaseAdapter's
     * default.
     */
    private int dropDownResource;
    private static final String TAG = "BrandAdapter#####";

    public final class ViewHolder {
        public TextView label;

    }

    public BrandAdapter(Context c, List<Brand> brands) {

        this.context = c;
        this.brands = brands;
        this.dropDownResource = -1;
        inflater = LayoutInflater.from(context);

        initData();
    }

    /**
     * Changes the passed list in place before building rows. With showAllBrand, a custom brand is
     * appended only if the list is non-empty, and an all-brands entry is always put at index 0:
     * [A, B] becomes [All, A, B, Custom], while [] becomes [All]. Without it, the custom brand is
     * always appended: [A, B] becomes [A, B, Custom]. A null list gets nothing and the adapter
     * shows no rows.
     */
    public BrandAdapter(Context c, List<Brand> brands, boolean showAllBrand) {
        if (brands != null) {
            if (showAllBrand) {
                if (brands.size() > 0) {
                    brands.add(BrandUtil.getCustomBrand());
                }
                brands.add(0, BrandUtil.getAllBrand());
            } else {
                brands.add(BrandUtil.getCustomBrand());
            }
        }

        this.context = c;
        this.brands = brands;
        this.dropDownResource = -1;
        inflater = LayoutInflater.from(context);
        initData();

    }

    /**
     * Clears an existing dataMaps instead of replacing it, so a rebuild never appends to old rows.
     * A null or empty brands list leaves zero rows. The current language is read once per rebuild
     * and applied to every name.
     */
    private void initData() {
        Logger.i(TAG, "initData.........brands.size=" + (brands == null ? 0 : brands.size()));
        if (dataMaps == null) {
            dataMaps = new ArrayList<Map<String, Object>>();
        } else {
            dataMaps.clear();
        }
        if (brands == null || brands.size() == 0) {
            return;
        }
        Language lang = Language.getCurrent();

        for (Brand b : brands) {
            Map<String, Object> item = new HashMap<String, Object>();
            String brandName = BrandUtil.getBrandName(b, lang);
            item.put(BRAND_NAME_KEY, brandName);
            item.put(BRAND_NUMBER_KEY, b.getId());
            item.put(BRAND_REFERENCE_KEY, b);
            dataMaps.add(item);
        }

        Logger.i(TAG, "initData......this.dataMaps.size=" + dataMaps.size());
    }

    /**
     * Reads brands, not dataMaps, so position must be valid in brands. Id 0, marked custom by the
     * existing comment, returns just [0]. Id -1, marked all, returns every other id in list order,
     * skipping 0 and -1: ids [-1, 5, 7, 0] at position 0 give [5, 7]. Any other id returns a list
     * of that id alone.
     */
    public List<Long> getBrandIds(int position) {
        List<Long> ids = new ArrayList<>();

        Brand sb = brands.get(position);
        Long findId = sb.getId();
        if (findId.equals(Long.valueOf(0))) {
            //自定义
            ids.add(findId);
            return ids;
        } else if (findId.equals(Long.valueOf(-1))) {
            //全部
            // 选择的是全部的时候，将所有的品牌都列入
            for (Brand b : brands) {
                Long id = b.getId();
                if (id.equals(Long.valueOf(0)) || id.equals(Long.valueOf(-1))) {
                    continue;
                }
                ids.add(id);
            }
            return ids;
        }
        ids.add(findId);
        return ids;
    }

    public List<Brand> getBrands() {

        return brands;
    }

    public int getCount() {
        if (dataMaps != null)
            return dataMaps.size();
        return 0;
    }

    /**
     * Returns the Brand stored under BRAND_REFERENCE_KEY, or null if the map or that entry is
     * missing.
     */
    public Brand getItem(int position) {
        Map<String, Object> data;
        if (dataMaps != null && (data = dataMaps.get(position)) != null) {
            Object val = data.get(BRAND_REFERENCE_KEY);
            return val != null ? (Brand) val : null;
        }
        return null;
    }

    public void setDropDownResource(int dropDownResource) {
        this.dropDownResource = dropDownResource;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * The first call for a row inflates custom_spinner_item and keeps its text1 TextView in a
     * ViewHolder stored as the view's tag. Recycled views get that holder back from the tag
     * instead of searching again.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        Logger.d(TAG, "getView...XXXXXXXXXXXXXXXXXX...position=" + position);
        ViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.custom_spinner_item, parent, false);
            holder.label = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText((String) dataMaps.get(position).get(BRAND_NAME_KEY));
        return view;
    }


    /**
     * Without a resource set, returns BaseAdapter's drop-down view, which is built by getView.
     * With one, the root of that layout must itself be a TextView, because the view is cast
     * directly and filled with the brand name.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Logger.i(TAG, "getDropDownView...........position=" + position + ",mDropDownViewResource=" + this.dropDownResource);
        View view = null;

        if (this.dropDownResource == -1) {
            return super.getDropDownView(position, convertView, parent);
        }
        if (convertView == null) {
            view = inflater.inflate(this.dropDownResource, parent, false);
        } else {
            view = convertView;
        }

        ((TextView) view).setText((String) dataMaps.get(position).get(BRAND_NAME_KEY));

        return view;
    }

}
