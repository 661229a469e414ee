/*
 * Shows the string passed under "context" in tvContext until btnClose finishes the screen.
 * showhint starts it with plain startActivity, so no result comes back to the caller.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseform.R;

/**
 * 顯示內容的窗口
 * 
 */
public class ShowHintActivity extends BaseActivity{
	Button btnClose;
	TextView tvContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_showhint);
		initView();
		initClick();
	}

	private void initView()
	{
		btnClose=(Button) findViewById(R.id.btnClose);
		tvContext=(TextView) findViewById(R.id.tvContext);
		Intent data = getIntent();
		// The key "context" must match the one showhint writes.
		String context=data.getStringExtra("context");
		tvContext.setText(context);
	}
	private void initClick()
	{
	 btnClose.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ShowHintActivity.this.finish();
		}
	});
	}
	/**
	 * 弹出提示窗口
	 * @param pContext：上下文
	 * @param pContent：窗口内容
	 */
	public static void showhint(Activity pContext,String pContent)
	{
		Intent in=new Intent(pContext, ShowHintActivity.class);
		in.putExtra("context", pContent);
		// startActivity is used rather than startActivityForResult, and nothing here calls
		// setResult, so the caller gets no callback.
		pContext.startActivity(in);
	}
}
