package bralarix.cleanmaster.batterysaver.batterydoctor;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.db.BatteryDoctorDatabase;

import app.dialog.AppConstants;
import app.dialog.AppUtils;
import app.dialog.DialogManager;
import app.dialog.FontManager;
import app.dialog.RateDialogManager;

import app.drawer.DrawerActivity;

import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityPolicy;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivitySettings;
import bralarix.cleanmaster.batterysaver.batterydoctor.service.AppsLockService;
import bralarix.cleanmaster.batterysaver.batterydoctor.service.BatteryDoctorService;

import app.menu.MenuItemEvent;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Activity chính của ứng dụng: khởi động các dịch vụ nền, dựng menu drawer,
 * áp dụng ngôn ngữ và xử lý nút quay lại.
 */
public class ActivityBatteryDoctor extends DrawerActivity<Object> {

    private BatteryDoctorDatabase settingsStore;
    private UpgradeCallback mainController; // Bộ điều khiển Fragment/chức năng chính
    private RateDialogManager adController;      // Bộ điều khiển hộp thoại đánh giá và quảng cáo
    private DialogManager chargeScreenController;      // Bộ điều khiển hộp thoại sạc nhanh

    /**
     * Consumed once in onResume and reset before showFastChargeGuide runs.
     */
    private boolean needsRecheck;             // Cờ: Cần kiểm tra lại cài đặt ở lần onResume tiếp theo
    /**
     * Once set it is never cleared, so later back presses are ignored and the exit dialog is shown
     * at most once.
     */
    private boolean backPressHandled;          // Cờ: Đã bắt đầu thoát ứng dụng

    private long lastBackPressTime = 0;

    // --- LOGIC KHỞI TẠO ---

    /**
     * 1. Khởi tạo cơ sở dữ liệu và khởi động các dịch vụ nền (BatteryDoctorService, AppsLockService).
     * 2. Áp dụng ngôn ngữ mặc định và theme.
     * 3. Thiết lập Fragment chính (UpgradeCallback).
     * 4. Cấu hình menu bên trái (Navigation Drawer).
     */
    @Override
    public void initDrawer(Bundle savedInstanceState) {
        try {

            // The store must exist before saveDefaultLanguage and applyLanguage, which read and
            // write it.
            settingsStore = new BatteryDoctorDatabase(getApplicationContext());

            // 1. Khởi động các dịch vụ ứng dụng nếu chúng chưa chạy
            if (!AppUtils.isServiceRunning(getApplicationContext(), BatteryDoctorService.class)) {
                // From API 26 a background start must use startForegroundService, and the service
                // must then call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this,  BatteryDoctorService.class));
                } else
                    startService(new Intent(this, BatteryDoctorService.class));
            }

            // Kiểm tra và khởi động Dịch vụ Khóa Ứng dụng (AppsLockService)
            String password = settingsStore.getString("KEY_PASSWORD");
            // The lock service is started only when it is enabled, a non-empty password is stored
            // and it is not already running.
            if (settingsStore.getBoolean("KEY_APP_LOCKER_SERVICE")
                    && password != null && !password.isEmpty() && !AppUtils.isServiceRunning(this, AppsLockService.class)) {
                Intent intent = new Intent(this, AppsLockService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else
                    startService(intent);
            }


            // Runs before the drawer is built so the drawer labels use the applied locale.
            saveDefaultLanguage();

            // Cập nhật dung lượng pin
            AppConstants.retryCount = AppUtils.getBatteryCapacity(getApplicationContext());

            // 2. Thiết lập Action Bar và Theme
            setupTheme();

            // 3. Thiết lập Fragment chính
            mainController = UpgradeCallback.newInstance();

            // 4. Cấu hình Navigation Drawer (Menu bên trái)
            addDrawerItem(newFragmentItem(R.string.app_name, mainController)
                            .setAccentColor(getResources().getColor(R.color.color_blue)),
                    false,
                    getResources().getColor(R.color.color_blue));

            // Thêm các mục Menu drawer
            addDrawerItem(newListenerItem(R.string.bd_charge_history, R.drawable.ic_flash, this::openChargeHistory),
                    true, getResources().getColor(R.color.color_icon_drawer));

            addDrawerItem(newListenerItem(R.string.pc_device_info, R.drawable.ic_device, this::openDeviceInfo),
                    true, getResources().getColor(R.color.color_icon_drawer));


            addDivider();

            addDrawerItem(newIntentItem(R.string.pc_menu_setting, R.drawable.ic_settings, new Intent(this, ActivitySettings.class)),
                    true, getResources().getColor(R.color.color_icon_drawer));

            addDrawerItem(newIntentItem(R.string.pc_about_privacy,  R.drawable.ic_book, new Intent(this, ActivityPolicy.class)),
                    true, getResources().getColor(R.color.color_icon_drawer));


            // Opens the developer page in the store through a plain VIEW intent.
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            addBottomItem(newBottomItem(R.string.green_power_studio, playStoreIntent));

            // Khởi tạo các Controllers khác
            adController = new RateDialogManager(this);
            adController.initDialog(true, settingsStore, AppUtils.isNetworkConnected(this));
            // The exit sheet's ad is loaded here behind the ads gate; without ads it shows Lottie.
            setAdListener(new AdConfig(this));

            chargeScreenController = new DialogManager(this);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup closes the activity rather than leaving it half built.
            finish();
        }
    }
    private void openChargeHistory(MenuItemEvent e) {
        mainController.showChargeHistory();
    }
    private void openDeviceInfo(MenuItemEvent e) {
        mainController.showDeviceInfo();
    }
    private void setupTheme() {
        setStatusBarTint(getResources().getColor(R.color.color_very_peri));

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow() .setNavigationBarColor(getResources().getColor(R.color.color_very_peri_01));
        }
        setNavigationTint( getResources().getColor(R.color.color_very_peri_01));


