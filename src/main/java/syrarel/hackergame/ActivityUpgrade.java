/*
 * Shows two upgrade buttons, one for hacker-coin earning speed and one for hacking/connection
 * speed, each labelled with its next level and price. Prices come from fixed tables keyed by the
 * current level held in Static_data, and a price of 0 marks the top level. A click deducts the
 * price from the player status held by ActivityMain.activityMain, raises the level, relabels the
 * button and saves both levels to SharedPreferences. Every outcome, including refusal, is shown by
 * starting ActivityDialog. ActivityMain.activityMain must already be set when a button is clicked.
 */
package syrarel.hackergame;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ActivityUpgrade extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upgrade);
		init();
	}

	private void init() {
		final Button btn_shield_cancel = (Button) findViewById(R.id.btn_shield_cancel);
		btn_shield_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final Button btn_upgrade_earning = (Button) findViewById(R.id.btn_upgrade_earning);
		final int upgradeNeedMoney = upgradeNeedMoney();
		// The label shows the level about to be bought, so coin_speed 0 reads "Lv1" with price
		// 500000.
		btn_upgrade_earning.setText("해커 코인 획득 속도 가속 Lv" + (Static_data.coin_speed + 1) + "\n" + upgradeNeedMoney);

		// A price of 0 means no level is left, so the text is replaced with the maximum-level
		// label.
		if (upgradeNeedMoney == 0) {
			btn_upgrade_earning.setText("해커 코인 획득 속도 가속 최대치");
		}

		btn_upgrade_earning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the cost depends on the current level, so it is read on every click
				int needMoney = upgradeNeedMoney();
				if (needMoney == 0) {
					openDialog("알림", "최대 업그레이드입니다.");
				} else if (ActivityMain.activityMain.playerStatus.getMoney() >= needMoney) {
					ActivityMain.activityMain.playerStatus.setMoney(
							ActivityMain.activityMain.playerStatus.getMoney() - needMoney);
					openDialog("알림", "업그레이드가 완료되었습니다.");
					// The label below is rebuilt from the raised level, e.g. coin_speed 5 becomes
					// 6, the price becomes 0 and the maximum label is shown.
					Static_data.coin_speed++;

					int upgradeNeedMoney = upgradeNeedMoney();
					btn_upgrade_earning
							.setText("해커 코인 획득 속도 가속 Lv" + (Static_data.coin_speed + 1) + "\n" + upgradeNeedMoney);
					if (upgradeNeedMoney == 0) {
						btn_upgrade_earning.setText("해커 코인 획득 속도 가속 최대치");
					}

					// Only the two speed levels are written; the new money balance is not saved by
					// this method.
					saveData();
				} else {
					openDialog("알림", "돈이 부족합니다.");
				}
			}
		});

		// Same flow as the earning button, using loading_speed and its own price table.
		final Button btn_upgrade_loading = (Button) findViewById(R.id.btn_upgrade_loading);
		final int upgradeNeedMoneyForLoading = upgradeNeedMoneyForLoading();
		btn_upgrade_loading
				.setText("해킹/접속 속도 가속 Lv" + (Static_data.loading_speed + 1) + "\n" + upgradeNeedMoneyForLoading);

		if (upgradeNeedMoneyForLoading == 0) {
			btn_upgrade_loading.setText("해킹/접속 속도 가속 최대치");
		}

		btn_upgrade_loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the cost depends on the current level, so it is read on every click
				int needMoney = upgradeNeedMoneyForLoading();
				if (needMoney == 0) {
					openDialog("알림", "최대 업그레이드입니다.");
				} else if (ActivityMain.activityMain.playerStatus.getMoney() >= needMoney) {
					ActivityMain.activityMain.playerStatus
							.setMoney(ActivityMain.activityMain.playerStatus.getMoney() - needMoney);
					openDialog("알림", "업그레이드가 완료되었습니다.");
					Static_data.loading_speed++;

					int upgradeNeedMoneyForLoading = upgradeNeedMoneyForLoading();
					btn_upgrade_loading.setText(
							"해킹/접속 속도 가속 Lv" + (Static_data.loading_speed + 1) + "\n" + upgradeNeedMoneyForLoading);
					if (upgradeNeedMoneyForLoading == 0) {
						btn_upgrade_loading.setText("해킹/접속 속도 가속 최대치");
					}

					saveData();
				} else {
					openDialog("알림", "돈이 부족합니다.");
				}
			}
		});
	}

	/**
	 * Maps coin_speed to the price of the next level, from 0 costing 500000 up to 5 costing
	 * 100000000. Level 6, or any value outside 0 to 5, leaves needMoney at 0, which callers treat
	 * as fully upgraded.
	 */
	private int upgradeNeedMoney() {
		int needMoney = 0;

		switch (Static_data.coin_speed) {
		case 0:
			needMoney = 500000;
			break;
		case 1:
			needMoney = 1000000;
			break;
		case 2:
			needMoney = 5000000;
			break;
		case 3:
			needMoney = 10000000;
			break;
		case 4:
			needMoney = 50000000;
			break;
		case 5:
			needMoney = 100000000;
			break;
		case 6:
			needMoney = 0;
			break;
		}

		return needMoney;
	}

	/**
	 * Three paid steps: 0 costs 5000000, 1 costs 10000000 and 2 costs 100000000. Level 3 and any
	 * other value give 0.
	 */
	private int upgradeNeedMoneyForLoading() {
		int needMoney = 0;

		switch (Static_data.loading_speed) {
		case 0:
			needMoney = 5000000;
			break;
		case 1:
			needMoney = 10000000;
			break;
		case 2:
			needMoney = 100000000;
			break;
		case 3:
			needMoney = 0;
		}

		return needMoney;
	}

	/**
	 * The text reaches ActivityDialog through the "title" and "context" extras, and the dialog
	 * opens as a separate activity on top of this one.
	 */
	private void openDialog(String title, String context) {
		Intent dialogIntent = new Intent(this, ActivityDialog.class);
		dialogIntent.putExtra("title", title);
		dialogIntent.putExtra("context", context);
		startActivity(dialogIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Code that reads these levels back must use the same file name and keys.
	 */
	private void saveData() {
		// commit() writes synchronously before returning.
		SharedPreferences pref = getSharedPreferences("hacker_settingdata", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt("coinSpeed", Static_data.coin_speed);
		editor.putInt("loadingSpeed", Static_data.loading_speed);
		editor.commit();
	}
}
