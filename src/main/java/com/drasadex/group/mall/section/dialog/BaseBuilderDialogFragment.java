/*
 * Gives the Builder-made dialogs a common lifecycle. The Builder writes settings straight into the
 * fragment's fields, show() adds the fragment to the activity's fragment manager, and onStart
 * hands the window to the subclass once it exists.
 */
package com.drasadex.group.mall.section.dialog;

import android.view.Window;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.drasadex.group.mall.section.base.BaseActivity;

/**
 * What the dialogs set up through a Builder share: the window, laid out by setUpWindow once the
 * dialog shows, and the Builder that holds the fragment until show().
 */
public abstract class BaseBuilderDialogFragment extends DialogFragment {

    /** Lays out the dialog's window; called from onStart. */
    protected abstract void setUpWindow(Window window);

    @Override
    public void onStart() {
        super.onStart();
        // Either the dialog or its window may be null, in which case layout is skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) setUpWindow(window);
    }

    /** Sets button's text unless it is null, and its colour unless it is 0. */
    protected void setUpButton(TextView button, String text, @ColorRes int color) {
        if (text != null) button.setText(text);
        // 0 works as "not set" because real colour resource ids are never 0.
        if (color != 0) button.setTextColor(ContextCompat.getColor(requireContext(), color));
    }

    /** Holds the fragment being set up; show() shows it under tag. */
    public abstract static class BaseBuilder<F extends BaseBuilderDialogFragment> {
        protected final BaseActivity context;
        protected final F fragment;
        private final String tag;

        protected BaseBuilder(BaseActivity context, F fragment, String tag) {
            this.context = context;
            this.fragment = fragment;
            this.tag = tag;
        }

        public F show() {
            // Settings must be made before this call; tag names the fragment in the fragment
            // manager.
            fragment.show(context.getSupportFragmentManager(), tag);
            return fragment;
        }
    }
}
