/*
 * Loads a list of programs from the server once and shows each as a row with its title,
 * description, money left, donor count, logo and a progress bar. onViewCreated builds the request
 * queue and the adapter, then calls getHotProgramDatasFromNet only while the backing list is
 * empty. The Volley callback appends the result to mList4Program and posts PROGRAM_SUCCESS to
 * mHandler, which refreshes the adapter. Tapping a row opens the detail activity with that
 * program's id.
 */
package com.zalvafen.heartlinkworld.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalvafen.heartlinkworld.MyApp;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.adapter.CommonAdapter;
import com.zalvafen.heartlinkworld.adapter.ViewHolder;
import com.zalvafen.heartlinkworld.bean.ProgramInfoBean;
import com.zalvafen.heartlinkworld.bean.Response4Program;
import com.zalvafen.heartlinkworld.ui.Activity4ProgramDetailInfo;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.views.CustomListView;
import com.zalvafen.heartlinkworld.views.library.PullToRefreshBase;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TabFragment4ProgramList extends BaseFragment {

    public static final int PROGRAM_SUCCESS = 0xa;
    public static final int PROGRAM_FAILURE = 0xb;
    private static final String TAG = TabFragment4ProgramList.class.getSimpleName();
    public static final String TITLE = "title";
    /**
     * Replaced by the TITLE argument when arguments are present; otherwise it stays "Default".
     */
    private String mTitle = "Default";

    private RequestQueue requestQueue;

    private CustomListView mListView;
    private CommonAdapter<ProgramInfoBean> mAdapter4Program;
    /**
     * Backing list shared by the adapter, the click listener and the response callback; responses
     * append to it rather than replace it.
     */
    private List<ProgramInfoBean> mList4Program = new ArrayList<>();

    private MyApp myApp;

    /**
     * Keeps at most two decimals and drops trailing zeros, so 12.5 shows as "12.5", 3.456 as
     * "3.46" and 7.0 as "7".
     */
    private DecimalFormat df = new DecimalFormat("#.##");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE);
        }
        return View.inflate(getActivity(), R.layout.fragment_tasklist, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new queue is made each time the view is created, because onDestroyView stops the
        // previous one.
        requestQueue = Volley.newRequestQueue(getActivity());
        mListView = (CustomListView) view.findViewById(R.id.lv_task_list);
        myApp = (MyApp) getActivity().getApplication();

        findViewAndListener();

        // A retained fragment keeps its list when only the view is rebuilt; since responses
        // append, fetching again would add every program a second time.
        if (mList4Program.size() == 0) {
            getHotProgramDatasFromNet();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue tied to this view so that no further requests are sent from it.
        requestQueue.stop();
    }

    /**
     * 设置adapters 和listener
     */
    private void findViewAndListener() {
        //设置adapter
        mAdapter4Program = new CommonAdapter<ProgramInfoBean>(getActivity(), mList4Program, R.layout.item_task_list_fragment) {

            // Fills one recycled row; because rows are reused, every visibility set here has both
            // branches so a row never keeps the state of a previous bean.
            @Override
            public void convert(ViewHolder holder, ProgramInfoBean bean) {

                String peopleCount = getResources().getString(R.string.program_people_static);
                // The count is turned into a String so it can fill the resource's format
                // placeholder.
                String peopleStatic = String.format(peopleCount, bean.peopleNumber + "");

                String leftMoneyModel = getResources().getString(R.string.program_left_money);

                String money = df.format(bean.surplusMoney);
                String leftMoneyStr = String.format(leftMoneyModel, money);

                ImageView ivBottom = holder.getView(R.id.id_program_bottom);

                // The bottom image appears only on the last row, for example the row at position 4
                // of a five-item list.
                if (holder.getPosition() == mList4Program.size() - 1) {
                    ivBottom.setVisibility(View.VISIBLE);
                } else {
                    ivBottom.setVisibility(View.GONE);
                }


                holder
                        .setText(R.id.id_tv_program_title, bean.title)
                        .setText(R.id.id_tv_program_desc, bean.descr)
                        .setText(R.id.id_tv_program_left_money, leftMoneyStr)
                        .setText(R.id.id_tv_program_count_people, peopleStatic);

                // A positive remaining amount shows the unfinished badge; zero or less shows the
                // finished badge instead.
                if (bean.surplusMoney > 0.0f) {
                    holder.getView(R.id.id_program_finish).setVisibility(View.GONE);
                    holder.getView(R.id.id_program_unfinish).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.id_program_unfinish).setVisibility(View.GONE);
                    holder.getView(R.id.id_program_finish).setVisibility(View.VISIBLE);
                }

                ImageView ivLogo = holder.getView(R.id.iv_program_logo);
                // Uses the application-wide image loader held by MyApp, with the logo display
                // options from Utils.
                myApp.getImageLoader().displayImage(bean.samllImage, ivLogo, Utils.getImageLogoConfig());


                // Share already raised as a whole percent, truncated by the cast: countMoney 300
                // and surplusMoney 100 give 200 / 300 * 100 = 66.67, so the bar is set to 66.
                int percent = (int) ((bean.countMoney - bean.surplusMoney) / bean.countMoney * 100);
                ProgressBar pb = holder.getView(R.id.id_program_progress);
                pb.setProgress(percent);
            }
        };

        //设置模式
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setAdapter(mAdapter4Program);

        //设置监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击进入到项目详情的界面
                Intent intent = new Intent(getActivity(), Activity4ProgramDetailInfo.class);
                // The list position runs one ahead of mList4Program, so tapping position 1 opens
                // the first bean.
                intent.putExtra("id", mList4Program.get(position - 1).id);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 从网络获取 热门项目的 数据
     */
    public void getHotProgramDatasFromNet() {
        String url = UrlConfig.PROGRAM_DATA_URL;

        GsonRequest<Response4Program> gsonRequest = new GsonRequest<Response4Program>(
                Request.Method.GET,
                url,
                Response4Program.class,
                new Response.Listener<Response4Program>() {
                    @Override
                    public void onResponse(Response4Program response) {
                        // With null data nothing is added, yet a success message is still posted
                        // below.
                        if (response.data != null) {
                            mList4Program.addAll(response.data);
                        }
                        Message msg = mHandler.obtainMessage();
                        msg.what = PROGRAM_SUCCESS;
                        mHandler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure shows the error text in a toast and then posts PROGRAM_FAILURE.
                        showToast(error.getMessage());

                        Message msg = mHandler.obtainMessage();
                        msg.what = PROGRAM_FAILURE;
                        mHandler.sendMessage(msg);
                    }
                }) {
        };
        // Volley delivers both callbacks on the main thread, where the handler also runs.
        requestQueue.add(gsonRequest);
    }

    //消息处理
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only PROGRAM_SUCCESS is acted on; a failure message leaves the list as it was.
            switch (msg.what) {
                case PROGRAM_SUCCESS:
                    mAdapter4Program.notifyDataSetChanged();
                    break;
            }
        }
    };
}
