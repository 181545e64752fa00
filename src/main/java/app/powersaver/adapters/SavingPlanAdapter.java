/*
 * Binds a shared list of PowerMode plans into expandable rows and turns taps on those rows into
 * actions, choosing the action by the runtime type of the host activity. Each bind stores the row
 * position as a tag on every clickable view. The click handlers parse that tag back into an index
 * before calling into ActivitySavingPlan or into the local selectItem. selectItem changes the
 * selected and expanded flags inside the plan objects themselves, redraws the affected rows and
 * reports the chosen index to the optional DialogManager. Plan settings are read as strings, so
 * "1" marks an enabled feature.
 */
package app.powersaver.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogManager;
import app.dialog.FontManager;
import holders.PlanViewHolder;
import app.model.PowerMode;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityNewSchedule;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityPowerSaver;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivitySavingPlan;

import java.util.ArrayList;

public class SavingPlanAdapter extends RecyclerView.Adapter<PlanViewHolder> {
    /**
     * Host activity: its class decides what each tap does and whether the edit button shows, and
     * it supplies the colour resources used while binding.
     */
    private final Activity activity;
    /**
     * Held by reference, not copied, so flag changes made by selectItem are seen by the caller
     * that passed the list in; tag indices point into this list.
     */
    private final ArrayList<PowerMode> plans;

    private final FontManager fontManager;

    /**
     * May be null; it is told only about selections made through selectItem, not about taps routed
     * to ActivitySavingPlan.
     */
    private final DialogManager planListener;

