/*
 * An EditText that reports each context-menu action, such as cut, copy, paste or select all, to a
 * registered listener.
 */
package com.zaldevel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {

    public static int ID_SELECTALL = android.R.id.selectAll;
    public int ID_CUT = android.R.id.cut;
    public int ID_COPY = android.R.id.copy;
    public int ID_PASTE = android.R.id.paste;
    public int ID_INPUTMETHOD = android.R.id.switchInputMethod;

    private ITextContext iTextContext;

    public interface ITextContext {
        void onTextContext(int itemId);
    }

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextContext(ITextContext textcontext) {
        iTextContext = textcontext;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The listener runs before the default handling, so it sees the item id while the text is
        // still unchanged. With no listener set, the call goes straight to the platform.
        if (iTextContext != null) iTextContext.onTextContext(id);
        return super.onTextContextMenuItem(id);
    }
}
