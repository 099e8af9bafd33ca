package cn.melvirio.mibabadriver.weight;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不同字体颜色TextView
 */
public class DifferentColorTextView extends TextView {
	
	private int textColor;
	private boolean isDifferent = false;
	/**
	 * indexEnd is inclusive. The span ends at indexEnd + 1.
	 */
	private int indexStart, indexEnd;
	
    public DifferentColorTextView(Context context) {
        super(context);
    }

    public DifferentColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DifferentColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDifferent(boolean isDifferent) {
		this.isDifferent = isDifferent;
	}
    
    /**
     * 设置不同字体颜色
     * @param textColor 字体颜色
     * @param sign 分隔标志
     * @param isStart 是否从开头着色到标志处
     */
    public void setDifferentColor(int textColor, String sign, boolean isStart) {
    	if (!TextUtils.isEmpty(getText())) {
    		String text = getText().toString();
    		// Counts one-character matches. The sign must be a single character, and coloring
    		// happens only when it appears exactly once.
    		int count = 0;
    		for (int i = 0; i < text.length(); i++) {
    			if (TextUtils.equals(sign, text.substring(i, i + 1))) {
    				count++;
    			}
    		}
    		if (count == 1) {
    			// For "价格:10" with sign ":", isStart colors "价格:" (0 to 2). Otherwise it colors
    			// "10" (3 to 4).
    			if (isStart) {
    				indexStart = 0;
    				indexEnd = text.indexOf(sign);
    			} else {
    				indexStart = text.indexOf(sign) + 1;
    				indexEnd = text.length() - 1;
    			}
    			// A range of a single character is not colored.
    			if (indexEnd > indexStart) {
    				isDifferent = true;
	    			this.textColor = textColor;
	    			// Setting the text again runs the override below, which adds the span.
	    			setText(getText());
    			}
    		}
    	}
	}
    
    /**
     * 设置不同字体颜色
     * @param textColor 字体颜色
     * @param indexStart 开始位置
     * @param indexEnd 结束位置
     */
    public void setDifferentColor(int textColor, int indexStart, int indexEnd) {
    	// indexEnd must be less than the text length, or the text is not colored.
    	if (indexEnd > indexStart && indexStart <= getText().length()) {
			isDifferent = true;
			this.textColor = textColor;
			this.indexStart = indexStart;
			this.indexEnd = indexEnd;
			setText(getText());
    	}
    }
    
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Once enabled, every later text gets the same range. A text shorter than indexEnd + 1
		// is not colored.
		if (isDifferent && indexEnd < text.length()) {
			SpannableString spString = new SpannableString(text);
			spString.setSpan(new ForegroundColorSpan(textColor), indexStart, indexEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			super.setText(spString, type);
		} else {
			super.setText(text, type);
		}
	}

}
