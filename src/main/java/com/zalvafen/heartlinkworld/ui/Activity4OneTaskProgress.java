/*
 * Shows the progress history of one project. The title, a logo URL and a serializable list of
 * ProgressBean entries arrive as Intent extras. The title and logo fill a header above the list,
 * and each entry becomes a row with a formatted date, its text and an optional picture. onCreate
 * copies the list into mDatas before findViewAndListener runs, because the adapter is built over
 * that same list object.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.adapter.CommonAdapter;
import com.zalvafen.heartlinkworld.adapter.ViewHolder;
import com.zalvafen.heartlinkworld.bean.ProgressBean;
import com.zalvafen.heartlinkworld.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Activity4OneTaskProgress extends BaseActivity {
	
	private static final String TAG = Activity4OneTaskProgress.class.getSimpleName();
	private ListView mListView;
	private CommonAdapter<ProgressBean> mAdapter;
	private View mHeaderView;
	private TextView tvTitle;
	private ArrayList<ProgressBean> mDatas = new ArrayList<ProgressBean>();
	private String title;
	private ImageView ivTopLogo;
	/**
	 * Formats each entry's time as year, month and day digits, each followed by its Chinese unit
	 * character; one instance is shared by every row.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd号");
	String topLogoUrl;
	/**
	 * Extra keys that callers must use for the progress list and the header logo URL; the title
	 * travels under the literal key "title" instead.
	 */
	public static final String DATA_TAG = "DATA_TAG";
	public static final String LOGO_TAG = "LOGO_TAG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_progress_layout);
		actionBarTitle.setText("项目进展详情");
		
		Intent intent = getIntent();
		title = getIntent().getStringExtra("title");
		topLogoUrl = getIntent().getStringExtra(LOGO_TAG);
		@SuppressWarnings("unchecked")
		ArrayList<ProgressBean> tempList = (ArrayList<ProgressBean>) intent.getSerializableExtra(DATA_TAG);
		// Without a list there is nothing to show, so the screen closes at once and no views are
		// looked up.
		if (tempList == null) {
			finish();
			return;
		}
		mDatas.addAll(tempList);
		findViewAndListener();
	}
	
	private void findViewAndListener() {
		mListView = (ListView) findViewById(R.id.lv_task_progress_detail);
		mHeaderView = View.inflate(this, R.layout.header_task_progress_layout, null);
		// The header is added before setAdapter, which older ListView versions require. It is
		// passed as not selectable, so tapping it does nothing.
		mListView.addHeaderView(mHeaderView, null, false);
		
		tvTitle = (TextView) mHeaderView.findViewById(R.id.id_progress_title);
		ivTopLogo = (ImageView) mHeaderView.findViewById(R.id.iv_one_progam_logo);
		ImageLoader.getInstance().displayImage(topLogoUrl, ivTopLogo, Utils.getImageLogoConfigWithoutRound());
		tvTitle.setText(title);
		
		mAdapter = new CommonAdapter<ProgressBean>(this, mDatas, R.layout.item_task_progress_new) {

			@Override
			public void convert(ViewHolder holder, ProgressBean bean) {
				// progressTime is handed to Date, which reads it as milliseconds since the epoch.
				String dateStr = sdf.format(new Date(bean.progressTime));
				holder.setText(R.id.id_progress_date, dateStr);
				holder.setText(R.id.id_progress_desc, bean.content);
				ImageView iv = holder.getView(R.id.iv_progress_pic);
			    // A null or empty picture URL collapses the image with GONE; otherwise it is set
			    // back to VISIBLE, so the visibility depends only on this entry.
			    if (TextUtils.isEmpty(bean.imgUrl)) {
			    	iv.setVisibility(View.GONE);
			    } else {
			    	iv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(bean.imgUrl, iv, Utils.getImageLogoConfig());
			    }
			}
		};
		
		mListView.setAdapter(mAdapter);

	}

}
