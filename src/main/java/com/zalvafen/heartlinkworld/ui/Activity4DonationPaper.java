/*
 * Shows a donation certificate for the MyDonationBean passed in the DATA_TAG extra, filling in the
 * title, amount, donor name and certificate number from string templates. Two buttons leave the
 * screen. One turns the donation into a WefareBean and opens the share screen. The other goes back
 * to the program detail, starting it only when IS_FROM_DETAIL_FLAG was not set. Both paths finish
 * this activity.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.bean.MyDonationBean;
import com.zalvafen.heartlinkworld.bean.WefareBean;
import com.zalvafen.heartlinkworld.utils.LogF;

public class Activity4DonationPaper  extends BaseActivity implements View.OnClickListener {

    private static final String TAG = Activity4DonationPaper.class.getSimpleName();

    /**
     * Extra keys for callers: DATA_TAG carries the serializable donation, and IS_FROM_DETAIL_FLAG
     * tells the back button to skip starting the detail screen.
     */
    public static final String DATA_TAG = "DATA_TAG";
    public static final String IS_FROM_DETAIL_FLAG = "IS_FROM_DETAIL_FLAG";

    private TextView tvContentProgramUserName;
    private TextView tvContentProgramName;
    private TextView tvPaperNumber;
    private TextView tvMyDonationMoney;
    private TextView tvProgramName;

    private View viewBack;
    private View viewInviteFriends;

    private MyDonationBean mBean;
    private boolean isFromDetail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_succ_layout);
        actionBarTitle.setText("我的证书");

        isFromDetail = getIntent().getBooleanExtra(IS_FROM_DETAIL_FLAG, false);
        mBean = (MyDonationBean) getIntent().getSerializableExtra(DATA_TAG);

        // Every view and both click paths need the bean, so without it the screen closes and
        // returns before any view is bound.
        if(mBean == null) {
            this.finish();
            return;
        }
        LogF.d(TAG,mBean.toString());

        findViewAndListener();
    }

    private void findViewAndListener() {
        viewBack = findViewById(R.id.id_donation_success_back);
        viewInviteFriends = findViewById(R.id.id_donation_success_invite_friends);
        tvContentProgramUserName = (TextView) findViewById(R.id.id_paper_content_username);
        tvContentProgramName = (TextView) findViewById(R.id.id_paper_content_program_name);
        tvPaperNumber = (TextView) findViewById(R.id.id_paper_number);
        tvMyDonationMoney = (TextView) findViewById(R.id.id_paper_money);
        tvProgramName = (TextView) findViewById(R.id.id_paper_program_name);


        tvProgramName.setText(mBean.title);
        // The amount is shown as given with a currency suffix; for example, money 50 becomes
        // "50元".
        tvMyDonationMoney.setText(mBean.money + "元");
        String donationName = mBean.name;
        // An empty name or the literal text "null" is shown as blank, so the template receives an
        // empty argument instead.
        if(TextUtils.isEmpty(mBean.name) || "null".equals(donationName)){
            donationName = "";
        }

        String cont = getString(R.string.program_donation_paper_name);
        // Each resource string is a format template that takes one value: the donor name, the
        // program title, and then the certificate number.
        String cNew = String.format(cont,donationName);
        tvContentProgramUserName.setText(cNew);
        String content = getString(R.string.program_donation_paper_program_name);
        String contNew = String.format(content, mBean.title);
        tvContentProgramName.setText(contNew);
        String paperNum = getString(R.string.program_donation_paper_number);
        String paperNumNew = String.format(paperNum,mBean.number);
        tvPaperNumber.setText(paperNumNew);

        viewBack.setOnClickListener(this);
        viewInviteFriends.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.id_donation_success_invite_friends:
                Intent intent = new Intent();
                WefareBean bean = new WefareBean();
                bean.id = mBean.welfareId;
                bean.title = mBean.title;
                // Copies only the id, title and image into the share bean; the other WefareBean
                // fields keep their defaults.
                bean.samllImage = mBean.imageUrl;
                intent.setClass(this, Activity4WeixinShare.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Activity4WeixinShare.SHARE_DATA, bean);
                intent.putExtras(bundle);
                startActivity(intent);

                // Finishing after starting the share screen removes the certificate from the back
                // stack.
                finish();
                break;
            case R.id.id_donation_success_back:
                /**返回活动详情界面*/
                if(!isFromDetail) {
                    // Reuses the intent variable declared in the earlier case, because all cases
                    // share the switch block's scope. The detail screen is started only when the
                    // flag is false; otherwise finishing alone leaves the user on whatever screen
                    // lies below.
                    intent = new Intent(this, Activity4ProgramDetailInfo.class);
                    intent.putExtra("id", mBean.welfareId);
                    startActivity(intent);
                }

                finish();
                break;
        }
    }
}
