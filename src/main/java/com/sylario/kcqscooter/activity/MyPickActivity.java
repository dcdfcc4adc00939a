/*
 * Filters the full country list as the user types and returns the tapped country to the caller,
 * which here is LoginActivity. mAll never changes after initView, and mShown is the list the
 * adapter is bound to. filter rebuilds mShown in place and notifies the adapter, so positions in
 * onItemClick always index the filtered list.
 */
package com.sylario.kcqscooter.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.sahooz.library.Country;
import com.sylario.kcqscooter.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 国家选择器: lists the countries with their calling codes; the filter field narrows them by name or
 * calling code. A tapped country goes back as RESULT_OK with extra "country" = its JSON.
 */
public class MyPickActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private EditText mEtSearch;
    private ListView mListView;
    private final List<Country> mAll = new ArrayList<>();
    /**
     * The adapter holds this very list, so it must be cleared and refilled rather than replaced.
     */
    private final List<Country> mShown = new ArrayList<>();
    private ArrayAdapter<Country> mAdapter;

    @Override
    int getContentViewId() {
        return R.layout.activity_my_pick;
    }

    @Override
    void initView() {
        mEtSearch = findViewById(R.id.et_search);
        mListView = findViewById(R.id.rv_pick);
        mAll.addAll(Country.getAll());
        mShown.addAll(mAll);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mShown);
        mListView.setAdapter(mAdapter);
    }

    @Override
    void setListener() {
        mListView.setOnItemClickListener(this);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
    }

    private void filter(String text) {
        // The key is trimmed and lowercased, and names are lowercased the same way, so matching
        // ignores case.
        String key = text.trim().toLowerCase(Locale.getDefault());
        // Example: "+44" becomes "44", which matches codes starting with 44; "4" would also match
        // 49. An empty key keeps every country.
        if (key.startsWith("+")) {
            key = key.substring(1);
        }
        mShown.clear();
        for (Country country : mAll) {
            if (key.isEmpty()
                    || country.name.toLowerCase(Locale.getDefault()).contains(key)
                    || String.valueOf(country.code).startsWith(key)) {
                mShown.add(country);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The position indexes mShown rather than mAll, because the list on screen may be
        // filtered.
        data.putExtra("country", mShown.get(position).toJson());
        setResult(RESULT_OK, data);
        finish();
    }
}
