package com.fenvoza.cms.app.utilty.takepic;

import java.util.ArrayList;
import java.util.List;

/**
 * The paths of the pictures chosen for a contribution.
 */
public class Bimp {
	public static List<String> drr = new ArrayList<String>();
}
