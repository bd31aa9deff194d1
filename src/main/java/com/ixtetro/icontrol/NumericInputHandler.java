/*
 * Sets a key listener on an EditText that accepts only the given characters and calls the listener
 * back when typed input is cut.
 */
package com.ixtetro.icontrol;

import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.widget.EditText;

/**
 * 按给定字符集限制 EditText 的输入，过滤结果非空时通知监听器。
 */
public class NumericInputHandler {

	public static interface InputChangeListener
	{
		void onInputFiltered();
	}
	
	public static final String TAG = "EditTextInputAcceptedHandler";

	String acceptedChars;
	InputChangeListener listener;
	public NumericInputHandler(String acceptseChars, InputChangeListener listener)
	{
		this.acceptedChars = acceptseChars;
		this.listener = listener;
	}
	public void setNumericKeyListener(EditText editText) {
		editText.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return acceptedChars.toCharArray(); 
			}
			
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_TEXT;
			}

			// 从返回filterRet的处理来看，这个接口类好像主要是用来拦截非法输入的
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Null means the input is accepted as typed, and any other result is the input
                // with rejected characters removed. Example: with "0123456789" accepted, typing
                // "12a" returns "12" and fires the listener. The listener must not be null.
                CharSequence filterRet = super.filter(source, start, end, dest, dstart, dend);
                if (filterRet != null) {
                    listener.onInputFiltered();
                }
                
                return filterRet;
            }
		});
	}
}
