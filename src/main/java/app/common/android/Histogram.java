package app.common.android;

import java.util.ArrayList;
import java.util.List;

/**
 * A histogram that counts recorded values in labelled ranges. Labels, lower bounds, upper bounds
 * and counts are kept in index-aligned arrays, in the order of the builder's entries.
 */
public final class Histogram {
    public final String[] labels;
    public final double[] upperBounds;
    public final double[] lowerBounds;
    public final int[] counts;
    public int total;

    /**
     * Lower bounds come from the builder's sort keys and upper bounds from its tie-breakers, so
     * buckets are ordered by lower bound. The access argument is unused.
     */
    public Histogram(SortedEntryBuilder builder, HistogramAccess access) {
        int size = SortedEntryBuilder.getTieBreakers(builder).size();
        this.labels = (String[]) SortedEntryBuilder.getLabels(builder).toArray(new String[size]);
        this.upperBounds = toPrimitiveArray(SortedEntryBuilder.getTieBreakers(builder));
        this.lowerBounds = toPrimitiveArray(SortedEntryBuilder.getKeys(builder));
        this.counts = new int[size];
        this.total = 0;
    }

    public static final double[] toPrimitiveArray(List<Double> doubles) {
        double[] arr = new double[doubles.size()];
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = doubles.get(i).doubleValue();
        }
        return arr;
    }

    /**
     * Converts the histogram to a list of {@link HistogramBucket}s.
     */
    public final List<HistogramBucket> toBucketList() {
        ArrayList<HistogramBucket> result = new ArrayList<>(this.labels.length);
        for (int i = 0; i < this.labels.length; ++i) {
            int count = this.counts[i];
            // The fraction divides by every recorded value, including those that hit no bucket;
            // with nothing recorded it is NaN.
            result.add(new HistogramBucket(this.labels[i], this.lowerBounds[i], this.upperBounds[i],
                    ((double) count) / this.total, this.counts[i]));
        }
        return result;
    }

    /**
     * Records a value in the histogram's buckets.
     */
    public final void record(double value) {
        // Every value counts toward the total, even when no bucket contains it.
        this.total++;
        for (int i = 0; i < this.lowerBounds.length; ++i) {
            double low = this.lowerBounds[i];
            // Ranges are half-open, low inclusive and upper exclusive; overlapping buckets can
            // each count the same value.
            if (value >= low && value < this.upperBounds[i]) {
                this.counts[i]++;
            }
            // Lower bounds ascend, so no later bucket can match. Example: buckets [0,10) and
            // [10,20), value 5 counts in the first and stops at the second.
            if (value < low) {
                return;
            }
        }
    }
}
