/*
 * Fetches the question types for the signed-in user and shows each one as a button in a list, with
 * one highlighted as selected. onCreate sends the request, and onSucceed keeps the result only
 * when it is non-empty. filterData creates the adapter once or refreshes it. Tapping a row shows
 * the type's name and moves the highlight by updating selected and redrawing the list.
 */
package com.calmeto.mops.ui.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.calmeto.mops.R;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.response.HomeQuestionResult;
import com.calmeto.mops.manager.service.AppService;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.CustomListView;

import java.util.ArrayList;

public class QuestionHomeActivity extends BaseActivity {
	private QuestionAdapter daQuestionAdapter;
	private CustomListView mListView;
	private final int ACTION_GET_LIST = 1;
	private ArrayList<HomeQuestionResult.TypeBean> ExmTypelist;
	/**
	 * Starts at 0, so the first type is highlighted before any tap.
	 */
	public int selected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_home);
		initUI();
		getData();
	}

	private void initUI() {
		mListView = (CustomListView) findViewById(R.id.mListView);

	}

	/**
	 * 获取题型列表的请求
	 */
	public void getData() {
		String appKey = UserInfoManager.getInstance().getUserData().appKey;
		String userId = UserInfoManager.getInstance().getUserData().userID;
		BaseRequest request = new AppService().getTypeList(appKey, userId);
		getConnection().doGet(ACTION_GET_LIST, request);
	}

	@Override
	public void onSucceed(int what, BaseResp result) {
		switch (what) {
		case ACTION_GET_LIST:
			HomeQuestionResult response = BaseService.parseJsonData(result, HomeQuestionResult.class);
			// A missing or empty list changes nothing, so no adapter is set and the screen stays
			// blank.
			if (!Utils.isNull(response) && !Utils.isNull(response.ExmTypelist) && response.ExmTypelist.size() > 0) {
				ExmTypelist = response.ExmTypelist;
				filterData();
			}
			break;
		}
	}

	/**
	 * 处理数据展示数据
	 */
	private void filterData() {
		// The adapter reads ExmTypelist directly, so it is created once, and later loads only need
		// a redraw.
		if (daQuestionAdapter == null) {
			daQuestionAdapter = new QuestionAdapter(this);
			mListView.setAdapter(daQuestionAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setItem(position);
				}
			});
		} else {
			// 刷新数据
			daQuestionAdapter.notifyDataSetChanged();
		}
	}

	public void setItem(int position) {
		HomeQuestionResult.TypeBean bean = ExmTypelist.get(position);
		ToastUtil.show(this, bean.Name);
		selected = position;
		// Redrawing after the index changes ensures that only one row shows the highlighted style.
		daQuestionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFailed(int what, String errorMsg) {
	}



	private class QuestionAdapter extends SimpleBaseAdapter<String> {
		public QuestionAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public int getCount() {
			// Safe from null because the adapter is only attached after a non-empty list has been
			// stored.
			return ExmTypelist.size();
		}

		@Override
		public int getItemResource() {
			return R.layout.item_quesion_home;
		}

		@Override
		public View getItemView(int position, View convertView, SimpleBaseAdapter<String>.ViewHolder holder) {
			HomeQuestionResult.TypeBean bean = ExmTypelist.get(position);
			Button bUtton = (Button) holder.getView(R.id.btn_submit);
			bUtton.setText(bean.Name);
			// Both branches set the text color and background, since a recycled button keeps
			// whatever style it last had.
			if (selected == position) {
				bUtton.setTextColor(getColor(R.color.white));
				bUtton.setBackgroundResource(R.drawable.btn_corner4dp_blue);
			} else {
				bUtton.setBackgroundResource(R.drawable.btn_corner4dp_bgwhite);
				bUtton.setTextColor(getColor(R.color.color_main_blue));
			}
			return convertView;
		}
	}
}
