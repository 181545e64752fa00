/*
 * Shows power-saving schedules as rows with a zero-padded "HH:MM - HH:MM" time range, the name of
 * the mode each schedule switches to, and an enabled radio button. On each bind the mode name is
 * looked up in BatteryDoctorDatabase by the schedule's switchMode. Row taps and toggle taps pass
 * the row position to the host, which must be an ActivityPowerSaver for the casts in the handlers
 * to hold.
 */
package app.powersaver.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.db.BatteryDoctorDatabase;
import app.dialog.FontManager;
import holders.ScheduleViewHolder;
import app.model.ScheduleEntry;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityPowerSaver;

import java.util.ArrayList;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleViewHolder> {
    private final Activity activity;
    private final ArrayList<ScheduleEntry> schedules;
    /**
     * Queried once per bind; the result must be non-null because getName is called on it directly.
     */
    private final BatteryDoctorDatabase modeProvider;
    private final FontManager fontManager;


    /**
     * The tag is cast straight to Integer, which matches the autoboxed position stored by
     * setTag(pos) in onBindViewHolder.
     */
    private void onDeleteClick(View view) {
        ((ActivityPowerSaver) this.activity).selectEditMode((Integer) view.getTag());
    }

    /**
     * The toggle tag is parsed from text, so it works for any tag whose toString is the position.
     */
    private void onSwitchClick(View view) {
        ((ActivityPowerSaver) this.activity).toggleSchedule(Integer.parseInt(view.getTag().toString()));
    }

    @Override
    public int getItemCount() {
        return this.schedules != null ? this.schedules.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleViewHolder holder, int pos) {
        if (this.schedules != null && this.schedules.size() != 0) {
            ScheduleEntry s = this.schedules.get(pos);

            this.fontManager.applyProductSansRegular(holder.timeText);
            this.fontManager.applyProductSansRegular(holder.modeText);

            // Each part gets a leading zero below 10. For example, start 7:5 and end 22:30 give
            // "07:05 - 22:30".
            String startHour;
            if (s.getStartHour() < 10) {
                startHour = "0" + s.getStartHour();
            } else {
                startHour = s.getStartHour() + "";
            }

            String startMin;
            if (s.getStartMinute() < 10) {
                startMin = "0" + s.getStartMinute();
            } else {
                startMin = s.getStartMinute() + "";
            }

            String endHour;
            if (s.getEndHour() < 10) {
                endHour = "0" + s.getEndHour();
            } else {
                endHour = s.getEndHour() + "";
            }

            String endMin;
            if (s.getEndMinute() < 10) {
                endMin = "0" + s.getEndMinute();
            } else {
                endMin = s.getEndMinute() + "";
            }

            String scheduleSt = startHour + ":" + startMin + " - " + endHour + ":" + endMin;

            holder.timeText.setText(scheduleSt);
            // switchMode is turned into a string key for the lookup; the three fixed names map to
            // localized resources and any other name is shown as stored.
            String modeName = this.modeProvider.getSaveMode(String.valueOf(s.getSwitchMode())).getName();

            switch (modeName) {
                case "Normal Mode":
                    holder.modeText.setText(R.string.battery_mode_high_performance);
                    break;
                case "Extra Mode":
                    holder.modeText.setText(R.string.battery_mode_max);
                    break;
                case "Sleep Mode":
                    holder.modeText.setText(R.string.battery_mode_mid);
                    break;
                default:
                    holder.modeText.setText(modeName);
                    break;
            }

            // Tags hold the bind position for both click handlers and are rewritten whenever a
            // recycled row is bound again.
            holder.itemLayout.setTag(pos);
            holder.itemLayout.setOnClickListener(v -> ScheduleAdapter.this.onDeleteClick(v));
            holder.toggleButton.setTag(pos);
            holder.toggleButton.setOnClickListener(v -> ScheduleAdapter.this.onSwitchClick(v));

            // The radio button reflects the schedule's enabled flag.
            if (s.isEnabled()) {
                holder.radioButton.setImageResource(R.drawable.ic_radio_button_checked);
                holder.radioButton.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_checked));
            } else {
                holder.radioButton.setImageResource(R.drawable.ic_radio_button_uncheck);
                holder.radioButton.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_uncheck));
            }
        }
    }

    @NonNull
    @Override
    public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_schedule, viewGroup, false);

        return new ScheduleViewHolder(itemView);
    }

    public ScheduleAdapter(Activity activity, BatteryDoctorDatabase dataProvider, ArrayList<ScheduleEntry> schedules) {
        this.activity = activity;
        this.schedules = schedules;
        this.modeProvider = dataProvider;
        this.fontManager = new FontManager(activity);
    }
}
