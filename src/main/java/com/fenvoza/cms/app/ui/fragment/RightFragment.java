/*
 * Builds the right-hand drawer panel: the account header, text-size switches, image-cache cleanup,
 * the new-version marker and links to the account, favourites, comments, feedback, about and
 * contribution screens. When the view is created it looks up the widgets, sets up a main-thread
 * Handler, attaches listeners and starts an automatic login on a background thread. That thread
 * reports success back through the Handler, which also serves cache-size and new-version refresh
 * requests from other screens via AppContext.rightHandler. Login state lives in the shared
 * AppContext.isLogin flag, which onResume and the click listener read to choose what to show or
 * open.
 */
package com.fenvoza.cms.app.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.MemberBL;
import com.fenvoza.cms.app.ui.AboutActivity;
import com.fenvoza.cms.app.ui.AccountManagerActivity;
import com.fenvoza.cms.app.ui.ContributionManageActivity;
import com.fenvoza.cms.app.ui.FeedBackActivity;
import com.fenvoza.cms.app.ui.LoginActivity;
import com.fenvoza.cms.app.ui.MyCollectActivity;
import com.fenvoza.cms.app.ui.MyCommentActivity;
import com.fenvoza.cms.app.utilty.ActivityUtils;
import com.fenvoza.cms.app.utilty.Config;
import com.fenvoza.cms.app.utilty.NetworkUtil;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.StringUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RightFragment extends Fragment {

	/**
	 * These codes share one switch with Constant.MSG_RIGHT_REF_SIZE and
	 * Constant.MSG_RIGHT_HAVE_NEW_VERSION, so all four must stay distinct or the switch will not
	 * compile.
	 */
	private  static final int LOGIN_OK = 2;
	private  static final int COLOR_RE = 1;

	private View selfView ; 
	private TextView tvUserName;
	private TextView tvEmail;
	private TextView tvCacheHint;
	private TextView tvFontHint;
	private Button btCleanCache;
	private ImageButton ibTextSizeLittle;
	private ImageButton ibTextSizeMiddle;
	private ImageButton ibTextSizeLarge;
	private ImageView iv_userPic;
	private ImageView iv_haveNewVersion;
	private ImageLoader mImageLoader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("info","onCreateViewRight");
		selfView =  inflater.inflate(R.layout.layout_drawer_right, null);
		// initView must run first because the other steps use its fields, and initHandler must
		// come before initData because the auto-login thread posts to handler.
		initView(); 
		initHandler();
		initListener();
		initData();
		return selfView;
	}
	
	private void initView(){
		mImageLoader = new ImageLoader(getActivity());
		tvUserName = (TextView) selfView.findViewById(R.id.layout_drawer_right_head_name);
		tvCacheHint = (TextView) selfView.findViewById(R.id.layout_drawer_right_cachehint);
		tvEmail = (TextView) selfView.findViewById(R.id.layout_drawer_right_head_email);
		tvFontHint = (TextView) selfView.findViewById(R.id.layout_drawer_right_textsizehint);
		btCleanCache = (Button) selfView.findViewById(R.id.layout_drawer_right_cleancache);
		tvUserName.getPaint().setFakeBoldText(true);
		ibTextSizeLittle = (ImageButton) selfView.findViewById(R.id.layout_drawer_right_text_lit);
		ibTextSizeMiddle = (ImageButton) selfView.findViewById(R.id.layout_drawer_right_text_mid);
		ibTextSizeLarge = (ImageButton) selfView.findViewById(R.id.layout_drawer_right_text_big);
		iv_userPic =  (ImageView) selfView.findViewById(R.id.layout_drawer_right_head_image);
		iv_haveNewVersion =  (ImageView) selfView.findViewById(R.id.layout_drawer_right_about_new_icon);
	
	}
	
	private void initHandler(){

		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread, so handleMessage may touch views even when a background thread sent the message.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case COLOR_RE:
					((RelativeLayout)msg.obj).setBackgroundResource(R.color.full_transparent);
					break;
				case LOGIN_OK:
					DataRow memberDR = (DataRow) msg.obj;
			
					// The row here is the server's login row, read with lowercase keys, unlike the
					// stored member row read in updateUserInfo.
					tvUserName.setText(memberDR.getString("username"));
					tvEmail.setText(memberDR.getString("email"));
					mImageLoader.DisplayImage("http://cms-demo.example/app/preview/News/"+memberDR.getString("logofile"), iv_userPic, null, false, 0);
					break;
				// refresh the cache size hint
				case Constant.MSG_RIGHT_REF_SIZE:
					setCacheSize();
					break;
				// refresh the new version marker
				case Constant.MSG_RIGHT_HAVE_NEW_VERSION:
					setAppHaveNewIcon();
					break;
				default:
					break;
				}
			}
		};
		// Publishing the handler lets code outside this fragment request a cache or version
		// refresh; a new handler replaces it each time the view is recreated.
		AppContext.rightHandler = handler; 
	}
	
	private Handler handler;
	
	private void initListener(){
		
		
		selfView.findViewById(R.id.layout_drawer_right_accountmanage).setOnClickListener(new RlClickListener());
		selfView.findViewById(R.id.layout_drawer_right_myhouse).setOnClickListener(new RlClickListener());
		selfView.findViewById(R.id.layout_drawer_right_myfollow).setOnClickListener(new RlClickListener());
		selfView.findViewById(R.id.layout_drawer_right_feedback).setOnClickListener(new RlClickListener());
		selfView.findViewById(R.id.layout_drawer_right_about).setOnClickListener(new RlClickListener());
		
		selfView.findViewById(R.id.layout_drawer_right_userinforl).setOnClickListener(new RlClickListener());
		iv_userPic.setOnClickListener(new RlClickListener());
		
		selfView.findViewById(R.id.layout_right_header_contribute).setOnClickListener(new RlClickListener());
		
		// Each size button shows its own selected drawable, dims the other two, stores a value in
		// AppContext.articleBodyFont (small 2, middle 3, large 4) and updates the hint text.
		ibTextSizeLittle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ibTextSizeLittle.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.textsize_r2_c4));
				ibTextSizeMiddle.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.textsize_r4_c3));
				ibTextSizeLarge.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.textsize_r4_c2));
				AppContext.articleBodyFont = 2;
				tvFontHint.setText(getText(R.string.right_font_s));
			}
		});
		ibTextSizeMiddle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ibTextSizeLittle.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.textsize_r4_c4));
				ibTextSizeMiddle.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.textsize_r2_c3));
				ibTextSizeLarge.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.textsize_r4_c2));
				AppContext.articleBodyFont = 3;
				tvFontHint.setText(R.string.right_font_m);
			}
		});
		ibTextSizeLarge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ibTextSizeLittle.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.textsize_r4_c4));
				ibTextSizeMiddle.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.textsize_r4_c3));
				ibTextSizeLarge.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.textsize_r2_c2));
				AppContext.articleBodyFont = 4;
				tvFontHint.setText(R.string.right_font_l);
			}
		});
	
		btCleanCache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog's left button confirms the cleanup and its right button only closes
				// the dialog.
				final Dialog optionDialog =  ActivityUtils.structDialog(getActivity(), R.layout.dialog_one_word_two_button,
						R.style.alertdialog_style_one, 0,null);
				TextView title = (TextView) optionDialog.findViewById(R.id.one_word_two_button_text);
				title.setText(getText(R.string.alert_clean_all_cache));
				optionDialog.findViewById(R.id.one_word_two_button_btleft).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						optionDialog.dismiss();
						File cacheFile = new File(Constant.APP_IMAGECACHE_PATH);
						// The cached images are deleted first and the size hint is recomputed
						// afterwards, so the hint shows what is left in the directory.
						FileUtil.deleteFromDir(cacheFile);
						ToastUtils.showShort(getActivity(), getText(R.string.msg_clean_ok).toString());
						setCacheSize();
					}
				});
				optionDialog.findViewById(R.id.one_word_two_button_btright).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						optionDialog.dismiss();
					}
				});
			}
		});
	}
	
    private void	initData(){    	
    	// The flag is cleared before the thread starts, so clicks and the first onResume treat the
    	// user as logged out until autoLogin succeeds.
    	AppContext.isLogin = false;
    	// The login request is a blocking network call, so it runs off the UI thread.
    	new Thread(){
			public void run() {
				autoLogin();
			}
    	}.start();
    }
    
    private void autoLogin() {
    	DataTable mDT = MemberBL.getLastMember();
    	// With no stored member the method returns without contacting the server.
    	if(mDT == null || mDT.getRowCount() ==0){
    		AppContext.isLogin = false;
    		return;
    	}
		DataRow mDR = mDT.get(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "memberLogin");
		// The outer username and password are the AppContext defaults; the stored account's
		// credentials and the site id travel inside the JSON "params" value.
		params.addQueryStringParameter("username",AppContext.USERNAME_DEFAULT);
		params.addQueryStringParameter("password",AppContext.USERPASSWORD_DEFAULT);
		JSONObject json = new JSONObject();
		try {
			json.put("username", mDR.getString("UserName"));
			json.put("password", mDR.getString("Password"));
			json.put("siteid", Constant.SITID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("params", json.toString());
		String result = NetworkUtil.getContent(getActivity(), params);
		try {
			JSONObject obj = new JSONObject(result);
			String status = obj.getString("_Status");
			// Only status "1" counts as success; any other status, or any exception (no response,
			// a missing key, an empty table), leaves isLogin false and does not touch the header.
			if ("1".equals(status)) {
				String data = obj.getString("DataTable");
				JSONObject tb = new JSONObject(data);
				DataTable dt = DataTableUtil.jsonToDataTable(tb);
				DataRow loginDR = dt.get(0);
				// The shared state and the stored member are updated before the message is posted,
				// so the UI thread sees a consistent login when it handles LOGIN_OK.
				AppContext.isLogin = true;
				AppContext.userName = mDR.getString("UserName");
				MemberBL.insertMember(loginDR,mDR.getString("UserName"),mDR.getString("Password"));
				Message msg = new Message();
				msg.obj = loginDR;
				msg.what = LOGIN_OK;
				// Posting to handler moves the header update onto the UI thread.
				handler.sendMessage(msg);
			} else {
			AppContext.isLogin = false;
			}
		} catch (Exception e) {
			AppContext.isLogin = false;
		}
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Fills the header from the locally stored last member and leaves it unchanged if none is
	 * stored.
	 */
	private void updateUserInfo() {
		DataTable memberDT = MemberBL.getLastMember();
		if(memberDT != null &&memberDT.getRowCount() != 0){
			DataRow memberDR = memberDT.get(0);
			Log.i("info", "member have");
			tvUserName.setText(memberDR.getString("UserName"));
			tvEmail.setText(memberDR.getString("email"));
			mImageLoader.DisplayImage("http://cms-demo.example/app/preview/News/"+memberDR.getString("logofile"), iv_userPic, null, false, 0);
		}else{
			Log.i("info", "member is null");
		}
	}
	
	private void releaseUserInfo() {
		// Restores the logged-out placeholder text and the default avatar.
		tvUserName.setText("点击登录");  
		tvEmail.setText("");
		iv_userPic.setImageResource(R.drawable.user);
	}
	
	private void setCacheSize(){
		try {
			File cacheFile = new File(Constant.APP_IMAGECACHE_PATH);
			// FileUtil.getFileSize measures the cache directory, and ActivityUtils.FormetFileSize
			// turns that size into the display string.
			String cacheSizeString = ActivityUtils.FormetFileSize(FileUtil.getFileSize(cacheFile));
			Log.i("zl", "cacheSizeString="+cacheSizeString);
			tvCacheHint.setText("缓存:"+cacheSizeString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	private void setAppHaveNewIcon(){
		String haveNewAppVersion = Config.getStringValue(getActivity(), "have_new_version");
		// The marker is shown only when the stored value is exactly "YES"; a missing or empty
		// value hides it.
		if(!StringUtil.isEmpty(haveNewAppVersion)&&haveNewAppVersion.equals("YES")){
			iv_haveNewVersion.setVisibility(View.VISIBLE);
		}else{
			iv_haveNewVersion.setVisibility(View.GONE);
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Because autoLogin runs asynchronously, the first resume after creation usually shows the
		// logged-out header, and the LOGIN_OK message fills it in later.
		if(AppContext.isLogin){
			updateUserInfo();
		}else{
			releaseUserInfo();
		}
		// The cache hint and the version marker are recomputed on every resume, since other
		// screens may have changed either while this one was hidden.
		setCacheSize();
		setAppHaveNewIcon();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	

	
	/**
	 * One listener class serves every navigation row and picks the target screen by the clicked
	 * view's id.
	 */
	class RlClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			// The avatar and the user-info row always open LoginActivity, whatever the current
			// login state.
			case R.id.layout_drawer_right_head_image:
			case R.id.layout_drawer_right_userinforl:
				Intent intentLogin = new Intent( getActivity(),
						LoginActivity.class);
				getActivity().startActivity(intentLogin);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.no_move);
				break;
			case R.id.layout_drawer_right_accountmanage:
				// Account management and feedback require a login; otherwise
				// ActivityUtils.gotoLogin is called with the "toFavourite" tag and nothing else
				// opens.
				if (!AppContext.isLogin) {
					ActivityUtils.gotoLogin(getActivity(), "toFavourite");
					return;
				} else {
					Intent accManaIntent = new Intent(getActivity(),
							AccountManagerActivity.class);
					getActivity().startActivity(accManaIntent);
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.no_move);
				}
				break;
				
			// Favourites, comments, about and contribution open directly, with no login check.
			case R.id.layout_drawer_right_myhouse:
				Log.i("info", "jjjj");
				Intent intentFav = new Intent(getActivity(),
						MyCollectActivity.class);
				
				getActivity().startActivity(intentFav);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.no_move);
				break;		
			case R.id.layout_drawer_right_myfollow:
				Intent intentGT = new Intent(getActivity(),
						MyCommentActivity.class);
				
				getActivity().startActivity(intentGT);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.no_move);
				break;	
			case R.id.layout_drawer_right_feedback:
				if (!AppContext.isLogin) {
					ActivityUtils.gotoLogin(getActivity(), "toFavourite");
					return;
				} else {
					Intent intentFeedBack= new Intent(getActivity(),
							FeedBackActivity.class);
					getActivity().startActivity(intentFeedBack);
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.no_move);
				}
				break;
			case R.id.layout_drawer_right_about:
				Intent intentAbout= new Intent(getActivity(),
						AboutActivity.class);
				getActivity().startActivity(intentAbout);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.no_move);
				break;	
			case R.id.layout_right_header_contribute:
				Intent intent = new Intent(getActivity(),
						ContributionManageActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.no_move);
				break;
			default:
				break;
			}
		}
		
	}

}
