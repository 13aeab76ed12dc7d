package com.fenvoza.cms.app.ui;

import android.app.Activity;

public class ArticleActivity extends Activity {
	// TODO
}
