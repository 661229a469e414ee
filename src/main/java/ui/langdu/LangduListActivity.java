/*
 * Reuses KebenListActivity with a list address that adds the category id and a title both taken
 * from the intent; openLangduList starts it with the two extras this class reads.
 */
package ui.langdu;

import android.app.Activity;
import android.content.Intent;

import app.calverio.AppConstants;

/** One reading category's list page from the backend (extras "langduId", "title"); its links open PlayLangduActivity. */
public class LangduListActivity extends KebenListActivity {

	@Override
	protected String getListUrl(String userId) {
		// A missing langduId extra puts the text null into the address, since string concatenation
		// prints null.
		return AppConstants.App_HomePage + "indexrun.php?s=/AppSaas/SYuwen/LangduList.html&userid=" + userId
				+ "&langduid=" + getIntent().getStringExtra("langduId");
	}

	@Override
	protected String getListTitle() {
		return getIntent().getStringExtra("title");
	}

	public static void openLangduList(Activity pContext, String langduId, String title) {
		Intent intent = new Intent(pContext, LangduListActivity.class);
		intent.putExtra("langduId", langduId);
		intent.putExtra("title", title);
		pContext.startActivity(intent);
	}
}
