/*
 * Builds the app's action bar by inflating control_action_bar into itself. The drawer, left and
 * right function buttons are wired to the base class's click listeners. Its setters switch between
 * a title and the logo, and between the drawer button and a left button with text.
 */
package com.cyrelor.geek.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrelor.geek.R;
import com.cyrelor.utils.controls.actionbar.SWAGActionBar;

public class SWAGGeekActionBar extends SWAGActionBar
{	
	TextView textTextView;
	View logo;
	
	public SWAGGeekActionBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the layout's views are added to this bar, so the findViewById
		// calls below find them.
		inflater.inflate(R.layout.control_action_bar, this, true);

		
		drawerButton = (Button)findViewById(R.id.left_button_drawer);
		drawerButton.setOnClickListener(leftButtonClickListener);
		
		textTextView = (TextView)findViewById(R.id.text);
		logo = findViewById(R.id.logo);
		leftFuncButton = (Button) findViewById(R.id.left_button_func);
		rightFuncButton = (Button) findViewById(R.id.right_button_func);
		leftFuncButton.setOnClickListener(leftButtonClickListener);
		rightFuncButton.setOnClickListener(rightButtonClickListener);
		drawerButton.setOnClickListener(leftButtonClickListener);
		
		View stub = findViewById(R.id.view_stub);
		int abc_height = context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height);
		
		// The stub's height is 85% of the default action bar height, with the fraction cut off by
		// the int cast: a 112 px default gives 95 px.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (abc_height * 0.85));		
		stub.setLayoutParams(layoutParams);
		
		
	}
	
	public void setRightButtonVisible(boolean visible)
	{
		rightFuncButton.setVisibility(visible ? VISIBLE : GONE);
	}
	
	public void setRightButtonText(int textId) 
	{
		this.rightFuncButton.setText(textId);
	}
	
	public void setText(String text)
	{
		textTextView.setText(text);
		textTextView.setVisibility(VISIBLE);
		// INVISIBLE rather than GONE keeps the logo's space in the layout while the text shows.
		logo.setVisibility(INVISIBLE);
	}
	

	public void setLeftButtonText(String text)
	{	
		// The drawer button is only made invisible and keeps its space. No method here makes it
		// visible again.
		drawerButton.setVisibility(INVISIBLE);	
		leftFuncButton.setVisibility(VISIBLE);
		leftFuncButton.setText(text);
	}
}
