/*
 * Lists the user's donations. onCreate binds a CommonAdapter to mDatas, then getMyDonationDatas
 * shows a loading dialog and POSTs the profile id as "uid" to UrlConfig.MY_DONATION_DATA_URL. On
 * result 0 the returned items are appended to mDatas; every outcome posts a code to mHandler,
 * which dismisses the dialog and either refreshes the adapter and switches between the list and
 * the no-data view or shows a toast. Each row formats its update time and amount through
 * string-resource templates and has two buttons: one opens Activity4DonationPaper with the bean as
 * a serializable extra, the other opens Activity4ProgramDetailInfo with the bean's welfareId.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.adapter.CommonAdapter;
import com.zalvafen.heartlinkworld.adapter.ViewHolder;
import com.zalvafen.heartlinkworld.bean.MyDonationBean;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.Response4MyDonation;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Activity4MyDonation extends BaseActivity {
    private static final String TAG = Activity4MyDonation.class.getSimpleName();

    private ListView mListView;
    private View view4NoData;

    /**
     * Backing list the adapter reads directly, so any change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<MyDonationBean> mDatas = new ArrayList<>();
    private CommonAdapter<MyDonationBean> mAdapter;

    private RequestQueue requestQueue;

    /**
     * Codes sent from the Volley callbacks to mHandler.
     */
    private static final int DONATION_SUCCESS   = 0;
    private static final int DONATION_FAILURE   = 1;

    /**
     * Formats updateTime in the device's default time zone and locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_donation);

        // Must exist before getMyDonationDatas runs at the end of onCreate, since that call adds
        // to it.
        requestQueue = Volley.newRequestQueue(this);

        actionBarTitle.setText("我的捐款");

        findViewAndListener();

        getMyDonationDatas();
    }

    private void findViewAndListener() {
        mListView = (ListView) findViewById(R.id.lv_donation_my);

        view4NoData = findViewById(R.id.id_nodata);
        // Hidden until the first successful response shows whether the list is empty.
        view4NoData.setVisibility(View.GONE);

        mAdapter = new CommonAdapter<MyDonationBean>(this, mDatas, R.layout.item_my_donation) {
            @Override
            public void convert(ViewHolder holder, MyDonationBean bean) {
                holder.setText(R.id.id_mydonation_title, bean.title);

                String strOriginal = getResources().getString(R.string.mydonation_time);
                // updateTime is read as milliseconds since the epoch by Date(long).
                String timeStr = sdf.format(new Date(bean.updateTime));
                // mydonation_time is a format template whose placeholder receives the formatted
                // time.
                String tempFinal = String.format(strOriginal, timeStr);
                holder.setText(R.id.id_mydonation_time, tempFinal);
                String moneyModel = getResources().getString(R.string.mydonation_money);
                // The amount is inserted into the mydonation_money template in the same way.
                String moneyStr = String.format(moneyModel, bean.money);
                holder.setText(R.id.id_mydonation_money, moneyStr);

                ImageView ivPaper = holder.getView(R.id.id_mydonation_check_paper);
                // Rows are recycled, so each bind writes the current bean into the tag and the
                // click handler reads it back at click time, which keeps it matched to the row on
                // screen.
                ivPaper.setTag(bean);
                holder.setOnClickListener(R.id.id_mydonation_check_paper, new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(Activity4MyDonation.this, Activity4DonationPaper.class);
                        MyDonationBean bean = (MyDonationBean) paramView.getTag();
                        // Passing the bean through putSerializable requires MyDonationBean to be
                        // Serializable.
                        bundle.putSerializable(Activity4DonationPaper.DATA_TAG, bean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                ImageView ivProgress = holder.getView(R.id.id_mydonation_new_progress);
                // Same tag approach as the paper button, here used only for welfareId.
                ivProgress.setTag(bean);
                holder.setOnClickListener(R.id.id_mydonation_new_progress, new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        Intent intent = new Intent();
                        intent.setClass(Activity4MyDonation.this, Activity4ProgramDetailInfo.class);
                        // The detail screen receives the project under the extra key "id".
                        intent.putExtra("id", ((MyDonationBean)paramView.getTag()).welfareId);
                        startActivity(intent);
                    }
                });
            }
        };

        mListView.setAdapter(mAdapter);
    }

    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // Closes the loading dialog before branching, so it is dismissed on success and on
            // failure.
            dismissLoadingDialog();
            switch (msg.what){
                case DONATION_SUCCESS:
                    mAdapter.notifyDataSetChanged();
                    // An empty result shows the no-data view in place of the list; otherwise the
                    // list is shown again.
                    if(mDatas.size() < 1) {
                        view4NoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }else {
                        view4NoData.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    break;
                case DONATION_FAILURE:
                    // On failure the list and its visibility stay as they were and only a toast
                    // appears.
                    showToast("服务器繁忙");
                    break;
                default:
                    break;
            }
        };
    };


    protected void getMyDonationDatas(){
        // The dialog stays up until mHandler handles the response.
        showLoadingDialog(R.string.loading);

        String url = UrlConfig.MY_DONATION_DATA_URL;
        GsonRequest<Response4MyDonation> gsonRequest = new GsonRequest<Response4MyDonation>(Request.Method.POST,url , Response4MyDonation.class, new Response.Listener<Response4MyDonation>() {
            @Override
            public void onResponse(Response4MyDonation response) {
                LogF.d(TAG, "我的捐款 ： " + response.toString());
                Message msg = mHandler.obtainMessage();

                // Only result 0 is success; any other value or a network error leads to
                // DONATION_FAILURE.
                if(response.result == 0){
                    // A null data list still reports success, so an empty mDatas leads to the
                    // no-data view.
                    if(response.data != null)
                        mDatas.addAll(response.data);
                    msg.what = DONATION_SUCCESS;
                }else {
                    msg.what = DONATION_FAILURE;
                }

                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogF.d(TAG, "我的捐款 ： " + " onErrorResponse");
                Message msg = mHandler.obtainMessage();
                msg.what = DONATION_FAILURE;
                mHandler.sendMessage(msg);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String,String>();
                // Reads the profile when the request builds its body, and sends no uid if there is
                // none.
                PersonInfoBean bean = Utils.getProfile(Activity4MyDonation.this);
                if(bean != null){
                    map.put("uid", ""+bean.id);
                }
                return map;
            }
        };

        requestQueue.add(gsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops dispatching so no callback touches this activity after destruction.
        requestQueue.stop();
    }
}
