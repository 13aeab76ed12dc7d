package com.fenvoza.cms.app.ui;

import android.app.Activity;

public class CommentActivity extends Activity {
	// TODO
}
