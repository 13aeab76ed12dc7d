/*
 * Shows one saved draft in read-only form. initData must run before initView: it reads the drafts
 * of the "CatalogID" extra through ContributeBL, picks the row whose ID equals the "ID" extra, and
 * copies its columns into fields. initView then writes those fields into labelled text views,
 * draws the logo as a 120×120 bitmap (or a placeholder if decoding fails), and passes the Prop3
 * value to the grid adapter as a path. A posted task scrolls the page back to the top after
 * layout.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.InitalGridAdapter;
import com.fenvoza.cms.app.bl.ContributeBL;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

import java.lang.ref.WeakReference;

/**
 * Shows one saved draft: the row with the "ID" extra among those of the "CatalogID" extra.
 */
public class InitialContirbutionDisActivity extends Activity implements
		View.OnClickListener{
	TextView initialTime;
	ScrollView initialScrollview;// 用于控制页面最上层，finish或打开其他页面再返回本页面仍处于滚动的位置
	private ImageButton imgBtn;
	private TextView textView_main_header;
	private Button contribute_go;
	
	private String title;
	private String Summary;
	private String Content;
	private String logoFile;
	private String Prop3;
	private String CatalogID;
	private String catalogValue;  //投递的栏目名称
	private ImageView initialLoginImg;
	
	String addTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initial_contribution_dis);
		
		initData();
		initView();
	}
	
	private void initData(){
		 CatalogID = getIntent().getStringExtra("CatalogID");
		 DataTable dt = ContributeBL.getSaveContributeID(CatalogID);
		 // The first row is the fallback when no ID matches; the loop overwrites it with the
		 // matching row, and if several rows match, the last one wins.
		 DataRow dr = dt.get(0);
		 for (int i = 0; i < dt.getRowCount(); i++) {
			 if (dt.getString(i, "ID").equals(getIntent().getStringExtra("ID"))) {
				 dr = dt.get(i);
			 }
		 }
		 title = dr.getString("title");
		 Summary = dr.getString("Summary");
		 // The body text comes from column Prop2, and Prop3 is later given to the grid adapter as
		 // a path.
		 Content = dr.getString("Prop2");
		 logoFile = dr.getString("LogoFile");
		 Prop3 = dr.getString("Prop3");
		 catalogValue = dr.getString("Prop4");
		 addTime = dr.getString("AddTime");
	}

	private void initView() {
		contribute_go = (Button) findViewById(R.id.contribute_go);
		contribute_go.setVisibility(View.GONE);
		textView_main_header = (TextView) findViewById(R.id.textView_main_header);
		textView_main_header.setText("初稿");
		imgBtn = (ImageButton) findViewById(R.id.contribute_back);
		TextView initialTitle = (TextView) findViewById(R.id.initialTitle);
		TextView initialSummary = (TextView) findViewById(R.id.initialSummary);
		TextView initialContent = (TextView) findViewById(R.id.initialContent);
		TextView initialLanmu = (TextView) findViewById(R.id.initialLanmu);
		initialLoginImg = (ImageView) findViewById(R.id.initialLoginImg);
		GridView initialGridview = (GridView) findViewById(R.id.initialGridview);
		initialScrollview  = (ScrollView) findViewById(R.id.initialScrollview);
		initialTime = (TextView) findViewById(R.id.initialTime);

		initialTitle.setText("标题："+title);
		initialSummary.setText("摘要："+Summary);
		initialContent.setText("内容："+Content);
		initialLanmu.setText("栏目："+catalogValue);
		
		// If the file cannot be decoded, createScaledBitmap receives null and throws, so the catch
		// shows the placeholder image instead.
		try {
			Bitmap bm = convertToBitmap(logoFile, 120, 120);
			initialLoginImg.setImageBitmap(bm);
		} catch (Exception e) {
			initialLoginImg.setImageResource(R.drawable.loading_listview_bg);
		}
		
		InitalGridAdapter ada = new InitalGridAdapter();
		ada.addPath(Prop3);
		initialGridview.setAdapter(ada);
		
		initialTime.setText("时间："+addTime);

		imgBtn.setOnClickListener(this);

		// Posting delays the scroll until after layout, when the ScrollView knows its content
		// height.
		initialScrollview.post(new Runnable() {  
		      @Override  
		      public void run() {  
		    	  initialScrollview.fullScroll(ScrollView.FOCUS_UP);  
		       }  
	   }); 
	}
    
	/**
	 * Decodes in two passes: the first reads only the image size, and the second decodes at a
	 * reduced sample size. The result is then stretched to exactly w×h, so the aspect ratio is not
	 * kept.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {  
        BitmapFactory.Options opts = new BitmapFactory.Options();  
        // 设置为ture只获取图片大小  
        opts.inJustDecodeBounds = true;  
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;  
        // 返回为空  
        BitmapFactory.decodeFile(path, opts);  
        int width = opts.outWidth;  
        int height = opts.outHeight;  
        float scaleWidth = 0.f, scaleHeight = 0.f;  
        if (width > w || height > h) {  
            // 缩放  
            scaleWidth = ((float) width) / w;  
            scaleHeight = ((float) height) / h;  
        }  
        opts.inJustDecodeBounds = false;  
        // Example: a 480×360 file with w=h=120 gives scales 4.0 and 3.0, so inSampleSize is 4 and
        // the decode is 120×90 before stretching. A 300×200 file gives 2.5 and about 1.67, which
        // truncates to 2. A file within bounds keeps 0, which BitmapFactory treats as 1.
        float scale = Math.max(scaleWidth, scaleHeight);  
        opts.inSampleSize = (int) scale;  
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));  
        return Bitmap.createScaledBitmap(weak.get(), w, h, true);  
    } 
	
	@Override
	public void onClick(View v) {
		// Only the back button has this activity set as its listener.
		switch (v.getId())
		   {
		     case R.id.contribute_back:
		    	 finish();
		       break;
		   }
	}
}
