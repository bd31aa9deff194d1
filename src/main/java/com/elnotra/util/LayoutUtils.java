package com.elnotra.util;

import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facts about remote layouts (the DIY templates): their names and how many keys make a layout
 * complete.
 */
public class LayoutUtils {

    /** Layout id of the digital camera remote. */
    private static final int CAMERA_LAYOUT_ID = 70;

    /**
     * One layout template: its ids, the number of keys that complete it and its names. Every
     * counter that gets a layout id is remembered, so forLayout finds the counters the database
     * has loaded.
     */
    public static class LayoutCounter {

        private static final Map<Integer, LayoutCounter> KNOWN = new HashMap<Integer, LayoutCounter>();

        public static final LayoutCounter CAMERA = new LayoutCounter();

        static {
            CAMERA.setLayoutId(CAMERA_LAYOUT_ID);
        }

        private int id;
        private int layoutId;
        private int modelId;
        private int keyCount;
        private String nameZh;
        private String nameTw;
        private String nameEn;

        /**
         * The counter known for this layout id; an empty one (no keys needed, no names) when
         * none is known.
         */
        public static LayoutCounter forLayout(int layoutId) {
            synchronized (KNOWN) {
                LayoutCounter counter = KNOWN.get(layoutId);
                if (counter != null) {
                    return counter;
                }
            }
            LayoutCounter counter = new LayoutCounter();
            counter.layoutId = layoutId;
            return counter;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getLayoutId() {
            return layoutId;
        }


        public void setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            synchronized (KNOWN) {
                KNOWN.put(layoutId, this);
            }
        }

        public int getModelId() {
            return modelId;
        }


        public void setModelId(int modelId) {
            this.modelId = modelId;
        }

        public int getKeyCount() {
            return keyCount;
        }


        public void setKeyCount(int keyCount) {
            this.keyCount = keyCount;
        }

        public String getNameZh() {
            return nameZh;
        }


        public void setNameZh(String nameZh) {
            this.nameZh = nameZh;
        }

        public String getNameTw() {
            return nameTw;
        }


        public void setNameTw(String nameTw) {
            this.nameTw = nameTw;
        }

        public String getNameEn() {
            return nameEn;
        }


        public void setNameEn(String nameEn) {
            this.nameEn = nameEn;
        }

        public String getSimplifiedChineseName() {
            return nameZh;
        }

        public String getTraditionalChineseName() {
            return nameTw;
        }

        /**
         * The English name, used for every language other than Chinese.
         */
        public String getDefaultName() {
            return nameEn;
        }
    }

    public static String getSimplifiedName(int layoutId) {
        return LayoutCounter.forLayout(layoutId).getNameZh();
    }

    public static String getTraditionalName(int layoutId) {
        return LayoutCounter.forLayout(layoutId).getNameTw();
    }

    public static String getEnglishName(int layoutId) {
        return LayoutCounter.forLayout(layoutId).getNameEn();
    }

    /**
     * True when keys hold at least as many keys as the layout needs. For example a layout of 20
     * keys is complete with 20 or more.
     */
    public static boolean isComplete(int layoutId, List<RemoteKey> keys) {
        int count = keys == null ? 0 : keys.size();
        return count >= LayoutCounter.forLayout(layoutId).getKeyCount();
    }

    /**
     * A DIY remote may be put forward as a "nice" (complete) remote only when its layout is
     * complete.
     */
    public static boolean canRequestNice(Remote remote) {
        return remote != null && isComplete(remote.getLayout_id(), remote.getKeys());
    }
}
