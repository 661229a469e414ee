/*
 * Reuses KebenListActivity's web list with its own page address and title, and sends both the play
 * and the home day-study links to PlayDaystudyActivity with the link's pid.
 */
package ui.langdu;

import app.calverio.AppConstants;

import com.zaldevel.commutils.CommFunClass;

/** 每日一听: the backend's day-study list page; its links open PlayDaystudyActivity. */
public class DaystudyListActivity extends KebenListActivity {

	@Override
	protected String getListUrl(String userId) {
		return AppConstants.App_HomePage + "indexrun.php?s=/AppSaas/SYuwen/Daystudylist.html&userid=" + userId;
	}

	@Override
	protected String getListTitle() {
		return "每日一听";
	}

	@Override
	protected boolean openItem(String url) {
		// Either marker opens the same player; any other zhappurl link returns false, so the base
		// class hands it to the system instead.
		if (url.indexOf("_playdaystudy.com") > -1 || url.indexOf("_homedaystudy.com") > -1) {
			PlayDaystudyActivity.openPlayDaystudy(this, CommFunClass.readValueFromUrlStrByParamName(url, "pid"));
			return true;
		}
		return false;
	}
}
