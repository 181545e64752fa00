/*
 * Supplies a ViewPager2 with a fixed two pages, the app manager at 0 and the APK files list at 1,
 * and gives the matching title string resource for each position.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.tab;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.appmanage.AppManageFragment;
import bralarix.cleanmaster.batterysaver.batterydoctor.appmanage.ApkFilesFragment;

public class TabPagerAdapter extends FragmentStateAdapter {

    public TabPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);


    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position){
            case 0:
                return AppManageFragment.newInstance();
            case 1:
                return ApkFilesFragment.newInstance();
        }
        // Any other position also gets an app manager page.
        return AppManageFragment.newInstance();

    }

    @Override
    public int getItemCount() {
        return 2;
    }

    public int getTitleRes(int postion) {
        switch (postion){
            case 0:
                return R.string.du_list_apps;
            case 1:
                return R.string.pc_apk_files;
        }
        // 0 for positions outside 0 and 1, which is not a valid resource id.
        return 0;
    }

}
