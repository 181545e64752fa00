/*
 * An activity lists the battery-saving plans stored in BatteryDoctorDatabase, marks the one
 * recorded as running, and lets the user open, add, edit, remove and activate plans. Adding and
 * editing happen in ActivityNewSavingPlan, whose result code is merged back into planList and
 * announced to the adapter row by row. Activating a plan records its id in storage and pushes its
 * Wi-Fi, data, sync, Bluetooth, ringer, haptic, timeout and brightness values through
 * DeviceSettingsHelper. Removing a plan also rewrites the stored schedule string so that no
 * schedule still points at the deleted id.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.powersaver;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.FrameLayout;

import app.dialog.DeviceSettingsHelper;
import app.dialog.AppUtils;
import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

import java.util.ArrayList;

import app.db.BatteryDoctorDatabase;

import app.powersaver.adapters.SavingPlanAdapter;

import app.model.PowerMode;
import app.model.ScheduleEntry;

public class ActivitySavingPlan extends AppCompatActivity {

    // Views
    private RecyclerView recyclerView;

    // Storage & Controller
    private DeviceSettingsHelper controller;
    private BatteryDoctorDatabase storage;

    // Adapter
    private SavingPlanAdapter adapter;

    // Data Lists
    private ArrayList<PowerMode> planList = new ArrayList<>();
    /**
     * Filled only while a plan is being removed, from the stored schedule string, and written back
     * right after.
     */
    private ArrayList<ScheduleEntry> scheduleList = new ArrayList<>();

    // Click Handler
    private final View.OnClickListener clickListener = this::handleClick;

    // Result from Editor Activity
    private final ActivityResultLauncher<Intent> editorLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::handleEditorResult
            );

    /**
     * The order matters: storage must exist before loadPlans reads it, and bindViews must set
     * recyclerView before setupRecyclerView uses it. loadPlans also runs first so the adapter is
     * built over the loaded list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving_plan);

        initStorage();
        bindViews();
        applyFonts();
        applySystemBars();
        loadPlans();
        setupRecyclerView();
    }

    // -----------------------------------------------------------
    // INITIALIZATION
    // -----------------------------------------------------------

    private void initStorage() {
        storage = new BatteryDoctorDatabase(this);
        controller = new DeviceSettingsHelper(this);
    }

    public void bindViews() {
        FrameLayout back = findViewById(R.id.btn_back);
        FrameLayout add = findViewById(R.id.btn_add);

        back.setOnClickListener(clickListener);
        add.setOnClickListener(clickListener);

        recyclerView = findViewById(R.id.recycler_view_plan_saver);
    }

    private void loadPlans() {
        // Replaces the empty starting list with the plans read from the database, in the order the
        // database returns them.
        planList = storage.getSaveModes();

        // When the running flag is false, no plan is marked even if an id is stored.
        boolean active = storage.getBoolean("COLUMN_BATTERY_SAVER_RUNNING");

        if (active) {
            // The stored value is the running plan's id, as the power-saver screen, the dialogs
            // and the service read it; parseInt throws if the setting is not a number. An id that
            // matches no loaded plan marks nothing.
            int runningId = Integer.parseInt(
                    storage.getString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN")
            );

            for (PowerMode p : planList) {
                if (p.getId() == runningId) p.setRunning(true);
            }
        }
    }

    private void setupRecyclerView() {
        // The adapter gets planList itself, so later changes to that list followed by notify calls
        // redraw the matching rows.
        adapter = new SavingPlanAdapter(this, planList, null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(
                recyclerView.getContext()
        );
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    // -----------------------------------------------------------
    // UI + CLICK HANDLERS
    // -----------------------------------------------------------

    private void handleClick(View v) {
        int id = v.getId();

        // Adding opens the editor with no extras; the index argument is ignored when isEditing is
        // false.
        if (id == R.id.btn_add) {
            openEditor(false, 0);
        }
        else if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    /**
     * Returns early when the editor came back without data, or when onDestroy has already nulled
     * the fields. RESULT_MODE 1 is an edit, 2 an add and 3 a removal; any other value changes
     * nothing.
     */
    private void handleEditorResult(ActivityResult result) {
        Intent data = result.getData();
        if (data == null || planList == null || adapter == null || storage == null) return;

        int operation = data.getExtras().getInt("RESULT_MODE");

        if (operation == 1) { // Edit mode
            // getInt returns 0 when the position extra is absent, so the first row would be the
            // one touched.
            int position = data.getExtras().getInt("RESULT_MODE_POSITION");

            ArrayList<PowerMode> updated = storage.getSaveModes();
            // Only the edited slot is replaced with the fresh database row, so the position must
            // index the same order in both lists. The row keeps its running mark.
            updated.get(position).setRunning(planList.get(position).running);
            planList.set(position, updated.get(position));

            adapter.notifyItemChanged(position);

        } else if (operation == 2) { // Add new
            ArrayList<PowerMode> updated = storage.getSaveModes();
            // A newly added plan is taken to be the last row the database returns. A failed
            // insert (e.g. a name already used) adds no row, and then nothing is appended.
            if (updated.size() > planList.size()) {
                // Example: with 3 plans and 4 rows returned, row 3 is appended, row 2 is
                // refreshed, row 3 is announced as inserted, and rows from 3 onward are rebound.
                planList.add(updated.get(updated.size() - 1));

                adapter.notifyItemChanged(planList.size() - 2);
                adapter.notifyItemInserted(planList.size() - 1);
                adapter.notifyItemRangeChanged(planList.size() - 1, planList.size());
            }

        } else if (operation == 3) { // Remove
            int position = data.getExtras().getInt("RESULT_MODE_POSITION");
            removePlan(position);
        }
    }

    private void removePlan(int index) {
        // The plan leaves the list before its row is deleted by id, so both stay in the same
        // order.
        PowerMode removed = planList.remove(index);

        storage.deleteSaveMode(removed.getId());

        // If removing the mode set to run → fall back to mode 1
        if (removed.getId() == Integer.parseInt(
                storage.getString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN")
        )) {
            // Example: removing the plan with id 5 while "5" is stored makes plan 1 the one to
            // run.
            storage.updateStringSetting("COLUMN_BATTERY_SAVER_MODE_WILL_RUN", "1");
        }

        // Example: removing index 2 of 5 rows refreshes row 1, removes row 2 and rebinds the 4
        // rows counted from index 2.
        adapter.notifyItemChanged(index - 1);
        adapter.notifyItemRemoved(index);
        adapter.notifyItemRangeChanged(index, planList.size());

        // These three steps must run in this order: the schedules are read fresh, entries pointing
        // at the removed id are redirected, and the result is written back.
        reloadSchedules();
        updateScheduleStatus(removed.getId());
        saveSchedules();
    }

    private void reloadSchedules() {
        if (scheduleList != null) scheduleList.clear();
        else scheduleList = new ArrayList<>();

        if (storage == null) return;

        // Entries are separated by '@', fields within an entry by '_'
        String raw = storage.getString("COLUMN_SCHEDULE_LIST");
        // Example: "true_8_0_17_30_3_1@" splits into one entry with seven fields. String.split
        // drops the empty piece after the final '@', and slots with fewer than seven fields are
        // skipped.
        String[] slots = raw.split("@");

        for (String slot : slots) {
            String[] cols = slot.split("_");
            if (cols.length > 6) {
                ScheduleEntry s = new ScheduleEntry(
                        cols[0], cols[1], cols[2],
                        cols[3], cols[4], cols[5], cols[6]
                );
                scheduleList.add(s);
            }
        }
    }

    /**
     * A schedule that switched to the removed plan falls back to "2", and one that recovered to it
     * falls back to "1". The getters return numbers compared with the id, while the setters take
     * strings.
     */
    private void updateScheduleStatus(int removedId) {
        for (int i = 0; i < scheduleList.size(); i++) {

            if (scheduleList.get(i).getSwitchMode() == removedId) {
                scheduleList.get(i).setSwitchMode("2");
            }

            if (scheduleList.get(i).getRecoveryMode() == removedId) {
                scheduleList.get(i).setRecoveryMode("1");
            }
        }
    }

    /**
     * Writes the same layout reloadSchedules parses: seven fields joined by '_', with each entry
     * ended by '@'.
     */
    private void saveSchedules() {
        StringBuilder sb = new StringBuilder();

        if (scheduleList != null) {
            for (int i = 0; i < scheduleList.size(); i++) {
                sb.append(scheduleList.get(i).isEnabled()).append("_");
                sb.append(scheduleList.get(i).getStartHour()).append("_");
                sb.append(scheduleList.get(i).getStartMinute()).append("_");
                sb.append(scheduleList.get(i).getEndHour()).append("_");
                sb.append(scheduleList.get(i).getEndMinute()).append("_");
                sb.append(scheduleList.get(i).getSwitchMode()).append("_");
                sb.append(scheduleList.get(i).getRecoveryMode()).append("@");
            }
        }

        // An empty schedule list writes nothing, so the stored string keeps its previous value.
        if (sb.length() > 0) {
            storage.updateStringSetting("COLUMN_SCHEDULE_LIST", sb.toString());
        }
    }

    // -----------------------------------------------------------
    // UI + THEME
    // -----------------------------------------------------------

    public void applyFonts() {
        FontManager f = new FontManager(getApplicationContext());
        f.applyProductSansBold(findViewById(R.id.title_name));
        f.applyProductSansBold(findViewById(R.id.tv_add));
    }

    public void applySystemBars() {
        AppUtils.applyStatusBarColor(
                getWindow(),
                getApplicationContext(),
                findViewById(R.id.status_bar_background),
                getResources().getColor(R.color.color_very_peri)
        );

        // setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(
                    getResources().getColor(R.color.color_very_peri_01)
            );
        }

        ImageView backBtn = findViewById(R.id.img_back);
        backBtn.setColorFilter(getResources().getColor(R.color.color_white));
    }

    // -----------------------------------------------------------
    // PUBLIC APIs
    // -----------------------------------------------------------

    // A row tap opens its detail panel (the adapter draws `expanded`) and closes any other.
    public void togglePlanSelection(int index) {
        // Tapping an open row closes it. Otherwise every other open row is closed and redrawn
        // first, so at most one row stays open.
        if (planList.get(index).expanded) {
            planList.get(index).expanded = false;
        } else {
            for (PowerMode p : planList) {
                if (p.expanded) {
                    p.expanded = false;
                    adapter.notifyItemChanged(planList.indexOf(p));
                }
            }
            planList.get(index).expanded = true;
        }
        adapter.notifyItemChanged(index);
    }

    public void activatePlan(int index) {
        // Without permission to write system settings, nothing is changed: not the list, the
        // storage or the device.
        if (!AppUtils.ensureWriteSettingsAccess(this, null)) return;

        // The controller is recreated if onDestroy has already cleared it.
        if (controller == null) controller = new DeviceSettingsHelper(this);

        // Clear the running flag on every other plan
        for (int i = 0; i < planList.size(); i++) {
            if (planList.get(i).running) {
                planList.get(i).running = false;
                adapter.notifyItemChanged(i);
            }
        }

        // Activate one
        planList.get(index).running = true;
        PowerMode p = planList.get(index);

        // The running flag and plan id are saved before any device setting is applied, so a later
        // failure still leaves this plan recorded as running.
        storage.updateBooleanSetting("COLUMN_BATTERY_SAVER_RUNNING", true);
        // The plan's id is stored, matching the reading in loadPlans and in the service.
        storage.updateStringSetting(
                "COLUMN_BATTERY_SAVER_MODE_WILL_RUN", "" + p.getId()
        );

        adapter.notifyItemChanged(index);

        // Apply all settings
        controller.setWifiEnabled(p.getWifi().equals("1"));
        controller.setMobileDataEnabled(p.getMobileData().equals("1"));
        controller.setMasterSync(p.getSync().equals("1"));
        controller.setBluetoothEnabled(p.getBluetooth().equals("1"));

        String sound = p.getSound();
        // The sound value is stored as a numeric ringer mode; a non-numeric value makes parseInt
        // throw.
        controller.setRingerMode2(Integer.parseInt(sound));

        controller.setHapticFeedback(p.getHaptic().equals("1"));

        // Screen timeout
        String timeout = p.getScreenTimeout();
        // Labels map to milliseconds, for example "2m" becomes 120000. A label not listed leaves
        // the screen timeout as it was.
        switch (timeout) {
            case "15s":
                DeviceSettingsHelper.writeScreenOffTimeout(this, 15000);
                break;
            case "30s":
                DeviceSettingsHelper.writeScreenOffTimeout(this, 30000);
                break;
            case "2m":
                DeviceSettingsHelper.writeScreenOffTimeout(this, 120000);
                break;
            case "5m":
                DeviceSettingsHelper.writeScreenOffTimeout(this, 300000);
                break;
            case "10m":
                DeviceSettingsHelper.writeScreenOffTimeout(this, 600000);
                break;
            case "30m":
                DeviceSettingsHelper.writeScreenOffTimeout(this, 1800000);
                break;
            case "1m":
                DeviceSettingsHelper.writeScreenOffTimeout(this, 60000);
                break;
        }

        // Brightness: "1000" means automatic, otherwise a percentage like "50%"
        String brightness = p.getBrightness();
        if (brightness.equals("1000")) {
            controller.setAutoBrightness(true);
        } else {
            // Example: "50%" splits to "50" and sets brightness 50.
            String val = brightness.split("%")[0];
            controller.setScreenBrightness(Integer.parseInt(val));
        }
    }

    /**
     * For an edit the plan and its position go to the editor, which is expected to return the same
     * position as RESULT_MODE_POSITION for handleEditorResult.
     */
    public void openEditor(boolean isEditing, int index) {
        Intent i = new Intent(this, ActivityNewSavingPlan.class);

        if (isEditing) {
            i.putExtra("EDIT_MODE", planList.get(index));
            i.putExtra("EDIT_MODE_POSITION", index);
        }

        editorLauncher.launch(i);
        // Called after launch so the editor opens with this slide animation instead of the default
        // one.
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    // -----------------------------------------------------------
    // BACK + LIFECYCLE
    // -----------------------------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clearing and nulling the list and adapter here makes a late editor result return early in
     * handleEditorResult. The database is closed once and its field cleared.
     */
    @Override
    public void onDestroy() {
        if (planList != null) {
            planList.clear();
            planList = null;
        }

        adapter = null;
        controller = null;

        if (storage != null) {
            storage.close();
            storage = null;
        }
        super.onDestroy();
    }
}
