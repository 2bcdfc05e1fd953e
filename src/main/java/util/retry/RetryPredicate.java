/*
 * Returns the input for the next attempt, or null to stop retrying.
 */
package util.retry;

import androidx.annotation.Nullable;

public interface RetryPredicate<TInput, TResult> {

    @Nullable
    TInput shouldRetry(TInput requestData, TResult result);
}
