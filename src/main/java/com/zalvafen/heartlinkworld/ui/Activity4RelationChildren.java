/*
 * Shows the children the signed-in user can be paired with, loads them from the server, and opens
 * a detail screen for a tapped child. onCreate reads the cached profile. If there is none, it
 * shows a toast and finishes. Otherwise it builds the list in findViewAndListener and then calls
 * getRelationChildren with the profile id. The Volley listeners fill relationChildList and post
 * REQUEST_SUCCESS or REQUEST_FAILURE to mHandler, which closes the loading dialog and then either
 * refreshes the adapter or finishes. When the detail screen reports that a pairing was added, this
 * screen passes that result on to its caller and closes.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.adapter.CommonAdapter;
import com.zalvafen.heartlinkworld.adapter.ViewHolder;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.RelationChildBean;
import com.zalvafen.heartlinkworld.bean.Response4RelationChildren;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.views.CustomListView;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity4RelationChildren extends BaseActivity {
    private static final String TAG = Activity4RelationChildren.class.getSimpleName();
    private CustomListView mListView ;
    private CommonAdapter<RelationChildBean> mAdapter;
    /**
     * This list backs both the adapter and the click listener. The response listener changes it in
     * place, so the adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    private List<RelationChildBean> relationChildList = new ArrayList<>();
    private RequestQueue requestQueue;
    private int uid ;
    /**
     * Serves both as a handler message code and as the request code for the detail screen;
     * onActivityResult does not check the request code.
     */
    public static final int REQUEST_SUCCESS = 10;
    public static final int REQUEST_FAILURE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_relation_children);
        actionBarTitle.setText("结对认列表");
        PersonInfoBean bean =  Utils.getProfile(this);
        if (bean == null){
            showToast("您还未登陆！");
            finish();
        }else {
            // The order matters here: the queue must exist and the adapter must be attached before
            // getRelationChildren runs, because its response writes into relationChildList and
            // refreshes mAdapter.
            uid = bean.id;
            requestQueue = Volley.newRequestQueue(this);
            findViewAndListener();
            getRelationChildren(uid);
        }
    }

    private void findViewAndListener() {
        mListView = (CustomListView) findViewById(R.id.lv_relation_children);
        this.mAdapter = new CommonAdapter<RelationChildBean>(Activity4RelationChildren.this,relationChildList,R.layout.item_relation_child) {
            @Override
            public void convert(ViewHolder holder, RelationChildBean bean) {
                ImageView ivChildHead = holder.getView(R.id.iv_child_head_image);
                TextView tvChildName = holder.getView(R.id.tv_child_name);
                TextView tvAddressSchool = holder.getView(R.id.tv_address_school);
                ImageLoader.getInstance().displayImage(bean.headImage,ivChildHead,Utils.getImageLogoConfig());
                tvChildName.setText(bean.name);
                // Joins the address and school name with a full-width space; a null field is
                // concatenated as the text "null".
                tvAddressSchool.setText(bean.address+"　"+bean.schoolName);
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(Activity4RelationChildren.this,Activity4ChildDetail.class);
                Bundle bundle = new Bundle();
                // The list position includes header views, so the header count is subtracted; with
                // one header, a tap on position 3 reads element 2.
                bundle.putInt("id",relationChildList.get(i-mListView.getHeaderViewsCount()).id);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SUCCESS);
            }
        });
    }

    private void getRelationChildren(final int uid){
        showLoadingDialog(R.string.loading);
        String url =  UrlConfig.RELATION_CHILD_LIST_URL;
        GsonRequest<Response4RelationChildren> gsonRequest = new GsonRequest<Response4RelationChildren>(Request.Method.DEPRECATED_GET_OR_POST, url, Response4RelationChildren.class, new Response.Listener<Response4RelationChildren>() {
            @Override
            public void onResponse(Response4RelationChildren response) {
                LogF.d(TAG,"获取可结对孩子列表：  + " + response.toString());
                Message msg = mHandler.obtainMessage();
                // A missing data field counts as failure and closes the screen, while an empty
                // list counts as success and shows nothing.
                if(response.data != null ){
                    relationChildList.clear();
                    relationChildList.addAll(response.data);
                    msg.what = REQUEST_SUCCESS;
                }else {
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid + "");
                return map;
            }
        };
        requestQueue.add(gsonRequest);
    }

    /**
     * The handler is created on the main thread while the activity is constructed, so
     * handleMessage runs on the main thread, where the adapter may be touched.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            switch (msg.what){
                case REQUEST_FAILURE:
                    showToast("获取内容失败");
                    // Both a null payload and a network error end up here, and the screen closes
                    // after the toast.
                    finish();
                    break;
                case REQUEST_SUCCESS:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result of RELATION_ADD_SUCESS is handed to this screen's caller with the same code,
        // so the caller learns of the addition and this list is not reloaded.
        if (resultCode == Activity4ChildDetail.RELATION_ADD_SUCESS){
            setResult(Activity4ChildDetail.RELATION_ADD_SUCESS);
            finish();
        }
    }
}
