/*
 * Sells hacker coins through the Play in-app billing service and grants free coins for watching a
 * rewarded video ad. onCreate binds to the billing service, and the connection callback stores the
 * service interface. Each of the three buy buttons uses that interface to get a purchase screen,
 * which it launches with REQUEST_CODE_BILL. onActivityResult parses the returned purchase JSON and
 * consumes the purchase on a worker thread while the UI thread waits on join. It then maps the
 * product id to 20, 50 or 100 coins. The ad button shows a loading dialog that the loaded or
 * failed callback dismisses, and onRewarded adds 10 coins.
 */
package syrarel.hackergame;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBuyHackercoin extends Activity implements RewardedVideoAdListener{
	 private IInAppBillingService mService = null;
	 private ServiceConnection mServiceConn = null;
	 private ArrayList<String> sellingItemList = new ArrayList<String>();
	 /**
	  * Lets onActivityResult tell billing results apart from any other result.
	  */
	 private final int REQUEST_CODE_BILL = 1021;
	 /**
	  * Product ids are sent to getBuyIntent and compared with the returned productId; each one
	  * maps to its coin amount in onActivityResult.
	  */
	 final String BUY_COIN_20 = "coin_20";
	 final String BUY_COIN_50 = "coin_50";
	 final String BUY_COIN_100 = "coin__100";
	 
	 SoundManager soundManager;
	 
	 /**
	  * Shown while a rewarded ad loads; dismissed in onRewardedVideoAdLoaded or
	  * onRewardedVideoAdFailedToLoad.
	  */
	 ProgressDialog dialog;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
 		    
 		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.activity_buy_hackercoin);
		    init();
	
		     sellingItemList.add(BUY_COIN_20);
		     sellingItemList.add(BUY_COIN_50);
		     sellingItemList.add(BUY_COIN_100);
		    
		     Bundle querySkus = new Bundle();
		     querySkus.putStringArrayList("ITEM_ID_LIST", sellingItemList);
		    
		     // mService is null until onServiceConnected runs and goes back to null on disconnect;
		     // the buy buttons call through it.
		     mServiceConn = new ServiceConnection() {
		    	 @Override
		    	 public void onServiceDisconnected(ComponentName name) {
		    		 mService = null;
		    	 }
		    	
		    	 @Override
		    	 public void onServiceConnected(ComponentName name, 
		    			 IBinder service) {
		    		 mService = IInAppBillingService.Stub.asInterface(service);
		    	 }
		     };
		    
		     Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		     // Restricts the binding intent to the Play Store package, since bindService needs an
		     // explicit intent on current Android versions.
		     serviceIntent.setPackage("com.android.vending");
		     bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		    	
		     
	}
	
	private void init() {
		 AdView mAdView = (AdView) findViewById(R.id.adView);
		 AdRequest adRequest = new AdRequest.Builder().build();
		 mAdView.loadAd(adRequest);
		 
		 
		 mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(ActivityBuyHackercoin.this);
		 // Registering this activity routes the load, open and reward callbacks below into the ad
		 // flow.
		 mRewardedVideoAd.setRewardedVideoAdListener(this);
		 
		 soundManager = new SoundManager(this);
		 Button btn_buy_hackercoin_cancel = (Button) findViewById(R.id.btn_buy_hackercoin_cancel);
		 btn_buy_hackercoin_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					soundManager.playClick();
					finish();
				}
		});
		 
		 Button btn_buy_hackercoin_ads = (Button) findViewById(R.id.btn_buy_hackercoin_ads);
		 btn_buy_hackercoin_ads.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					soundManager.playClick();
					// 광고 시작
					mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
					dialog = ProgressDialog.show(ActivityBuyHackercoin.this, "알림",
					          "로딩중..", true);
				}
		});
		 
		 
		 Button btn_buy_hackercoin_20 = (Button) findViewById(R.id.btn_buy_hackercoin_20);
		 btn_buy_hackercoin_20.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					soundManager.playClick();
					// 코인 20
					Bundle buyIntentBundle = null;
					try {
						// Billing API version 3, item type "inapp", developer payload
						// "COIN_BUY_20"; the returned bundle holds the purchase screen under
						// "BUY_INTENT".
						buyIntentBundle = mService.getBuyIntent(3, getPackageName(), BUY_COIN_20,
								"inapp", "COIN_BUY_20");
					} catch (RemoteException e) {
						Toast.makeText(getApplicationContext(), 
								"구매 실패" + e.getMessage(), Toast.LENGTH_LONG).show();
					}
					
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					if(pendingIntent == null){
						openDialog("에러", "구매 실패");
					}else{
						try {
							// The result comes back to onActivityResult with REQUEST_CODE_BILL;
							// the three zeros are the fill-in flags mask, the flag values and the
							// extra flags.
							startIntentSenderForResult(pendingIntent.getIntentSender(), 
									REQUEST_CODE_BILL, new Intent(), 0, 0, 0);
						} catch (IntentSender.SendIntentException e) {
							Toast.makeText(getApplicationContext(), 
									"구매 실패" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
		});
		 
		 
		 Button btn_buy_hackercoin_50 = (Button) findViewById(R.id.btn_buy_hackercoin_50);
		 btn_buy_hackercoin_50.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					soundManager.playClick();
					// 코인 50
					Bundle buyIntentBundle = null;
					try {
						// Same flow as the 20-coin button, with the 50-coin product id and
						// payload.
						buyIntentBundle = mService.getBuyIntent(3, getPackageName(), BUY_COIN_50,
								"inapp", "COIN_BUY_50");
					} catch (RemoteException e) {
						Toast.makeText(getApplicationContext(), 
								"구매 실패" + e.getMessage(), Toast.LENGTH_LONG).show();
					}
					
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					if(pendingIntent == null){
						openDialog("에러", "구매 실패");
					}else{
						try {
							startIntentSenderForResult(pendingIntent.getIntentSender(), 
									REQUEST_CODE_BILL, new Intent(), 0, 0, 0);
						} catch (IntentSender.SendIntentException e) {
							Toast.makeText(getApplicationContext(), 
									"구매 실패" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
		});
		 
		 
		 Button btn_buy_hackercoin_100 = (Button) findViewById(R.id.btn_buy_hackercoin_100);
		 btn_buy_hackercoin_100.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					soundManager.playClick();
					// 코인 100
					Bundle buyIntentBundle = null;
					try {
						// Same flow again for the 100-coin product.
						buyIntentBundle = mService.getBuyIntent(3, getPackageName(), BUY_COIN_100,
								"inapp", "COIN_BUY_100");
					} catch (RemoteException e) {
						Toast.makeText(getApplicationContext(), 
								"구매 실패" + e.getMessage(), Toast.LENGTH_LONG).show();
					}
					
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					if(pendingIntent == null){
						openDialog("에러", "구매 실패");
					}else{
						try {
							startIntentSenderForResult(pendingIntent.getIntentSender(), 
									REQUEST_CODE_BILL, new Intent(), 0, 0, 0);
						} catch (IntentSender.SendIntentException e) {
							Toast.makeText(getApplicationContext(), 
									"구매 실패" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
		});
	}
	
	
	/**
	 * Called once for each matched product id; it shows a confirmation, credits whatcoin coins
	 * through ActivityMain.activityMain and closes this screen.
	 */
	private void findTargetMode(int whatcoin) {
		openDialog("알림", whatcoin+" 해커 코인을 구매했습니다.");
		ActivityMain.activityMain.addCoin(whatcoin);
		finish();
	}
	
	/**
	 * The message travels under the extra key "context", next to "title".
	 */
	private void openDialog(String title, String context) {
	    Intent myIntent = new Intent(ActivityBuyHackercoin.this, ActivityDialog.class);
	    myIntent.putExtra("title", title);
	    myIntent.putExtra("context", context);
	    ActivityBuyHackercoin.this.startActivity(myIntent);
	}
	
	
	@Override
	public void onDestroy() {
	    soundManager = null;
	    super.onDestroy();
	    // Unbinds only while mService is set, meaning after onServiceConnected and before any
	    // disconnect.
	    if (mService != null) {
	    	unbindService(mServiceConn);
        }
	}


	@Override
	public void onRewardedVideoAdLoaded() {
		// Closes the loading dialog first so the video is not covered by it.
		dialog.dismiss();
		mRewardedVideoAd.show();
		
	}
    private RewardedVideoAd mRewardedVideoAd;
   
	@Override
	public void onRewardedVideoAdOpened() {
		Log.d("hackergame", "광고 오픈");
	}
	@Override
	public void onRewardedVideoStarted() {
		Log.d("hackergame", "광고 시작");
	}
	@Override
	public void onRewardedVideoAdClosed() {
		
	}
	@Override
	public void onRewarded(RewardItem reward) {
		// finish() only schedules the close, so the addCoin call below still runs in this
		// callback.
		openDialog("알림", "10 코인이 지급되었습니다!");
		finish();
		ActivityMain.activityMain.addCoin(10);
	}
	@Override
	public void onRewardedVideoAdLeftApplication() {
		
	}
	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		// 로딩 다이얼로그는 취소할 수 없으므로 실패 시 닫는다
		if (dialog != null) {
			dialog.dismiss();
		}
		sendToast("광고 연결에 실패했습니다.",Toast.LENGTH_LONG);
	}
	
	/** 토스트 메시지 출력 */
	private void sendToast(String text, int length) {
		Toast info_toast = Toast.makeText(this, text, length);
		info_toast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_BILL){
			// The billing result carries purchase JSON holding productId and purchaseToken.
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			
			if(resultCode == RESULT_OK){
				try {
					JSONObject jo = new JSONObject(purchaseData);
					final String productId= jo.getString("productId");
					final String purchaseToken= jo.getString("purchaseToken");
					// consumePurchase is a remote call, so it runs off the UI thread. Consuming
					// lets the same coin product be bought again.
					Thread networkconnection = new Thread() {
						@Override
						public void run() {
							try {
								mService.consumePurchase(3, getPackageName(), purchaseToken);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}    
					};
					
					try {
						networkconnection.start();
						// join blocks until the consume call returns, so coins are granted only
						// afterwards; a RemoteException inside is only printed, and coins are
						// still granted.
						networkconnection.join();				
					} catch (InterruptedException e) {
						Toast.makeText(getApplicationContext(), 
								"구매 실패. " + e.getMessage(), 
								Toast.LENGTH_LONG).show();
					}
					// These checks are independent, but the ids differ, so at most one matches;
					// for example, "coin_50" leads to findTargetMode(50), and an unknown id grants
					// nothing.
					if(productId.equals(BUY_COIN_20)){
						//20코인 지급
						findTargetMode(20);
					}
					if(productId.equals(BUY_COIN_50)){
						//50코인 지급
						findTargetMode(50);
					}
					if(productId.equals(BUY_COIN_100)){
						//100코인 지급
						findTargetMode(100);
					}
					
					
				} catch (JSONException e) {
					// Malformed purchase JSON grants no coins and consumes nothing.
					Toast.makeText(getApplicationContext(), 
							"구매 실패. " + e.getMessage(), 
							Toast.LENGTH_LONG).show();
				}
			}else{
				// Any result other than RESULT_OK, such as the user backing out, shows this toast
				// without consuming or granting.
				Toast.makeText(getApplicationContext(), 
						"구매에 실패했습니다.", 
						Toast.LENGTH_LONG).show();

			}
		}
	};
}
