/*
 * Retries a throwing task and lets the predicate supply the next input or stop the loop.
 */
package util.retry;

public final class Retry {

    /**
     * Runs the task until the predicate returns null or retryCount attempts have been made.
     */
    public static <TInput, TResult, TException extends Throwable>
    TResult retry(int retryCount, TInput requestData,
                  ThrowingFunction<TInput, TResult, TException> taskFunction,
                  RetryPredicate<TInput, TResult> successPredicate) throws TException {
        // A count below 1 still runs the task once. With retryCount 3 and a predicate that never
        // returns null, the count goes 2, 1, 0, giving three runs; a thrown exception ends the
        // loop at once.
        if (retryCount < 1) {
            return taskFunction.apply(requestData);
        }
        TResult result;
        do {
            result = taskFunction.apply(requestData);
            requestData = successPredicate.shouldRetry(requestData, result);
        } while (requestData != null && --retryCount >= 1);
        return result;
    }

}
