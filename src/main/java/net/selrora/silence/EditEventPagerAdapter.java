/*
 * Supplies the two pages of the event-editing pager. Page 0 is a general fragment, chosen once by
 * the constructor flag as either the calendar-event version or the plain version, and page 1 is
 * the toggles fragment. All fragments are created in the constructor, and getItem returns the same
 * instances on every call.
 */
package net.selrora.silence;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class EditEventPagerAdapter extends FragmentPagerAdapter {

	private EditSilenceEventGeneralFragment fragGeneralSilence;
	private EditGCalEventGeneralFragment fragGeneralGCal;
	private EditEventTogglesFragment fragToggles; 
	private boolean isGCalEvent;
	
	
	public EditEventPagerAdapter(FragmentManager fm, boolean isGCalEvent) {
		super(fm);
		this.isGCalEvent = isGCalEvent;
		fragToggles = new EditEventTogglesFragment();
		if (isGCalEvent){
			fragGeneralGCal = new EditGCalEventGeneralFragment();
		} else {
			fragGeneralSilence = new EditSilenceEventGeneralFragment();
		}
		
	}
	
	@Override
	public Fragment getItem(int i) {
	    // Any position other than 0 or 1 gives null; getCount limits the pager to those two.
	    Fragment result = null;
	    switch (i) {
	       case 0:
	          if (isGCalEvent) {result = fragGeneralGCal;}
	          else {result = fragGeneralSilence;}
	          break;
	       case 1:
	          result = fragToggles;
	          break;
	    } 
	    return result;
	}

	@Override
	public int getCount() {
	    return 2;
	}
	
	/***
	 * 
	 *  Return the tab title of the fragment at zero based index.
	 */

	@Override
	public CharSequence getPageTitle(int index)
	{
	    // Positions outside 0 and 1 get an empty title.
	    String tabName="";
	    switch(index)
	    {
	    case 0: tabName ="General";
	            break;
	      case 1: tabName ="Toggles";
	            break;
	    }
	return tabName;
	}
}
