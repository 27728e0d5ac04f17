/*
 * Sets up the shared order history screen for the geek side by returning true from isGeek and
 * supplying this app's layout.
 */
package com.cyrelor.geek.controls;

import com.cyrelor.geek.R;
import com.cyrelor.utils.controls.orderhistory.OrdersHistoryFragment;

public class GeekOrdersHistoryFragment extends OrdersHistoryFragment
{
	@Override
	protected boolean isGeek()
	{
		return true;
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_orders_history;
	}
}
