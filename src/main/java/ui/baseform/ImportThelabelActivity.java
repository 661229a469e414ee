/*
 * Shows a grid backed by ImportThelabelAdapter, built from the two strings chooseValue and
 * chooseList that OpenInputThelabel passes in. Saving returns the adapter's mChooseValue under
 * "content" with result code -1. Closing finishes with no result.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseform.R;
import com.zaldevel.views.MyGridView;

import data.adapter.ImportThelabelAdapter;

/**
 * 選擇標籤窗口
 * 
 */
public class ImportThelabelActivity extends BaseActivity {
	MyGridView gvList;
	ImportThelabelAdapter thelabelAdapter;
	TextView tvClose,tvSave;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_thelabel);
		// initView runs first because initClick needs the tvClose and tvSave views it finds.
		initView();
		initClick();
	}
	private void initView()
	{
		gvList=(MyGridView) findViewById(R.id.gvList);
		String chooseValue=getIntent().getStringExtra("chooseValue");
		String chooseList=getIntent().getStringExtra("chooseList");
		thelabelAdapter=new ImportThelabelAdapter(this,chooseValue,chooseList);
		gvList.setAdapter(thelabelAdapter);
		
		tvClose=(TextView) findViewById(R.id.tvClose);
		tvSave=(TextView) findViewById(R.id.tvSave);
	}
	private void initClick()
	{
		tvClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImportThelabelActivity.this.finish();
			}
		});
		tvSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Read when Save is pressed rather than when the screen opened, so it is whatever
				// the adapter's mChooseValue field holds at that moment.
				data.putExtra("content", thelabelAdapter.mChooseValue);
				ImportThelabelActivity.this.setResult(-1,data);
				ImportThelabelActivity.this.finish();
			}
		});
	}
	  public static void OpenInputThelabel(Activity pContext,String chooseValue,String chooseList,int resultcode)
	  {
		  Intent in=new Intent(pContext,ImportThelabelActivity.class);
		  // The keys match the getStringExtra calls in initView.
		  in.putExtra("chooseValue", chooseValue);
		  in.putExtra("chooseList", chooseList);
		  pContext.startActivityForResult(in,resultcode);
	  }
}
