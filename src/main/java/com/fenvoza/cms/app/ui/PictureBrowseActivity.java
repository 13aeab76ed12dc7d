package com.fenvoza.cms.app.ui;

import android.app.Activity;

public class PictureBrowseActivity extends Activity {
	// TODO
}
