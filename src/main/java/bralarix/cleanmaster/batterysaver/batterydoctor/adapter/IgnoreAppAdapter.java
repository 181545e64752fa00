/*
 * Binds AppInfo rows into whichever row layout the screen passes in. The same adapter serves the
 * ignore list and the add list. It sets the icon, the name and the user/system label, and applies
 * the fonts each time a row is bound.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.model.AppInfo;

import java.util.ArrayList;

/**
 * Rows of the ignore list and of the "add" list: icon, name and user/system type. Taps are handled
 * by the screen's list click listener.
 */
public class IgnoreAppAdapter extends ArrayAdapter<AppInfo> {
    /**
     * Both row layouts must contain tv_name, tv_type and img_icon, or getView fails on a null
     * view.
     */
    private final int layoutRes;
    private final FontManager fontManager;

    public IgnoreAppAdapter(Activity activity, int layoutRes, ArrayList<AppInfo> apps) {
        super(activity, layoutRes, apps);
        this.layoutRes = layoutRes;
        this.fontManager = new FontManager(activity);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Recycled rows are reused as they are and only inflated when the list offers none.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        AppInfo app = getItem(position);
        TextView name = convertView.findViewById(R.id.tv_name);
        TextView type = convertView.findViewById(R.id.tv_type);
        // Fonts are applied on every bind, not only on inflation, so recycled rows keep them too.
        fontManager.applyProductSansBold(name);
        fontManager.applyProductSansRegular(type);
        ((ImageView) convertView.findViewById(R.id.img_icon)).setImageDrawable(app.icon);
        name.setText(app.appName);
        type.setText(app.appType);
        return convertView;
    }
}
