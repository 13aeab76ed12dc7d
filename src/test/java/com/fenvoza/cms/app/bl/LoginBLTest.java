/*
 * Checks LoginBL.loginAjax against the CmsServer stub. A right password yields Status "1" with a
 * one-row member table and no Message. A wrong password or an unknown name yields the server's own
 * message and no table. A second test stops the stub and expects a null result, then restarts it
 * in a finally block so later tests still find a server.
 */
package com.fenvoza.cms.app.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.fenvoza.cms.stub.CmsServer;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginBLTest {

	@Test
	public void rightPasswordGivesTheMemberWrongOneTheServersMessage() {
		CmsServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Mapx<String, Object> ok = LoginBL.loginAjax(activity, "zhangwei", "zw2014");
		assertEquals("1", ok.getString("Status"));
		DataTable member = (DataTable) ok.get("DataTable");
		assertEquals(1, member.getRowCount());
		assertEquals("1001", member.getString(0, "userid"));
		assertEquals("张伟", member.getString(0, "realname"));
		assertEquals("zhangwei@example.com", member.getString(0, "email"));
		// The member table must not carry the password column back to the caller.
		assertNull(member.getString(0, "password"));
		assertFalse(ok.containsKey("Message"));

		Mapx<String, Object> wrong = LoginBL.loginAjax(activity, "zhangwei", "ln2014");
		assertEquals("0", wrong.getString("Status"));
		assertEquals("密码错误", wrong.getString("Message"));
		assertFalse(wrong.containsKey("DataTable"));
		// An unknown user name gets its own message, different from the wrong-password one, so the
		// two failures stay distinguishable.
		Mapx<String, Object> unknown = LoginBL.loginAjax(activity, "nobody", "zw2014");
		assertEquals("用户名不存在", unknown.getString("Message"));
		// Each member's own password only.
		assertEquals("1", LoginBL.loginAjax(activity, "lina", "ln2014").getString("Status"));
	}

	@Test
	public void unreachableServerGivesNull() {
		CmsServer.stop();
		try {
			assertNull(LoginBL.loginAjax(null, "zhangwei", "zw2014"));
		} finally {
			CmsServer.start();
		}
	}
}
