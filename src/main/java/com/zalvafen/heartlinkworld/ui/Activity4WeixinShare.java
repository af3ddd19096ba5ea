/*
 * Shares a donation project to WeChat as a web page link; the project arrives as a WefareBean
 * under SHARE_DATA. onCreate appends the bean's id to shareUrl and creates the WeChat API handle.
 * findViewAndListener fills in the title, the optional description and the small image from the
 * bean. Both share buttons build the same page message, using the user's typed text as the
 * description and the launcher icon as the thumbnail. They differ only in the target scene, and
 * both close the screen after sending.
 */
package com.zalvafen.heartlinkworld.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.bean.WefareBean;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享
 *
 */
public class Activity4WeixinShare extends BaseActivity implements View.OnClickListener {
    private static final String TAG = Activity4WeixinShare.class.getSimpleName();
    public static final String SHARE_DATA = "SHARE_DATA";
    private ImageView ivProgramLogo;
    private WefareBean mBean4Wefare;
    private TextView tvProgramDescr, tvProgramTitle;
    private View viewFriends,viewWeiXin;
    private TextView tvDescInput;
    // 微信分享
    private IWXAPI api;
    /**
     * The project id is appended once in onCreate, so for id 42 the link ends in "id=42".
     */
    private String shareUrl = "http://m.donate.example/Site/Hopecircle/donate_project?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // actionBarTitle already exists because BaseActivity.onCreate set it, so the title can be
        // set before setContentView.
        actionBarTitle.setText("分享");
        setContentView(R.layout.activity_share_layout);
        mBean4Wefare = (WefareBean) getIntent().getSerializableExtra(SHARE_DATA);
        shareUrl += mBean4Wefare.id;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        findViewAndListener();
    }

    private void findViewAndListener() {
        viewFriends = findViewById(R.id.id_share_friends);
        viewWeiXin = findViewById(R.id.id_share_weixin);
        tvDescInput = (TextView) findViewById(R.id.id_share_description);
        ivProgramLogo = (ImageView) findViewById(R.id.iv_share_small_logo);
        tvProgramDescr = (TextView) findViewById(R.id.id_share_program_descr);
        tvProgramTitle = (TextView) findViewById(R.id.id_share_program_title);
        tvProgramTitle.setText(mBean4Wefare.title);

        // When the description is null or empty, the whole row is hidden rather than left blank.
        if(TextUtils.isEmpty(mBean4Wefare.descr)){
            tvProgramDescr.setVisibility(View.GONE);
        }else {
            tvProgramDescr.setVisibility(View.VISIBLE);
            tvProgramDescr.setText(mBean4Wefare.descr);
        }
        ImageLoader.getInstance().displayImage(mBean4Wefare.samllImage, ivProgramLogo, Utils.getImageLogoConfigWithoutRound());
        viewFriends.setOnClickListener(this);
        viewWeiXin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The text is read at click time, so the message carries whatever the user has typed into
        // the description field.
        String desc = tvDescInput.getText().toString();
        switch (id) {
            case R.id.id_share_weixin:{
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = "心系天下";
                msg.description = desc;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                msg.thumbData = Utils.bmpToByteArray(bitmap,true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // WXSceneSession sends the link to a single chat.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                // The screen closes right after sendReq and does not wait for the share result.
                finish();
            }
                break;
            case R.id.id_share_friends:{
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = "心系天下";
                msg.description = desc;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                msg.thumbData =  Utils.bmpToByteArray(bitmap,true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // WXSceneTimeline posts to the user's moments feed instead of a chat; everything
                // else matches the other case.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                finish();
            }
                break;
        }
    }

    private String buildTransaction(final String type){
        // Appends the current time in milliseconds to the type so each request gets its own
        // transaction id; for example "webpage" with 12345 gives "webpage12345". A null type gives
        // just the digits.
        return  (type == null) ? String.valueOf(System.currentTimeMillis()) : type+System.currentTimeMillis();
    }
}
