package app.battery.usage;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.dialog.AppConstants;

/**
 * The three pages of the charge history: two days ago, yesterday and today. The page for two days
 * back is the yesterday chart given that day (AppConstants.viewGrid).
 */
public class BatteryPagerAdapter extends FragmentPagerAdapter {

    public BatteryPagerAdapter(FragmentManager fm) {
        // Only the visible page reaches the resumed state; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Pages run oldest to newest: 0 is two days ago, 1 yesterday, 2 today. Any position other
        // than 1 or 2 gives the two-days-ago page.
        switch (position) {
            case 1:
                return YesterdayUsageFragment.newInstance();
            case 2:
                return TodayUsageFragment.newInstance();
            default:
                return YesterdayUsageFragment.newInstance(AppConstants.viewGrid);
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