    /**
     * Row tap: the tag is the bind-time position, and an unparseable or out-of-range tag does
     * nothing. ActivitySavingPlan toggles the selection itself, ActivityNewSchedule and
     * ActivityPowerSaver use the local single selection, and any other host ignores the tap.
     */
    private void onSelectClick(View view) {
        try {
            int index = Integer.parseInt(view.getTag().toString());
            if (index < this.plans.size() && index >= 0) {
                if (this.activity instanceof ActivitySavingPlan) {
                    ((ActivitySavingPlan) this.activity).togglePlanSelection(index);
                    return;
                }

                if (this.activity instanceof ActivityNewSchedule || this.activity instanceof ActivityPowerSaver) {
                    this.selectItem(index);
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception from the tag parse or the host call is printed and the tap is dropped.
            e.printStackTrace();
        }

    }

    /**
     * Same routing as onSelectClick, except that under ActivitySavingPlan the plan at the tapped
     * index is activated instead of toggled.
     */
    private void onMoreClick(View view) {
        try {
            int index = Integer.parseInt(view.getTag().toString());
            if (index < this.plans.size() && index >= 0) {
                if (this.activity instanceof ActivitySavingPlan) {
                    ((ActivitySavingPlan) this.activity).activatePlan(index);
                    return;
                }

                if (this.activity instanceof ActivityNewSchedule || this.activity instanceof ActivityPowerSaver) {
                    this.selectItem(index);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Edit-button tap opens the plan editor for that row; onBindViewHolder makes the button
     * visible only for custom-named plans hosted by ActivitySavingPlan.
     */
    private void onVolumeClick(View view) {
        try {
            int index = Integer.parseInt(view.getTag().toString());
            if (index < this.plans.size() && index >= 0) {
                ((ActivitySavingPlan) this.activity).openEditor(true, index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Detail-area tap opens the editor only for positions above 2 that are still inside the list,
     * and only under ActivitySavingPlan. For example, tag 1 does nothing, while tag 4 in a
     * six-plan list opens the editor for plan 4.
     */
    private void onPeriodClick(View view) {
        try {
            int index = Integer.parseInt(view.getTag().toString());
            if (index > 2) {

                if (this.activity instanceof ActivitySavingPlan) {
                    if (index < this.plans.size()) {
                        ((ActivitySavingPlan) this.activity).openEditor(true, index);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Selecting the current plan toggles its details; any other plan becomes the only selected one.
    private void selectItem(int index) {
        // Example: plan 1 is selected and plan 2 is tapped, so plan 1 is cleared and redrawn, plan
        // 2 becomes selected and expanded, and 2 is reported. Tapping plan 2 again only flips its
        // expanded flag.
        PowerMode plan = this.plans.get(index);
        if (plan.selected) {
            plan.expanded = !plan.expanded;
        } else {

            // Every selected plan is cleared and redrawn, so after this branch the tapped plan is
            // the only selected one.
            for (final PowerMode p : this.plans) {
                if (p.selected) {
                    p.selected = false;
                    p.expanded = false;
                    notifyItemChanged(plans.indexOf(p));
                }
            }

            plan.expanded = true;
            plan.selected = true;
        }

        // The tapped row is redrawn in both branches so its expanded state and background update.
        this.notifyItemChanged(index);
        if (this.planListener != null) {
            this.planListener.setSelectedIndex(index);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return this.plans != null ? this.plans.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull PlanViewHolder holder, int pos) {
        if (this.plans != null && this.plans.size() != 0) {
            PowerMode p = this.plans.get(pos);

            // Tags are rewritten on every bind, so after recycling they always hold the row's
            // current position for the click handlers.
            holder.itemLayout.setTag(pos);
            holder.editButton.setTag(pos);
            holder.detailLayout.setTag(pos);
            holder.moreButton.setTag(pos);
            this.fontManager.applyProductSansRegular(holder.title);
            this.fontManager.applyProductSansRegular(holder.description);
            this.fontManager.applyProductSansRegular(holder.brightnessText);
            this.fontManager.applyProductSansRegular(holder.cpuGpuText);
            // The three fixed plan names map to localized string resources with a description.
            // INVISIBLE hides the edit button but keeps its space, so row layout stays aligned.
            switch (p.getName()) {
                case "Normal Mode":
                    holder.title.setText(R.string.battery_mode_high_performance);
                    holder.description.setText(R.string.battery_mode_high_performance_system_speed);
                    holder.description.setVisibility(View.VISIBLE);
                    holder.editButton.setVisibility(View.INVISIBLE);
                    break;
                case "Extra Mode":
                    holder.title.setText(R.string.battery_mode_max);
                    holder.description.setText(R.string.battery_mode_maximum_power_saving_description);
                    holder.description.setVisibility(View.VISIBLE);
                    holder.editButton.setVisibility(View.INVISIBLE);
                    break;
                case "Sleep Mode":
                    holder.title.setText(R.string.battery_mode_mid);
                    holder.description.setText(R.string.battery_mode_medium_power_saving_description);
                    holder.description.setVisibility(View.VISIBLE);
                    holder.editButton.setVisibility(View.INVISIBLE);
                    break;
                // Any other name is shown as stored, without a description line.
                default:
                    holder.title.setText(p.getName());
                    holder.description.setVisibility(View.GONE);
                    if (this.activity instanceof ActivitySavingPlan) {
                        holder.editButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.editButton.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

            // The top spacer shows only on the first row and the bottom spacer only on the last. A
            // one-item list takes the first-row branch.
            if (pos == 0) {
                holder.topSpace.setVisibility(View.VISIBLE);
                holder.bottomSpace.setVisibility(View.GONE);
            } else if (pos == plans.size() - 1) {
                holder.topSpace.setVisibility(View.GONE);
                holder.bottomSpace.setVisibility(View.VISIBLE);
            } else {
                holder.topSpace.setVisibility(View.GONE);
                holder.bottomSpace.setVisibility(View.GONE);
            }

            // Expanded rows show the detail area, and the header and detail backgrounds are chosen
            // as a pair by position.
            if (p.expanded) {
                holder.detailLayout.setVisibility(View.VISIBLE);
                if (pos == 0) {
                    holder.itemLayout.setBackgroundResource(R.drawable.bg_group_item_one);
                    holder.detailBackground.setBackgroundResource(R.drawable.bg_group_item_more);
                } else if (pos == plans.size() - 1) {
                    holder.itemLayout.setBackgroundResource(R.drawable.bg_group_item_bottom);
                    holder.detailBackground.setBackgroundResource(R.drawable.bg_group_item_more_one);
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.bg_group_item_bottom);
                    holder.detailBackground.setBackgroundResource(R.drawable.bg_group_item_more);
                }
            } else {
                // Collapsed rows hide the detail area, and only the header background varies by
                // position.
                holder.detailLayout.setVisibility(View.GONE);
                holder.detailBackground.setBackgroundResource(R.drawable.bg_group_item_more_one);

                if (pos == 0) {
                    holder.itemLayout.setBackgroundResource(R.drawable.bg_group_item_top);
                } else if (pos == plans.size() - 1) {
                    holder.itemLayout.setBackgroundResource(R.drawable.bg_group_item_bottom);
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.bg_group_item);
                }
            }

            // Re-layout after background and visibility changes so the row's height follows the
            // expanded state.
            holder.itemLayout.requestLayout();

            // Toggle settings are stored as strings: "1" gets the checked colour, and any other
            // value gets the unchecked colour.
            if (p.gps.equals("1")) {
                holder.gpsIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_checked));
            } else {
                holder.gpsIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_uncheck));
            }
            if (p.rotate.equals("1")) {
                holder.rotateIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_checked));
            } else {
                holder.rotateIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_uncheck));
            }
            holder.bluetoothIcon.setImageResource(R.drawable.ic_bluetooth);
            if (p.bluetooth.equals("1")) {
                holder.bluetoothIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_checked));
            } else {
                holder.bluetoothIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_uncheck));
            }
            if (p.wifi.equals("1")) {
                holder.wifiIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_checked));
            } else {
                holder.wifiIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_uncheck));
            }

            // A brightness of "1000" shows the auto icon in place of a number; any other value is
            // shown as its own text.
            if (p.brightness.equals("1000")) {
                holder.brightnessAutoIcon.setVisibility(View.VISIBLE);
                holder.brightnessAutoIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_checked));
                holder.brightnessText.setVisibility(View.GONE);
            } else {
                holder.brightnessAutoIcon.setVisibility(View.GONE);
                holder.brightnessAutoIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_uncheck));
                holder.brightnessText.setVisibility(View.VISIBLE);
                holder.brightnessText.setText(p.brightness);
            }

            holder.cpuGpuText.setText(p.cpuGpu);

            if (p.wifiAutoOn.equals("1")) {
                holder.wifiAutoOnIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_checked));
            } else {
                holder.wifiAutoOnIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_uncheck));
            }

            // Sound codes "0", "1" and "2" pick the silent, vibration and volume icons. Any other
            // value leaves the icon a recycled view last had.
            switch (p.sound) {
                case "0":
                    holder.volumeIcon.setImageResource(R.drawable.ic_silent);
                    holder.volumeIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_icon_notification));
                    break;
                case "1":
                    holder.volumeIcon.setImageResource(R.drawable.ic_vibration);
                    holder.volumeIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_blue));
                    break;
                case "2":
                    holder.volumeIcon.setImageResource(R.drawable.ic_volume_on);
                    holder.volumeIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_blue));
                    break;
            }

            // The radio button reflects the plan's running flag, not the selected flag that
            // selectItem changes.
            if (p.running) {
                holder.radioButton.setImageResource(R.drawable.ic_radio_button_checked);
                holder.radioButton.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_checked));
            } else {
                holder.radioButton.setImageResource(R.drawable.ic_radio_button_uncheck);
                holder.radioButton.setColorFilter(this.activity.getResources().getColor(R.color.color_radio_button_uncheck));
            }

            // Listeners are set again on each bind; they read the tag only at click time, so they
            // always use the current position.
            holder.itemLayout.setOnClickListener(view -> SavingPlanAdapter.this.onSelectClick(view));
            holder.moreButton.setOnClickListener(view -> SavingPlanAdapter.this.onMoreClick(view));
            holder.editButton.setOnClickListener(view -> SavingPlanAdapter.this.onVolumeClick(view));
            holder.detailLayout.setOnClickListener(view -> SavingPlanAdapter.this.onPeriodClick(view));
        }
    }

    @NonNull
    @Override
    public PlanViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed only for layout params; attachToRoot is false because the
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_saving_plan, viewGroup, false);

        return new PlanViewHolder(itemView);
    }

    /**
     * The FontManager is created once here from the activity and reused for every bind.
     */
    public SavingPlanAdapter(Activity activity, ArrayList<PowerMode> plans, DialogManager listener) {
        this.activity = activity;
        this.plans = plans;
        this.planListener = listener;
        this.fontManager = new FontManager(activity);
    }
}
