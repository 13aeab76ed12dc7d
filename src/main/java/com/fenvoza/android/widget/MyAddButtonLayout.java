package com.fenvoza.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvoza.cms.app.R;

/**
 * Lays out numbered buttons in rows of five inside a vertical layout, built up by repeated
 * addButton calls in ascending order. Buttons collect in the current row, which is added when the
 * button's number is a multiple of five or equals the total. A click sends the button's text to
 * the handler with what 9999.
 */
public class MyAddButtonLayout extends LinearLayout {
	
	private int btnText=0;
	/**
	 * Field initializers run after super(), so getContext() is already set here; this first row
	 * keeps LinearLayout's default horizontal orientation.
	 */
	private LinearLayout linearLayout=new LinearLayout(getContext());
	private Handler handler;
	public MyAddButtonLayout(Context context) {
		super(context);
	}

	public MyAddButtonLayout(Context context,Handler handler) {
		super(context);
		this.handler = handler;
	}
	public MyAddButtonLayout( Context context,
			 AttributeSet attrs) {
		super(context, attrs);
	}
	 public void setHandler(Handler handler){
		 this.handler = handler;
	 }
	public void addButton(final String  message,int currentIndex,int totalReleases) {
		setOrientation (LinearLayout.VERTICAL);//框架1
		
		// message must be a decimal integer, or parseInt throws NumberFormatException.
		int number=Integer.parseInt(message);
			
		final Button btn = new Button(getContext());
		if (number <=currentIndex ) {
			btn.setBackgroundResource(R.drawable.selecter_button_bg_tvplay);
			btn.setTextColor(getContext().getResources().getColor(R.color.deepblack));
		}else {		
			btn.setBackgroundResource(R.drawable.selecter_button_bg_tvplay);//按钮背景
			btn.setTextColor(getContext().getResources().getColor(R.color.white));
			// INVISIBLE rather than GONE, so numbers past currentIndex still hold their slot; with
			// currentIndex 6, buttons 7 onward are hidden but each row keeps its width split.
			btn.setVisibility(INVISIBLE);
		}
		LinearLayout.LayoutParams tvLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLayoutParams.setMargins(8,8,8,8);	
		tvLayoutParams.weight=1;
		tvLayoutParams.height=68;
		btn.setLayoutParams (tvLayoutParams);//按钮属性
		btn.setTextSize(10);//字体大小
		
		btn.setText (message);//设置按钮标示
		
		linearLayout.addView (btn );//框架2加入控件（控件不能重叠使用）

		// Example with 7 in total: buttons 1 to 5 form row one, added at 5, and buttons 6 and 7
		// form row two, added at 7.
		if (number%5==0) {
			addView(linearLayout);
			linearLayout=new LinearLayout(getContext());//开始新的一行
			linearLayout.setOrientation (LinearLayout.HORIZONTAL);//框架2

		}
		if (number==totalReleases) {
			addView(linearLayout);
			linearLayout=new LinearLayout(getContext());//开始新的一行
		}
		btn.setOnClickListener (new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 9999;
				msg.obj = btn.getText();
				// The handler must be set, by constructor or setHandler, before the first click.
				handler.sendMessage(msg);
			}
		});
		
	}

	

}
