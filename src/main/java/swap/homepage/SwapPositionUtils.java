/*
 * Static helpers that turn a placement's items array into the positions to request:
 * getValidRequestPositionList collects each item's non-negative i value, drops duplicates and any
 * value present in the optional blacklist, checked with containsPosition, and sortByPositions then
 * orders the result ascending, since the collected list comes out of a HashSet in no set order.
 */
package swap.homepage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.utils.i_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwapPositionUtils {
    public static final String LOG_TAG = "i";


    /**
     * Linear scan; a null blacklist excludes nothing, and entries that cannot be read as ints are
     * logged and skipped.
     */
    public static boolean containsPosition(@Nullable JSONArray blackList, int reqPosition) {
        if (blackList == null) {
            return false;
        }
        for (int position = 0; position < blackList.length(); position++) {
            try {
                Integer blackListPosition = blackList.getInt(position);
                if (blackListPosition == reqPosition) {
                    return true;
                }
            } catch (JSONException e) {
                i_2.e(LOG_TAG, String.format("Found invalid position. message - %s, continue to next position", e.getLocalizedMessage()), e);
            }
        }
        return false;
    }

    public static List<Integer> getValidRequestPositionList(@NonNull JSONObject unitConfig) {
        // Same as passing no blacklist, so every non-negative index is kept.
        return getValidRequestPositionList(unitConfig, null);
    }

    @NonNull
    public static List<Integer> getValidRequestPositionList(@NonNull JSONObject unitConfig, @Nullable JSONArray blackList) {
        // A set, so a repeated index counts once. Example: items with i values 3, 1, 3 and -1 and
        // blacklist [1] give [3].
        HashSet<Integer> positions = new HashSet<>();
        final JSONArray items = unitConfig.optJSONArray("items");
        if (items != null) {
            for (int position = 0; position < items.length(); position++) {
                JSONObject itemSlot = items.optJSONObject(position);
                // Entries that are not objects are ignored without a log.
                if (itemSlot != null) {
                    int itemIndex = itemSlot.optInt("i", -1);
                    // A missing or non-numeric i reads as -1 and lands here.
                    if (itemIndex < 0) {
                        i_2.w(LOG_TAG, String.format("Found negative/not a number position, on items for swapping homepage. item= %s for region= %s",
                                itemSlot, unitConfig.optString("region", "NotFound")));
                    } else {
                        if (!containsPosition(blackList, itemIndex)) {
                            positions.add(itemIndex);
                        } else {
                            i_2.w(LOG_TAG, String.format("Position is blacklisted , on items for swapping homepage. item= %s for region= %s",
                                    itemSlot, unitConfig.optString("region", "NotFound")));
                        }
                    }
                }
            }
        }
        return new ArrayList<>(positions);
    }

    @NonNull
    public static List<Integer> sortByPositions(List<Integer> positions) {
        // Null or empty input returns a new empty list rather than the argument.
        if (positions == null || positions.size() == 0) {
            return new ArrayList<>();
        }
        // Sorts the given list in place and returns that same list, so the caller's list is
        // reordered too.
        Collections.sort(positions, new Comparator<Integer>() {
            @Override
            public int compare(Integer pos1, Integer pos2) {
                if (pos1 == pos2)
                    return 0;
                else if (pos1.intValue() > pos2.intValue())
                    return 1;
                return -1;
            }
        });
        return positions;
    }

}
