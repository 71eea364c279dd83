/*
 * Base for fragments: it inflates the layout that subclasses name, binds annotated fields with
 * xUtils, and then runs initView and initData in that order.
 */
package com.cyrelor.store.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

public abstract class BaseFragment extends Fragment {

    protected Activity context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (false), because the fragment manager adds the returned
        // view to the container itself.
        View view = inflater.inflate(setContentView(), container, false);
        context = getActivity();
        // Injection comes before the hooks so that initView can already use the bound fields.
        ViewUtils.inject(this, view);
        initView();
        initData();
        return view;
    }

    /** The layout id of this fragment. */
    protected abstract int setContentView();

    protected abstract void initView();

    protected abstract void initData();
}
