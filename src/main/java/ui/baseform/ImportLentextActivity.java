/*
 * Edits a piece of text on a screen started for a result, like ImportContextActivity but with no
 * line count passed in. OpenInputText sends the limit, starting text, title and hint, and onCreate
 * puts them into the views. The TextWatcher trims every change so the weighted length from
 * calculateLength never exceeds MAX_COUNT, and tvLen shows the remainder. Confirming returns the
 * text under "content" with result code -1, while back finishes with no result.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseform.R;

/**
 * 多行輸入文本窗口
 * 
 */
public class ImportLentextActivity extends BaseActivity {
	private EditText edtContext;
	private TextView tvLen,tvTitle;
	private Button btnEnter;
	private TextView tvBack;
	/**
	 * Limit in weighted units, where an ASCII character counts as half and any other as one. It
	 * comes from "maxlength", with 10 when absent.
	 */
	private int MAX_COUNT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_importlentext);
		edtContext = (EditText) findViewById(R.id.edtContext);
		tvLen = (TextView) findViewById(R.id.tvLen);
		btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = getIntent();
				data.putExtra("content", edtContext.getText().toString());
				// -1 equals Activity.RESULT_OK. The starting Intent is reused as the result, so
				// its title, hint and limit extras are returned alongside the new "content".
				ImportLentextActivity.this.setResult(-1, data);
				ImportLentextActivity.this.finish();
				((InputMethodManager) ImportLentextActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);
			}
		});

		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ImportLentextActivity.this.finish();
				((InputMethodManager) ImportLentextActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);
			}
		});
		// Attached before setText so the incoming text is trimmed too. That is also why MAX_COUNT
		// must already be read when setText runs.
		edtContext.addTextChangedListener(mTextWatcher);
		edtContext.setSelection(edtContext.length());
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		Intent data = getIntent();
		MAX_COUNT = data.getIntExtra("maxlength", 10);
		String context = data.getStringExtra("content");
		String Title = data.getStringExtra("title");
		String Hint = data.getStringExtra("hint");
		edtContext.setText(context);
		edtContext.setHint(Hint);
		tvTitle.setText(Title);
		setLeftCount();
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = edtContext.getSelectionStart();
			editEnd = edtContext.getSelectionEnd();
			// Removing the watcher keeps the deletes below from re-entering afterTextChanged; it
			// is added back after trimming.
			edtContext.removeTextChangedListener(mTextWatcher);
			if (calculateLength(s.toString()) > MAX_COUNT) {
				// Removes one character before the cursor per pass until the weighted length fits.
				// With MAX_COUNT 10, twenty ASCII characters count as 10 and are kept.
				// Text set with no cursor in it yet, such as the default content, is cut from its end.
				if (editStart <= 0) {
					editStart = s.length();
					editEnd = s.length();
				}
				while(calculateLength(s.toString()) > MAX_COUNT){
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
			}
			edtContext.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}
	};

	// 计算分配字节 中文2个字节 英文1个字节，总字节数/2，最后取整
	private long calculateLength(CharSequence c) {
		// Each pass adds 0.5 for codes 1 to 126 and 1 for everything else, then rounds half up:
		// "中文" gives 2 and "abc" gives 1.5, rounded to 2.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	private void setLeftCount() {
		// Displays MAX_COUNT minus the weighted length; with limit 10 and "abc" it shows 8.
		tvLen.setText((MAX_COUNT - getInputCount()) + "");
	}

	private long getInputCount() {
		return calculateLength(edtContext.getText().toString());
	}
	/**
	 * 打开正文編輯窗口
	 * @param pcontext:上下文
	 * @param maxLength:正文最大字數
	 * @param defaultContext:默认值
	 * @param title：输入标题
	 * @param hint：输入提示
	 * @param resultCode：回调code
	 */
	public static void OpenInputText(Activity pcontext,int maxLength,String defaultContext,String title,String hint,int resultCode)
	{
		// Keys match the getIntExtra and getStringExtra calls in onCreate; resultCode tags the
		// request whose result carries "content".
		Intent in=new Intent(pcontext, ImportLentextActivity.class);
		in.putExtra("maxlength", maxLength);
		in.putExtra("content", defaultContext);
		in.putExtra("title", title);
		in.putExtra("hint", hint);
		pcontext.startActivityForResult(in, resultCode);
	}
}
