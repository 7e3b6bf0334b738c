/*
 * Stand-in for com.manuelpeinado.numericpageindicator, which no registry serves: a small working
 * replacement written from the calls of DetailsPagerFragment. It shows the page text from a
 * template ("#i" is the current page, counted from 1) and, when asked, |< < > >| buttons that move
 * the ViewPager; it follows the pager's page changes.
 */
package com.manuelpeinado.numericpageindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out four buttons around a stretching text view; the buttons start hidden and appear only
 * after setShowChangePageButtons(true). Every "#i" in the template becomes the page number, but
 * only the first one is coloured and, by default, bolded. A click moves the pager to the first,
 * previous, next or last page, clamped between 0 and the adapter's last index. Clicks do nothing
 * until a pager with an adapter is set, and the text follows only selected pages, not scrolling.
 */
public class NumericPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private final TextView mStartButton, mPreviousButton, mText, mNextButton, mEndButton;
	private final TextView[] mButtons;
	private ViewPager mViewPager;
	private String mTextTemplate = "#i";
	private int mPageNumberTextColor = Color.BLACK;
	private boolean mPageNumberTextBold = true;

	public NumericPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		mStartButton = addButton(context);
		mPreviousButton = addButton(context);
		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mNextButton = addButton(context);
		mEndButton = addButton(context);
		mButtons = new TextView[] { mStartButton, mPreviousButton, mNextButton, mEndButton };
		setShowChangePageButtons(false);
	}

	private TextView addButton(Context context) {
		TextView button = new TextView(context);
		button.setPadding(24, 0, 24, 0);
		button.setOnClickListener(this);
		addView(button);
		return button;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		updateText();
	}

	private void updateText() {
		String page = String.valueOf(mViewPager == null ? 1 : mViewPager.getCurrentItem() + 1);
		int at = mTextTemplate.indexOf("#i");
		SpannableStringBuilder text = new SpannableStringBuilder(mTextTemplate.replace("#i", page));
		if (at >= 0) {
			text.setSpan(new ForegroundColorSpan(mPageNumberTextColor), at, at + page.length(), 0);
			if (mPageNumberTextBold)
				text.setSpan(new StyleSpan(Typeface.BOLD), at, at + page.length(), 0);
		}
		mText.setText(text);
	}

	@Override
	public void onClick(View button) {
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return;
		int last = mViewPager.getAdapter().getCount() - 1;
		int current = mViewPager.getCurrentItem();
		int target = button == mStartButton ? 0 : button == mPreviousButton ? current - 1
				: button == mNextButton ? current + 1 : last;
		mViewPager.setCurrentItem(Math.max(0, Math.min(target, last)));
	}

	@Override
	public void onPageSelected(int position) {
		updateText();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setTextTemplate(String textTemplate) {
		mTextTemplate = textTemplate;
		updateText();
	}

	public void setStartButtonText(String text) {
		mStartButton.setText(text);
	}

	public void setPreviousButtonText(String text) {
		mPreviousButton.setText(text);
	}

	public void setNextButtonText(String text) {
		mNextButton.setText(text);
	}

	public void setEndButtonText(String text) {
		mEndButton.setText(text);
	}

	public void setTextColor(int color) {
		mText.setTextColor(color);
		for (TextView button : mButtons)
			button.setTextColor(color);
	}

	public void setPageNumberTextColor(int color) {
		mPageNumberTextColor = color;
		updateText();
	}

	public void setPageNumberTextBold(boolean bold) {
		mPageNumberTextBold = bold;
		updateText();
	}

	public void setTextSize(int pixels) {
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
		for (TextView button : mButtons)
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
	}

	public void setTopPadding(int pixels) {
		setPadding(getPaddingLeft(), pixels, getPaddingRight(), getPaddingBottom());
	}

	public void setBottomPadding(int pixels) {
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), pixels);
	}

	public void setPressedButtonColor(int color) {
		for (TextView button : mButtons) {
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(color));
			background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
			button.setBackgroundDrawable(background);
		}
	}

	public void setShowChangePageButtons(boolean show) {
		for (TextView button : mButtons)
			button.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
