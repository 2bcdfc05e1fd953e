/*
 * Keeps one UnitRequestHolder per TBLNativeUnit in a concurrent map and routes per-unit calls to
 * it. Each method looks up the unit's holder and delegates to it. When no holder exists, most
 * methods only log at debug level and return, and the boolean queries answer false. Holders are
 * created only by setNativeListenerForUnit, setRequestDataForUnit or setRequestHolderForUnit, so
 * one of these must run for a unit before fetch-related calls have any effect. Entries leave the
 * map only through setRequestHolderForUnit with null, or through clear.
 */
package com.cyratra.android.tblnative;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class NativeRequestHolderManager {

    public final String logTag = NativeRequestHolderManager.class.getSimpleName();
    /**
     * Keyed by the unit's equals and hashCode; ConcurrentHashMap rejects null keys and values, so
     * a null unit makes every lookup here throw.
     */
    public final ConcurrentHashMap<TBLNativeUnit, UnitRequestHolder> requestHoldersByUnit = new ConcurrentHashMap<>();

    public void checkIfFirstFetchWasExecutedForUnit(@NonNull TBLNativeUnit tblNativeUnit) {
        UnitRequestHolder tblNativeUnitRequestHolder = requestHoldersByUnit.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            // With no holder for the unit this call does nothing beyond the debug log.
            tblNativeUnitRequestHolder.checkFirstFetchWasExecutedAndSetIt();
        } else {
            Logger.d(logTag, "checkIfFirstFetchWasExecutedForUnit tblNativeUnitRequestHolder is null");
        }
    }

    public void clearNativeListenerForUnit(@NonNull TBLNativeUnit tblNativeUnit) {
        UnitRequestHolder tblNativeUnitRequestHolder = requestHoldersByUnit.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            tblNativeUnitRequestHolder.clearNativeListener();
        } else {
            Logger.d(logTag, "clearNativeListenerForUnit tblNativeUnitRequestHolder is null");
        }
    }

    public void generateCallbacksForFetchRequest(@NonNull TBLNativeUnit tblNativeUnit, TBLRecommendationRequestCallback tblCallback) {
        UnitRequestHolder tblNativeUnitRequestHolder = requestHoldersByUnit.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            tblNativeUnitRequestHolder.createCallbacksForFetchRequest(tblCallback);
            requestHoldersByUnit.put(tblNativeUnit, tblNativeUnitRequestHolder);
        } else {
            Logger.d(logTag, "generateCallbacksForFetchRequest tblNativeUnitRequestHolder is null");
        }
    }

    public boolean isFetchQueueResultSetForUnit(@NonNull TBLNativeUnit tblNativeUnit) {
        UnitRequestHolder tblNativeUnitRequestHolder = requestHoldersByUnit.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            return tblNativeUnitRequestHolder.isFetchOnQueueResultSet();
        }
        // A unit without a holder cannot have a fetch result callback, since
        // setFetchOnQueueResultCallbackForUnit never creates one, so the answer is false.
        Logger.d(logTag, "isUnitFetchQueueResultValidForUnit tblNativeUnitRequestHolder is null");
        return false;
    }

    public boolean isRequestDataValidForUnit(@NonNull TBLNativeUnit tblNativeUnit) {
        UnitRequestHolder tblNativeUnitRequestHolder = requestHoldersByUnit.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            return tblNativeUnitRequestHolder.isRequestDataValid();
        }
        // A unit without a holder has no request data, so it is reported invalid.
        Logger.d(logTag, "isRequestDataValidForUnit tblNativeUnitRequestHolder is null");
        return false;
    }

    public void sendFailureCallbackDueToNoRequestData(@NonNull TBLNativeUnit tblNativeUnit) {
        UnitRequestHolder tblNativeUnitRequestHolder = requestHoldersByUnit.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            final TBLRecommendationRequestCallback recommendationRequestCallback =
                    tblNativeUnitRequestHolder.getTBLRecommendationRequestCallback();
            final String requestDataObjectIsNullMessage =
                    "Request data object is null, please set requestData before calling fetchRecommendations api";
            // The error is logged even when no callback is registered; a registered callback
            // receives a Throwable carrying the same message.
            Logger.e(logTag, requestDataObjectIsNullMessage);
            if (recommendationRequestCallback != null) {
                recommendationRequestCallback.onRecommendationsFailed(new Throwable(requestDataObjectIsNullMessage));
            }
        } else {
            Logger.d(logTag, "sendFailureCallbackDueToNoRequestData tblNativeUnitRequestHolder is null");
        }
    }

    public void setFetchOnQueueResultCallbackForUnit(@NonNull TBLNativeUnit tblNativeUnit,
                                              @Nullable TBLNativeFetchCallback fetchCallback) {
        UnitRequestHolder tblNativeUnitRequestHolder = requestHoldersByUnit.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            // Ignored when the unit has no holder yet: unlike the listener and request data
            // setters, this setter does not create a holder.
            tblNativeUnitRequestHolder.setTBLFetchOnQueueResult(fetchCallback);
        } else {
            Logger.d(logTag, "setFetchOnQueueResultCallbackForUnit tblNativeUnitRequestHolder is null");
        }
    }

    public void setNativeListenerForUnit(@NonNull TBLNativeUnit tblNativeUnit, TBLNativeListener tblNativeListener) {
        UnitRequestHolder tblNativeUnitRequestHolder = requestHoldersByUnit.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            tblNativeUnitRequestHolder.setNativeListener(tblNativeListener);
            requestHoldersByUnit.put(tblNativeUnit, tblNativeUnitRequestHolder);
        } else {
            // The first setter for a unit creates the holder with null request data; a later
            // setRequestDataForUnit fills it in on this same instance.
            UnitRequestHolder tblNativeUnitRequestHolderTemp = new UnitRequestHolder(null, tblNativeListener);
            requestHoldersByUnit.put(tblNativeUnit, tblNativeUnitRequestHolderTemp);
        }
    }

    public void setRequestDataForUnit(@NonNull TBLNativeUnit tblNativeUnit, TBLRequestData requestData) {
        UnitRequestHolder tblNativeUnitRequestHolder = requestHoldersByUnit.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            tblNativeUnitRequestHolder.setRequestData(requestData);
            requestHoldersByUnit.put(tblNativeUnit, tblNativeUnitRequestHolder);
        } else {
            // Created with a null listener, which a later setNativeListenerForUnit sets on this
            // same instance.
            UnitRequestHolder tblNativeUnitRequestHolderTemp = new UnitRequestHolder(requestData, null);
            requestHoldersByUnit.put(tblNativeUnit, tblNativeUnitRequestHolderTemp);
        }
    }

    public boolean shouldPerformNextBatchRequestForUnit(@NonNull TBLNativeUnit tblNativeUnit) {
        UnitRequestHolder tblNativeUnitRequestHolder = requestHoldersByUnit.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            return tblNativeUnitRequestHolder.shouldPerformNextBatchRequest();
        }
        // False for an unknown unit, so no next batch is requested for it.
        Logger.d(logTag, "shouldPerformNextBatchRequestForUnit tblNativeUnitRequestHolder is null");
        return false;
    }

    public void clear() {
        // Drops every holder; afterwards all lookups miss until a setter creates new ones.
        requestHoldersByUnit.clear();
    }

    @Nullable
    public UnitRequestHolder getRequestHolderForUnit(@NonNull TBLNativeUnit tblNativeUnit) {
        return requestHoldersByUnit.get(tblNativeUnit);
    }

    public void setRequestHolderForUnit(@NonNull TBLNativeUnit tblNativeUnit, @Nullable UnitRequestHolder tblNativeUnitRequestHolder) {
        // ConcurrentHashMap cannot store a null value, so null is turned into removing the unit's
        // entry.
        if (tblNativeUnitRequestHolder == null) {
            requestHoldersByUnit.remove(tblNativeUnit);
        } else {
            requestHoldersByUnit.put(tblNativeUnit, tblNativeUnitRequestHolder);
        }
    }
}
