/*
 * Shows the user's notices. onCreate seeds mDatas from an optional serializable "data" extra, so
 * rows appear before the fetch ends, then getMyNoticeDatas POSTs the profile id as "uid" to
 * UrlConfig.NOTICE_URL_DATA_URL. On result 0 with non-null data, mDatas is replaced by
 * dealResult's flattened, newest-first list, and mHandler refreshes the adapter and toggles the
 * no-data view, or shows a toast on failure. Each row shows content, a round image and the
 * progress time, with an ignore control that stores the row's welfareId through
 * Utils.addNoticeId2IgnoreList; tapping a row opens Activity4ProgramDetailInfo for that welfareId.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalvafen.heartlinkworld.MyApp;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.adapter.CommonAdapter;
import com.zalvafen.heartlinkworld.adapter.ViewHolder;
import com.zalvafen.heartlinkworld.bean.NoticeBean;
import com.zalvafen.heartlinkworld.bean.NoticeDealBean;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.ProgressBean;
import com.zalvafen.heartlinkworld.bean.Response4Notice;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity4MyNotice extends BaseActivity {
    private static final String TAG = Activity4MyNotice.class.getSimpleName();

    private ListView mListView;
    private View view4NoData;

    /**
     * Backing list shared with the adapter; onItemClick indexes it directly by row position.
     */
    private ArrayList<NoticeDealBean> mDatas = new ArrayList<NoticeDealBean>();
    private CommonAdapter<NoticeDealBean> mAdapter;

    private RequestQueue requestQueue;

    /**
     * Used only for its image loader when rows are bound.
     */
    private MyApp myApp;

    private static final int NOTICE_SUCCESS   = 0;
    private static final int NOTICE_FAILURE   = 1;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notice);

        actionBarTitle.setText("我的通知");

        requestQueue = Volley.newRequestQueue(this);
        myApp = (MyApp)getApplication();

        // Unchecked cast: the "data" extra must be an ArrayList of NoticeDealBean. Without it the
        // list starts empty and only the fetch fills it.
        ArrayList<NoticeDealBean> temp = (ArrayList<NoticeDealBean>) getIntent().getSerializableExtra("data");
        if(temp != null){
            mDatas.addAll(temp);
        }

        // Runs after seeding, so the seeded rows show as soon as the adapter is set.
        findViewAndListener();

        getMyNoticeDatas();
    }

    private void findViewAndListener() {
        mListView = (ListView) findViewById(R.id.lv_notice_my);
        view4NoData = findViewById(R.id.id_nodata);
        // Hidden until a successful response shows whether any notices remain.
        view4NoData.setVisibility(View.GONE);

        mAdapter = new CommonAdapter<NoticeDealBean>(this, mDatas, R.layout.item_my_notice) {
            @Override
            public void convert(ViewHolder holder, NoticeDealBean bean) {
                TextView tvNoAttention = holder.getView(R.id.id_notice_no_atten);
                // Stores the bean in the tag so the click handler acts on the row currently bound
                // to this recycled view.
                tvNoAttention.setTag(bean);
                tvNoAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoticeDealBean bean = (NoticeDealBean)v.getTag();
                        if(bean != null){
                            // Stores welfareId rather than the progress id, and every row
                            // flattened from the same NoticeBean shares that welfareId. The list
                            // itself is not changed here.
                            Utils.addNoticeId2IgnoreList(Activity4MyNotice.this, bean.welfareId);
                            showToast("操作成功");
                        }
                    }
                });
                holder.setText(R.id.id_notice_contend, bean.content);
                ImageView iv = holder.getView(R.id.id_notice_avatar);
                // The image is loaded through the application's ImageLoader with the same round
                // style used elsewhere.
                myApp.getImageLoader().displayImage(bean.imgUrl, iv, Utils.getRoundImageConfig());

                // progressTime is read as milliseconds since the epoch and formatted in the
                // default time zone.
                String timeStr = sdf.format(new Date(bean.progressTime));
                holder.setText(R.id.id_notice_time, timeStr);

            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent();
                intent.setClass(Activity4MyNotice.this, Activity4ProgramDetailInfo.class);
                // Position maps straight onto mDatas because the adapter is backed by that same
                // list and the ListView has no header views.
                intent.putExtra("id", mDatas.get(position).welfareId);
                startActivity(intent);
            }
        });
    }

    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // Dismissed first so the dialog closes whichever code arrives.
            dismissLoadingDialog();
            switch (msg.what){
                case NOTICE_SUCCESS:
                    mAdapter.notifyDataSetChanged();
                    // An empty list, whether seeded or fetched, switches to the no-data view.
                    if(mDatas.size() < 1) {
                        view4NoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }else {
                        view4NoData.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    break;
                case NOTICE_FAILURE:
                    // On failure any seeded rows stay visible and only a toast appears.
                    showToast("服务器繁忙");
                    break;
                default:
                    break;
            }
        };
    };

    protected void getMyNoticeDatas(){
        // The dialog stays up until mHandler handles the outcome.
        showLoadingDialog(R.string.loading);

        String url = UrlConfig.NOTICE_URL_DATA_URL;
        GsonRequest<Response4Notice> gsonRequest = new GsonRequest<Response4Notice>(Request.Method.POST,url , Response4Notice.class, new Response.Listener<Response4Notice>() {
            @Override
            public void onResponse(Response4Notice response) {
                LogF.d(TAG, "消息通知 返回： " + response.toString());
                Message msg = mHandler.obtainMessage();

                if(response.result == 0){
                    // A null data list leaves the seeded rows in place but still reports success.
                    if(response.data != null) {
                        // Clears first so the fetched list replaces the seed instead of being
                        // added to it.
                        mDatas.clear();
                        mDatas.addAll(dealResult(response.data));
                    }
                    msg.what = NOTICE_SUCCESS;
                }else {
                    msg.what = NOTICE_FAILURE;
                }

                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = mHandler.obtainMessage();
                msg.what = NOTICE_FAILURE;
                mHandler.sendMessage(msg);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                // Without a stored profile the request is sent with no uid.
                PersonInfoBean bean = Utils.getProfile(Activity4MyNotice.this);
                if(bean != null){
                    params.put("uid", ""+bean.id);
                }
                return params;
            }
        };

        requestQueue.add(gsonRequest);
    }

    // Flattens every notice's progress entries into one list, newest first
    public static ArrayList<NoticeDealBean> dealResult(List<NoticeBean> original){
        // A null input or a NoticeBean with a null progressList contributes no rows, so the result
        // is never null and may be empty.
        ArrayList<NoticeDealBean> retList = new ArrayList<NoticeDealBean>();

        if(original != null){
            for(NoticeBean item : original){
                if(item.progressList != null) {
                    for (ProgressBean b : item.progressList) {
                        NoticeDealBean bean = new NoticeDealBean();
                        // welfareId comes from the parent notice; id, content, time and image come
                        // from each progress entry.
                        bean.welfareId = item.welfareId;
                        bean.id = b.id;
                        bean.content = b.content;
                        bean.progressTime = b.progressTime;
                        bean.imgUrl = b.imgUrl;
                        retList.add(bean);
                    }
                }
            }

            // Collections.sort is stable, so entries with equal progressTime keep their flattening
            // order.
            Collections.sort(retList, new Comparator<NoticeDealBean>() {
                @Override
                public int compare(NoticeDealBean lhs, NoticeDealBean rhs) {
                    // Sorts in descending order, with explicit comparisons that avoid overflow
                    // from subtracting long values. For example, with times 100 and 200,
                    // compare(100, 200) returns 1, so 200 comes first.
                    return lhs.progressTime > rhs.progressTime ? -1 : (lhs.progressTime == rhs.progressTime ? 0 : 1);
                }
            });
        }
        // Returns an empty list for null input, which leaves the screen's list empty after
        // clear().
        return retList;
    }
}
