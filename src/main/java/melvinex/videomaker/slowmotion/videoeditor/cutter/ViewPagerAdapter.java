/*
 * Supplies the tab fragments by position: 0 is video, 1 is audio and 2 is photo, each created
 * fresh when the pager asks. Titles come from the given array and the tab count from the
 * constructor. getItem returns null past position 2, so numbOfTabs must not exceed 3, and titles
 * needs at least numbOfTabs entries.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence[] Titles;
    int NumbOfTabs;

    public ViewPagerAdapter(final FragmentManager fragmentManager, final CharSequence[] titles, final int numbOfTabs) {
        super(fragmentManager);
        this.Titles = titles;
        this.NumbOfTabs = numbOfTabs;
    }

    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0:
                return new TabVideo();
            case 1:
                return new TabAudio();
            case 2:
                return new TabPhoto();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return this.Titles[position];
    }

    @Override
    public int getCount() {
        return this.NumbOfTabs;
    }
}
