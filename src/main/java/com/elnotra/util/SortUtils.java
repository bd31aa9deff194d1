/*
 * Reorders lists by text. sortChinese and sortByFieldCollated use java.text.Collator, and
 * sortByFieldCollated groups items by a String field read through FieldReader. sortByField instead
 * uses PinyinComparator, which maps each field value through toPinyin, caches the result per
 * value, and compares plain strings. Each sort works in place on the caller's list.
 */
package com.elnotra.util;

import com.ixtetro.icontrol.util.Logger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SortUtils {

    // 汉字转拼音尚未实现, 始终返回 null
    public static String toPinyin(String s) {
        return null;
    }

    public static List<String> sortChinese(List<String> data) {
        // Collator for Locale.CHINA applies Chinese collation rules. The same list object is
        // sorted in place and returned, not a copy.
        Collections.sort(data, Collator.getInstance(Locale.CHINA));
        return data;
    }


    /**
     * Items whose field reads as null go last. Any other field value must be a String, or the
     * cast throws ClassCastException.
     */
    public static <T> void sortByFieldCollated(List<T> list, String fieldName) {
        if (list == null) return;


        Logger.info("sortList", "list.size = " + list.size() + ",fieldName = " + fieldName);
        Date now = new Date();
        // Items are grouped by field value, so the collator sorts each distinct value only once.
        Map map = new HashMap();
        List<String> sortList = new ArrayList<>();
        List<T> unnamed = new ArrayList<>();
        for (T item : list) {
            Object fieldValueStr = FieldReader.read(fieldName, item);
            if (fieldValueStr == null) {
                unnamed.add(item);
                continue;
            }

            String fieldName_ = (String) fieldValueStr;

            // Items with equal field values share one map entry, which keeps them in list order.
            if (!map.containsKey(fieldName_)) {
                sortList.add(fieldName_);
                map.put(fieldName_, new ArrayList<T>());
            }
            ((List<T>) map.get(fieldName_)).add(item);
        }
        // The keys use the default-locale Collator, unlike sortChinese, which fixes Locale.CHINA.
        // Example: items A("b"), B("a"), C(null), D("a") give keys [b, a], which sort to [a, b],
        // so the list becomes B, D, A, C.
        Collections.sort(sortList, Collator.getInstance());

        List<T> sortedList = new ArrayList<>();
        for (String key : sortList) {
            sortedList.addAll((List<T>) map.get(key));
        }
        sortedList.addAll(unnamed);
        // The caller's list is cleared and refilled, so it must be modifiable.
        list.clear();
        list.addAll(sortedList);

        Logger.info("sortList", "sortList used time = " + ((new Date()).getTime() - now.getTime()));
    }

    /**
     * 通过指定对象fieldName用Pinyin重新整理列表顺序
     */
    public static <T> void sortByField(List<T> list, String fieldName) {
        // Unlike sortByFieldCollated, a null list is not checked. Collections.sort is stable, so
        // items that compare equal keep their order.
        Logger.info("sortList", "list.size = " + list.size() + ",fieldName = " + fieldName);
        Date now = new Date();
        PinyinComparator pinyinComparator = new PinyinComparator(fieldName);
        Collections.sort(list, pinyinComparator);
        Logger.info("sortList", "sortList used time = " + ((new Date()).getTime() - now.getTime()));
    }

    /**
     * Compares objects by the pinyin of sortField's String value when a field is set, otherwise by
     * the pinyin of the objects themselves cast to String.
     */
    public static class PinyinComparator implements Comparator<Object> {

        private String sortField = null;

        private Map<String, String> pinyinCache = null;


        /**
         * This leaves sortField and the cache null, so compare takes the branch that casts each
         * item to String.
         */
        public PinyinComparator() {

        }

        public void setSortField(String fieldName) {
            this.sortField = fieldName;
            // A fresh cache on each field change keeps values cached for an earlier field from
            // being reused.
            pinyinCache = new HashMap<String, String>();
        }

        public PinyinComparator(String fieldName) {
            setSortField(fieldName);
        }

        public int compare(Object lhs, Object rhs) {
            String lhs_string = "";
            String rhs_string = "";
            if (sortField != null) {

                String fieldValue = (String) FieldReader.read(sortField, lhs);
                // An item whose field reads null keeps the empty string as its sort key.
                if (fieldValue != null) {
                    String pinyin = pinyinCache.get(fieldValue);
                    if (pinyin == null) {
                        pinyin = toPinyin(fieldValue);
                        pinyinCache.put(fieldValue, pinyin);
                    }

                    lhs_string = pinyin;
                }

                fieldValue = (String) FieldReader.read(sortField, rhs);
                if (fieldValue != null) {
                    String pinyin = pinyinCache.get(fieldValue);
                    if (pinyin == null) {
                        pinyin = toPinyin(fieldValue);
                        pinyinCache.put(fieldValue, pinyin);
                    }

                    rhs_string = pinyin;
                }
            } else {
                lhs_string = toPinyin((String) lhs);
                rhs_string = toPinyin((String) rhs);
            }

            Logger.info("PinyinComparator", "lhs_string = " + lhs_string + ",rhs_string = " + rhs_string);
            return lhs_string.compareTo(rhs_string);

        }

    }
}
