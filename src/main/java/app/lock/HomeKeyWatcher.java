/*
 * Turns the close-system-dialogs broadcast into Home and recent-apps callbacks on a
 * HomeKeyListener, chosen by the broadcast's reason extra. setListener creates the receiver, so it
 * must come before start. start registers that receiver and stop unregisters it; both do nothing
 * when no listener was set.
 */
package app.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyWatcher {
    private HomeKeyListener listener;
    private Context context;
    private IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    private HomeKeyReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    /**
     * Call this before start, and not again while registered, because stop unregisters only the
     * receiver from the latest call.
     */
    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
        this.receiver = new HomeKeyReceiver();
    }

    public void start() {
        if (this.receiver != null) {
            this.context.registerReceiver(this.receiver, this.filter);
        }
    }


    public void stop() {
        if (this.receiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // stop must follow start.
            this.context.unregisterReceiver(this.receiver);
        }
    }

    public interface HomeKeyListener {
        public void onRecentAppsPressed();    //多任务键处理事件

        public void onHomePressed();    // Home key 处理事件
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && HomeKeyWatcher.this.listener != null) {
                    // Any reason other than homekey or recentapps is ignored.
                    if (reason.equals("homekey")) {
                        HomeKeyWatcher.this.listener.onHomePressed();
                    } else if (reason.equals("recentapps")) {
                        HomeKeyWatcher.this.listener.onRecentAppsPressed();
                    }
                }
            }
        }
    }

}
