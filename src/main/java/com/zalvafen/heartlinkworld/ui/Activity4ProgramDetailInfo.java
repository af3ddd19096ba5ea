/*
 * Shows the details of one program whose id arrives in the launching intent, and lets the user
 * share it, donate to it and open related children. getProgramDetail loads a ProgramDetailBean
 * from ACache under a per-id key, or requests it with Volley when nothing is cached. Either path
 * stores the bean in mBean4Program, copies its detail list into the list shared with the produce
 * adapter, and posts DETAIL_SUCCESS to mHandler, whose handler then calls updateView to fill every
 * widget. Donations go from the amount popup to payMoney4HelpPers, and a successful reply opens
 * the returned payment URL in a web view.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.adapter.CommonAdapter;
import com.zalvafen.heartlinkworld.adapter.ViewHolder;
import com.zalvafen.heartlinkworld.bean.PayBean;
import com.zalvafen.heartlinkworld.bean.PeopleBean;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.ProgramDetailBean;
import com.zalvafen.heartlinkworld.bean.ProgramDetailSubItemBean;
import com.zalvafen.heartlinkworld.bean.ProgressBean;
import com.zalvafen.heartlinkworld.bean.RelationBean;
import com.zalvafen.heartlinkworld.bean.Response4PayBean;
import com.zalvafen.heartlinkworld.bean.Response4ProgramDetail;
import com.zalvafen.heartlinkworld.bean.WefareBean;
import com.zalvafen.heartlinkworld.utils.ACache;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.views.HorizontalScrollViewAdapter;
import com.zalvafen.heartlinkworld.views.MyHorizontalScrollView;
import com.zalvafen.heartlinkworld.views.PopupWindow4PayMoney;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity4ProgramDetailInfo extends BaseActivity
{
    /**
     * Widgets looked up once in findViewAndListener and filled by updateView.
     */
    private TextView tvDetailTitle;
    private TextView tvDetailFinalTime, tvDetailFinalMoney, tvDetailHasMoney, tvDetailPeopleCount, tvDetailJinZhan;
    private TextView tvDetailThankPersCounts;
    private ProgressBar pbDetailProgress;
    private TextView tvDetailProTitle, tvDetailProStartTime, tvDetailProInitiator, tvDetailProSummary;

    private TextView tvAttentionOrNot, tvDonation;

    private View viewShare;
    private View viewProgressArea;

    /**
     * Widgets for the most recent progress entry, which is element 0 of progressList.
     */
    private TextView LastTvTime, LastTvContent;
    private ImageView LastIvImg;

    private View mContentView;
    private View view4GetMoreProgressDetail;

    private MyHorizontalScrollView mHorizontalScrollView;
    private ScrollView mScrollView;
    private ListView mListView4Produce;

    private View tvThanksArea, lastViewLineUper;
    private View view4AvatarArea;
    private ImageView ivTopLogo;

    /**
     * Head image URLs of the listed people, rebuilt on each updateView and handed to the
     * horizontal portrait strip.
     */
    private List<String> mDatas4Portaits = new ArrayList<>();

    /**
     * The same list instance backs mAdapter4Produce, so it is cleared and refilled in place and
     * the adapter is then notified rather than replaced.
     */
    private List<ProgramDetailSubItemBean> mDatas4Produce = new ArrayList<>();

    private CommonAdapter<ProgramDetailSubItemBean> mAdapter4Produce;

    /**
     * Shows at most two decimals and drops trailing zeros, so 750.0 prints as "750" and 750.5 as
     * "750.5".
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Used for the end and start dates, whose bean fields are treated as epoch milliseconds by new
     * Date(long).
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private static final String TAG = Activity4ProgramDetailInfo.class.getSimpleName();
    /**
     * Message codes for mHandler: the detail load and the payment request each report success or
     * failure through it.
     */
    private static final int DETAIL_SUCCESS = 0;
    private static final int DETAIL_FAILURE = 1;
    private static final int PAY_FAILURE = 8;
    private static final int PAY_SUCCESS = 9;
    private Button btnRelation;
    private LinearLayout llRelation;
    private ListView listViewRelation;

    private ProgramDetailBean mBean4Program;
    private ACache mCache;
    /**
     * Starts as a prefix and becomes the per-program cache key in onCreate, e.g. id 42 gives
     * "CACHE_DATAS42".
     */
    public String CACHE_DATAS_ID = "CACHE_DATAS";
    private int mProgramId;
    private HorizontalScrollViewAdapter mAdapter4Portrait;


    /**
     * Created in onCreate and stopped in onDestroy; both the detail and payment requests go
     * through it.
     */
    private RequestQueue requestQueue;
    private int numMoney4Donation = 0;

    /**
     * Backs mAdapterRelation; item clicks index into it by list position.
     */
    private List<RelationBean> mRelationList = new ArrayList<>();
    private CommonAdapter<RelationBean> mAdapterRelation;


    /**
     * The order matters: the cache key must carry the id, and the queue and views must exist
     * before getProgramDetail runs, because that call may read the cache and queue a handler
     * message at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail_layout);
        actionBarTitle.setText("项目详情");
        // A missing extra falls back to 0, so the key becomes "CACHE_DATAS0".
        mProgramId = getIntent().getIntExtra("id", 0);
        CACHE_DATAS_ID = CACHE_DATAS_ID + mProgramId;
        requestQueue = Volley.newRequestQueue(this);
        findViewAndListener();
        mCache = ACache.get(this);
        getProgramDetail(mProgramId);

        // Posting defers the scroll until after the pending layout pass, so the view opens at its
        // top instead of wherever the nested lists pushed it.
        mScrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Binds every widget and wires the click handlers and both list adapters; all later methods
     * rely on these fields being set.
     */
    private void findViewAndListener()
    {
        mContentView = findViewById(R.id.id_detail_content_view);
        view4GetMoreProgressDetail = findViewById(R.id.ll_get_progress_more);
        mScrollView = (ScrollView) findViewById(R.id.sv_content);
        mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
        tvDetailFinalMoney = (TextView) findViewById(R.id.id_detail_final_found);
        tvDetailFinalTime = (TextView) findViewById(R.id.id_detail_fianl_time);
        tvDetailHasMoney = (TextView) findViewById(R.id.id_detail_has_money);
        tvDetailPeopleCount = (TextView) findViewById(R.id.id_detail_people_count);
        pbDetailProgress = (ProgressBar) findViewById(R.id.id_detail_progress);
        tvDetailTitle = (TextView) findViewById(R.id.id_detail_title);
        tvDetailJinZhan = (TextView) findViewById(R.id.id_detail_tv_jinzhan);
        tvDonation = (TextView) findViewById(R.id.id_detail_donation);
        tvDetailThankPersCounts = (TextView) findViewById(R.id.id_detail_thank_pers_counts);

        tvDetailProTitle = (TextView) findViewById(R.id.id_detail_pro_title);
        tvDetailProStartTime = (TextView) findViewById(R.id.id_detail_pro_start_time);
        tvDetailProInitiator = (TextView) findViewById(R.id.id_detail_pro_initer);
        tvDetailProSummary = (TextView) findViewById(R.id.id_detail_pro_summary);

        tvThanksArea = findViewById(R.id.id_detail_thanks_area);
        lastViewLineUper = findViewById(R.id.id_line_upper);

        LastIvImg = (ImageView) findViewById(R.id.iv_progress_pic);
        LastTvContent = (TextView) findViewById(R.id.id_progress_desc);
        LastTvTime = (TextView) findViewById(R.id.id_progress_date);
        lastViewLineUper.setVisibility(View.INVISIBLE);
        viewProgressArea = findViewById(R.id.id_progress_area);

        ivTopLogo = (ImageView) findViewById(R.id.id_detail_top_logo);
        tvAttentionOrNot = (TextView) findViewById(R.id.id_detial_tv_attention);
        view4AvatarArea = findViewById(R.id.id_avatar_area);
        viewShare = findViewById(R.id.id_detail_share_btn);
        // Passes the program's wefare object to the share screen; it reads mBean4Program, which is
        // only set once a detail load succeeds.
        viewShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(Activity4ProgramDetailInfo.this, Activity4WeixinShare.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Activity4WeixinShare.SHARE_DATA, mBean4Program.wefare);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tvDonation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramView)
            {
                popSelectMoneyWindow();
            }
        });

        // Opens the full progress list, passing the title, the large image and the whole
        // progressList from the loaded bean.
        view4GetMoreProgressDetail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Activity4ProgramDetailInfo.this, Activity4OneTaskProgress.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", mBean4Program.wefare.title);
                bundle.putString(Activity4OneTaskProgress.LOGO_TAG, mBean4Program.wefare.bigImage);
                bundle.putSerializable(Activity4OneTaskProgress.DATA_TAG, mBean4Program.progressList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mListView4Produce = (ListView) findViewById(R.id.lv_program_produce);
        mAdapter4Produce = new CommonAdapter<ProgramDetailSubItemBean>(this, mDatas4Produce, R.layout.item_program_produce)
        {

            // Text and image are each shown only when non-empty. The GONE branches matter because
            // rows are recycled, so a row reused from an item that had content must hide that
            // content again.
            @Override
            public void convert(ViewHolder holder, ProgramDetailSubItemBean bean)
            {
                TextView tv = holder.getView(R.id.tv_produce_txt);
                ImageView ivLogo = holder.getView(R.id.iv_produce_img);

                if (!TextUtils.isEmpty(bean.content))
                {
                    tv.setText(bean.content);
                    tv.setVisibility(View.VISIBLE);
                } else
                {
                    tv.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(bean.imgUrl))
                {
                    ImageLoader.getInstance().displayImage(bean.imgUrl, ivLogo, Utils.getImageLogoConfig());
                    ivLogo.setVisibility(View.VISIBLE);
                } else
                {
                    ivLogo.setVisibility(View.GONE);
                }
            }
        };
        mListView4Produce.setAdapter(mAdapter4Produce);

        llRelation = (LinearLayout) findViewById(R.id.ll_relation);
        btnRelation = (Button) findViewById(R.id.btn_relation);
        listViewRelation = (ListView) findViewById(R.id.lv_relation);

        // Request code 10; onActivityResult checks only the result code, not this value.
        btnRelation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Activity4ProgramDetailInfo.this, Activity4RelationChildren.class);
                startActivityForResult(intent,10);
            }
        });

        // Each relation row shows the user's head image and name next to the child's head image,
        // name and school.
        mAdapterRelation = new CommonAdapter<RelationBean>(this, mRelationList, R.layout.item_relation)
        {
            @Override
            public void convert(ViewHolder holder, RelationBean bean)
            {
                ImageView ivUserHead = holder.getView(R.id.iv_user_head_image);
                TextView tvUserName = holder.getView(R.id.tv_user_name);
                ImageView ivChildHead = holder.getView(R.id.iv_child_head_image);
                TextView tvChildName = holder.getView(R.id.tv_child_name);
                TextView tvChildSchool = holder.getView(R.id.tv_child_school);

                ImageLoader.getInstance().displayImage(bean.userHeadImage, ivUserHead, Utils.getImageLogoConfig());
                tvUserName.setText(bean.userName);
                ImageLoader.getInstance().displayImage(bean.childHeadImage, ivChildHead, Utils.getImageLogoConfig());
                tvChildName.setText(bean.childName);
                tvChildSchool.setText(bean.schoolName);
            }
        };
        listViewRelation.setAdapter(mAdapterRelation);
        // Opens the child detail screen for the clicked row with its childId and a
        // "program_detail" source tag.
        listViewRelation.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                Intent intent = new Intent(Activity4ProgramDetailInfo.this, Activity4ChildDetail.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", mRelationList.get(i).childId);
                bundle.putString("source", "program_detail");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * A cache hit skips the network and the loading dialog entirely. The message is still sent
     * through mHandler, so updateView runs later on the handler's thread and not inside this call.
     */
    protected void getProgramDetail(int programId)
    {
        ProgramDetailBean bean = (ProgramDetailBean) mCache.getAsObject(CACHE_DATAS_ID);
        if (bean != null)
        {
            Message msg = mHandler.obtainMessage();
            msg.what = DETAIL_SUCCESS;
            mBean4Program = bean;
            // A null detailList leaves mDatas4Produce as it was rather than clearing it.
            if (bean.detailList != null)
            {
                mDatas4Produce.clear();
                mDatas4Produce.addAll(bean.detailList);
            }
            mHandler.sendMessage(msg);
        } else
        {
            // Shown only on the network path; the handler dismisses it on every message it
            // handles.
            showLoadingDialog(R.string.loading);
            String url = UrlConfig.DETAIL_PROGRAM_DATA_URL;
            GsonRequest<Response4ProgramDetail> gsonRequest = new GsonRequest<Response4ProgramDetail>(Request.Method.DEPRECATED_GET_OR_POST
                    , url, Response4ProgramDetail.class
                    , new Response.Listener<Response4ProgramDetail>()
            {
                @Override
                public void onResponse(Response4ProgramDetail response)
                {
                    LogF.d(TAG, "获取项目详细信息：  + " + response.toString());
                    Message msg = mHandler.obtainMessage();
                    // A result code of 0 counts as success; any other code becomes DETAIL_FAILURE,
                    // which toasts and closes the screen.
                    if (response.result == 0)
                    {
                        ProgramDetailBean bean = response.data;
                        // updateView dereferences wefare right away, so a reply missing the bean
                        // or its wefare ends the activity here and sends no handler message.
                        if (bean == null || bean.wefare == null)
                        {
                            showToast("服务器繁忙");
                            finish();
                            return;
                        }
                        // Stored under the per-program key, so the next open within the cache
                        // lifetime takes the cache branch above.
                        mCache.put(CACHE_DATAS_ID, bean, 30);
                        mBean4Program = bean;
                        if (mBean4Program.detailList != null)
                        {
                            mDatas4Produce.clear();
                            mDatas4Produce.addAll(mBean4Program.detailList);
                        }
                        msg.what = DETAIL_SUCCESS;
                    } else
                    {
                        msg.what = DETAIL_FAILURE;
                    }
                    mHandler.sendMessage(msg);
                }
            }, new Response.ErrorListener()
            {
                // Network and parse errors are treated the same as a non-zero result code.
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Message msg = mHandler.obtainMessage();
                    msg.what = DETAIL_FAILURE;
                    mHandler.sendMessage(msg);
                }
            })
            {
                // Volley builds the body from this map when it sends the request, so the profile
                // is read at that point; "uid" is sent only when a profile exists.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String, String> map = new HashMap<>();
                    map.put("id", "" + programId);
                    PersonInfoBean bean = Utils.getProfile(Activity4ProgramDetailInfo.this);
                    if (bean != null)
                    {
                        map.put("uid", "" + bean.id);
                    }
                    return map;
                }
            };
            requestQueue.add(gsonRequest);
        }
    }

    /**
     * Any caller returning RELATION_ADD_SUCESS drops the cached copy first, so getProgramDetail is
     * forced to fetch the updated relation data from the network.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity4ChildDetail.RELATION_ADD_SUCESS){
            mCache.remove(CACHE_DATAS_ID);
            getProgramDetail(mProgramId);
        }
    }

    /**
     * Fills every section from mBean4Program, so it must run only after a successful load has set
     * that field and its wefare.
     */
    public void updateView()
    {
        WefareBean bean = mBean4Program.wefare;

        ImageLoader.getInstance().displayImage(bean.bigImage, ivTopLogo, Utils.getImageLogoConfigWithoutRound());
        tvDetailTitle.setText(bean.title);
        // Each label comes from a string resource holding a format placeholder; the value is
        // spliced in with String.format.
        String strOriginal = getResources().getString(R.string.program_detail_end_time);
        String temp = sdf.format(new Date(bean.endTime));
        String tempFinal = String.format(strOriginal, temp);

        tvDetailFinalTime.setText(tempFinal);

        String finalMoneyModel = getResources().getString(R.string.program_detail_final_money);
        String finalMoneyStr = String.format(finalMoneyModel , bean.countMoney + "");
        tvDetailFinalMoney.setText(finalMoneyStr);

        String donationTimesModel = getResources().getString(R.string.program_detail_dona_times);
        String donationTimesStr = String.format(donationTimesModel , mBean4Program.welfareNumber + "");
        tvDetailPeopleCount.setText(donationTimesStr);

        String hasMoneyModel = getResources().getString(R.string.program_detail_has_money);
        // The raised amount is countMoney minus surplusMoney, formatted with df.
        String money = df.format(bean.countMoney - mBean4Program.surplusMoney);
        String hasMoneyStr = String.format(hasMoneyModel , money);
        tvDetailHasMoney.setText(hasMoneyStr);


        tvDetailThankPersCounts.setText(mBean4Program.peopleNumber + "");
        // The share of the target already raised. The int cast below drops any fraction, so a rate
        // of 0.756 becomes 75, and that number drives both the percent label and the progress bar.
        float raisedRate = (float) ((bean.countMoney - mBean4Program.surplusMoney) / bean.countMoney);
        int percent = (int) (raisedRate * 100);
        String percentModel = getResources().getString(R.string.program_detail_progress_percent);
        String percentStr = String.format(percentModel , percent + "");
        // The "%" sign is added after formatting, so the resource string itself does not carry it.
        tvDetailJinZhan.setText(percentStr+"%");

        pbDetailProgress.setProgress(percent);
        // An attention value of 0 selects the disabled red background; any other value selects the
        // active one.
        if (mBean4Program.attention == 0)
        {
            tvAttentionOrNot.setText("未关注");
            tvAttentionOrNot.setBackgroundResource(R.drawable.bg_red_disable);
        } else
        {
            tvAttentionOrNot.setText("关注");
            tvAttentionOrNot.setBackgroundResource(R.drawable.bg_red);
        }

        tvDetailProTitle.setText(bean.title);

        String initiatorModel = getResources().getString(R.string.detail_pro_initor);
        String initiatorStr = String.format(initiatorModel , bean.initiator+"");
        tvDetailProInitiator.setText(initiatorStr);
        String startTimeModel = getResources().getString(R.string.detail_pro_start_time);
        String dateStr = sdf.format(new Date(bean.startTime));
        String startTimeStr = String.format(startTimeModel , dateStr+"");
        tvDetailProStartTime.setText(startTimeStr);

        String summaryModel = getResources().getString(R.string.detail_pro_summary);
        String summaryStr = String.format(summaryModel , bean.summary+"");
        tvDetailProSummary.setText(summaryStr);

        // Null entries are skipped, and a new portrait adapter is built on each call. With no
        // people listed, both the avatar strip and the thanks area are hidden.
        if (mBean4Program.peopleList != null && mBean4Program.peopleList.size() > 0)
        {
            mDatas4Portaits.clear();
            for (PeopleBean item : mBean4Program.peopleList)
            {
                if (item != null)
                {
                    mDatas4Portaits.add(item.headImgUrl);
                }
            }

            mAdapter4Portrait = new HorizontalScrollViewAdapter(this, mDatas4Portaits);
            // Clicks on portraits are accepted but do nothing.
            mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener()
            {
                @Override
                public void onClick(View view, int position)
                {
                }
            });

            mHorizontalScrollView.initDatas(mAdapter4Portrait);
            view4AvatarArea.setVisibility(View.VISIBLE);
        } else
        {
            view4AvatarArea.setVisibility(View.GONE);
            tvThanksArea.setVisibility(View.GONE);
        }

        if (mBean4Program.progressList != null && mBean4Program.progressList.size() > 0)
        {
            // This local formatter shadows the field and uses a longer date pattern only for the
            // progress date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd号");
            // Element 0 is treated as the latest entry; the order comes from the server's list.
            ProgressBean lastProgress = mBean4Program.progressList.get(0);
            String lastTimeStr = sdf.format(new Date(lastProgress.progressTime));
            LastTvTime.setText(lastTimeStr);
            ImageLoader.getInstance().displayImage(lastProgress.imgUrl, LastIvImg, Utils.getImageLogoConfig());
            LastTvContent.setText(lastProgress.content);
        } else
        {
            viewProgressArea.setVisibility(View.GONE);
        }

        // 0 hides the relation section, 1 shows it with an enabled button, and 2 shows it with a
        // disabled grey button. Any other value leaves the section's visibility and button as they
        // already were.
        if(mBean4Program.relationFlag == 0){
            llRelation.setVisibility(View.GONE);
        }else if(mBean4Program.relationFlag == 1){
            btnRelation.setEnabled(true);
            btnRelation.setBackgroundDrawable(getResources().getDrawable(R.drawable.jiedui));
            llRelation.setVisibility(View.VISIBLE);
        }else if(mBean4Program.relationFlag == 2){
            btnRelation.setEnabled(false);
            btnRelation.setBackgroundDrawable(getResources().getDrawable(R.drawable.jiedui_hui));
            llRelation.setVisibility(View.VISIBLE);
        }

        // Only non-null relations are copied. A null or empty list leaves mRelationList and the
        // rows already shown unchanged.
        if(mBean4Program.relationList!=null && mBean4Program.relationList.size()>0){
            mRelationList.clear();
            for(RelationBean item:mBean4Program.relationList){
                if(item != null){
                    mRelationList.add(item);
                }
            }
            mAdapterRelation.notifyDataSetChanged();
        }

    }


    /**
     * Without a stored profile the user is sent to the login screen instead. Otherwise the amount
     * popup is anchored to the bottom centre of the content view, and the amount and name it
     * reports are forwarded to payMoney4HelpPers.
     */
    protected void popSelectMoneyWindow()
    {
        PersonInfoBean bean = Utils.getProfile(Activity4ProgramDetailInfo.this);

        if (bean == null)
        {
            Intent intent = new Intent();
            intent.setClass(Activity4ProgramDetailInfo.this, Activity4Login.class);
            startActivity(intent);
        } else
        {
            PopupWindow4PayMoney popupWindow = new PopupWindow4PayMoney(this);
            popupWindow.showAtLocation(mContentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popupWindow.setListener(new PopupWindow4PayMoney.PayMoney4HelpPersons()
            {

                @Override
                public void payMoney(int money, String donationName)
                {
                    payMoney4HelpPers(money, donationName);
                }
            });
        }
    }

    /**
     * Posts a donation for the loaded program. The outcome reaches mHandler as PAY_SUCCESS
     * carrying the PayBean, or as PAY_FAILURE.
     */
    protected void payMoney4HelpPers(int moneyNum, String donationName)
    {
        showLoadingDialog(R.string.loading);
        String url = UrlConfig.PAY_URL_DATA_URL;

        GsonRequest<Response4PayBean> gsonRequest = new GsonRequest<Response4PayBean>(Request.Method.POST
                , url, Response4PayBean.class
                , new Response.Listener<Response4PayBean>()
        {
            @Override
            public void onResponse(Response4PayBean response)
            {
                LogF.d(TAG, response.toString());
                Message msg = mHandler.obtainMessage();
                // A zero result with a null data field is still reported as a failure, because the
                // success case needs the PayBean's URL.
                if (response.result == 0 && response.data != null)
                {
                    msg.what = PAY_SUCCESS;
                    msg.obj = response.data;
                } else
                {
                    msg.what = PAY_FAILURE;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Message msg = mHandler.obtainMessage();
                msg.what = PAY_FAILURE;
                mHandler.sendMessage(msg);
            }
        })
        {

            // Sends the wefare id, the amount and, when logged in, the uid. A null donation name
            // is sent as an empty "name". A non-null name is sent only when a profile exists;
            // otherwise no "name" key is sent at all.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> map = new HashMap<>();
                map.put("welfareId", "" + mBean4Program.wefare.id);
                PersonInfoBean bean = Utils.getProfile(Activity4ProgramDetailInfo.this);
                if (bean != null)
                {
                    map.put("uid", "" + bean.id);
                }
                map.put("money", "" + moneyNum);
                map.put("imageUrl", "http://www.brand.example/trademark/image/20150914135320.png");
                if (donationName != null)
                {
                    if (bean != null)
                    {
                        map.put("name", donationName);
                    }

                } else
                {
                    map.put("name", "");
                }
                return map;
            }
        };
        //增加超时时间
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 2, 1.0f));
        requestQueue.add(gsonRequest);
    }


    /**
     * Every message first dismisses the loading dialog, then dispatches on the code. The handler
     * is bound to the looper of the thread that constructs the activity, so the UI work below runs
     * there.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            dismissLoadingDialog();
            switch (msg.what)
            {
                // The produce adapter is notified after updateView, because mDatas4Produce was
                // refilled before the message was sent. The scroll to the top is posted again
                // because the refreshed lists change the content height.
                case DETAIL_SUCCESS:
                {
                    System.out.println(mDatas4Produce.size());
                    updateView();
                    mAdapter4Produce.notifyDataSetChanged();
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                }
                break;
                // A failed detail load closes the screen, since there is nothing to display.
                case DETAIL_FAILURE:
                    showToast("获取详细内容失败");
                    finish();
                    break;
                case PAY_FAILURE:
                    showToast("捐款失败");
                    break;
                // Opens the payment page at the URL the server returned in the PayBean.
                case PAY_SUCCESS: {
                    PayBean bean = (PayBean) msg.obj;
                    Intent intentPay = new Intent();
                    intentPay.setClass(Activity4ProgramDetailInfo.this, Activity4PayWebView.class);
                    intentPay.putExtra("url", bean.url);
                    startActivity(intentPay);
                }
                break;
            }

        }
    };

    /**
     * Stops the queue created in onCreate along with the activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        requestQueue.stop();
    }

}
