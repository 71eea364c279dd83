/*
 * Base activity that puts every screen inside a shared frame with a title bar, back and forward
 * buttons and a loading overlay. onCreate tints the status bar, installs the frame, and then calls
 * setView, which subclasses must supply, followed by the optional setData. This order lets
 * subclasses call setContentView and the title helpers from setView. The overridden setContentView
 * methods replace only the content area inside the frame, then run ViewUtils.inject so annotated
 * fields bind to the new views. onClick dispatches by view id to onBackClick, which finishes the
 * activity by default, and to onForward, which does nothing unless overridden.
 */
package com.cyrelor.store.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.utils.KeyBoardUtils;
import com.lidroid.xutils.ViewUtils;
import com.view.pullrefreshview.PullToRefreshListView;

public abstract class TitleActivity extends BaseActivity implements View.OnClickListener {

	private Button mBackwardbButton;
	private Button mForwardButton;
	private RelativeLayout mLayoutTitleBar;
	private TextView mTitleTextView;
	private FrameLayout mContentLayout;
	RelativeLayout view_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTint(R.color.blue_main);
		// setupViews must come before setView, because the overridden setContentView uses
		// mContentLayout, and that field is null until setupViews finds it.
		setupViews();
		setView();
		setData();
	}


	private void setupViews() {
		// super is required here, because this class's own setContentView would use mContentLayout
		// before it has been looked up.
		super.setContentView(R.layout.act_title);
		mLayoutTitleBar = this.findViewById(R.id.layout_titlebar);
		mTitleTextView = this.findViewById(R.id.text_title);
		mContentLayout = this.findViewById(R.id.layout_content);
		mBackwardbButton = this.findViewById(R.id.button_backward);
		mForwardButton = this.findViewById(R.id.button_forward);
		view_loading = this.findViewById(R.id.view_loading);
	}

	protected abstract void setView();

	protected void setData() {
	}

	@Override
	public void setContentView(int layoutResID) {
		// Clearing first makes a second call replace the content instead of stacking it beneath
		// the earlier views.
		mContentLayout.removeAllViews();
		View.inflate(this, layoutResID, mContentLayout);
		// Injection runs after the new views are attached, so the lookups find them;
		// onContentChanged then gives the usual callback the framework's setContentView would
		// give.
		ViewUtils.inject(this);
		onContentChanged();
	}

	@Override
	public void setContentView(View view) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(view);
		ViewUtils.inject(this);
		onContentChanged();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(view, params);
		ViewUtils.inject(this);
		onContentChanged();
	}

	protected void hideTitleBar() {
		if (mLayoutTitleBar != null) {
			mLayoutTitleBar.setVisibility(View.GONE);
		}
	}

	protected void showTitleBar() {
		if (mLayoutTitleBar != null) {
			mLayoutTitleBar.setVisibility(View.VISIBLE);
		}
	}

	protected void changeTitleBarBackground(int colorId) {
		if (mLayoutTitleBar != null) {
			mLayoutTitleBar.setBackgroundResource(colorId);
		}
	}

	/**
	 * A null label leaves the button text unchanged, because TextUtils.isEmpty(null) is true.
	 */
	protected void showBackView(boolean show) {
		showBackView(show, null);
	}

	/**
	 * The resource id is resolved to a string through context before it is delegated.
	 */
	protected void showBackView(boolean show, int text) {
		showBackView(show, context.getString(text));
	}

	protected void showBackView(boolean show, String backtext) {
		if (mBackwardbButton != null) {
			if (show) {
				mBackwardbButton.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(backtext)) {
					mBackwardbButton.setText(backtext);
				}
			} else {
				// INVISIBLE keeps the button's space in the title bar layout, unlike GONE.
				mBackwardbButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected void showForwardView(boolean show) {
		showForwardView(show, null);
	}

	protected void showForwardView(boolean show, int text) {
		showForwardView(show, context.getString(text));
	}

	/**
	 * Unlike showBackView, a non-empty text is applied even when hiding, so the label can be set
	 * before the button is shown.
	 */
	protected void showForwardView(boolean show, String text) {
		if (mForwardButton != null) {
			if (show) {
				mForwardButton.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(text)) {
					mForwardButton.setText(text);
				}
			} else {
				mForwardButton.setVisibility(View.INVISIBLE);
				if (!TextUtils.isEmpty(text)) {
					mForwardButton.setText(text);
				}
			}
		}
	}

	@Override
	public void setTitle(int titleId) {
		mTitleTextView.setText(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleTextView.setText(title);
	}

	@Override
	public void setTitleColor(int textColor) {
		mTitleTextView.setTextColor(textColor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_backward:
			onBackClick(v);
			break;
		case R.id.button_forward:
			onForward(v);
			break;
		}
	}

	/**
	 * Default back action; subclasses override it to do something other than finish.
	 */
	protected void onBackClick(View backwardView) {
		finish();
	}

	protected void onForward(View forwardView) {

	}

	/**
	 * GONE removes the overlay from layout entirely rather than only hiding it.
	 */
	public void showLoading(boolean show) {
		if (view_loading != null) {
			if (show) {
				view_loading.setVisibility(View.VISIBLE);
			} else {
				view_loading.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 监听listview滑动时关闭键盘输入
	 * 
	 * @param lv
	 * @param et
	 */
	public void closeKeybordByScrollListView(ListView lv, final EditText et) {
		// Every scroll-state change, including back to idle, closes the keyboard for et. This
		// replaces any scroll listener already set on lv.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// 关闭键盘
				KeyBoardUtils.closeKeybord(et, context);
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}

	/**
	 * 监听listview滑动时关闭键盘输入
	 * 
	 * @param plv
	 * @param et
	 */
	public void closeKeybordByScrollListView(PullToRefreshListView plv, final EditText et) {
		// Same keyboard-closing behaviour for the pull-to-refresh list.
		plv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// 关闭键盘
				KeyBoardUtils.closeKeybord(et, context);
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}
	
}
