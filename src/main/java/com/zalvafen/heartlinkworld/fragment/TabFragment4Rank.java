/*
 * Shows two donation rankings, an overall one and today's, switched by two radio buttons that
 * toggle which of two lists is visible. onViewCreated wires the views and adapters, then starts
 * both POST requests, each sending the stored profile's uid when a profile exists. Each response
 * replaces its own list when the server reports result 0, stores a marker in ACache, and posts a
 * message to mHandler. The handler updates visibility only for the tab that is checked, then
 * refreshes that ranking's adapter. When the shown ranking has no entries, a no-data view takes
 * the list's place.
 */
package com.zalvafen.heartlinkworld.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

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
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.RankBean;
import com.zalvafen.heartlinkworld.bean.Response4Rank;
import com.zalvafen.heartlinkworld.utils.ACache;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabFragment4Rank extends Fragment {

    private static final String TAG = TabFragment4Rank.class.getSimpleName();
    public static final String TITLE = "title";
    /**
     * Replaced by the TITLE argument when arguments are present; otherwise it stays "Default".
     */
    private String mTitle = "Default";

    private ListView mListViewAll;
    private ListView mListviewToady;
    private RadioButton rbAll;
    private RadioButton rbToady;
    private View view4Nodata;
    /**
     * Keys under which a marker string is put into ACache after a successful response.
     */
    private static final String DATA_TODAY = "DATA_TODAY";
    private static final String DATA_ALL = "DATA_ALL";


    private MyApp myApp;

    private RequestQueue requestQueue;
    private ACache mCache;

    private CommonAdapter<RankBean> mAdapterRankAll;
    private CommonAdapter<RankBean> mAdapterRankToady;
    /**
     * Message codes posted by the request callbacks to mHandler; only the two SUCCESS codes are
     * handled.
     */
    private static final int TODAY_SUCCESS = 0;
    private static final int TODAY_FAILURE = 1;
    private static final int ALL_SUCCESS = 2;
    private static final int ALL_FAILURE = 3;

    /**
     * Backing lists for the two adapters; a successful response clears and refills them in place
     * so that the adapters keep the same list object.
     */
    private ArrayList<RankBean> mDatas4Toady = new ArrayList<>();
    private ArrayList<RankBean> mDatas4All = new ArrayList<>();

    /**
     * Keeps at most two decimals and drops trailing zeros, so 1520.0 shows as "1520" and 8.333 as
     * "8.33".
     */
    private DecimalFormat df = new DecimalFormat("#.##");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE);
        }
        return View.inflate(getActivity(), R.layout.activity_rank_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh queue is built for each view, because onDestroyView stops the previous one.
        requestQueue = Volley.newRequestQueue(getActivity());
        myApp = (MyApp) getActivity().getApplication();
        mCache = ACache.get(getActivity());


        findViewAndListener(view);
        // Both requests run at the same time on one queue, so their responses may arrive in either
        // order; the handler copes with either.
        getRankDatas4All();
        getRankDatas4Today();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue tied to this view so that no further requests are sent from it.
        requestQueue.stop();
    }

    /**
     * 设置View和listener
     */
    private void findViewAndListener(View view) {
        rbAll = (RadioButton) view.findViewById(R.id.rb_all);
        rbToady = (RadioButton) view.findViewById(R.id.rb_today);

        mListViewAll = (ListView) view.findViewById(R.id.lv_rank_all);
        mListviewToady = (ListView) view.findViewById(R.id.lv_rank_today);

        // Taken together, these two calls leave the today list hidden at start.
        mListviewToady.setVisibility(View.VISIBLE);
        mListviewToady.setVisibility(View.GONE);


        view4Nodata = view.findViewById(R.id.id_rank_no_data);
        view4Nodata.setVisibility(View.GONE);

        //监听：
        rbToady.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only the newly checked button acts; the unchecked one gets a call with false and
                // does nothing.
                if (isChecked) {
                    rbToady.setTextColor(Color.parseColor("#ffffff"));
                    rbAll.setTextColor(Color.parseColor("#ff0000"));

                    mListViewAll.setVisibility(View.GONE);
                    mListviewToady.setVisibility(View.VISIBLE);

                    // With no entries yet, the no-data view replaces the today list; it stays
                    // until TODAY_SUCCESS brings data while this tab is checked.
                    if (mDatas4Toady.size() < 1) {
                        view4Nodata.setVisibility(View.VISIBLE);
                        mListviewToady.setVisibility(View.GONE);
                    }else{
                        view4Nodata.setVisibility(View.GONE);
                    }

                }
            }
        });


        // rbAll.performClick() below checks this button; if that changes its state, this listener
        // runs while mDatas4All is still empty, so the no-data view shows until ALL_SUCCESS
        // arrives.
        rbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Mirrors the today listener with the colours swapped: the checked button's text
                // is white and the other's is red.
                if (isChecked) {
                    rbToady.setTextColor(Color.parseColor("#ff0000"));
                    rbAll.setTextColor(Color.parseColor("#ffffff"));

                    mListViewAll.setVisibility(View.VISIBLE);
                    mListviewToady.setVisibility(View.GONE);

                    if (mDatas4All.size() < 1) {
                        view4Nodata.setVisibility(View.VISIBLE);
                        mListViewAll.setVisibility(View.GONE);
                    }else{
                        view4Nodata.setVisibility(View.GONE);
                    }
                }
            }
        });

        //默认选中 总榜
        rbAll.performClick();

        //设置adapters：总排行
        mAdapterRankAll = new CommonAdapter<RankBean>(getActivity(), mDatas4All, R.layout.item_rank_list) {

            // Shows the avatar with round image options, the nickname and the donated total.
            @Override
            public void convert(ViewHolder holder, RankBean bean) {

                ImageView ivAvartar = holder.getView(R.id.iv_rank_avatar);
                myApp.getImageLoader().displayImage(bean.headImgUrl, ivAvartar, Utils.getRoundImageConfig());
                holder.setText(R.id.tv_rank_username, bean.nickName);

                String strOriginal = getResources().getString(R.string.rank_money);
                String moneyStr = df.format(bean.countMoney);
                // The formatted amount fills the placeholder of the rank_money resource, for
                // example countMoney 25.5 gives "25.5".
                String donationMoney = String.format(strOriginal, moneyStr);

                holder.setText(R.id.tv_rank_donation_counts, donationMoney);
            }
        };
        mListViewAll.setAdapter(mAdapterRankAll);


        //今日排行
        mAdapterRankToady = new CommonAdapter<RankBean>(getActivity(), mDatas4Toady, R.layout.item_rank_list) {

            // Same row layout and binding as the overall ranking, applied to today's list.
            @Override
            public void convert(ViewHolder holder, RankBean bean) {

                ImageView ivAvartar = holder.getView(R.id.iv_rank_avatar);
                myApp.getImageLoader().displayImage(bean.headImgUrl, ivAvartar, Utils.getRoundImageConfig());
                holder.setText(R.id.tv_rank_username, bean.nickName);

                String strOriginal = getResources().getString(R.string.rank_money);
                String moneyStr = df.format(bean.countMoney);
                String donationMoney = String.format(strOriginal, moneyStr);

                holder.setText(R.id.tv_rank_donation_counts, donationMoney);
            }
        };
        mListviewToady.setAdapter(mAdapterRankToady);

    }

    /**
     * 从网络获取今日排行榜的数据
     */
    protected void getRankDatas4Today() {
        String url = UrlConfig.RANK_TODAY_DATA_URL;

        GsonRequest<Response4Rank> gsonRequest = new GsonRequest<Response4Rank>(
                Request.Method.POST,
                url,
                Response4Rank.class,
                new Response.Listener<Response4Rank>() {
                    @Override
                    public void onResponse(Response4Rank response) {

                        LogF.d(TAG, " 获取今日排行榜  ： " + response.toString());

                        Message msg = mHandler.obtainMessage();
                        // Only result 0 counts as success; any other value posts TODAY_FAILURE,
                        // which the handler ignores, so the old entries stay.
                        if (response.result == 0) {
                            // With result 0 but null data the list keeps its old entries, yet
                            // TODAY_SUCCESS is still posted.
                            if (response.data != null) {
                                mDatas4Toady.clear();
                                mDatas4Toady.addAll(response.data);
                                // The cache marker is written only when data was actually stored.
                                mCache.put(DATA_TODAY, "toady", 600);
                            }
                            msg.what = TODAY_SUCCESS;
                        } else {
                            msg.what = TODAY_FAILURE;
                        }
                        mHandler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network or parse errors post TODAY_FAILURE, which leaves the list and
                        // views unchanged.
                        Message msg = mHandler.obtainMessage();
                        msg.what = TODAY_FAILURE;
                        mHandler.sendMessage(msg);
                    }
                }) {//请求参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                //参数 id
                PersonInfoBean bean = Utils.getProfile(getActivity());
                // With no stored profile no uid is sent, and the map goes out empty.
                if (bean != null) {
                    params.put("uid", bean.id + "");
                }
                return params;
            }
        };

        requestQueue.add(gsonRequest);
    }

    /**
     * 从网络获取所有获取排行榜的数据
     */
    protected void getRankDatas4All() {
        String url = UrlConfig.RANK_ALL_DATA_URL;

        GsonRequest<Response4Rank> gsonRequest = new GsonRequest<Response4Rank>(
                Request.Method.POST,
                url,
                Response4Rank.class,
                new Response.Listener<Response4Rank>() {
                    @Override
                    public void onResponse(Response4Rank response) {

                        Message msg = mHandler.obtainMessage();
                        LogF.d(TAG, " 获取 所有排行榜  ： " + response.toString());

                        // Same result rule as today's request: only result 0 with non-null data
                        // replaces mDatas4All.
                        if (response.result == 0) {
                            if (response.data != null) {
                                mDatas4All.clear();
                                mDatas4All.addAll(response.data);
                                mCache.put(DATA_ALL, "all", 600);
                            }
                            msg.what = ALL_SUCCESS;
                        } else {
                            msg.what = ALL_FAILURE;
                        }
                        mHandler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors post ALL_FAILURE, which the handler does not act on.
                        Message msg = mHandler.obtainMessage();
                        msg.what = ALL_FAILURE;
                        mHandler.sendMessage(msg);
                    }
                }) {//请求参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                //参数 id
                PersonInfoBean bean = Utils.getProfile(getActivity());
                // The uid comes from the profile saved by Utils, read again each time the body is
                // built.
                if (bean != null) {
                    params.put("uid", bean.id + "");
                }
                return params;
            }
        };

        requestQueue.add(gsonRequest);
    }

    //消息处理
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            // The message codes come from the Volley callbacks; both FAILURE codes fall through
            // with no case.
            switch (msg.what) {
                case TODAY_SUCCESS:
                    // Visibility changes only when this tab is shown, so a late today response
                    // can't hide the overall list; the radio listener redoes the check on a later
                    // switch.
                    if (rbToady.isChecked()) {
                        if (mDatas4Toady.size() < 1) {
                            view4Nodata.setVisibility(View.VISIBLE);
                            mListviewToady.setVisibility(View.GONE);
                        } else {
                            view4Nodata.setVisibility(View.GONE);
                            mListviewToady.setVisibility(View.VISIBLE);
                        }
                    }
                    // The adapter is refreshed even for a hidden tab, so its rows are current when
                    // the tab is selected.
                    mAdapterRankToady.notifyDataSetChanged();
                    break;

                case ALL_SUCCESS:
                    // Same visibility rule for the overall list, applied only while rbAll is
                    // checked.
                    if (rbAll.isChecked()) {
                        if (mDatas4All.size() < 1) {
                            view4Nodata.setVisibility(View.VISIBLE);
                            mListViewAll.setVisibility(View.GONE);
                        } else {
                            view4Nodata.setVisibility(View.GONE);
                            mListViewAll.setVisibility(View.VISIBLE);
                        }
                    }

                    mAdapterRankAll.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Shows a short toast with the given text in the host activity.
     */
    public void showToast(String content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }
}
