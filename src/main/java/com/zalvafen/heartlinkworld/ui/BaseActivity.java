/*
 * Common base for the app's screens. It installs a shared frame with an action bar and sends every
 * setContentView overload into that frame's content area. It also owns the cache handle and a
 * progress dialog. Subclasses open the dialog with showLoadingDialog before a request and close it
 * with dismissLoadingDialog when the result arrives. Each screen registers for the
 * EXIT_FLAG_ACTION broadcast when it resumes, so a single broadcast finishes every screen that has
 * resumed and not yet been destroyed.
 */
package com.zalvafen.heartlinkworld.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.utils.ACache;
import com.zalvafen.heartlinkworld.views.LoadingDialog;

public class BaseActivity extends Activity {

    public static final String EXIT_FLAG_ACTION = "EXIT_FLAG_ACTION";
    private FrameLayout frame_content;
    public View actionBarBack;
    public TextView actionBarMessage;
    private Context mContext;
    public View actionbarView;
    public LoadingDialog mLoadingDialog;
    public ProgressDialog mProgressDialog;
    public TextView actionBarTitle;
    public ACache mCache;
    // onResume may be skipped when finish() is called in onCreate
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, which is why it comes before
        // the base layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Calls the framework version directly, because the overrides below would throw here while
        // frame_content is still null.
        super.setContentView(R.layout.activity_base);

        mLoadingDialog = new LoadingDialog(this);
        mContext = this;
        mCache = ACache.get(mContext);
        mProgressDialog = new ProgressDialog(this);
        frame_content = (FrameLayout) findViewById(R.id.frame_content);
        actionBarTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        actionBarBack = findViewById(R.id.iv_actionbar_left_back);
        actionbarView = findViewById(R.id.view_actionbar);
        actionBarMessage = (TextView) findViewById(R.id.action_bar_message);
        // The view is hidden but still laid out, so the title keeps its position.
        actionBarMessage.setVisibility(View.INVISIBLE);
         // The back arrow just finishes the screen, which gives every subclass the same back
         // behavior.
         actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    public void showToast(String content){
    	Toast.makeText(this, content, Toast.LENGTH_SHORT).show(); 
    }

    @Override
    public void setContentView(int layoutResId) {
        // frame_content is only set in onCreate, so a subclass that calls setContentView before
        // super.onCreate fails here loudly instead of silently losing its layout.
        if (frame_content == null){
          throw new RuntimeException("Please execute super.onCreate before anything in your onCreate!!");
        } else {
            // The layout is inflated with no parent, so the root layout params from the XML are
            // not applied inside the frame.
            View contentView = LayoutInflater.from(this).inflate(layoutResId, null);
            frame_content.addView(contentView);
        }
    }

    @Override
    public void setContentView(View view){
        if (frame_content == null){
            throw new RuntimeException("Please execute super.onCreate before anything in your onCreate!!");
        } else {
            frame_content.addView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams){
        if (frame_content == null){
            throw new RuntimeException("Please execute super.onCreate before anything in your onCreate!!");
        } else {
            frame_content.addView(view, layoutParams);
        }
    }

    public void showLoadingDialog(int messageId){
        if (isFinishing()){
            return;
        }
        // A dialog that is already showing is left as it is, so repeated or nested loads show one
        // dialog and its message is not updated.
        if (mProgressDialog.isShowing()){
            return;
        }
// 不可以点击空白区域关闭。
        mProgressDialog.setIndeterminate(true);
        // The dialog can still be cancelled with the back key; only taps outside it are blocked.
        mProgressDialog.setCanceledOnTouchOutside(false);

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        mProgressDialog.setMessage(getString(messageId));
        if(!isFinishing()){
            mProgressDialog.show();
        }
    }

    public void dismissLoadingDialog(){
        // While the screen is finishing, the dialog is not dismissed here.
        if(isFinishing()){
            return ;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            if(!isFinishing()){
                mProgressDialog.dismiss();
            }
        }
    }

    private BroadcastReceiver finishAppReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent){
            // Each subclass instance holds its own receiver, so each screen closes itself.
            BaseActivity.this.finish();
        }
    };

    @Override
    public void onResume(){
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(EXIT_FLAG_ACTION);
        // The receiver is registered again each time the screen resumes.
        registerReceiver(this.finishAppReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The flag guards the unregister: a screen finished from onCreate never reached onResume,
        // and unregistering a receiver that was never registered throws IllegalArgumentException.
        if (receiverRegistered) {
            unregisterReceiver(this.finishAppReceiver);
        }
    }
}
