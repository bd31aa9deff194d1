/*
 * Holds one app store entry (display data, install state and a category) for lists and for the TV
 * install and open actions. Identity rests only on the package name: equals and hashCode both use
 * it, so two items with different names but the same package count as one entry. Natural ordering
 * sorts by the numeric code of the category, not by name or weight. The icon is transient, so a
 * deserialized item comes back with a null icon and must be given one again, as AppListAdapter
 * does when it finds none.
 */
package com.elnotra.ott;

import android.graphics.drawable.Drawable;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;

import java.io.Serializable;

public class AppItem implements Comparable<AppItem>, Serializable {

    private static final long serialVersionUID = -7665701947613005223L;

    /**
     * 应用图标的Drawable对象
     */
    private transient Drawable icon;
    /**
     * app名称
     */
    private String name;
    /**
     * 表示是否为本地应用的标志
     */
    private boolean local;
    /**
     * sortWeight and rank are plain values set by callers; rank is also sent as the id when the
     * adapter reports a download.
     */
    private int sortWeight;
    private int rank;
    private String packageName;
    /**
     * These string fields start as empty strings rather than null, so views that concatenate or
     * display them show blank text when a field was never set.
     */
    private String version = "";
    private String size = "";
    private String description = "";
    private boolean installed = false;
    private boolean installing = false;
    /**
     * New items stay in Category.ALL until setCategory is called.
     */
    private Category category = Category.ALL;
    private String downloadUrl = "";
    private String iconUrl = "";
    private String downloadCount = "";

    public AppItem() {
    }

    public AppItem(Drawable icon, String name) {
        super();
        this.icon = icon;
        this.name = name;
    }

    public AppItem(Drawable icon, String name, boolean local) {
        super();
        this.icon = icon;
        this.name = name;
        this.local = local;
    }

    public AppItem(String packageName) {

        this.packageName = packageName;
    }

    public AppItem(Drawable icon, String name, String packageName, boolean local, int sortWeight) {
        super();
        this.icon = icon;
        this.name = name;
        this.local = local;
        this.sortWeight = sortWeight;
        this.packageName = packageName;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int compareTo(AppItem another) {
        // Returns the difference of the two category codes: LIVE (8) against KIDS (5) gives 3, so
        // LIVE sorts after KIDS. Items in the same category compare as 0 whatever their names.
        return Category.codeOf(this.category) - another.category.getCode();
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean equals(Object o) {
        // Only package names are compared; an object of another type always yields false.
        if (o instanceof AppItem) {
            return ((AppItem) o).getPackageName().equals(packageName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null package name hashes to 0, which keeps the hash tied to the package-name equality
        // above.
        return packageName == null ? 0 : packageName.hashCode();
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getRank() {
        return rank;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public Category getCategory() {
        return category;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 判断本应用名称是否包含另一应用的名称
     *
     * @param o
     * @return
     */
    public boolean matchesName(Object o) {
        // The match is a case-sensitive substring test: a name "Video Player Pro" matches an item
        // named "Player" but not one named "player".
        if (o instanceof AppItem) {
            AppItem item = (AppItem) o;
            return name.contains(item.getName());
        }
        return false;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isInstalling() {
        return installing;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * @param downloadCount the downloadCount to set
     */
    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param size the size to set
     */
    public void setSize(String size) {
        this.size = size;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * @param iconUrl the iconUrl to set
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public enum Category {
        /**
         * Each constant pairs a numeric code with a string resource for its label. The codes are
         * not in declaration order (MIX is 22, AMUSEMENT 3), so sorting by code differs from the
         * enum order.
         */
        ALL(0, R.string.app_all), LIVE(8, R.string.app_live), ONDEMAND(9, R.string.app_ondemand), MIX(22,
                R.string.app_mix), AMUSEMENT(3, R.string.app_ktv), LIFE(4, R.string.app_life), KIDS(5, R.string.app_kids), TOOLS(
                6, R.string.app_tool), RELAX(14, R.string.app_relax), CHESS(15, R.string.app_chess), ACTION(16,
                R.string.app_action), RACING(17, R.string.app_racing), REMOTE(18, R.string.app_remote), MOUSE(19,
                R.string.app_mouse), HANDLER(20, R.string.app_handler);

        static int codeOf(Category category) {
            return category.code;
        }

        public static Category fromCode(int code) {
            // Scans every constant in turn; a code that matches none, such as 7, falls back to ALL
            // rather than null.
            for (Category c : Category.values()) {
                if (code == c.getCode()) {
                    return c;
                }
            }
            return ALL;
        }

        private int code;

        private int labelRes;

        Category(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        private static String getString2(int labelRes) {
            // Labels are resolved through the application context at call time, so getLabel
            // follows the current resources and needs the application context to be available.
            return IControlApplication.getAppContext().getString(labelRes);
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return getString2(labelRes);
        }

        public void setCode(int code) {
            // The code lives on the shared enum constant, so changing it affects every item of
            // that category, fromCode lookups and compareTo results across the app.
            this.code = code;
        }

    }
}
