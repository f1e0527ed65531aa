/*
 * Lets the user pick a province and then a city from lists fetched from the server, and returns
 * the choice with result code 4016. onCreate calls loadData with null to request provinces.
 * Tapping a province stores its name in mProvinceName and calls loadData again with that
 * province's id, which refills the same ListView with cities. Tapping a city puts mProvinceName
 * and a CityInfo into the result Intent and finishes, so mProvinceName is only meaningful once the
 * province step has run.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.encryptionpackages.CreateCode;
import com.ixsara.adapter.MyPopupWindowAdapter;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.CityInfo;
import com.ixsara.config.UrlConstants;
import com.ixsara.http.HttpUtil;
import com.ixsara.util.StringUtils;
import com.ixsara.util.ToastUtil;
import com.ixsara.v5yibao.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择所在城市：先选省份，再选城市，结果码 4016
 */
public class AreaListActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private TextView mTitle;
    /**
     * Name of the province tapped in the first step; it is read only when a city is chosen and
     * stays null until a province has been picked.
     */
    private String mProvinceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list);
        View titleBar = findViewById(R.id.select_title_bar);
        titleBar.findViewById(R.id.title_bar_back).setOnClickListener(this);
        mTitle = (TextView) titleBar.findViewById(R.id.title_name);
        mListView = (ListView) findViewById(R.id.lv_select);
        // Passing null selects the province step; see loadData.
        loadData(null);
    }

    /**
     * provinceId 为空时取省份列表，否则取该省的城市
     */
    private void loadData(final String provinceId) {
        // provinceId also acts as the mode flag: null means the province list, and any other value
        // means the cities of that province. The same test picks the title, the request parameter
        // and the URL.
        mTitle.setText(provinceId == null ? "选择省份" : "选择城市");
        TreeMap<String, String> map = new TreeMap<String, String>();
        if (provinceId != null) {
            // Only the city request carries pid; the province request is sent with an empty map.
            map.put("pid", provinceId);
        }
        HttpUtil.post(provinceId == null ? UrlConstants.AREA_PROVINCE_LIST : UrlConstants.AREA_CITY_LIST, map,
                new JsonHttpResponseHandler() {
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
                            // When CreateCode.AuthentInfo rejects the response, this handler shows
                            // no message, and onFinish still closes the progress dialog.
                            if (CreateCode.AuthentInfo(response)) {
                                JSONObject json = StringUtils.parseContent(response);
                                if ("success".equals(json.getString("result"))) {
                                    // The boolean tells showAreas which step this list belongs to.
                                    // It is taken from the provinceId captured for this request.
                                    showAreas(json.getJSONArray("data"), provinceId == null);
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
     * Shows each entry's name field. A JSONException on any entry is thrown before the adapter is
     * replaced, so the previous list stays on screen. The click listener keeps this array, so list
     * positions match the fetched entries.
     */
    private void showAreas(final JSONArray areas, final boolean isProvince) throws JSONException {
        final String[] names = new String[areas.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.getJSONObject(i).getString("name");
        }
        mListView.setAdapter(new MyPopupWindowAdapter(this, names));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optJSONObject at the tapped position returns the same entry that supplied
                // names[position], since both come from one array.
                JSONObject area = areas.optJSONObject(position);
                if (isProvince) {
                    mProvinceName = names[position];
                    // Replaces the list in place with that province's cities; the title-bar back
                    // button then finishes the activity instead of returning to the provinces.
                    loadData(area.optString("id"));
                } else {
                    Intent data = new Intent();
                    data.putExtra("provinceName", mProvinceName);
                    // CityInfo is built from the entry's id, the shown name, and the entry's pid
                    // and province fields; optString gives empty values instead of throwing when a
                    // field is missing.
                    data.putExtra("cityInfo", new CityInfo(area.optString("id"), names[position],
                            area.optString("pid"), area.optString("province")));
                    // The caller receives provinceName and cityInfo in this Intent under result
                    // code 4016.
                    setResult(4016, data);
                    finish();
                }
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
