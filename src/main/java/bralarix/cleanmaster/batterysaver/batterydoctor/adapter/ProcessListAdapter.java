/*
 * Binds running-app rows for ActivityRamBooster. It shows the icon, the name (or the package
 * name), the memory in use scaled from KB to bytes for SizeFormatter, and the checked state.
 * Tapping the check area calls back into the activity with the row position. The activity flips
 * the item and refreshes the list.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.dialog.FontManager;
import app.dialog.SizeFormatter;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityRamBooster;
import bralarix.cleanmaster.batterysaver.batterydoctor.model.AppInfo;

import java.util.ArrayList;

/**
 * Running-app rows of the RAM booster: icon, name, memory in use and a check box. Tapping the
 * check box lets the screen flip the app and update the memory to free.
 */
public class ProcessListAdapter extends ArrayAdapter<AppInfo> {
    /**
     * Typed as ActivityRamBooster, not as a plain Activity, because the row click calls its
     * toggleProcessSelection.
     */
    private final ActivityRamBooster activity;
    private final int layoutRes;
    private final FontManager fontManager;

    public ProcessListAdapter(ActivityRamBooster activity, int layoutRes, ArrayList<AppInfo> processes) {
        super(activity, layoutRes, processes);
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.fontManager = new FontManager(activity);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Rows are recycled, so every field, including the check image and click listener, is set
        // again below on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        AppInfo app = getItem(position);
        TextView name = convertView.findViewById(R.id.tv_name);
        TextView size = convertView.findViewById(R.id.tv_size);
        fontManager.applyProductSansRegular(name);
        fontManager.applyProductSansBold(size);
        ((ImageView) convertView.findViewById(R.id.img_icon)).setImageDrawable(app.icon);
        // Apps without a label fall back to their package name, so the row is never blank.
        name.setText(app.appName != null ? app.appName : app.packageName);
        // memorySize is the total PSS in KB.
        size.setText(SizeFormatter.formatSizeWithUnit(app.memorySize * 1024.0));
        ((ImageView) convertView.findViewById(R.id.img_check)).setImageResource(app.checked ? R.drawable.ic_checked : R.drawable.ic_uncheck);
        // A fresh listener on each bind captures this row's position, so a recycled row never
        // toggles the item it used to show.
        convertView.findViewById(R.id.layout_check).setOnClickListener(v -> activity.toggleProcessSelection(position));
        return convertView;
    }
}
