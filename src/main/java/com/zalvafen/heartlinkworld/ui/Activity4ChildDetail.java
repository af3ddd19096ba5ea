/*
 * Shows one sponsored child's details and lets the logged-in user pair with that child. onCreate
 * requires a stored profile for the user id, reads the child id and a source tag from the intent,
 * and then calls findViewAndListener and getChildDetail. Both network calls run on a per-screen
 * Volley queue. Their callbacks only store results in fields (mData, addResult) and post a message
 * code to mHandler, which updates the views, shows toasts and decides whether to close. A
 * successful pairing ends the activity with result code RELATION_ADD_SUCESS.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.RelationChildBean;
import com.zalvafen.heartlinkworld.bean.Response4ChildDetail;
import com.zalvafen.heartlinkworld.bean.Response4RelationAdd;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 受助人详情
 */
public class Activity4ChildDetail extends BaseActivity {

    private static final String TAG = Activity4ChildDetail.class.getSimpleName();

    /**
     * REQUEST_* codes report the detail load and RELATION_* codes the pairing call;
     * RELATION_SUCCESS only means a parsed reply arrived, and the server result in addResult still
     * decides the outcome.
     */
    public static final int REQUEST_SUCCESS = 10;
    public static final int REQUEST_FAILURE = 11;

    public static final int RELATION_SUCCESS = 12;
    public static final int RELATION_FAILURE = 13;

    /**
     * Passed to setResult once the server accepts the pairing, so the starting activity can tell
     * that a new pairing happened.
     */
    public static final int RELATION_ADD_SUCESS = 100;

    private ImageView ivChildHeadImage;
    private TextView tvChildName;
    private TextView tvSexAge;
    private TextView tvAddressSchool;
    private TextView tvChildSummary;

    private Button btnRelation;

    private int childId;

    private RequestQueue requestQueue;

    private RelationChildBean mData;

    /**
     * Server result code of the last pairing reply. It is written in the response listener and
     * read by mHandler; 0 means success.
     */
    private int addResult;

    private LinearLayout llBottom;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog and re-enables the pair button that onClick
            // disabled, including messages from the detail load.
            dismissLoadingDialog();
            btnRelation.setEnabled(true);
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    ImageLoader.getInstance().displayImage(mData.headImage, ivChildHeadImage, Utils.getImageLogoConfig());
                    tvChildName.setText(mData.name);
                    tvSexAge.setText(mData.sex + "\u3000" + mData.age);
                    tvAddressSchool.setText(mData.address + "\u3000" + mData.schoolName);
                    tvChildSummary.setText(mData.summary);
                    break;
                case REQUEST_FAILURE:
                    showToast("获取内容失败！");
                    // A failed or empty detail load closes the screen rather than leaving empty
                    // fields.
                    finish();
                    break;
                case RELATION_SUCCESS:
                    if (addResult == 0) {
                        showToast("结对操作成功！");
                        setResult(RELATION_ADD_SUCESS);
                        finish();
                    } else {
                        showToast("结对操作失败！");
                    }
                    break;
                case RELATION_FAILURE:
                    showToast("结对操作失败！");
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Logged-in user's id from the stored profile, sent as uid with the pairing request.
     */
    private int uid;
    private String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_detail);
        actionBarTitle.setText("受助人详情");
        PersonInfoBean bean = Utils.getProfile(this);
        // Without a profile the screen closes before requestQueue is created, which is why
        // onDestroy checks it for null.
        if (bean == null) {
            showToast("您还未登陆！");
            finish();
        } else {
            uid = bean.id;

            Intent intent = getIntent();
            // A missing id extra yields 0, and that value is still sent to the server.
            childId = intent.getIntExtra("id", 0);
            // source must be read before findViewAndListener, which uses it to hide or show the
            // bottom bar; it is null when the extra is absent.
            source = intent.getStringExtra("source");

            requestQueue = Volley.newRequestQueue(this);

            findViewAndListener();
            getChildDetail(childId);
        }

    }

    private void findViewAndListener() {
        ivChildHeadImage = (ImageView) findViewById(R.id.iv_child_head_image);
        tvChildName = (TextView) findViewById(R.id.tv_child_name);
        tvSexAge = (TextView) findViewById(R.id.tv_sex_age);
        tvAddressSchool = (TextView) findViewById(R.id.tv_address_school);
        tvChildSummary = (TextView) findViewById(R.id.tv_child_summary);

        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        btnRelation = (Button) findViewById(R.id.btn_relation);
        btnRelation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stays disabled until mHandler handles the reply, so repeated taps cannot send
                // duplicate pairing requests.
                btnRelation.setEnabled(false);
                relationAddOperate(uid, childId);
            }
        });

        // When opened with source "program_detail", the bottom bar holding the pair button is
        // hidden; any other value, or none, shows it.
        if(source != null && source.equals("program_detail")){
            llBottom.setVisibility(View.GONE);
        }else{
            llBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * function: 获取受助人详情
     */
    private void getChildDetail(final int childId) {
        showLoadingDialog(R.string.loading);
        String url = UrlConfig.CHILD_DETAIL_URL;

        // Uses DEPRECATED_GET_OR_POST and supplies the child id as the "id" parameter through
        // getParams.
        GsonRequest<Response4ChildDetail> gsonRequest = new GsonRequest<Response4ChildDetail>(Request.Method.DEPRECATED_GET_OR_POST, url,
                Response4ChildDetail.class, new Response.Listener<Response4ChildDetail>() {
            @Override
            public void onResponse(Response4ChildDetail response) {
                LogF.d(TAG, "获取可结对孩子个人信息：+ " + response.toString());
                Message msg = mHandler.obtainMessage();
                // Success is decided only by data being non-null.
                if (response.data != null) {
                    mData = response.data;
                    msg.what = REQUEST_SUCCESS;
                } else {
                    msg.what = REQUEST_FAILURE;
                }
                mHandler.sendMessage(msg);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = mHandler.obtainMessage();
                msg.what = REQUEST_FAILURE;
                mHandler.sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", "" + childId);
                return map;
            }
        };

        requestQueue.add(gsonRequest);
    }

    /**
     * 结对操作
     */
    private void relationAddOperate(final int uid, final int childId) {
        showLoadingDialog(R.string.loading);
        String url = UrlConfig.RELATION_ADD_URL;

        GsonRequest<Response4RelationAdd> gsonRequest = new GsonRequest<Response4RelationAdd>(Request.Method.DEPRECATED_GET_OR_POST, url,
                Response4RelationAdd.class, new Response.Listener<Response4RelationAdd>() {
            @Override
            public void onResponse(Response4RelationAdd response) {
                LogF.d(TAG, "获取结对操作结果：  + " + response.toString());
                Message msg = mHandler.obtainMessage();
                // Any reply delivered to this listener is posted as RELATION_SUCCESS with its
                // result saved in addResult; only errors that reach the ErrorListener become
                // RELATION_FAILURE.
                addResult = response.result;
                msg.what = RELATION_SUCCESS;
                mHandler.sendMessage(msg);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = mHandler.obtainMessage();
                msg.what = RELATION_FAILURE;
                mHandler.sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Both ids are sent as decimal strings; for example, uid 7 becomes "7".
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", "" + uid);
                map.put("childId", "" + childId);
                return map;
            }
        };

        requestQueue.add(gsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
