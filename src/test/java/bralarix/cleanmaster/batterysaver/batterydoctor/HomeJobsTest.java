/*
 * Launches the home through ProgramRunner and clicks its home entries, its drawer items and its
 * upgrade entry. After each click, ProgramRunner.follow checks that the latest started intent
 * names the expected activity, then starts it and idles one second. The same home instance serves
 * every click, so each assertion depends on the intent its own click queued. The upgrade test runs
 * the billing flow and then uses a static owned-purchase hook on BillingClient to flip the ad
 * gate, resetting it in a finally block so the purchase does not leak into later tests.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;

import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityDeviceInformation;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityIgnoreApps;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityPolicy;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityPowerOptimize;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivitySettings;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivitySmartCharging;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.AntiTheftActivity;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.cleanmaster.batterysaver.batterydoctor.applock.ActivityAppsLockHome;
import bralarix.cleanmaster.batterysaver.batterydoctor.applock.ActivitySetPassword;
import bralarix.cleanmaster.batterysaver.batterydoctor.batteryusage.ActivityBatteryUsage;

/** Home entries, drawer items and the upgrade entry, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void homeEntriesOpenTheirScreens() {
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        home.findViewById(R.id.btn_home_optimize).performClick();
        ProgramRunner.follow(home, ActivityPowerOptimize.class);
        home.findViewById(R.id.btn_home_smart_charging).performClick();
        ProgramRunner.follow(home, ActivitySmartCharging.class);
        home.findViewById(R.id.btn_home_anti_theft).performClick();
        // The anti-theft screen must receive EXTRA_MODE 5; the default of -1 makes a missing extra
        // fail the test.
        assertEquals(5, ProgramRunner.follow(home, AntiTheftActivity.class).getIntent().getIntExtra("EXTRA_MODE", -1));
        home.findViewById(R.id.btn_home_ignore_list).performClick();
        ProgramRunner.follow(home, ActivityIgnoreApps.class);

        // The app lock asks for a pattern first; once one is stored it opens on its home.
        home.findViewById(R.id.btn_home_app_lock).performClick();
        ProgramRunner.follow(home, ActivitySetPassword.class);
        // Written through its own handle and closed before the second tap, which then opens the
        // lock home without relaunching, so the value is read when the button is clicked.
        BatteryDoctorDatabase settings = new BatteryDoctorDatabase(RuntimeEnvironment.getApplication());
        settings.updateStringSetting("KEY_PASSWORD", "1235");
        settings.close();
        home.findViewById(R.id.btn_home_app_lock).performClick();
        ProgramRunner.follow(home, ActivityAppsLockHome.class);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        // Children are picked by position (1, 2, 4, 5; 0 and 3 are not clicked), so reordering the
        // drawer layout changes which screen each index opens.
        ViewGroup items = home.findViewById(R.id.drawer_items);
        items.getChildAt(1).performClick();
        ProgramRunner.follow(home, ActivityBatteryUsage.class);
        items.getChildAt(2).performClick();
        ProgramRunner.follow(home, ActivityDeviceInformation.class);
        items.getChildAt(4).performClick();
        ProgramRunner.follow(home, ActivitySettings.class);
        items.getChildAt(5).performClick();
        ProgramRunner.follow(home, ActivityPolicy.class);

        ((ViewGroup) home.findViewById(R.id.drawer_bottom_items)).getChildAt(0).performClick();
        // The first bottom drawer item opens a store developer page as a VIEW intent; only the URL
        // prefix is checked.
        Intent developerPage = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, developerPage.getAction());
        assertTrue(developerPage.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    @Test
    public void upgradeRunsThePurchaseFlowWhichStaysUnpaidSoAdsStayOn() {
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        // The gift button is visible only while the app is unpaid; clicking it opens the VIP
        // dialog.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_gift).getVisibility());
        home.findViewById(R.id.btn_gift).performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        vip.findViewById(R.id.btn_upgrade_now).performClick();
        // Upgrade Now dismisses the dialog before the billing call reports back.
        assertFalse(vip.isShowing());
        // Idling runs the queued billing callbacks so their log lines exist before the next check.
        shadowOf(Looper.getMainLooper()).idle();
        // The BD_Billing log must hold a line ending in ": " plus BILLING_UNAVAILABLE, so the
        // purchase never completes here and the ad gate and the pro icon stay on.
        assertTrue(ShadowLog.getLogsForTag("BD_Billing").stream().anyMatch(l -> l.msg.endsWith(": " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)));
        assertTrue(BillingDataSource.PremiumChecker.shouldShowAds(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.icon_get_pro).getVisibility());

        // Only an owned purchase closes the gate.
        BillingClient.setOwnedPurchasesForTest(Collections.singletonList(new Purchase("{}", "")));
        // The owned purchase is static state; the finally block clears it even if the assertion
        // fails.
        try {
            assertFalse(BillingDataSource.PremiumChecker.shouldShowAds(home));
        } finally {
            BillingClient.setOwnedPurchasesForTest(new ArrayList<>());
        }
    }
}
