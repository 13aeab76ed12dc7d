/*
 * Shows a login screen that pre-fills the last stored member's credentials, checks the entered
 * user name and password, and sends them to a server on a background thread. The worker builds a
 * request whose "params" query value is a JSON object of the credentials and site id, parses the
 * JSON reply, and sets the shared AppContext login flags. Results return to the UI thread through
 * mHandler as one of three message codes. Each code either closes the screen with a toast or hides
 * the loading view so the user can try again.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.MemberBL;
import com.fenvoza.cms.app.utilty.NetworkUtil;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.utility.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LoginActivity of CMS APP
 */
public class LoginActivity extends Activity {
	
	private TextView headerText; //header_title
	private ImageButton headerBack; //header_back
	private EditText userNameET,passWordET; //userName，passWord
	private Button regeditBtn,subbmitBtn; //regedit，login
	/**
	 * Kept invisible except while a login request is in flight.
	 */
	private View loginZD; //loading dialog
	/**
	 * The codes the worker thread sends to mHandler; MSG_LOGIN_FAIL carries the server's message
	 * string in obj.
	 */
	private static final int MSG_LOGIN_SUCCESS = 1;//登录成功
	private static final int MSG_LOGIN_FAIL = 2;//登录失败
	private static final int MSG_LOGIN_NETWRONG = 3;//登录网络错误
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		
		// Views must be looked up before the listeners and initData use them, so initView runs
		// first.
		initView();
		initHandler();
		initListener();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/** init WidgetControl invoke */
	private void initView() {
		AppContext.fragmentFlag = "Login";//标记登录
		headerBack = (ImageButton)findViewById(R.id.loginandreg_back);
		headerText = (TextView)findViewById(R.id.loginandreg_title);
		userNameET = (EditText)findViewById(R.id.login_username);
		passWordET = (EditText)findViewById(R.id.login_password);
		regeditBtn = (Button)findViewById(R.id.login_regedit);
		subbmitBtn = (Button)findViewById(R.id.login_sumbmit);
		loginZD = findViewById(R.id.login_zd);
		
		headerText.setText(getText(R.string.title_login));
		loginZD.setVisibility(View.INVISIBLE);
		// Registration is turned off on this screen: the button ignores clicks and is greyed out.
		regeditBtn.setClickable(false);
		regeditBtn.setTextColor(Color.GRAY);
	}

	/** init Handler invoke */
	private void initHandler() {
		// Created on the main thread in onCreate, so handleMessage runs there even though login
		// posts from a worker thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_LOGIN_SUCCESS:
					ToastUtils.showShort(LoginActivity.this, getText(R.string.msg_login_ok).toString());//登录成功
					// Success closes the screen, which also leaves the loading view showing until
					// it goes.
					finish();
					break;
				case MSG_LOGIN_FAIL:
					ToastUtils.showShort(LoginActivity.this, (String)msg.obj);//登录失败
					loginZD.setVisibility(View.INVISIBLE);
					break;
				case MSG_LOGIN_NETWRONG:
					ToastUtils.showShort(LoginActivity.this, getText(R.string.msg_net_not_good).toString());//登录网络错误
					loginZD.setVisibility(View.INVISIBLE);
					break;
				}
			}
		};
	}
	
	/** init Listener invoke */
	private void initListener() {
		headerBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		
		subbmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// peekDecorView may return null before the window exists, so the keyboard is
				// hidden only when a window token is present.
				View vw = getWindow().peekDecorView();
			    if (vw != null && vw.getWindowToken() != null) {
			        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow((vw.getWindowToken()), 0);//隐藏软键盘
			    }
				
				// Both values are trimmed, so input made only of spaces counts as empty and is
				// rejected below.
				String u = userNameET.getText().toString().trim();
				String p = passWordET.getText().toString().trim();
				if(StringUtil.isEmpty(u)){
					ToastUtils.showShort(LoginActivity.this, getText(R.string.msg_username_is_null).toString());
				}else if(StringUtil.isEmpty(p)){
					ToastUtils.showShort(LoginActivity.this, getText(R.string.msg_password_is_null).toString());
				}else{
					// The loading view stays visible until the handler hides it on failure or the
					// activity finishes.
					loginZD.setVisibility(View.VISIBLE);
					login(u,p);
				}
			}
		});
	}
	
	/** init Data invoke */
	private void initData() {
		//Get Last Login User and Password
		DataTable mDT = MemberBL.getLastMember();
		// A null table or one with no rows leaves both fields blank; otherwise only the first row
		// is used.
		if(mDT!=null && mDT.getRowCount()!=0){
			DataRow mDR = mDT.get(0);
			userNameET.setText(mDR.getString("UserName"));
			passWordET.setText(mDR.getString("Password"));
		}
	}
	
	/** User login invoke */
	private void login(final String userName,final String passWord) {
		new Thread() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("method","memberLogin");
				// These query parameters carry the app's default account, while the typed
				// credentials travel inside the JSON "params" value.
				params.addQueryStringParameter("username",AppContext.USERNAME_DEFAULT);
				params.addQueryStringParameter("password",AppContext.USERPASSWORD_DEFAULT);
				JSONObject json = new JSONObject();
				try {
					json.put("username", userName);
					json.put("password", passWord);
					json.put("siteid", Constant.SITID);
				} catch (JSONException e) {
					// If a put fails, the request is still sent with whatever keys were added.
					e.printStackTrace();
				}
				params.addQueryStringParameter("params",json.toString());
				String result = NetworkUtil.getContent(LoginActivity.this,params);
				try {
					JSONObject obj= new JSONObject(result);
					String status = obj.getString("_Status");
					// Only a "_Status" of exactly "1" counts as success; any other value is
					// treated as a rejection.
					if("1".equals(status)){

						String data = obj.getString("DataTable");
						JSONObject tb = new JSONObject(data);
						DataTable dt = DataTableUtil.jsonToDataTable(tb);
						AppContext.isLogin = true;
						AppContext.userName = userName;
						//Insert member to Sqlite
						MemberBL.insertMember(dt.getDataRow(0),userName,passWord);
						mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
					}else{
						// A missing "_Message" key throws here and is reported as a network error
						// instead.
						String mess = obj.getString("_Message");
						AppContext.isLogin = false;
						Message msg = new Message();  
						msg.what = MSG_LOGIN_FAIL;
						msg.obj = mess;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any exception, from a reply that is not JSON to a missing key, clears the
					// login flag and is shown as a network problem.
					AppContext.isLogin = false;
					mHandler.sendEmptyMessage(MSG_LOGIN_NETWRONG);
				}
			}
		}.start();
	}
	
	/** close with slide-out transition */
	private void back(){
		LoginActivity.this.finish();
		// Must follow finish so the slide-out animation replaces the default exit transition.
		overridePendingTransition(R.anim.no_move,R.anim.right_out);
	}
	
	/** press KEYCODE back key  invoker */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling so that the back key also uses the slide-out
		// animation.
		back();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
