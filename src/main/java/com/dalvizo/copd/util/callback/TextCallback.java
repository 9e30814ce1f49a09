package com.dalvizo.copd.util.callback;

/**
 * 文字回调接口
 * 
 *
 */
public interface TextCallback {
	/**
	 * 获取文字
	 * 
	 * @param text
	 */
	void onText(CharSequence text);
}
