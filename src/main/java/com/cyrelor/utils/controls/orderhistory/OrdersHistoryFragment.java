/*
 * Shows the user's past orders in a list, fetched each time the view is created. onViewCreated
 * links the action bar to this fragment, finds the list and progress views, and calls loadOrders.
 * If there is a connection, loadOrders runs a task that shows the progress view, fetches the
 * orders, passes them to showOrders and hides the progress view in onFinish. onDestroyView cancels
 * the task so its callbacks do not touch views that are gone. Subclasses supply the layout and may
 * override isGeek to show customers' names instead of geeks'.
 */
package com.cyrelor.utils.controls.orderhistory;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.utils.DrawerFragmentBase;
import com.cyrelor.utils.R;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.actionbar.IActionBarContainer;
import com.cyrelor.utils.controls.actionbar.SWAGActionBar;
import com.cyrelor.utils.entities.Order;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.UserModule;

import java.util.ArrayList;
import java.util.Date;

/**
 * Drawer screen listing the user's past orders from the server. The layout holds the action bar,
 * the list orders_list, its empty text orders_empty and a progress view.
 */
public abstract class OrdersHistoryFragment extends DrawerFragmentBase implements IActionBarContainer {

	private ListView ordersList;
	private View progress;
	private MyAsyncTask<Void, ArrayList<Order>> loadTask;

	/**
	 * The geek's history names each order's customer; the customer's names its geek.
	 */
	protected boolean isGeek() {
		return false;
	}

	/**
	 * The layout must hold action_bar, orders_list, orders_empty and progress, because
	 * onViewCreated and showOrders look them up by these ids.
	 */
	protected abstract int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((SWAGActionBar) view.findViewById(R.id.action_bar)).container = this;
		ordersList = (ListView) view.findViewById(R.id.orders_list);
		progress = view.findViewById(R.id.progress);
		loadOrders();
	}

	@Override
	public void onDestroyView() {
		Utils.cancelTask(loadTask);
		super.onDestroyView();
	}

	private void loadOrders() {
		// With no connection no task is created, so the list gets no adapter and the empty text
		// stays hidden.
		if (!((SWAGUtilsApp) getActivity().getApplication()).checkInternetConnection(getActivity())) {
			return;
		}
		loadTask = new MyAsyncTask<Void, ArrayList<Order>>(this) {
			@Override
			protected void onPreExecute() {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			protected ServerResponse<ArrayList<Order>> doInBackground(Void... params) {
				return UserModule.getOrdersHistory();
			}

			@Override
			public void onSuccess(ArrayList<Order> orders) {
				// A null answer is shown as an empty history, so the empty text appears.
				showOrders(orders == null ? new ArrayList<Order>() : orders);
			}

			@Override
			public void onFinish() {
				progress.setVisibility(View.GONE);
			}
		};
		loadTask.execute();
	}

	/**
	 * One row per order: date and the other party, then address, time worked and price. The empty
	 * text shows only once the server has answered with no orders.
	 */
	private void showOrders(ArrayList<Order> orders) {
		// The empty view is set only here, not in onViewCreated, so the empty text stays hidden
		// while loading or after a failed load.
		ordersList.setEmptyView(getView().findViewById(R.id.orders_empty));
		ordersList.setAdapter(new ArrayAdapter<Order>(getActivity(), android.R.layout.simple_list_item_2,
				android.R.id.text1, orders) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The super call inflates or reuses the two-line row and puts the order's toString
				// in text1, which the lines below overwrite.
				View row = super.getView(position, convertView, parent);
				Order order = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(
						DateFormat.getDateFormat(getContext()).format(new Date(order.Date)) + "  "
								+ (isGeek() ? order.CustomerName : order.GeekName));
				((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.orders_history_row,
						order.Address, Utils.formatMinToHoursString(order.WorkTime), order.Price));
				return row;
			}
		});
	}

	@Override
	public void onLeftButtonClicked() {
		// The left action-bar button opens the drawer.
		onDrawerButtonPressed();
	}

	/**
	 * The right action-bar button does nothing on this screen.
	 */
	@Override
	public void onRightButtonClicked() {
	}
}
