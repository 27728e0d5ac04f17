/*
 * Shows a contact menu for a customer and forwards the chosen row to the nearest parent
 * implementing ContactDialogContainer. onCreate picks the header and the item array from optional
 * arguments. Each click first checks for a connection, then performs the cancel button click, and
 * only then calls the parent.
 */
package com.cyrelor.geek.controls;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.controls.dialogs.SWAGDialog;

public class ContactDialog extends SWAGDialog
{	
	/**
	 * The host implementing these callbacks is looked up again on every click and never cached.
	 */
	public interface ContactDialogContainer
	{
		public void onProfileClicked();
		public void onCallClicked();
		public void onTextClicked();
		public void onEmailClicked();
		public void onReviewsButtonClicked(Long customerId);
	}
	
	public static final String IS_PHONE_MOBILE = "IsPhoneMobile";
	public static final String HEADER_ID = "HeaderId";

	/**
	 * Defaults to true when the argument is absent. False switches the items to
	 * contact_dialog_no_text and makes row 3 open email instead of text.
	 */
	public boolean IsPhoneMobile = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		headerId = R.string.contact_customer;
		if (args != null)
		{
			if (args.containsKey(IS_PHONE_MOBILE))
			{
				IsPhoneMobile = args.getBoolean(IS_PHONE_MOBILE);
			}
			
			if (args.containsKey(HEADER_ID))
			{
				headerId = args.getInt(HEADER_ID);
			}
		}
		
		if (!IsPhoneMobile)
		{
			itemsId = R.array.contact_dialog_no_text;
		}
		else
		{
			itemsId = R.array.contact_dialog;
		}	
		
		
		cancelId = R.string.cancel;
		onItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				if (SWAGGeekApp.Instance.checkInternetConnection(getActivity()))
				{
					ContactDialogContainer container = FragmentBase.getParent(ContactDialog.this, ContactDialogContainer.class);
					if (container != null)
					{
						// Rows are matched from 1, so position 0 or any value past 4 does nothing.
						// With IsPhoneMobile false, rows 3 and 4 both call onEmailClicked.
						switch(position)
						{
						case 1:
							cancelButton.performClick();
							container.onProfileClicked();
							break;
						case 2:
							cancelButton.performClick();
							container.onCallClicked();
							break;
						case 3:
							cancelButton.performClick();
							if (!IsPhoneMobile) {
								container.onEmailClicked();
							} else {
								container.onTextClicked();
							}

							break;
						case 4:
							cancelButton.performClick();
							container.onEmailClicked();
							break;
						}
					}					
				}
			}
		};
	}
	


}
