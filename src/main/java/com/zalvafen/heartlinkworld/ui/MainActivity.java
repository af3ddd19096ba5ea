/*
 * Hosts the four bottom tabs and the avatar upload. The radio group drives tab changes: each tab's
 * fragment is created on first selection, added once, and afterwards only hidden and shown, so its
 * state survives switching. A picture comes back through onActivityResult, either as the camera's
 * thumbnail or as a stream from a picked document. It is then PNG-encoded, Base64-encoded and
 * posted with the user id. On success the new avatar address is written into the cached profile
 * and pushed to the About Me tab if that tab exists.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.bean.Response4UploadAvatar;
import com.zalvafen.heartlinkworld.fragment.TabFragment4AboutMe;
import com.zalvafen.heartlinkworld.fragment.TabFragment4Home;
import com.zalvafen.heartlinkworld.fragment.TabFragment4ProgramList;
import com.zalvafen.heartlinkworld.fragment.TabFragment4Rank;
import com.zalvafen.heartlinkworld.utils.ACache;
import com.zalvafen.heartlinkworld.utils.AppConstant4LocalPic;
import com.zalvafen.heartlinkworld.utils.LogF;
import com.zalvafen.heartlinkworld.utils.UrlConfig;
import com.zalvafen.heartlinkworld.utils.Utils;
import com.zalvafen.heartlinkworld.volley.request.GsonRequest;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code for the camera; gallery results arrive with the AppConstant4LocalPic codes that
     * Utils4SelectPicLocal uses.
     */
    private static final int PIC_FROM_CAMERA = 1;

    private RadioGroup mTabGroup;
    /**
     * Fragment currently shown in fl_main_content; it is null until the first tab change, so
     * nothing is hidden on that first change.
     */
    private Fragment mCurrentFragment;
    private TabFragment4Home mHomeFragment;
    private TabFragment4ProgramList mProgramListFragment;
    private TabFragment4Rank mRankFragment;
    private TabFragment4AboutMe mAboutMeFragment;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        requestQueue = Volley.newRequestQueue(this);
        mTabGroup = (RadioGroup) findViewById(R.id.rg_main_tab);
        mTabGroup.setOnCheckedChangeListener(this);
        // Checking the home button fires onCheckedChanged, which adds the home fragment; the
        // listener must be set first or the first screen stays empty.
        mTabGroup.check(R.id.rb_main_home);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment target;
        if (checkedId == R.id.rb_main_program) {
            if (mProgramListFragment == null) mProgramListFragment = new TabFragment4ProgramList();
            target = mProgramListFragment;
        } else if (checkedId == R.id.rb_main_rank) {
            if (mRankFragment == null) mRankFragment = new TabFragment4Rank();
            target = mRankFragment;
        } else if (checkedId == R.id.rb_main_me) {
            if (mAboutMeFragment == null) mAboutMeFragment = new TabFragment4AboutMe();
            target = mAboutMeFragment;
        } else {
            if (mHomeFragment == null) mHomeFragment = new TabFragment4Home();
            target = mHomeFragment;
        }
        if (target == mCurrentFragment) {
            // RadioGroup.check reports the same tab twice
            return;
        }
        // Hiding instead of replacing keeps each fragment and its views alive, so going back to a
        // tab does not rebuild it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment);
        }
        // isAdded decides between the first add and a later show, because adding an already added
        // fragment throws.
        if (target.isAdded()) {
            ft.show(target);
        } else {
            ft.add(R.id.fl_main_content, target);
        }
        ft.commit();
        // Set right after commit even though the transaction runs later; the duplicate check above
        // compares against this field, not against what is on screen.
        mCurrentFragment = target;
    }

    /**
     * 切换到项目列表
     */
    public void changeToProgramList() {
        // Goes through the radio group so the checked button and the shown fragment stay in step.
        mTabGroup.check(R.id.rb_main_program);
    }

    /**
     * 拍照
     */
    public void doHandlerPhoto(int type) {
        if (type == PIC_FROM_CAMERA) {
            // With no output location given, the camera returns a small thumbnail bitmap in the
            // result's data extra, which onActivityResult reads.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PIC_FROM_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are dropped before any decoding.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == PIC_FROM_CAMERA && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if ((requestCode == AppConstant4LocalPic.KITKAT_ABOVE || requestCode == AppConstant4LocalPic.KITKAT_LESS)
                && data.getData() != null) {
            try {
                // Decodes the full picked image through the content resolver; a missing document
                // is only logged, and nothing is uploaded.
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            } catch (FileNotFoundException e) {
                LogF.d(TAG, "no picture: " + e);
            }
        }
        if (bitmap != null) {
            uploadAvatar(bitmap);
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(Bitmap bitmap) {
        // The upload needs the cached profile for the user id; without one the picture is dropped
        // without notice.
        final PersonInfoBean bean = Utils.getProfile(this);
        if (bean == null) {
            return;
        }
        // NO_WRAP keeps the Base64 text on one line with no line breaks in the form field.
        final String image = Base64.encodeToString(Utils.bmpToByteArray(bitmap, false), Base64.NO_WRAP);
        GsonRequest<Response4UploadAvatar> gsonRequest = new GsonRequest<Response4UploadAvatar>(Request.Method.POST,
                UrlConfig.UPLOAD_AVATAR_DATA_URL, Response4UploadAvatar.class, new Response.Listener<Response4UploadAvatar>() {
            @Override
            public void onResponse(Response4UploadAvatar response) {
                LogF.d(TAG, response.toString());
                if (response.result == 0 && response.data != null) {
                    // Writes the new address into the captured profile and stores it back as JSON
                    // under the key getProfile reads, so later lookups return the new avatar.
                    bean.headImgUrl = response.data.url;
                    ACache.get(MainActivity.this).put(UrlConfig.PROFILE, new Gson().toJson(bean));
                    // The About Me tab is refreshed only if it has already been created.
                    if (mAboutMeFragment != null) {
                        mAboutMeFragment.updateView(response.data.url);
                    }
                } else {
                    Toast.makeText(MainActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", "" + bean.id);
                map.put("image", image);
                return map;
            }
        };
        requestQueue.add(gsonRequest);
    }
}
