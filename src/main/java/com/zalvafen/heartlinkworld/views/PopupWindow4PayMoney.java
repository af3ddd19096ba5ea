/*
 * Shows a bottom pop-up where the user picks one of six fixed donation amounts or types one, may
 * choose to give anonymously, and hands the amount and name to a PayMoney4HelpPersons listener.
 * Checked-change listeners make checking one amount box uncheck the others and update backgrounds,
 * and typing in the input unchecks all six, so the pay click reads either a box or the typed text.
 * One shared click listener checks the input on pay and dismisses the window after cancel or a
 * completed pay; a failed check returns early and leaves it open. With no listener set, pay
 * computes the amount and just closes.
 */
package com.zalvafen.heartlinkworld.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvafen.heartlinkworld.R;

public class PopupWindow4PayMoney extends PopupWindow {

	private View mMenuView;
	private PayMoney4HelpPersons mListener4Pay;
	/**
	 * Amount in whole units handed to the listener; the pay click fills it from the checked box
	 * and falls back to the input only while it is still zero.
	 */
	private int numMoney4Donation = 0;

	@SuppressWarnings("deprecation")
	public PopupWindow4PayMoney(final Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent because the PopupWindow hosts it through setContentView.
		mMenuView = inflater.inflate(R.layout.pop_window_donation_money, null);
		// button
		View viewCancel = mMenuView.findViewById(R.id.iv_pop_cancel);

		// money list
		final CheckBox viewOne = (CheckBox) mMenuView
				.findViewById(R.id.id_pop_one);
		final CheckBox viewFive = (CheckBox) mMenuView
				.findViewById(R.id.id_pop_five);
		final CheckBox viewTen = (CheckBox) mMenuView
				.findViewById(R.id.id_pop_ten);
		final CheckBox viewTwenty = (CheckBox) mMenuView
				.findViewById(R.id.id_pop_twenty);
		final CheckBox viewFifty = (CheckBox) mMenuView
				.findViewById(R.id.id_pop_fifty);
		final CheckBox viewHundred = (CheckBox) mMenuView
				.findViewById(R.id.id_pop_hundred);
		final CheckBox view4Anony = (CheckBox) mMenuView
				.findViewById(R.id.id_donation_no_name);
		final EditText tvDonationName = (EditText) mMenuView
				.findViewById(R.id.id_pop_donation_name);
		final EditText etInput = (EditText) mMenuView
				.findViewById(R.id.id_pop_input_num);
		// pay it
		View viewPayIt = mMenuView.findViewById(R.id.id_pop_go_topay);

		// Anonymous mode hides the name box; leaving it shows the box again and empties it, so
		// entering a name starts from a blank field.
		view4Anony
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							tvDonationName
									.setVisibility(android.view.View.GONE);

						} else {
							tvDonationName
									.setVisibility(android.view.View.VISIBLE);
							tvDonationName
									.setText("");
						}
					}
				});

		// 设置按钮监听
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {

				// Cancel falls to default and reaches dismiss with no payment; pay reaches dismiss
				// only after its checks pass.
				switch (v.getId()) {

				case R.id.id_pop_go_topay:
					// 判断选项和金额非空校验
					if (viewFifty.isChecked()) {
						numMoney4Donation = 50;
					} else if (viewFive.isChecked()) {
						numMoney4Donation = 5;
					} else if (viewHundred.isChecked()) {
						numMoney4Donation = 100;
					} else if (viewOne.isChecked()) {
						numMoney4Donation = 1;
					} else if (viewTen.isChecked()) {
						numMoney4Donation = 10;
					} else if (viewTwenty.isChecked()) {
						numMoney4Donation = 20;
					}

					if (numMoney4Donation == 0) {//如果1、5、10、20、50、100所有选项都未选中
						// 去输入框中取值
						if (TextUtils.isEmpty(etInput.getText().toString())) {//如果输入为空

							showToast(context, "\u8bf7\u8f93\u5165\u8981\u6350\u6b3e\u7684\u91d1\u989d");
							return;
						} else {//取输入的数字——判断是不是0
							String numStr = etInput.getText().toString();
							try {
								// Parses the typed text, so "30" gives 30.
								numMoney4Donation = Integer.valueOf(numStr);
							} catch (NumberFormatException e) {
								// Too large for an amount: ask for it again.
								showToast(context, "\u8bf7\u8f93\u5165\u8981\u6350\u6b3e\u7684\u91d1\u989d");
								return;
							}
							// A typed 0 is refused: the input is cleared and the window stays
							// open.
							if (numMoney4Donation==0) {
								showToast(context, "\u6350\u52a9\u91d1\u989d\u81f3\u5c111\u5143\u54e6");
								etInput.setText("");
								return;
							}
						}
					}
					
					// An anonymous donation sends a null name; otherwise the name text is sent as
					// typed, which may be empty.
					if (mListener4Pay != null) {
						if (view4Anony.isChecked()) {
							mListener4Pay.payMoney(numMoney4Donation, null);
						}else{
							mListener4Pay.payMoney(numMoney4Donation, tvDonationName.getText().toString());
						}
					}

					break;

				default:

					break;
				}
				
				dismiss();
			}
		};
		
		// 设置按钮监听
		viewCancel.setOnClickListener(listener);
		viewPayIt.setOnClickListener(listener);

		// 金额选项的事件监听
		CheckBox.OnCheckedChangeListener checkListener = new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking a box unchecks the others, so the highlighted box is the one paid.
				if (!isChecked) {
					buttonView.setBackgroundResource(R.drawable.iv_uncheck_money);
					return;
				}
				// Each setChecked(false) here re-enters this listener with isChecked false, which
				// resets that box's background.
				for (CheckBox box : new CheckBox[] { viewOne, viewFive, viewTen, viewTwenty, viewFifty, viewHundred }) {
					if (box != buttonView) {
						box.setChecked(false);
					}
				}
				// Sets the checked box to the highlight and the other five to plain, repeating
				// what the unchecking already did for them.
				if (buttonView == viewFifty) {
					viewFifty.setBackgroundResource(R.drawable.iv_check_money);
					viewFive.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewHundred
							.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewOne.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewTen.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewTwenty
							.setBackgroundResource(R.drawable.iv_uncheck_money);

				} else if (buttonView == viewFive) {
					viewFifty
							.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewFive.setBackgroundResource(R.drawable.iv_check_money);
					viewHundred
							.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewOne.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewTen.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewTwenty
							.setBackgroundResource(R.drawable.iv_uncheck_money);

				} else if (buttonView == viewHundred) {
					viewFifty
							.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewFive.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewHundred
							.setBackgroundResource(R.drawable.iv_check_money);
					viewOne.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewTen.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewTwenty
							.setBackgroundResource(R.drawable.iv_uncheck_money);

				} else if (buttonView == viewOne) {
					viewFifty
							.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewFive.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewHundred
							.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewOne.setBackgroundResource(R.drawable.iv_check_money);
					viewTen.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewTwenty
							.setBackgroundResource(R.drawable.iv_uncheck_money);

				} else if (buttonView == viewTen) {
					viewFifty
							.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewFive.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewHundred
							.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewOne.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewTen.setBackgroundResource(R.drawable.iv_check_money);
					viewTwenty
							.setBackgroundResource(R.drawable.iv_uncheck_money);

				} else if (buttonView == viewTwenty) {
					viewFifty
							.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewFive.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewHundred
							.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewOne.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewTen.setBackgroundResource(R.drawable.iv_uncheck_money);
					viewTwenty
							.setBackgroundResource(R.drawable.iv_check_money);

				}
			}
		};

		viewFifty.setOnCheckedChangeListener(checkListener);
		viewFive.setOnCheckedChangeListener(checkListener);
		viewHundred.setOnCheckedChangeListener(checkListener);
		viewOne.setOnCheckedChangeListener(checkListener);
		viewTen.setOnCheckedChangeListener(checkListener);
		viewTwenty.setOnCheckedChangeListener(checkListener);

		etInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Typing unchecks all six boxes, so the typed amount is paid.
				if (s.length() > 0) {
					viewFifty.setChecked(false);
					viewFive.setChecked(false);
					viewHundred
							.setChecked(false);
					viewOne.setChecked(false);
					viewTen.setChecked(false);
					viewTwenty
							.setChecked(false);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x80000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 弹出键盘时调整窗体大小
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/** 
     * 显示提示信息 
     *  
     * @param context 
     * @param content 
     *            提示内容 
     */  
    public void showToast(Context context, String content) {  
        // Every call here passes the Activity given to the constructor as the context.
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);  
        toast.show();  
    } 
    
    /**
     * Replaces any earlier listener; payMoney is only called at pay time, so setting it any time
     * before the tap is enough.
     */
    public void setListener(PayMoney4HelpPersons listener){
    	this.mListener4Pay = listener;
    }
    
    /**
     * Receives the checked amount and the donor name, or null for an anonymous donation.
     */
    public interface PayMoney4HelpPersons{
    	public void payMoney(int money,String name);
    }
    
}
