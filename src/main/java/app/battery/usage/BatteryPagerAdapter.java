package app.battery.usage;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The three pages of the charge history: two days ago, yesterday and today. No chart fragment for
 * the day two days back exists yet, so that page is left empty.
 */
public class BatteryPagerAdapter extends FragmentPagerAdapter {

    public BatteryPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return YesterdayUsageFragment.newInstance();
            case 2:
                return TodayUsageFragment.newInstance();
            default:
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
