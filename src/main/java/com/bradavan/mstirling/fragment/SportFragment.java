/*
 * Shows a device's step history as bar charts in three tabs: day entries, weeks and months, with
 * figures above them. Tapping a tab sends a get_device_step request with the saved serial number
 * and a type code. The reply handler stores the list for that type, scales its largest value and
 * rebuilds that tab's bars. It then fills the three header figures, from the newest entry for
 * weeks and months or from the sum for days. The day container's height, measured once after
 * layout, sets the space for bars in all three charts, and tapping a bar shows its own figures and
 * highlights its label.
 */
package com.bradavan.mstirling.fragment;

import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavan.mstirling.result.SportData;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SportFragment extends SupperFragment implements View.OnClickListener {

	/**
	 * Device serial number read from preferences in initData, or an empty string when none is
	 * saved; sent with every request.
	 */
	private String serial_no;

	private ImageView ivFragmentSportIcon;
	protected TextView tvSportCount;
	protected TextView tvSportMileage;
	protected TextView tvSportKa;

	protected TextView tvDayFragmentSport;
	protected TextView tvWeeksFragmentSport;
	protected TextView tvMonthFragmentSport;
	protected TextView tvFragmentSportCountSize;
	protected TextView tvFragmentSportMileageSize;
	protected TextView tvFragmentSportKaSize;
	protected LinearLayout llFragmentSportDayAdd;
	protected HorizontalScrollView hsFragmentSportDay;
	protected LinearLayout llFragmentSportWeeksAdd;
	protected HorizontalScrollView hsHorisvFragmentWeeks;
	protected LinearLayout llFragmentMonthAdd;
	protected HorizontalScrollView hsFragmentSportMonth;

	/**
	 * One list per tab, each replaced wholesale by the latest successful reply of its type; the
	 * day list stays null until the first day reply arrives.
	 */
	private List<SportData.DataBean> sportDataDay = null;
	private List<SportData.DataBean> sportDataWeeks = new ArrayList<SportData.DataBean>();
	private List<SportData.DataBean> sportDataMonth = new ArrayList<SportData.DataBean>();

	/**
	 * Type codes sent as the request's type parameter; sportDataResult matches the same literals
	 * "1", "2" and "3" to pick the list to fill.
	 */
	private String DAY = "1";
	private String WEEKS = "2";
	private String MONTH = "3";

	/**
	 * 请求参数的形式
	 * */
	private String requestType;

	/**
	 * 测量到的控件最完整高度
	 */
	private int measuredHeight;
	/**
	 * 获取到天，周，每月的最大值
	 */
	private int maxDay = 0;
	/**
	 * Each maximum is the largest step count divided by 0.85, so the tallest bar fills about 85
	 * percent of the bar space; 0 means no bars are drawn.
	 */
	private int maxWeeks = 0;
	private int maxMonth = 0;

	@Override
	protected void initData() {
		serial_no = PreferencesUtil.getString(getActivity(), "serial_no", ""); // 获取保存的sn

		// Day is the starting tab: every tab label is dimmed first, then the day label is
		// whitened, the same pattern onClick uses.
		resetTabColors();
		tvDayFragmentSport.setTextColor(getResources().getColor(R.color.white));

		hsFragmentSportDay.setHorizontalScrollBarEnabled(false);
		hsHorisvFragmentWeeks.setHorizontalScrollBarEnabled(false);
		hsFragmentSportMonth.setHorizontalScrollBarEnabled(false);
		// Loads the day chart now; the week and month charts load only when their tab is tapped.
		proformRequest(DAY);

	}

	@Override
	public int getFragmentId() {
		return R.layout.fragment_sport;
	}

	@Override
	protected void initListener() {
		// All three tabs share onClick, which tells them apart by view id.
		tvWeeksFragmentSport.setOnClickListener(this);
		tvDayFragmentSport.setOnClickListener(this);
		tvMonthFragmentSport.setOnClickListener(this);

		/**
		 * 获取当前页面高度
		 */
		llFragmentSportDayAdd.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Stored once: the listener removes itself, so later layout changes do not
						// update the height used by all three charts, and until this runs the
						// value is 0.
						measuredHeight = llFragmentSportDayAdd.getMeasuredHeight();
						llFragmentSportDayAdd.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});

	}

	@Override
	protected void initView() {

		// Binds every view the other methods use; initListener and initData touch these fields, so
		// they depend on this having run.
		ivFragmentSportIcon = (ImageView) rootView.findViewById(R.id.iv_fragment_sport_icon);
		tvDayFragmentSport = (TextView) rootView.findViewById(R.id.tv_day_fragment_sport);
		tvWeeksFragmentSport = (TextView) rootView.findViewById(R.id.tv_weeks_fragment_sport);
		tvMonthFragmentSport = (TextView) rootView.findViewById(R.id.tv_month_fragment_sport);
		tvFragmentSportCountSize = (TextView) rootView.findViewById(R.id.tv_fragment_sport_count_size);
		tvFragmentSportMileageSize = (TextView) rootView.findViewById(R.id.tv_fragment_sport_mileage_size);
		tvFragmentSportKaSize = (TextView) rootView.findViewById(R.id.tv_fragment_sport_ka_size);
		llFragmentSportDayAdd = (LinearLayout) rootView.findViewById(R.id.ll_fragment_sport_day_add);
		hsFragmentSportDay = (HorizontalScrollView) rootView.findViewById(R.id.hs_fragment_sport_day);
		llFragmentSportWeeksAdd = (LinearLayout) rootView.findViewById(R.id.ll_fragment_sport_weeks_add);
		hsHorisvFragmentWeeks = (HorizontalScrollView) rootView.findViewById(R.id.hs_horisv_fragment_weeks);
		llFragmentMonthAdd = (LinearLayout) rootView.findViewById(R.id.ll_fragment_month_add);
		hsFragmentSportMonth = (HorizontalScrollView) rootView.findViewById(R.id.hs_fragment_sport_month);
		tvSportCount = (TextView) rootView.findViewById(R.id.fragment_sport_count);
		tvSportMileage = (TextView) rootView.findViewById(R.id.fragment_sport_mileage);
		tvSportKa = (TextView) rootView.findViewById(R.id.fragment_sport_ka);
	}

	/**
	 * 请求数据方法
	 * 
	 * @param type
	 */
	private void proformRequest(final String type) {
		// The response handler reads this when the reply arrives; each reply first sets it back to
		// the type of the request that produced it.
		this.requestType = type;
		// The type code goes in under the key "type", and "action" names the server operation.
		Map<String, String> paramsMap = ParamsHelper.buildSetDeviceInfo(serial_no, "type", requestType);
		paramsMap.put("action", "get_device_step");

		RollerSkatesService.getDeviceStep(paramsMap, new RollerSkatesService.ServiceCallBack() {
			@Override
			public void onSuccess(RollerSkatesService.HttpResult result) {
				SportData sport = (SportData) result.getOb();
				requestType = type;
				sportDataResult(sport);
			}

			@Override
			public void onError(String strResult, Throwable throwable) {
				// Failures go to the base class; no list or chart is touched, so the previous
				// chart stays on screen.
				failure(throwable);
			}
		});
	}

	/**
	 * 重置tab栏图标的状态
	 */
	private void resetTabColors() {
		tvDayFragmentSport.setTextColor(getResources().getColor(R.color.get_version_code));
		tvWeeksFragmentSport.setTextColor(getResources().getColor(R.color.get_version_code));
		tvMonthFragmentSport.setTextColor(getResources().getColor(R.color.get_version_code));
	}

	/**
	 * 天显示相关
	 */
	private void setDayLabels() {
		tvSportCount.setText(getStr(R.string.steps));
		tvSportMileage.setText(getStr(R.string.mileage));
		tvSportKa.setText(getStr(R.string.cal));
	}

	/**
	 * 周和月显示相关
	 */
	private void setAverageLabels() {
		tvSportCount.setText(getStr(R.string.steps_average));
		tvSportMileage.setText(getStr(R.string.mileage_average));
		tvSportKa.setText(getStr(R.string.cal_average));
	}

	/**
	 * 处理返回结果
	 * 
	 * @param sportData
	 */
	private void sportDataResult(SportData sportData) {
		// Any errcode other than "200" shows the server's message and leaves every list and chart
		// unchanged.
		if (sportData.errcode.equals("200")) {
			if (requestType.equals("1")) {
				sportDataDay = null;
				sportDataDay = sportData.getData();
				// The maximum must be computed before the bars are built, since every bar height
				// is divided by it.
				getDayMaxCount();
				proformDayData();
			} else if (requestType.equals("2")) {
				sportDataWeeks = null;
				sportDataWeeks = sportData.getData();
				getWeeksMaxCount();
				proformWeeksData();
			} else if (requestType.equals("3")) {
				sportDataMonth = null;
				sportDataMonth = sportData.getData();
				getMonthMaxCount();
				proformMonthData();
			}
		} else {
			showToast(sportData.errmsg);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.tv_day_fragment_sport) {
			/**
			 * 天
			 * */
			proformRequest(DAY); // 重新请求
			// The request goes out before the tab switch and the chart is rebuilt when the reply
			// arrives; the other scroll views are made INVISIBLE, so they keep their layout space.
			ivFragmentSportIcon.setImageResource(R.mipmap.tab_day);
			hsFragmentSportDay.setVisibility(View.VISIBLE);
			hsHorisvFragmentWeeks.setVisibility(View.INVISIBLE);
			hsFragmentSportMonth.setVisibility(View.INVISIBLE);
			resetTabColors();
			tvDayFragmentSport.setTextColor(getResources().getColor(R.color.white));

			setDayLabels(); // 天显示

		} else if (v.getId() == R.id.tv_weeks_fragment_sport) {
			/**
			 * 周
			 * */
			proformRequest(WEEKS); // 重新请求

			ivFragmentSportIcon.setImageResource(R.mipmap.tab_week);
			hsHorisvFragmentWeeks.setVisibility(View.VISIBLE);
			hsFragmentSportDay.setVisibility(View.INVISIBLE);
			hsFragmentSportMonth.setVisibility(View.INVISIBLE);
			resetTabColors();
			tvWeeksFragmentSport.setTextColor(getResources().getColor(R.color.white));

			setAverageLabels(); // 周显示

		} else if (v.getId() == R.id.tv_month_fragment_sport) {
			/**
			 * 月
			 * */
			proformRequest(MONTH); // 重新请求

			ivFragmentSportIcon.setImageResource(R.mipmap.tab_month);
			hsFragmentSportMonth.setVisibility(View.VISIBLE);
			hsFragmentSportDay.setVisibility(View.INVISIBLE);
			hsHorisvFragmentWeeks.setVisibility(View.INVISIBLE);
			resetTabColors();
			tvMonthFragmentSport.setTextColor(getResources().getColor(R.color.white));

			setAverageLabels(); // 月显示
		}
	}

	/**
	 * 处理结果数据===月
	 */
	private void proformMonthData() {
		// Drawing stops when the fragment has no activity, since inflating items and reading
		// resources need one.
		if (getActivity() == null) {
			return;
		}
		// 清空当前图表
		llFragmentMonthAdd.removeAllViews();

		for (int i = 0; i < sportDataMonth.size(); i++) {
			// With maxMonth 0 (every month has zero steps) no bar is added, which avoids dividing
			// by zero. Any later getChildAt(i) therefore only runs when every item has its view.
			if (maxMonth == 0) {
				continue;
			}
			View view = View.inflate(getActivity(), R.layout.item_sportfragment_days, null);
			final TextView tv_bg = (TextView) view.findViewById(R.id.tv_item_sportfragment_weeks_bg);
			final TextView tv_text = (TextView) view.findViewById(R.id.tv_item_sportfragment_weeks_text);

			final double step = Double.valueOf(sportDataMonth.get(i).getStep());
			// Ratio of this month to the scaled maximum; with a largest month of 850 steps the
			// maximum is about 1000, so that month's ratio is about 0.85.
			double heightRatio = (step / maxMonth);
			int tvTextHeight = tv_text.getMeasuredHeight();
			// Bar space is the measured day container height minus this item's label height.
			int maxBarHeight = measuredHeight - tvTextHeight;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_bg.getLayoutParams();
			layoutParams.height = (int) (maxBarHeight * heightRatio);
			tv_bg.setLayoutParams(layoutParams);

			String time = sportDataMonth.get(i).getTime();
			// The label uses the last two characters of the time string as the month number.
			String month = time.substring(time.length() - 2);

			tv_text.setText(month + getStr(R.string.month));
			tv_text.setTextColor(getResources().getColor(R.color.sport_text));
			tv_bg.setBackgroundResource(R.drawable.zhuzi3x);
			// The last entry is the newest; it starts highlighted because the header shows its
			// figures.
			if (i == sportDataMonth.size() - 1) {
				tv_text.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
			}

			// Runs after the height and background are set, so a zero bar's size limit, colour and
			// disabled state override them.
			markZeroStepBar(tv_bg, step);
			llFragmentMonthAdd.addView(view);

			// 添加监听
			tv_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					/**
					 * 更改文字的颜色
					 * */
					for (int i = 0; i < sportDataMonth.size(); i++) {
						View childAt = llFragmentMonthAdd.getChildAt(i);
						// Zero-step bars are disabled, so they can never be the selected bar; only
						// bars with steps and the newest bar, highlighted at the start, need their
						// label colour reset.
						if (Integer.parseInt(sportDataMonth.get(i).getStep()) != 0 || i == sportDataMonth.size() - 1) {
							TextView tv_text = (TextView) childAt.findViewById(R.id.tv_item_sportfragment_weeks_text);
							tv_text.setTextColor(getResources().getColor(R.color.sport_text));
						}
					}
					// Per-day average over 30 days; the mileage here uses floating division, so
					// 6000 steps give 200 per day and "0.08" km.
					int stepCount = (int) step;
					tvFragmentSportCountSize.setText("" + stepCount / 30); // 平均每天步数
					// 1步:0.4米
					double km = (stepCount / 30.0) * 0.0004;
					tvFragmentSportMileageSize.setText(formatTwoDecimals(km)); // 平均每天公里数

					// 卡路里 1步:0.02卡
					tvFragmentSportKaSize.setText(stepCount == 0 ? "0" : "" + (float) ((stepCount / 30) * 0.02));

					// Highlights the tapped bar's label after the loop has reset the others.
					tv_text.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
				}
			});
		}
		// Runs even when no bars were drawn, so the header always reflects the newest list.
		getMonthSize();
	}

	/**
	 * 取最后一个月的数据===设置顶部月显示
	 */
	private void getMonthSize() {
		if (sportDataMonth.size() == 0) {
			// An empty reply shows zeros in all three figures.
			showZeroTotals();
		} else {
			// The header shows the newest month. stepCount / 30 is integer division, so 6000 steps gives
			// 200 per day, 0.08 km and 4.0 calories.
			int stepCount = Integer.parseInt(sportDataMonth.get(sportDataMonth.size() - 1).getStep());
			tvFragmentSportCountSize.setText("" + stepCount / 30); // 平均每天步数
			// 1步:0.4米
			double km = (stepCount / 30) * 0.0004;
			tvFragmentSportMileageSize.setText(formatTwoDecimals(km)); // 平均每天公里数

			// 卡路里 1步:0.02卡
			tvFragmentSportKaSize.setText(stepCount == 0 ? "0" : "" + (float) ((stepCount / 30) * 0.02));
		}
		// Scrolls to the right end, where the newest bar sits.
		hsFragmentSportMonth.fullScroll(View.FOCUS_RIGHT);
	}

	/**
	 * 处理结果数据===周
	 */
	private void proformWeeksData() {
		if (getActivity() == null) {
			return;
		}

		llFragmentSportWeeksAdd.removeAllViews();
		for (int i = 0; i < sportDataWeeks.size(); i++) {
			if (maxWeeks == 0) {
				continue;
			}
			View view = View.inflate(getActivity(), R.layout.item_sportfragment_days, null);
			final TextView tv_bg = (TextView) view.findViewById(R.id.tv_item_sportfragment_weeks_bg);
			final TextView tv_text = (TextView) view.findViewById(R.id.tv_item_sportfragment_weeks_text);

			final double step = Double.valueOf(sportDataWeeks.get(i).getStep());
			double heightRatio = (step / maxWeeks);
			String time = sportDataWeeks.get(i).getTime();
			// Week labels come from getDate, which turns a year-plus-week string into a start and
			// end date range.
			String date = getDate(time);
			int tvTextHeight = tv_text.getMeasuredHeight();
			int maxBarHeight = measuredHeight - tvTextHeight;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_bg.getLayoutParams();
			layoutParams.height = (int) (maxBarHeight * heightRatio);
			tv_bg.setLayoutParams(layoutParams);
			tv_text.setText(date);
			tv_bg.setBackgroundResource(R.drawable.zhuzi3x);
			if (i == sportDataWeeks.size() - 1) {
				tv_text.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
			}

			markZeroStepBar(tv_bg, step);
			llFragmentSportWeeksAdd.addView(view);

			// 添加监听
			tv_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					/**
					 * 更改文字的颜色
					 * */
					for (int i = 0; i < sportDataWeeks.size(); i++) {
						View childAt = llFragmentSportWeeksAdd.getChildAt(i);
						// Same reset rule as the month chart: labels of bars with steps and of the
						// newest bar, which starts highlighted.
						if (Integer.parseInt(sportDataWeeks.get(i).getStep()) != 0 || i == sportDataWeeks.size() - 1) {
							TextView tv_text = (TextView) childAt.findViewById(R.id.tv_item_sportfragment_weeks_text);
							tv_text.setTextColor(getResources().getColor(R.color.sport_text));
						}
					}
					// The week's total shown as a per-day average with integer division: 7000
					// steps give 1000, "0.40" km and 20.0 calories.
					int stepCount = (int) step;
					tvFragmentSportCountSize.setText("" + stepCount / 7); // 平均每天步数
					// 1步:0.4米
					double km = (stepCount / 7) * 0.0004;
					tvFragmentSportMileageSize.setText(formatTwoDecimals(km)); // 平均每天公里数

					// 卡路里 1步:0.02卡
					tvFragmentSportKaSize.setText(stepCount == 0 ? "0" : "" + (float) ((stepCount / 7) * 0.02));

					tv_text.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
				}
			});
		}
		getWeeksSize();
	}

	/**
	 * 取最后一周的数据===设置顶部周显示
	 */
	private void getWeeksSize() {

		if (sportDataWeeks.size() == 0) {
			showZeroTotals();
		} else {
			// The header starts with the newest week, using the same per-day arithmetic as a
			// tapped bar.
			int stepCount = Integer.parseInt(sportDataWeeks.get(sportDataWeeks.size() - 1).getStep());
			tvFragmentSportCountSize.setText("" + stepCount / 7); // 平均每天步数
			// 1步:0.4米
			double km = (stepCount / 7) * 0.0004;
			tvFragmentSportMileageSize.setText(formatTwoDecimals(km)); // 平均每天公里数

			// 卡路里 1步:0.02卡
			tvFragmentSportKaSize.setText(stepCount == 0 ? "0" : "" + (float) ((stepCount / 7) * 0.02));
		}
		// Scrolls to the right end, where the newest week sits.
		hsHorisvFragmentWeeks.fullScroll(View.FOCUS_RIGHT);

	}

	/**
	 * 处理结果数据===天
	 */
	private void proformDayData() {
		// Only the day chart skips drawing when the fragment is hidden; every chart skips it when
		// the fragment is detached from its activity.
		if (!this.getUserVisibleHint()) {
			return;
		}
		if (getActivity() == null) {
			return;
		}

		llFragmentSportDayAdd.removeAllViews();
		for (int i = 0; i < sportDataDay.size(); i++) {
			if (maxDay == 0) {
				continue;
			}
			View view = View.inflate(getActivity(), R.layout.item_sportfragment_days, null);
			final TextView tv_bg = (TextView) view.findViewById(R.id.tv_item_sportfragment_weeks_bg);
			final TextView tv_text = (TextView) view.findViewById(R.id.tv_item_sportfragment_weeks_text);

			final double step = Double.valueOf(sportDataDay.get(i).getStep());
			double heightRatio = (step / maxDay);

			int tvTextHeight = tv_text.getMeasuredHeight();

			int maxBarHeight = measuredHeight - tvTextHeight;

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_bg.getLayoutParams();
			layoutParams.height = (int) (maxBarHeight * heightRatio);
			tv_bg.setLayoutParams(layoutParams);
			// Each day entry is labelled with its time value followed by ":00".
			tv_text.setText(sportDataDay.get(i).getTime() + ":00");
			tv_bg.setBackgroundResource(R.drawable.zhuzi3x);

			markZeroStepBar(tv_bg, step);

			llFragmentSportDayAdd.addView(view);

			// 添加监听
			tv_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					/**
					 * 更改文字的颜色
					 * */
					for (int i = 0; i < sportDataDay.size(); i++) {
						View childAt = llFragmentSportDayAdd.getChildAt(i);
						// Labels of bars with steps are reset; a zero bar is reset only when it is
						// the last one, the only zero bar whose label can carry a highlight.
						if (Integer.parseInt(sportDataDay.get(i).getStep()) == 0) {
							if (i == sportDataDay.size() - 1) {
								if (Integer.parseInt(sportDataDay.get(i).getStep()) == 0) {
									TextView tv_text = (TextView) childAt.findViewById(R.id.tv_item_sportfragment_weeks_text);
									tv_text.setTextColor(getResources().getColor(R.color.sport_text));
								}
							}
						} else {
							TextView tv_text = (TextView) childAt.findViewById(R.id.tv_item_sportfragment_weeks_text);
							tv_text.setTextColor(getResources().getColor(R.color.sport_text));
						}
					}

					// A day bar shows its raw figures with no averaging: 500 steps give 500,
					// "0.20" km and 10.0 calories.
					int stepCount = (int) step;
					tvFragmentSportCountSize.setText(String.valueOf("" + stepCount));
					// 1步:0.4米
					double km = stepCount * 0.0004;
					tvFragmentSportMileageSize.setText(formatTwoDecimals(km));

					// 卡路里 1步:0.02卡
					tvFragmentSportKaSize.setText(stepCount == 0 ? "0" : "" + (float) (stepCount * 0.02));

					tv_text.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
				}
			});
		}
		getDaySize();
	}

	/**
	 * 获取天的的总和===设置顶部天的显示
	 */
	private void getDaySize() {
		if (sportDataDay.size() == 0) {
			showZeroTotals();
		} else {
			// Unlike the week and month headers, the day header shows the sum over all entries,
			// not the newest one.
			setDaySize();
		}
		hsFragmentSportDay.fullScroll(View.FOCUS_RIGHT);

	}

	private void setDaySize() {
		int sum = 0;
		// Sums every entry's step, each of which must parse as an integer or parseInt throws;
		// 12000 steps in all show 12000, "4.80" km and 240.0 calories.
		for (int i = 0; i < sportDataDay.size(); i++) {

			int count = Integer.parseInt(sportDataDay.get(i).getStep());
			sum += count;
		}
		tvFragmentSportCountSize.setText(String.valueOf("" + sum));
		// 1步:0.4米
		double km = sum * 0.0004;
		tvFragmentSportMileageSize.setText(formatTwoDecimals(km));

		// 卡路里 1步:0.02卡
		tvFragmentSportKaSize.setText(sum == 0 ? "0" : "" + (float) (sum * 0.02));
	}

	/**
	 * 处理没有数据的情况
	 */
	private void showZeroTotals() {
		// Plain "0" in each field, matching the zero case of formatTwoDecimals and the calorie
		// expressions.
		tvFragmentSportCountSize.setText(String.valueOf("" + 0));
		tvFragmentSportMileageSize.setText("" + 0);
		tvFragmentSportKaSize.setText("" + 0);
	}

	/**
	 * 处理步数为0的柱子
	 * 
	 * @param tv_bg
	 * @param step
	 */
	private void markZeroStepBar(TextView tv_bg, double step) {
		// A zero-step bar is capped at 5 pixels high and disabled, and its drawable background is
		// replaced by solid green.
		if (step == 0) {
			tv_bg.setMaxHeight(5);
			tv_bg.setEnabled(false);
			tv_bg.setBackgroundColor(Color.argb(0xFF, 0, 0xFF, 0));
		}
	}

	/**
	 * 获取月最大值
	 */
	private void getMonthMaxCount() {

		// Resetting first means an empty list leaves 0, so the chart draws no bars; each step must
		// parse as an integer.
		maxMonth = 0;
		for (int i = 0; i < sportDataMonth.size(); i++) {
			int count = Integer.parseInt(sportDataMonth.get(i).getStep());
			if (count > maxMonth) {
				maxMonth = count;
			}
		}
		// Dividing by 0.85 leaves headroom: a largest count of 1700 gives about 2000, so that bar
		// fills about 85 percent of the space.
		maxMonth = (int) (maxMonth / 0.85);
	}

	/**
	 * 获取周最大值
	 */
	private void getWeeksMaxCount() {
		maxWeeks = 0;
		for (int i = 0; i < sportDataWeeks.size(); i++) {
			int count = Integer.parseInt(sportDataWeeks.get(i).getStep());
			if (count > maxWeeks) {
				maxWeeks = count;
			}
		}
		// Same headroom scaling as the month maximum.
		maxWeeks = (int) (maxWeeks / 0.85);
	}

	/**
	 * 获取天最大值
	 */
	private void getDayMaxCount() {
		maxDay = 0;
		for (int i = 0; i < sportDataDay.size(); i++) {
			int count = Integer.parseInt(sportDataDay.get(i).getStep());
			if (count > maxDay) {
				maxDay = count;
			}
		}
		// Same headroom scaling as the month maximum; 0 stays 0.
		maxDay = (int) (maxDay / 0.85);
	}

	/**
	 * 回复结果保留两位小数
	 * 
	 * @param fl
	 * @return
	 */
	private String formatTwoDecimals(double fl) {
		// Zero prints as "0"; other values get two decimals via String.format in the default
		// locale, so 4.8 becomes "4.80".
		return fl == 0 ? "0" : String.format("%.2f", fl);
	}

	/**
	 * 时间转换方法 年 + 第几周
	 * 
	 * @param time
	 * @return
	 */
	private String getDate(String time) {
		// The time is read as four year digits followed by the week number; null or shorter input
		// gives an empty label.
		if (time != null && time.length() >= 4) {
			String year = time.substring(0, 4);
			String week = time.substring(4);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, Integer.parseInt(year)); // 设置年

			c.set(Calendar.MONTH, 0); // 月份从0开始，0即1月
			// Day 0 of January rolls back, under the default lenient calendar, to 31 December of
			// the previous year, so adding the week count lands that many weeks after it.
			c.set(Calendar.DATE, 0); // 设置天
			c.add(Calendar.WEEK_OF_YEAR, Integer.parseInt(week)); // 向后推移的周数

			// first day of the week is 1 in calendar, so it needs to
			// backforward one day.
			int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK counts Sunday as 1, so this steps back to the Sunday on or before the
			// date, taken as the week's end. For "201905": 31 Dec 2018 plus 5 weeks is Monday 4
			// Feb 2019, back to Sunday 3 Feb, then 6 days back to 28 Jan, giving "1/28-2/3".
			c.add(Calendar.DATE, -(dayOfWeek - 1));
			// 这一天作为该周的结束日期
			String endDate = (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE);
			// 后退6天，拿到该周第一天
			c.add(Calendar.DATE, -6);
			String startDate = (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE);
			return startDate + "-" + endDate;
		}
		return "";
	}
}
