/*
 * Runs a countdown on a TextView, showing the remaining whole seconds on each tick. When time runs
 * out, it restores the label and enables the view.
 */
package com.zalvafen.heartlinkworld.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCount extends CountDownTimer {
    private TextView tv;

    private long totalMills;

    public MyCount(TextView tv, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        totalMills=millisInFuture;
        this.tv = tv;
        System.out.println("你好");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //设置显示格式
        Date nowDate=new Date(millisUntilFinished);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
        String str = sdf.format(nowDate);
        System.out.println(str);
        // Integer division floors the seconds, so 59 400 ms remaining shows 59.
        tv.setText("(" + millisUntilFinished / 1000 + ")秒后重新获取");
    }

    @Override
    public void onFinish() {
        tv.setText("获取验证码");
        // Enables the view so that it can be tapped again once the count ends.
        tv.setEnabled(true);
    }
}
