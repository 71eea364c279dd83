// Stand-in for GridPasswordView in the variant the app calls: a row of cells filled by appendPassword/deletePassword, no system keyboard.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GridPasswordView extends LinearLayout {

    public interface OnPasswordChangedListener {
        /** Before the cell at index is typed into; false stops further input. */
        boolean beforeInput(int index);

        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    /**
     * Fixed at seven cells, and the AttributeSet is passed on without being read. The library's
     * GridPasswordView takes its length from the gpvPasswordLength attribute, which defaults to
     * six.
     */
    private static final int LENGTH = 7;

    private final TextView[] cells = new TextView[LENGTH];
    private final StringBuilder password = new StringBuilder();
    private boolean passwordVisible;
    private boolean inputAllowed = true;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(18);
            cell.setTextColor(0xFF333333);
            cell.setMinHeight((int) (44 * density));
            GradientDrawable border = new GradientDrawable();
            border.setColor(0xFFFFFFFF);
            border.setStroke(Math.max(1, (int) density), 0xFF999999);
            cell.setBackgroundDrawable(border);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            cells[i] = cell;
        }
    }

    /** Fills the next empty cells with the characters of text. */
    public void appendPassword(String text) {
        boolean changed = false;
        for (int i = 0; i < text.length() && inputAllowed && password.length() < LENGTH; i++) {
            password.append(text.charAt(i));
            changed = true;
        }
        if (changed) {
            onChanged();
        }
    }

    /** Clears the last filled cell. */
    public void deletePassword() {
        if (password.length() > 0) {
            password.deleteCharAt(password.length() - 1);
            onChanged();
        }
    }

    public void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        showCells();
    }

    public String getPassWord() {
        return password.toString();
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    private void onChanged() {
        showCells();
        String psw = password.toString();
        if (listener != null) {
            listener.onTextChanged(psw);
            if (password.length() == LENGTH) {
                listener.onInputFinish(psw);
            }
            inputAllowed = listener.beforeInput(password.length());
        }
    }

    private void showCells() {
        for (int i = 0; i < LENGTH; i++) {
            cells[i].setText(i >= password.length() ? "" : passwordVisible ? String.valueOf(password.charAt(i)) : "●");
        }
    }
}
