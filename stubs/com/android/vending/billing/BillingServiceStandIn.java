// Stand-in for the Play Store's billing service (com.android.vending.billing); no Play Store,
// no network, no money. Answers UNPAID by default: getBuyIntent gives RESPONSE_CODE 1 and no
// BUY_INTENT. Only a test calling setPaid(true) makes it answer paid: RESPONSE_CODE 0 and a
// BUY_INTENT whose intent carries INAPP_PURCHASE_DATA (productId, a fresh purchaseToken,
// developerPayload), for a host to deliver back as the activity result.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    private final Context context;
    private final Set<String> issuedTokens = new HashSet<String>();
    private final Set<String> consumedTokens = new HashSet<String>();
    private boolean paid = false;

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** For tests only: whether later getBuyIntent calls answer as paid. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
            String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!paid) {
            result.putInt("RESPONSE_CODE", 1);
            return result;
        }
        String token = "token-" + UUID.randomUUID();
        issuedTokens.add(token);
        JSONObject data = new JSONObject();
        try {
            data.put("productId", sku);
            data.put("purchaseToken", token);
            data.put("developerPayload", developerPayload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent();
        intent.putExtra("INAPP_PURCHASE_DATA", data.toString());
        // A distinct request code per purchase, so an earlier PendingIntent (with older extras)
        // is never handed back in place of this one.
        PendingIntent buyIntent = PendingIntent.getActivity(context, issuedTokens.size(), intent,
                PendingIntent.FLAG_IMMUTABLE);
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", buyIntent);
        return result;
    }

    /** 0 for a token this service issued and has not consumed yet; 8 (item not owned) otherwise. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (!issuedTokens.contains(purchaseToken) || !consumedTokens.add(purchaseToken)) {
            return 8;
        }
        return 0;
    }

    public synchronized boolean isConsumed(String token) {
        return consumedTokens.contains(token);
    }
}
