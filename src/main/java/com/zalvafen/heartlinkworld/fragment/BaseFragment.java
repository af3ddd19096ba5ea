/*
 * Base fragment that gives subclasses a class-name TAG and a one-call short toast shown through
 * the host activity.
 */
package com.zalvafen.heartlinkworld.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {



	public static final String TAG = BaseFragment.class.getSimpleName();


	public void showToast(String content){
		Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
	}


}