        LayoutInflater inflater = LayoutInflater.from(this);
        View viewToLoad = inflater.inflate(R.layout.view_custom_drawer, null);
        TextView tvTitle = viewToLoad.findViewById(R.id.tv_drawer_app_name);
        FontManager.applyProductSansRegular(this, tvTitle);
        setDrawerHeaderCustom(viewToLoad);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

    }


    /**
     * Áp dụng ngôn ngữ đã lưu cho toàn bộ ứng dụng.
     */
    public void applyLanguage() {

        // Đảm bảo ngôn ngữ được thiết lập
        String languageKey = "COLUMN_SETTING_LANGUAGE";
        String lang = settingsStore.getString(languageKey);
        String defaultLangKey = "COLUMN_SETTING_LANGUAGE_DEFAULT";

        // "N/A" marks no explicit choice, so the system language saved at startup is used instead.
        if(lang.equalsIgnoreCase("N/A")) {
            lang = settingsStore.getString(defaultLangKey);
        }
        // The stored value is either "lang" or "lang country" separated by a space, e.g. "pt BR"
        // gives Locale("pt", "BR").
        String[] split = lang.split(" ");
        Locale locale;
        if (split.length > 1)
            locale = new Locale(split[0], split[1]);
        else
            locale = new Locale(split[0]);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Changes only this context's resources; refreshDrawer then redraws labels in the new
        // language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        refreshDrawer();
    }

    // Xóa cache trong bộ nhớ trong và bộ nhớ ngoài
    public void clearAppCache() {
        try {
            // Xóa thư mục cache trong bộ nhớ trong
            File tempCacheDir = getCacheDir();
            File appDir = new File(tempCacheDir.getParent());
            if (appDir.exists()) {
                // list() returns null if the directory cannot be read; the resulting exception is
                // caught below.
                for (String absPath : appDir.list()) {
                    if (absPath.equals("cache"))
                        AppUtils.deleteRecursively(new File(appDir, absPath));
                }
            }

            // Xóa cache bộ nhớ ngoài
            File cacheDir = getExternalCacheDir();
            if (cacheDir != null){
                // Only top-level entries are deleted; subdirectories with content fail to delete,
                // and so does the directory itself.
                for (File file: cacheDir.listFiles()){
                    if (file != null){
                        file.delete();
                    }
                }
                cacheDir.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Bắt đầu thoát ứng dụng (chỉ một lần)
    public void performExit() {
        try {
            if (!backPressHandled) {
                backPressHandled = true;
                mainController.showExitDialog(); // Yêu cầu Fragment hiển thị dialog Thoát
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdListener(AdConfig adListener) {
        if (adController != null) {
            adController.loadNativeAd(adListener);
        }
    }
    @Override
    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }


    // --- LOGIC POST-INITIALIZATION ---

    /**
     * Đánh dấu cần kiểm tra lại cài đặt sạc nhanh ở lần onResume tiếp theo.
     */
    public void requestRecheck() {
        needsRecheck = true;
    }

    /**
     * Lưu ngôn ngữ hiện tại của hệ thống làm ngôn ngữ mặc định rồi áp dụng ngôn ngữ.
     */
    public void saveDefaultLanguage() {
        String language = getResources().getConfiguration().locale.getLanguage();
        String defaultKey =  "COLUMN_SETTING_LANGUAGE_DEFAULT";

        // Overwritten on every startup with the current system language, lowercased and without
        // the country.
        settingsStore.updateStringSetting(defaultKey, language.toLowerCase());

        applyLanguage();
    }


    /**
     * Nếu sạc nhanh đã bật và chưa có NEW_VALUE_13 thì chỉ đánh dấu NEW_VALUE_14,
     * ngược lại hiển thị hộp thoại sạc nhanh sau 1 giây.
     */
    public void showFastChargeGuide() {
        // NEW_VALUE_14 set to true stops this flow from running again.
        if (!settingsStore.getBoolean("NEW_VALUE_14")) {
            String keyChargePlus = "COLUMN_ENABLE_FAST_CHARGE";

            boolean isEnable = settingsStore.getBoolean(keyChargePlus);
            boolean isThinking = !settingsStore.getBoolean("NEW_VALUE_13");

            if (isEnable && isThinking) {
                settingsStore.updateBooleanSetting("NEW_VALUE_14", true);
            } else {
                // Delayed one second on the main looper; the handler is not cancelled, so it can
                // fire after the activity is gone.
                new Handler().postDelayed(() -> applyFastChargeSetting(isEnable, isThinking), 1000);
            }
        }
    }

    private void applyFastChargeSetting(boolean isEnable, boolean isThinking) {
        chargeScreenController.showFastChargeDialog(settingsStore, isEnable, isThinking);
    }

    /**
     * Gọi phương thức làm mới trên bộ điều khiển chính.
     */
    public void refreshMainScreen() {
        if (mainController != null) {
            mainController.refresh();
        }
    }

    // --- CÁC VÒNG ĐỜI KHÁC ---

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Chuyển kết quả đến các Fragments
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Forwards results to every attached fragment so a fragment-started request reaches its
        // handler.
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
            return; // Đóng Drawer trước
        }

        if (backPressHandled) {
            return;
        }

        // Back presses are ignored until the main fragment reports ready.
        if (UpgradeCallback.isReady) {

            // Logic đóng dựa trên kết nối và thời gian
            if (AppUtils.isNetworkConnected(getApplicationContext()) && adController != null) {
                // With a network connection, the rate dialog replaces the double-press exit.
                adController.showDialog(!settingsStore.getBoolean("COLUMN_IS_RATED"));
            }

            // Logic thoát thứ cấp: (Nhấn lần 2 trong vòng 1 giây)
            else if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
                performExit();
            } else {
                Toast.makeText(getApplicationContext(), R.string.pc_press_once_again_to_exit, Toast.LENGTH_SHORT).show();
            }

            // Updated on every handled press, including the one that showed the dialog.
            lastBackPressTime = System.currentTimeMillis();

        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Cập nhật layout theo hướng mới
        if (adController != null) {
            adController.updateLayoutParams();
        }

        if (chargeScreenController != null) {
            chargeScreenController.adjustContentOrientation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (settingsStore != null) {
                settingsStore.close();
                settingsStore = null;
            }

            if (adController != null)
                adController.destroyNativeAd();

            adController = null;


            // Cache is wiped each time the activity is destroyed, including configuration-driven
            // recreation if not handled by onConfigurationChanged.
            clearAppCache();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Runtime.getRuntime().gc();

        // Kills the whole process after cleanup, which also stops any services running in this
        // process.
        Process.killProcess(Process.myPid());
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Re-applied on each resume so a language changed elsewhere takes effect on return.
            applyLanguage();

            // Nếu đã được yêu cầu, kiểm tra lại cài đặt sạc nhanh.
            if (needsRecheck) {
                needsRecheck = false;
                showFastChargeGuide();
            }
        } catch (Exception e) {
            // A failure during resume closes the activity.
            finish();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
