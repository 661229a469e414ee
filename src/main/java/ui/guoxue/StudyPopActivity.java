/*
 * Shows a list of XmlLangduList items, passed in the datalist extra, through a
 * GuoxueChooseAdapter, with a close button that finishes the activity; openStudyPop starts it for
 * a result.
 */
package ui.guoxue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.views.MyListView;
import com.zaldevel.yuwen.R;

import data.adapter.GuoxueChooseAdapter;
import data.entity.XmlLangduList;

import java.io.Serializable;
import java.util.List;

public class StudyPopActivity extends BaseActivity {

	Button btnClose;
	MyListView lvDatalist;
	List<XmlLangduList> dataList;
	GuoxueChooseAdapter chooseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guoxue_studypop);
		
		initView();
		
		initClick();
		
		initData();
	}
	
	private void initView()
	{
		btnClose = (Button) findViewById(R.id.btnClose);
		lvDatalist = (MyListView) findViewById(R.id.lvDatalist);
	}
	
	private void initClick()
	{
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
	}
	
	private void initData()
	{
		// The list arrives as a Serializable extra, so the caller's List must be serializable, and
		// the unchecked cast assumes the extra holds XmlLangduList items.
		dataList = (List<XmlLangduList>) this.getIntent().getSerializableExtra("datalist");
		chooseAdapter = new GuoxueChooseAdapter(this, dataList);
		lvDatalist.setAdapter(chooseAdapter);
		
	}
	

	/**
	 * The resultCode argument is used as the request code for startActivityForResult, so the
	 * caller's onActivityResult receives it back as requestCode.
	 */
	public static void openStudyPop(Activity pContext,List<XmlLangduList> pDataList, int resultCode) {
		Intent it = new Intent(pContext, StudyPopActivity.class);
		it.putExtra("datalist", (Serializable) pDataList);
		pContext.startActivityForResult(it, resultCode);

	}

}
