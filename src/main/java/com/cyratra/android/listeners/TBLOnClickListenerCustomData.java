package com.cyratra.android.listeners;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * Interface definition for a callback to be invoked when a Taboola item has been clicked.
 */
@Keep
public interface TBLOnClickListenerCustomData {
    /**
     * Called when an item is clicked.
     *
     * @param itemClickInfo item click params including placement name, item id, click url, organic flag & custom data
     */
    boolean onItemClick(ItemClickInfo itemClickInfo);

    /**
     * Plain holder of one click's values; the fields are public, so a listener can reassign them
     * and the getters return the new values.
     */
    class ItemClickInfo {
        public String placementName;
        public String itemId;
        public String clickUrl;
        public boolean organic;
        public String customData;

        /**
         * Stores each argument as given with no null check, so every string getter may return
         * null.
         */
        public ItemClickInfo(String placementName, String itemId, String clickUrl, boolean organic, String customData) {
            this.placementName = placementName;
            this.itemId = itemId;
            this.clickUrl = clickUrl;
            this.organic = organic;
            this.customData = customData;
        }

        @Nullable
        public String getClickUrl() {
            return clickUrl;
        }

        @Nullable
        public String getCustomData() {
            return customData;
        }

        @Nullable
        public String getItemId() {
            return itemId;
        }

        @Nullable
        public String getPlacementName() {
            return placementName;
        }

        /**
         * Primitive flag, never null, unlike the string getters.
         */
        public boolean isOrganic() {
            return organic;
        }
    }
}
