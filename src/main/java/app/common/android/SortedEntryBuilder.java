package app.common.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Accumulates entries and produces a sorted {@link Histogram} when built.
 */
public final class SortedEntryBuilder {
    /**
     * The three lists are index-aligned; every insert adds to all of them at the same position.
     */
    public final List<String> labels = new ArrayList();
    public final List<Double> tieBreakers = new ArrayList();
    public final List<Double> keys = new ArrayList();

    /**
     * Adds an entry to the builder while preserving the sort order.
     *
     * @param str   The entry label.
     * @param value The primary sort value.
     * @param tie   The secondary sort value. This breaks ties if the primary sort keys are equal.
     * @return The builder, for chaining.
     */
    public final SortedEntryBuilder insertSorted(String str, double value, double tie) {
        // Linear scan for the first entry with a greater key, or an equal key and greater tie
        // value.
        int i;
        int i2 = 0;
        while (true) {
            i = i2;
            if (i < this.labels.size()) {
                double doubleValue = this.keys.get(i).doubleValue();
                double doubleValue2 = this.tieBreakers.get(i).doubleValue();
                // Equal key and tie pairs go after existing ones, keeping insertion order.
                // Example: keys 1 and 3, inserting 2 lands at index 1.
                if (value < doubleValue || (doubleValue == value && tie < doubleValue2)) {
                    break;
                }
                i2 = i + 1;
            } else {
                break;
            }
        }
        this.labels.add(i, str);
        this.keys.add(i, Double.valueOf(value));
        this.tieBreakers.add(i, Double.valueOf(tie));
        return this;
    }

    /**
     * These return the fields themselves, so changes through them affect the builder; Histogram
     * reads them this way.
     */
    public static List getTieBreakers(SortedEntryBuilder builder) {
        return builder.tieBreakers;
    }

    public static List getKeys(SortedEntryBuilder builder) {
        return builder.keys;
    }

    public static List getLabels(SortedEntryBuilder builder) {
        return builder.labels;
    }

    /**
     * Returns a {@link Histogram} with the accumulated entries.
     */
    public final Histogram build() {
        return new Histogram(this, null);
    }
}
