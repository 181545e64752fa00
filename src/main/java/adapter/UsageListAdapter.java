/*
 * Binds AppUsageItem rows to item_app_usage views. Each bind sets every field, so a recycled row
 * keeps nothing from its previous item. Values are formatted when bound, not stored as text.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AppUtils;
import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

import java.util.ArrayList;

import model.AppUsageItem;

/**
 * App usage rows: icon, name, time in use and when the app was last used. The list is the
 * screen's own, so its in-place changes show after notifyDataSetChanged.
 */
public class UsageListAdapter extends RecyclerView.Adapter<UsageListAdapter.UsageViewHolder> {
    private final ArrayList<AppUsageItem> items;
    private final FontManager fontManager;

    /**
     * The context is used only to build the FontManager; the adapter keeps the caller's list
     * object itself.
     */
    public UsageListAdapter(Context context, ArrayList<AppUsageItem> items) {
        this.items = items;
        this.fontManager = new FontManager(context);
    }

    @NonNull
    @Override
    public UsageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_usage, parent, false);
        return new UsageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UsageViewHolder holder, int position) {
        AppUsageItem item = items.get(position);
        fontManager.applyProductSansBold(holder.name);
        fontManager.applyProductSansRegular(holder.time);
        fontManager.applyProductSansRegular(holder.lastUsed);
        // A null icon clears the image view, so a recycled row does not keep another app's icon.
        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.appName);
        // totalTime is rendered as a localized duration.
        holder.time.setText(AppUtils.formatDurationLocalized(item.totalTime));
        // Only the time of day of lastTimeUsed is shown, not its date.
        holder.lastUsed.setText(AppUtils.formatTimeOfDay(item.lastTimeUsed));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the four child views found in the inflated row.
     */
    static class UsageViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView time;
        final TextView lastUsed;

        UsageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
            name = itemView.findViewById(R.id.tv_name);
            time = itemView.findViewById(R.id.tv_usage_time);
            lastUsed = itemView.findViewById(R.id.tv_last_used);
        }
    }
}
