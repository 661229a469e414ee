/*
 * Collects a whole number on a screen started for a result. OpenInputNumber passes a limit,
 * starting text, title and hint, and onCreate shows them. The TextWatcher keeps the text to at
 * most MAX_COUNT characters by plain length, with no weighting, and tvLen shows how many remain.
 * Confirming parses the text and returns it as an int extra "content" with result code -1; back
 * finishes with no result.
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
 * 爲輸入數字的窗口
 * 
 */
public class ImportNumberActivity extends BaseActivity {
	private EditText edtContext;
	private TextView tvLen,tvTitle;
	private Button btnEnter;
	private TextView tvBack;
	/**
	 * Character limit read from "maxlength", 5 when the extra is absent.
	 */
	private int MAX_COUNT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_importnumber);
		edtContext = (EditText) findViewById(R.id.edtContext);
		tvLen = (TextView) findViewById(R.id.tvLen);
		btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Integer.parseInt throws NumberFormatException for empty text, non-digits or
				// values outside the int range; the press then does nothing.
				int number;
				try {
					number=Integer.parseInt(edtContext.getText().toString());
				} catch (NumberFormatException e) {
					// No whole number in the field: nothing to return yet.
					return;
				}
				// A fresh Intent carries only the parsed number, unlike the text screens, which
				// return their starting Intent. The value is stored as an int, while the starting
				// value was passed in as a String.
				Intent data = new Intent();
				data.putExtra("content", number);
				ImportNumberActivity.this.setResult(-1, data);
				ImportNumberActivity.this.finish();
				((InputMethodManager) ImportNumberActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);
			}
		});

		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ImportNumberActivity.this.finish();
				((InputMethodManager) ImportNumberActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);
			}
		});
		// Attached before setText, and MAX_COUNT is read before it too, so starting text longer
		// than the limit is cut on arrival.
		edtContext.addTextChangedListener(mTextWatcher);
		edtContext.setSelection(edtContext.length());
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		Intent data = getIntent();
		MAX_COUNT = data.getIntExtra("maxlength", 5);
		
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
			// Detached so the deletes below do not trigger this method again; reattached after the
			// loop.
			edtContext.removeTextChangedListener(mTextWatcher);
			// With limit 5 and the cursor after "123456", the loop deletes the character at index
			// 5, leaving "12345".
			if (s.toString().length() > MAX_COUNT) {
				// Text set with no cursor in it yet, such as the default content, is cut from its end.
				if (editStart <= 0) {
					editStart = s.length();
					editEnd = s.length();
				}
				while(s.toString().length()>MAX_COUNT){
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
			}
			edtContext.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}
	};	

	private void setLeftCount() {
		// Remaining characters: with limit 5 and "12" typed, tvLen shows 3.
		tvLen.setText((MAX_COUNT - getInputCount()) + "");
	}

	private int getInputCount() {
		return edtContext.getText().toString().length();
	}
	
	/**
	 * 打开数字窗口
	 * @param pcontext:上下文
	 * @param maxLength:窗口最大字數
	 * @param defaultContext:默认值
	 * @param title：输入标题
	 * @param hint：输入提示
	 * @param resultCode：回调code
	 */
	public static void OpenInputNumber(Activity pcontext,int maxLength,String defaultContext,String title,String hint,int resultCode)
	{
		Intent in=new Intent(pcontext, ImportNumberActivity.class);
		in.putExtra("maxlength", maxLength);
		// The default is sent as a String and read back with getStringExtra in onCreate, even
		// though the result comes back as an int.
		in.putExtra("content", defaultContext);
		in.putExtra("title", title);
		in.putExtra("hint", hint);
		pcontext.startActivityForResult(in, resultCode);
	}
}
