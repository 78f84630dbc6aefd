package com.velbevik.view.fragment;

public interface DateSelectionListener {
    public abstract void onDateSelected(long date);
}
