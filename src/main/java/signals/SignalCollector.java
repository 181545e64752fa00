/*
 * Gathers named signals: collectSignals runs a whole request, and collectSignal fills the shared
 * SignalBundle for one type.
 */
package signals;

import android.content.Context;

import com.unity3d.scar.adapter.common.a_2;

public interface SignalCollector {
    void collectSignals(Context context, String[] required, String[] optional, SignalsCallback callback);

    void collectSignal(Context context, String signalType, boolean required, a_2 taskTracker, SignalBundle signalBundle);
}
