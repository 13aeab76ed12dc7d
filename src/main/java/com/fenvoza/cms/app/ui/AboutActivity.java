package com.fenvoza.cms.app.ui;

import android.app.Activity;

public class AboutActivity extends Activity {
	// TODO
}
