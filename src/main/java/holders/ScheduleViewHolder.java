/*
 * Holds the views of one schedule row, found by id once when the holder is made. The radio's image
 * shows whether the schedule is on, while the separate toggle view is the area that is tapped.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

/**
 * One schedule row: its time range, the mode it switches to and its on/off radio.
 */
public class ScheduleViewHolder extends RecyclerView.ViewHolder {
    public final View itemLayout;
    public final TextView timeText;
    public final TextView modeText;
    public final View toggleButton;
    public final ImageView radioButton;

    public ScheduleViewHolder(View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.layout_item);
        timeText = itemView.findViewById(R.id.tv_schedule_time);
        modeText = itemView.findViewById(R.id.tv_schedule_mode);
        toggleButton = itemView.findViewById(R.id.btn_toggle);
        radioButton = itemView.findViewById(R.id.img_radio);
    }
}
