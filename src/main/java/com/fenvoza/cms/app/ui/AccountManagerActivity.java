package com.fenvoza.cms.app.ui;

import android.app.Activity;

public class AccountManagerActivity extends Activity {
	// TODO
}
