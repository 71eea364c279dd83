// Stand-in for the app's PullToRefreshBase: wraps a scrolling view; pulling down at its top refreshes, the end of it loads more.
package com.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView header;
    private final TextView footer;
    private final T refreshableView;
    private final int touchSlop;
    private final int triggerDistance;
    private OnRefreshListener<T> onRefreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean scrollLoadEnabled;
    private boolean refreshing;
    private boolean loading;
    private CharSequence lastUpdatedLabel;
    private float downY;
    /** 1 while pulling down from the top, -1 while pulling up from the end, else 0. */
    private int pull;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * density);
        header = newLabel(context);
        footer = newLabel(context);
        refreshableView = createRefreshableView(context);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xFF666666);
        label.setVisibility(GONE);
        return label;
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    protected boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
    }

    protected void startRefreshing() {
        if (refreshing || loading) {
            return;
        }
        refreshing = true;
        showLabel(header, "正在刷新…", ViewGroup.LayoutParams.WRAP_CONTENT);
        if (onRefreshListener != null) {
            onRefreshListener.onPullDownToRefresh(this);
        }
    }

    protected void startLoading() {
        if (refreshing || loading) {
            return;
        }
        loading = true;
        showLabel(footer, "正在加载…", ViewGroup.LayoutParams.WRAP_CONTENT);
        if (onRefreshListener != null) {
            onRefreshListener.onPullUpToRefresh(this);
        }
    }

    /** Ends a refresh or a load and hides its label. */
    protected void refreshComplete() {
        refreshing = false;
        loading = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private void showLabel(TextView label, String text, int height) {
        if (label == header && lastUpdatedLabel != null) {
            text = text + "\n最后更新：" + lastUpdatedLabel;
        }
        label.setText(text);
        label.getLayoutParams().height = height;
        label.setVisibility(VISIBLE);
        label.requestLayout();
    }

    /** Takes over the gesture once a pull starts at the top or the end of the content. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && pull == 0) {
            pull = pullDirection(ev.getY() - downY);
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    pull = pullDirection(dy);
                }
                int distance = (int) Math.abs(dy / 2);
                if (pull == 1) {
                    showLabel(header, distance >= triggerDistance ? "松开刷新" : "下拉刷新", distance);
                } else if (pull == -1) {
                    showLabel(footer, distance >= triggerDistance ? "松开加载更多" : "上拉加载更多", distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean far = Math.abs(dy / 2) >= triggerDistance && ev.getAction() == MotionEvent.ACTION_UP;
                int released = pull;
                pull = 0;
                if (released == 1) {
                    header.setVisibility(GONE);
                    if (far) {
                        startRefreshing();
                    }
                } else if (released == -1) {
                    footer.setVisibility(GONE);
                    if (far) {
                        startLoading();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private int pullDirection(float dy) {
        if (refreshing || loading) {
            return 0;
        }
        if (pullRefreshEnabled && dy > touchSlop && isReadyForPullDown()) {
            return 1;
        }
        if (pullLoadEnabled && dy < -touchSlop && isReadyForPullUp()) {
            return -1;
        }
        return 0;
    }
}
