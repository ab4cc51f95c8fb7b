package com.fendebex.pulse.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fendebex.pulse.fragments.CustomFragment;
import com.fendebex.pulse.fragments.PresetFragment;
import com.fendebex.pulse.pojos.Rhythm;

/**
 * Two fixed pages: the custom rhythm at position 0 and the preset rhythm at position 1.
 */
public class PresetPagerAdapter extends FragmentPagerAdapter{



	public final static int NUMBER_OF_FRAGMENTS = 2;

	private FragmentManager mFragmentManager;
    private Rhythm customRhythm;
    private Rhythm presetRhythm;

	public PresetPagerAdapter(FragmentManager fm, Rhythm customRhythm, Rhythm presetRhythm) {
		super(fm);
		mFragmentManager = fm;
        this.customRhythm = customRhythm;
        this.presetRhythm = presetRhythm;

	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment;

		// Positions other than 0 and 1 give null; getCount keeps the pager within those two.
		switch (position) {
			

			case 0:
				fragment = CustomFragment.newInstance(customRhythm);
                break;

            case 1:
                fragment  = PresetFragment.newInstance(presetRhythm);
                break;
            default:
                fragment = null;
                break;
		}

		return fragment;
	}
	
	/**
	 * Get the unique tag for this FragmentPagerAdapter view based on ViewPager id and position
	 * 
	 * @param index
	 *            The position of the page in which this fragment is associated
	 * @param viewId
	 *            The id of the ViewPager associated with this FragmentPagerAdapter
	 * @return the fragment tag
	 */
	private String getFragmentTag(int index, int viewId) {
		// This is the tag form FragmentPagerAdapter gives the fragments it adds. With the default
		// item id equal to the position, the tag finds the page the pager created.
		return "android:switcher:" + viewId + ":" + index;
	}

	/**
	 * Retrieve fragment instance in FragmentPagerAdapter
	 * 
	 * @param index
	 *            The index that uniquely identifies the fragment among the associated viewpager
	 * @param viewPagerId
	 *            The ViewPager id in which the fragment is associated with
	 * @return the fragment, or null if none is found
	 */
	public Fragment getFragment(int index, int viewPagerId) {
		// Returns null until the pager has instantiated that page.
		return mFragmentManager.findFragmentByTag(getFragmentTag(index, viewPagerId));
	}

	@Override
	public int getCount() {
		return NUMBER_OF_FRAGMENTS;
	}

}
