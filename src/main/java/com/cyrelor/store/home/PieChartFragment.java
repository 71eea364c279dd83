/*
 * Shows the store's takings split by payment method for a chosen period, as text amounts plus a
 * pie chart. getPayTypeStat sends the current period type to the debitcard endpoint. parseData
 * then fills the labels, computes a total, and either draws the chart through MPChartHelper or
 * shows a placeholder image. The period buttons change type and refetch, and HomeFragment also
 * reloads this fragment through initData.
 */
package com.cyrelor.store.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.BaseFragment;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.MPChartHelper;
import com.cyrelor.store.manager.MyUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饼图
 *
 */
public class PieChartFragment extends BaseFragment {

	/**
	 * Insertion order fixes the slice order: cash, card, WeChat, Alipay, others. Each key carries
	 * its amount text, and each value is the amount divided by 100.
	 */
	private Map<String, Float> pieValues;

	@ViewInject(R.id.pieChart)
	private PieChart pieChart;
	@ViewInject(R.id.tv_cash)
	private TextView tv_cash;
	@ViewInject(R.id.tv_card)
	private TextView tv_card;
	@ViewInject(R.id.tv_weixin)
	private TextView tv_weixin;
	@ViewInject(R.id.tv_alipay)
	private TextView tv_alipay;
	@ViewInject(R.id.tv_others)
	private TextView tv_others;
	@ViewInject(R.id.tv_total_price)
	private TextView tv_total_price;
	@ViewInject(R.id.ll_pieChart)
	private LinearLayout ll_pieChart;
	@ViewInject(R.id.iv_init)
	private ImageView iv_init;
	
	
	/**
	 * Sent as the journaltime0 parameter; it starts at the day view.
	 */
	private int type = 0;	//0day 1week 2month 3year


	@OnClick({R.id.bt_day, R.id.bt_week, R.id.bt_month, R.id.bt_year})
	private void onclick(View v){
		switch (v.getId()) {
			case R.id.bt_day:
				type = 0;
				break;
			case R.id.bt_week:
				type = 1;
				break;
			case R.id.bt_month:
				type = 2;
				break;
			case R.id.bt_year:
				type = 3;
				break;

			default:
				break;
		}
		// Every button tap refetches, even when the period did not change.
		getPayTypeStat();
	}


	@Override
	protected int setContentView() {
		return R.layout.fg_pie_chart;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
		getPayTypeStat();
	}

	public void getPayTypeStat() {
		
		OkGo.get("https://www.store-app.example/admin/mobile/debitcard")
		.params("journaltime0", type)
		.execute(new CommonCallback(context) {

			@Override
			public void onResponseSucess(String info) {
				super.onResponseSucess(info);
			}

			@Override
			public void onSucess(String data) {
				LogUtil.logLzg("统计数据:" + data);
				try {
					// A parse failure is only logged, so the previous figures stay on screen.
					parseData(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	private void parseData(String data) throws JSONException {

		JSONObject jo = new JSONObject(data);

		// optLong gives 0 for a missing key, so a method absent from the response counts as zero.
		long cash = jo.optLong("cardOrCash");	// 现金
		long card = jo.optLong("card");	// 银行卡
		long userAccount = jo.optLong("userAccount");
		long gift = jo.optLong("gift");
		long weixin = jo.optLong("weixin");
		long alipay = jo.optLong("alipay");
		long others = jo.optLong("others");
		long totolMoney = jo.optLong("totolMoney");	//总额

		
		tv_cash.setText("￥ " + MyUtils.fenToYuan(cash));
		tv_card.setText("￥ " + MyUtils.fenToYuan(card));
		tv_weixin.setText("￥ " + MyUtils.fenToYuan(weixin));
		tv_alipay.setText("￥ " + MyUtils.fenToYuan(alipay));
		tv_others.setText("￥ " + MyUtils.fenToYuan(others));
		
		
		// The total is recomputed from the five shown amounts rather than taken from totolMoney;
		// e.g. cash 1000 plus weixin 250 gives 1250, passed through fenToYuan.
		long totolMoney_calculate = cash + card + weixin + alipay + others;
		tv_total_price.setText("合计：￥" + MyUtils.fenToYuan(totolMoney_calculate));


		pieValues = new LinkedHashMap<String, Float>();

		// Zero amounts are left out, so the chart has no empty slices; non-zero negative amounts
		// are still added.
		if (cash != 0) {
			// The cast applies to cash before the division, so this is float division: 1250
			// becomes 12.5f, not 12.
			pieValues.put("现金￥ " + MyUtils.fenToYuan(cash), (float) cash/100);
		}
		if (card != 0) {
			pieValues.put("银行卡￥" + MyUtils.fenToYuan(card), (float) card/100);
		}
		if (weixin != 0) {
			pieValues.put("微信￥" + MyUtils.fenToYuan(weixin), (float) weixin/100);
		}
		if (alipay != 0) {
			pieValues.put("支付宝￥" + MyUtils.fenToYuan(alipay), (float) alipay/100);
		}
		if (others != 0) {
			pieValues.put("其他￥" + MyUtils.fenToYuan(others), (float) others/100);
		}

		// A total of zero or less, including a net-negative one, shows the placeholder image
		// instead of the chart.
		if (totolMoney_calculate <= 0) {
			iv_init.setVisibility(View.VISIBLE);
			pieChart.setVisibility(View.GONE);
		} else {
			iv_init.setVisibility(View.GONE);
			pieChart.setVisibility(View.VISIBLE);
			MPChartHelper.setPieChart(pieChart, pieValues, "支付方式", false);
		}

	}
}
