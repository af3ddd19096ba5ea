/*
 * Shows the profile returned by Utils.getProfile (nickname, mobile, grade on a RatingBar and a
 * round avatar) with both text fields disabled. A CheckBox toggles nickname editing: checking it
 * enables the field, and unchecking it compares the text with mBean's nickname and, if they
 * differ, POSTs the new name through Volley while the CheckBox is disabled. The response callbacks
 * update mBean and mCache on success and post a code to mHandler, which re-enables the CheckBox
 * and shows a toast for success or failure. Tapping the avatar starts SelectPhotoActivity for a
 * result.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.Response4PerInfo;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class Activity4ModifyPersonInfo extends BaseActivity implements View.OnClickListener {
    private static final String TAG = Activity4ModifyPersonInfo.class.getSimpleName();
    public static final String AVATAR_URL = "avatar_url";

    private ImageView ivAvatar;
    private CheckBox ivTriggerEditName;
    private View viewChangeAvatar;
    private EditText etUserName;
    private EditText etMobile;

    private RatingBar mRatingBar;

    /**
     * Profile being shown and edited; null when Utils.getProfile has none. It is replaced by the
     * server's copy after a successful update and supplies the "id" request parameter.
     */
    private PersonInfoBean mBean;

    /**
     * One queue per activity, created in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_center);

        actionBarTitle.setText("个人资料");

        // Created before any request can be sent, because modifyProfileHeader adds to it directly.
        requestQueue = Volley.newRequestQueue(this);

        findViewAndListener();

        // When no profile is stored, the fields and avatar stay at their layout defaults.
        mBean = Utils.getProfile(this);
        if (mBean != null) {
            etUserName.setText(mBean.nickName);
            etMobile.setText(mBean.mobile);
            mRatingBar.setProgress(mBean.grade);
            ImageLoader.getInstance().displayImage(mBean.headImgUrl, ivAvatar, Utils.getRoundImageConfig());
        }

        // Both fields start read-only; only the nickname can be unlocked, through the CheckBox
        // listener.
        etUserName.setEnabled(false);
        etMobile.setEnabled(false);
    }

    private void findViewAndListener() {
        viewChangeAvatar = findViewById(R.id.fl_change_avatar);
        ivAvatar = (ImageView) findViewById(R.id.iv_center_avatar);
        ivAvatar.setOnClickListener(this);
        ivTriggerEditName = (CheckBox) findViewById(R.id.iv_me_trigger_nickname);
        etUserName = (EditText) findViewById(R.id.et_me_username);
        etMobile = (EditText) findViewById(R.id.et_me_mobile);

        mRatingBar = (RatingBar)findViewById(R.id.id_rating_star);

        // Checking enables editing; unchecking submits the nickname if it changed
        ivTriggerEditName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    etUserName.setEnabled(true);
                    // Moves the cursor to the end of the existing text so typing appends.
                    etUserName.setSelection(etUserName.getText().length());
                } else {
                    etUserName.setEnabled(false);
                    String nameNew = etUserName.getText().toString();
                    // With a null mBean the name is compared with "", so an empty field counts as
                    // unchanged and sends nothing.
                    if(nameNew.equals(mBean == null ? "" : mBean.nickName)){
                        showToast("未修改");
                    } else {
                        modifyProfileHeader(nameNew);
                        // Blocks a second submit while the request is in flight; mHandler
                        // re-enables the CheckBox on both outcomes.
                        ivTriggerEditName.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_center_avatar: {
                Intent intent = new Intent();
                intent.setClass(this, SelectPhotoActivity.class);
                // onActivityResult only forwards to super, so the returned photo is not applied
                // here.
                startActivityForResult(intent, REQUESTCODE_AVATAR);
                break;
            }
            default:
                break;
        }
    }

    private static final int REQUESTCODE_AVATAR = 0x01;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Codes passed from the Volley callbacks to mHandler, which reacts on its own thread.
     */
    private static final int MODIFY_HEAD_SUCC = 7;
    private static final int MODIFY_HEAD_FAILUR = 6;

    /**
     * Sends the new nickname, plus the profile id when known, as form parameters; the outcome
     * arrives only through mHandler.
     */
    protected void modifyProfileHeader(final String nickname){
        String url = UrlConfig.MODIFY_PROFILE_DATA_URL;
        GsonRequest<Response4PerInfo> gsonRequest = new GsonRequest<Response4PerInfo>(Request.Method.POST,url , Response4PerInfo.class, new Response.Listener<Response4PerInfo>() {
            @Override
            public void onResponse(Response4PerInfo response) {
                LogF.d(TAG, response.toString());

                Message msg = mHandler.obtainMessage();
                // A result other than 0 counts as failure even though the HTTP call succeeded.
                if(response.result == 0){
                    Gson gson = new Gson();
                    PersonInfoBean bean = response.data;
                    // With a null data payload the result still counts as success, but neither the
                    // cache nor mBean changes.
                    if(bean != null){
                        System.out.println(bean.nickName);
                        String profileStr = gson.toJson(bean);
                        // Stores the returned profile as JSON in mCache under UrlConfig.PROFILE.
                        mCache.put(UrlConfig.PROFILE, profileStr);
                        // Later unchecks compare against the server's nickname instead of the one
                        // loaded at start.
                        mBean = bean;
                    }
                    msg.what = MODIFY_HEAD_SUCC;
                } else {
                    msg.what = MODIFY_HEAD_FAILUR;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = mHandler.obtainMessage();
                msg.what = MODIFY_HEAD_FAILUR;
                mHandler.sendMessage(msg);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String,String>();
                map.put("nickName",nickname);
                if(mBean != null){
                    // Without a profile, the request carries only nickName.
                    map.put("id",""+mBean.id);
                }
                return map;
            }
        };

        requestQueue.add(gsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so queued requests are not run after the activity is gone.
        requestQueue.stop();
    }

    /**
     * Default constructor binds the Handler to the looper of the thread creating the activity, so
     * toasts and enable calls run there.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // Runs before the switch so the CheckBox is usable again whatever the outcome.
            ivTriggerEditName.setEnabled(true);
            switch (msg.what) {
                case MODIFY_HEAD_SUCC:{
                    showToast("修改昵称成功");
                    break;
                }
                case MODIFY_HEAD_FAILUR:{
                    showToast("修改昵称失败");
                    break;
                }
                default:
                    break;
            }
        }
    };
}
