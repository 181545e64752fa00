/*
 * Holds the views of one saving-plan row, looked up by id once when the holder is made, so that
 * each bind can fill them without searching the tree again. The row has a header part (title,
 * description, radio, edit and more buttons) and a detail part whose icons and texts show the
 * plan's settings. A field is null when the inflated layout has no view with its id.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

/**
 * One saving-plan row: title, description, radio, edit and more buttons, and the detail panel with
 * the plan's settings.
 */
public class PlanViewHolder extends RecyclerView.ViewHolder {
    public final View itemLayout;
    /**
     * The two spacers are separate views so that a bind can show or hide space above and below the
     * row.
     */
    public final View topSpace;
    public final View bottomSpace;
    public final TextView title;
    public final TextView description;
    /**
     * An ImageView, so the plan's on or off state is shown by the image set on it.
     */
    public final ImageView radioButton;
    public final View editButton;
    public final View moreButton;
    /**
     * The detail panel and its background are separate views, so each can be shown, hidden or
     * styled on its own.
     */
    public final View detailLayout;
    public final View detailBackground;
    /**
     * One icon for each on/off setting of the plan, down to brightnessAutoIcon; their images show
     * the state.
     */
    public final ImageView wifiIcon;
    public final ImageView bluetoothIcon;
    public final ImageView gpsIcon;
    public final ImageView rotateIcon;
    public final ImageView wifiAutoOnIcon;
    public final ImageView volumeIcon;
    public final ImageView brightnessAutoIcon;
    /**
     * Settings with a value rather than an on/off state are shown as text.
     */
    public final TextView brightnessText;
    public final TextView cpuGpuText;

    public PlanViewHolder(View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.layout_item);
        topSpace = itemView.findViewById(R.id.view_top_space);
        bottomSpace = itemView.findViewById(R.id.view_bottom_space);
        title = itemView.findViewById(R.id.tv_plan_title);
        description = itemView.findViewById(R.id.tv_plan_description);
        radioButton = itemView.findViewById(R.id.img_radio);
        editButton = itemView.findViewById(R.id.btn_edit);
        moreButton = itemView.findViewById(R.id.btn_more);
        detailLayout = itemView.findViewById(R.id.layout_detail);
        detailBackground = itemView.findViewById(R.id.layout_detail_background);
        wifiIcon = itemView.findViewById(R.id.img_wifi);
        bluetoothIcon = itemView.findViewById(R.id.img_bluetooth);
        gpsIcon = itemView.findViewById(R.id.img_gps);
        rotateIcon = itemView.findViewById(R.id.img_rotate);
        wifiAutoOnIcon = itemView.findViewById(R.id.img_wifi_auto_on);
        volumeIcon = itemView.findViewById(R.id.img_volume);
        brightnessAutoIcon = itemView.findViewById(R.id.img_brightness_auto);
        brightnessText = itemView.findViewById(R.id.tv_brightness);
        cpuGpuText = itemView.findViewById(R.id.tv_cpu_gpu);
    }
}
