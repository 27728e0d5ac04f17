/*
 * Gives the empty map screen this app's action bar. The left button is routed to the nearest
 * parent IDrawerFragment and the right button does nothing.
 */
package com.cyrelor.geek.controls;

import android.content.Context;
import android.view.View;

import com.cyrelor.utils.IDrawerFragment;
import com.cyrelor.utils.controls.actionbar.IActionBarContainer;
import com.cyrelor.utils.controls.map.EmptyMapFragment;

public class EmptyGeekMapFragment extends EmptyMapFragment
{

	@Override
	protected View getActionBar(Context context)
	{
		SWAGGeekActionBar actionBar = new SWAGGeekActionBar(context, null);
		actionBar.container = new IActionBarContainer()
		{
			
			@Override
			public void onRightButtonClicked()
			{
			}
			
			// When no parent implements IDrawerFragment, the press is silently dropped.
			@Override
			public void onLeftButtonClicked()
			{
				IDrawerFragment container = getParent(IDrawerFragment.class);
				if (container != null)
				{
					container.onDrawerButtonPressed();
				}				
			}
		};
		
		return actionBar;
	}

}
