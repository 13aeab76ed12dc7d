package com.fenvoza.cms.app.ui;

import android.app.Activity;

public class ContributeActivity extends Activity {
	// TODO
}
