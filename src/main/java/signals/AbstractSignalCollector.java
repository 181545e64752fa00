/*
 * Gathers named signals into one shared SignalBundle and reports them once through a
 * SignalsCallback. Subclasses supply collectSignal. collectSignals calls it for every required
 * type and then every optional type, calling the a_2 object's a() before each call. After both
 * loops, a CallbackRunner is passed to that object's c(), and the runner reports the bundle as a
 * JSON string, an empty string, or a failure.
 */
package signals;

import android.content.Context;

import com.unity3d.scar.adapter.common.a_2;

import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractSignalCollector implements SignalCollector {
    public AbstractSignalCollector() {
    }

    @Override
    public void collectSignals(Context context, String[] requiredSignals, String[] optionalSignals, SignalsCallback callback) {
        a_2 taskTracker = new a_2();
        SignalBundle bundle = new SignalBundle();
        String[] signals = requiredSignals;
        int count = requiredSignals.length;

        int i;
        String signalType;
        for(i = 0; i < count; ++i) {
            signalType = signals[i];
            taskTracker.a();
            this.collectSignal(context, signalType, true, taskTracker, bundle);
        }

        signals = optionalSignals;
        count = optionalSignals.length;

        for(i = 0; i < count; ++i) {
            signalType = signals[i];
            taskTracker.a();
            this.collectSignal(context, signalType, false, taskTracker, bundle);
        }

        taskTracker.c(new AbstractSignalCollector.CallbackRunner(callback, bundle));
    }

    private class CallbackRunner implements Runnable {
        private SignalsCallback callback;
        private SignalBundle collector;

        public CallbackRunner(SignalsCallback callback, SignalBundle collector) {
            this.callback = callback;
            this.collector = collector;
        }

        @Override
        public void run() {
            Map<String, String> collectedSignals = this.collector.getSignals();
            // Collected signals take precedence over an error: {k=v} is reported as {"k":"v"} even
            // when an error message is set. With no signals and no error, the success callback
            // receives an empty string.
            if (collectedSignals.size() > 0) {
                JSONObject collectedSignal = new JSONObject(collectedSignals);
                this.callback.onSignalsCollected(collectedSignal.toString());
            } else if (this.collector.getErrorMessage() == null) {
                this.callback.onSignalsCollected("");
            } else {
                this.callback.onSignalsCollectionFailed(this.collector.getErrorMessage());
            }

        }
    }
}
