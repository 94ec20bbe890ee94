package mx.solvadex.elmercurio.imagenes;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per image fragment, in list order, so a page index is an index into the gallery.
 */
public class GallerySliderAdapter extends FragmentStatePagerAdapter {

    private List<SliderItemFragment> fragments;

    public GallerySliderAdapter(FragmentManager fm, List<SliderItemFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
