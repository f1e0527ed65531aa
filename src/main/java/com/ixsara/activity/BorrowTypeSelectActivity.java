/*
 * Fetches the list of borrow types from the server and shows their names. Tapping one reports the
 * choice through the EventBus instead of an activity result. loadData runs once from onCreate,
 * showTypes fills the list on success, and the item listener posts a "selectType" EventObject
 * carrying the type name and id, then finishes. Because this is a plain EventBus post, only
 * subscribers registered at that moment receive the choice.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.encryptionpackages.CreateCode;
import com.ixsara.adapter.MyPopupWindowAdapter;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.EventObject;
import com.ixsara.config.UrlConstants;
import com.ixsara.http.HttpUtil;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择借款类型
 */
public class BorrowTypeSelectActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list);
        View titleBar = findViewById(R.id.select_title_bar);
        titleBar.findViewById(R.id.title_bar_back).setOnClickListener(this);
        ((TextView) titleBar.findViewById(R.id.title_name)).setText("借款类型");
        mListView = (ListView) findViewById(R.id.lv_select);
        loadData();
    }

    private void loadData() {
        // The request has no parameters; an empty TreeMap is passed in place of any map.
        HttpUtil.post(UrlConstants.BORROW_TYPE_LIST, new TreeMap<String, String>(), new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showProgressDialog();
                super.onStart();
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.show(R.string.generic_error);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // When CreateCode.AuthentInfo rejects the response, the list stays empty and
                    // no message is shown.
                    if (CreateCode.AuthentInfo(response)) {
                        JSONObject json = StringUtils.parseContent(response);
                        if ("success".equals(json.getString("result"))) {
                            // A missing data array throws JSONException. It is caught below and
                            // only logged.
                            showTypes(json.getJSONArray("data"));
                        } else {
                            ToastUtil.show(json.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Builds the display names from each entry's name field. If any entry lacks one, the
     * JSONException reaches onSuccess, where it is logged and no adapter is set.
     */
    private void showTypes(final JSONArray types) throws JSONException {
        final String[] names = new String[types.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = types.getJSONObject(i).getString("name");
        }
        mListView.setAdapter(new MyPopupWindowAdapter(this, names));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Bundle holds the shown name under type and the entry's id under id.
                // optString gives an empty id instead of throwing when the entry has none.
                Bundle data = new Bundle();
                data.putString("type", names[position]);
                data.putString("id", types.optJSONObject(position).optString("id"));
                EventBus.getDefault().post(new EventObject("selectType", data));
                // No result code is set, so the caller learns of the choice only through the
                // selectType event.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_back) {
            finish();
        }
    }
}
