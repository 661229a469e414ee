/*
 * Lets the user choose between two values shown as ticked boxes. OpenInputSex passes the current
 * value as "sex", and initView ticks ckbMan only when it equals "男", ticking ckbWoman otherwise.
 * The two click listeners keep exactly one box ticked. Saving returns "男" or "女" under "sex" with
 * result code -1, and closing finishes with no result.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseform.R;

/**
 * 選擇男女窗口
 * 
 */
public class ImportSexActivity extends BaseActivity {
	CheckBox ckbMan,ckbWoman;
	TextView tvClose,tvSave;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_importsex);
		// initView must run first, since initClick attaches listeners to the views it finds.
		initView();
		initClick();
	}
	private void initView()
	{
		ckbMan=(CheckBox) findViewById(R.id.ckbMan);
		ckbWoman=(CheckBox) findViewById(R.id.ckbWoman);
		Intent data = getIntent();
		String sex=data.getStringExtra("sex");
		// Any other non-null value, "女" included, ticks ckbWoman instead.
		if(sex.equals("男"))
		{
			ckbMan.setChecked(true);
			ckbWoman.setChecked(false);
		}else
		{
			ckbMan.setChecked(false);
			ckbWoman.setChecked(true);
		}
		tvClose=(TextView) findViewById(R.id.tvClose);
		tvSave=(TextView) findViewById(R.id.tvSave);
	}
	private void initClick()
	{
		ckbMan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click toggles the box before this runs; setting both boxes here keeps the pair
				// exclusive, so clicking an already ticked ckbMan leaves it ticked.
				ckbMan.setChecked(true);
				ckbWoman.setChecked(false);
			}
		});
		ckbWoman.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ckbMan.setChecked(false);
				ckbWoman.setChecked(true);
			}
		});
		tvClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImportSexActivity.this.finish();
			}
		});
		tvSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only ckbMan is tested, because the listeners keep one box ticked, so unticked
				// means "女".
				if(ckbMan.isChecked())
				{
					Intent data = new Intent();
					data.putExtra("sex", "男");
					ImportSexActivity.this.setResult(-1,data);
				}else
				{
					Intent data = new Intent();
					data.putExtra("sex", "女");
					ImportSexActivity.this.setResult(-1,data);
				}
				ImportSexActivity.this.finish();
			}
		});
	}
	/**
	 * 打开選擇男女性别窗口
	 * @param pContext：上下文
	 * @param sex：性別
	 * @param resultcode
	 */
	public static void OpenInputSex(Activity pContext,String sex,int resultcode)
	{
		Intent in=new Intent(pContext,ImportSexActivity.class);
		in.putExtra("sex", sex);
		pContext.startActivityForResult(in,resultcode);
	}
}
