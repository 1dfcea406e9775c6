/*
 * A base search screen. It binds the title bar, the search box, the clear button and the result
 * list, and gets the adapter from getAdapter once during initView. The listeners turn input into
 * calls on the subclass. The keyboard's search key with non-blank text hides the keyboard and
 * calls searchMessages. Emptying the box calls clearText. Tapping a row calls onChildItemClick
 * with its position. The views are protected so subclasses can set the title and hint in initView
 * after calling super.
 */
package com.drasadex.group.mall.section.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.library.util.ViewUtils;
import com.hyphenate.easeui.adapter.EaseBaseRecyclerViewAdapter;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.base.BaseInitActivity;

import java.util.ArrayList;

/**
 * A search box over a result list. The keyboard's search key calls searchMessages with the
 * typed text; emptying the box calls clearText. Subclasses set the title and the hint.
 */
public abstract class SearchActivity extends BaseInitActivity {
    protected EaseTitleBar titleBar;
    protected EditText query;
    protected RecyclerView rvList;
    /**
     * Made once by getAdapter. Subclasses cast it back to their own adapter type when they need
     * more than setData and getItem.
     */
    protected EaseBaseRecyclerViewAdapter adapter;
    private View clearSearch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        titleBar = findViewById(R.id.title_bar_search);
        query = findViewById(R.id.et_search_query);
        clearSearch = findViewById(R.id.ib_search_clear);
        rvList = findViewById(R.id.rv_search_list);
        // Must be set here, in initView, because initListener attaches the row click listener to
        // it.
        adapter = getAdapter();
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        titleBar.setOnBackPressListener(view -> onBackPressed());
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE keeps the button's space in the layout, so the box does not shift as
                // text appears and goes.
                clearSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Fires only at length zero: after deleting the last character, after the clear
                // button, or after any other code empties the box.
                if (s.length() == 0) {
                    clearText(s.toString());
                }
            }
        });
        query.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false leaves every other editor action to the default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            String text = query.getText().toString().trim();
            // Text made only of spaces, such as "   ", trims to empty. It starts no search, yet
            // the action is still reported as handled.
            if (!TextUtils.isEmpty(text)) {
                ViewUtils.hideSoftKeyboard(this);
                searchMessages(text);
            }
            return true;
        });
        // Clearing the text triggers afterTextChanged at length zero, so the button reaches
        // clearText through the watcher.
        clearSearch.setOnClickListener(v -> query.getText().clear());
        // Forwards the row position to the subclass, which reads the item with adapter.getItem.
        adapter.setOnItemClickListener((view, position) -> onChildItemClick(view, position));
    }

    /** The adapter that shows this screen's results. */
    protected abstract EaseBaseRecyclerViewAdapter getAdapter();

    /** Runs the search for the typed text and shows what it finds. */
    public abstract void searchMessages(String query);

    /** A result row was tapped. */
    protected void onChildItemClick(View view, int position) {
    }

    /** The box was emptied: the last results go. */
    @SuppressWarnings("unchecked")
    public void clearText(String search) {
        // The search argument is always empty here. Replacing the data with an empty list removes
        // the old results.
        adapter.setData(new ArrayList<>());
    }
}
