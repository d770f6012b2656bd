/*
 * Wraps a Play Billing client behind a queue of deferred calls. Each public request becomes a
 * ClientCall that runs at once when the client is ready. Otherwise it waits in waitingCalls while
 * connect() makes one connection attempt, and the whole batch is then run or failed together.
 * destroy() swaps the client out, and the setup listener of an older client drops its result.
 * Purchase updates and purchase queries both pass through handlePurchases, which reports three
 * lists to the BillingListener.
 */
package com.belvirex.slotmachines.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the Play Billing client for BillingManager. Every call connects first when the client is
 * not connected, because BillingManager.dispose ends the connection while this helper stays in
 * use. Purchases are checked against the public key before they are reported.
 */
public class BillingHelper implements PurchasesUpdatedListener
{
	/** A call that needs the connection: run once connected, or told the code when that fails. */
	private abstract static class ClientCall
	{
		abstract void run();

		/**
		 * With this default, calls that do not override it (query, consume, acknowledge) are
		 * dropped without notice when the connection cannot be made.
		 */
		void onConnectionFailed(int responseCode)
		{
		}
	}

	private final Activity activity;
	private final BillingListener listener;
	private final String base64PublicKey;
	private BillingClient client = null;
	/**
	 * Keeps a second connection attempt from starting while one is in flight. Setup finishing, a
	 * disconnect of the current client, or destroy() clears it.
	 */
	private boolean connecting = false;
	private List<ClientCall> waitingCalls = new ArrayList<ClientCall>();

	public BillingHelper(Activity activity, BillingListener listener, String base64PublicKey)
	{
		this.activity = activity;
		this.listener = listener;
		this.base64PublicKey = base64PublicKey;
		connect();
	}

	private void connect()
	{
		if (client == null)
		{
			client = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
		}
		if (connecting || client.isReady())
		{
			return;
		}
		connecting = true;
		// Captured so the callbacks can tell whether destroy() replaced the client in the
		// meantime.
		final BillingClient connectingClient = client;
		client.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult result)
			{
				// An answer for a client that destroy() ended is dropped.
				if (connectingClient != client)
				{
					return;
				}
				connecting = false;
				// The list is swapped out and connecting is already false before calls run. So a
				// failure handler that queues new work starts a fresh attempt instead of adding to
				// the list being walked.
				List<ClientCall> calls = waitingCalls;
				waitingCalls = new ArrayList<ClientCall>();
				for (ClientCall call : calls)
				{
					// Every waiting call gets the same outcome: with OK each runs against the
					// ready client, otherwise each receives the setup's response code.
					if (result.getResponseCode() == BillingResponseCode.OK)
					{
						call.run();
					}
					else
					{
						call.onConnectionFailed(result.getResponseCode());
					}
				}
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				// Only the flag is cleared, and queued calls stay queued until the next
				// whenConnected starts another attempt.
				if (connectingClient == client)
				{
					connecting = false;
				}
			}
		});
	}

	/**
	 * Runs the call now when connected, else once the connection is made.
	 */
	private void whenConnected(ClientCall call)
	{
		if (client != null && client.isReady())
		{
			call.run();
			return;
		}
		waitingCalls.add(call);
		connect();
	}

	/**
	 * Ends the connection; the next call makes a new one.
	 */
	public void destroy()
	{
		// Nulling the field makes the old client's pending setup answer fail the identity check.
		if (client != null)
		{
			client.endConnection();
			client = null;
		}
		connecting = false;
		// Calls queued for the ended attempt are never run by its dropped answer, so a new
		// connection is started for them.
		if (!waitingCalls.isEmpty())
		{
			connect();
		}
	}

	public void querySkuDetails(final List<ProductInfo> products)
	{
		whenConnected(new ClientCall()
		{
			void run()
			{
				// One SkuDetailsParams takes a single type, so SKUs are grouped by type in
				// first-seen order. For example, products inapp A, subs B, inapp C give two
				// queries: inapp [A, C], then subs [B]. An empty product list sends no query and
				// gets no callback.
				Map<String, List<String>> skusByType = new LinkedHashMap<String, List<String>>();
				for (ProductInfo product : products)
				{
					if (!skusByType.containsKey(product.getSkuType()))
					{
						skusByType.put(product.getSkuType(), new ArrayList<String>());
					}
					skusByType.get(product.getSkuType()).add(product.getSku());
				}
				for (Map.Entry<String, List<String>> skus : skusByType.entrySet())
				{
					SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus.getValue()).setType(skus.getKey()).build();
					client.querySkuDetailsAsync(params, new SkuDetailsResponseListener()
					{
						@Override
						public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details)
						{
							listener.onSkuDetailsResponse(result, details);
						}
					});
				}
			}

			@Override
			void onConnectionFailed(int responseCode)
			{
				// Only a failed connection reaches onPriceUpdateFailed. A failed query still
				// arrives through onSkuDetailsResponse with its code.
				listener.onPriceUpdateFailed();
			}
		});
	}

	public void launchPurchaseFlow(final ProductInfo product)
	{
		final String sku = product.getSku();
		whenConnected(new ClientCall()
		{
			void run()
			{
				SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(product.getSkuType()).build();
				client.querySkuDetailsAsync(params, new SkuDetailsResponseListener()
				{
					@Override
					public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details)
					{
						SkuDetails listed = null;
						// details is null or lacks the SKU when the query fails. In that case the
						// purchase is reported as ITEM_UNAVAILABLE, not with the query's own code.
						for (int i = 0; details != null && i < details.size(); i++)
						{
							if (sku.equals(details.get(i).getSku()))
							{
								listed = details.get(i);
							}
						}
						if (listed == null)
						{
							listener.onPurchaseError(sku, BillingResponseCode.ITEM_UNAVAILABLE);
							return;
						}
						BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(listed).build();
						BillingResult launched = client.launchBillingFlow(activity, flowParams);
						// Only a failure to launch is reported here. The flow's outcome arrives
						// later through onPurchasesUpdated.
						if (launched.getResponseCode() != BillingResponseCode.OK)
						{
							listener.onPurchaseError(sku, launched.getResponseCode());
						}
					}
				});
			}

			@Override
			void onConnectionFailed(int responseCode)
			{
				listener.onPurchaseError(sku, responseCode);
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
	{
		if (result.getResponseCode() != BillingResponseCode.OK)
		{
			listener.onPurchaseFailed(result.getResponseCode(), purchases);
			return;
		}
		handlePurchases(purchases);
	}

	/**
	 * Purchases whose signature fails go to onPurchaseVerificationFailed, verified pending ones to
	 * onPendingPurchasesChecked and verified purchased ones to onPurchasesRestored.
	 */
	private void handlePurchases(List<Purchase> purchases)
	{
		List<Purchase> unverified = new ArrayList<Purchase>();
		List<Purchase> pending = new ArrayList<Purchase>();
		List<PurchaseWrapper> purchased = new ArrayList<PurchaseWrapper>();
		// A null list counts as empty, and all three callbacks still fire.
		for (int i = 0; purchases != null && i < purchases.size(); i++)
		{
			Purchase purchase = purchases.get(i);
			// The signature is checked before the state, so a pending purchase with a bad
			// signature is counted as unverified. States other than PENDING and PURCHASED land in
			// no list.
			if (!isSignatureValid(purchase))
			{
				unverified.add(purchase);
			}
			else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
			{
				pending.add(purchase);
			}
			else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
			{
				purchased.add(new PurchaseWrapper(purchase));
			}
		}
		// All three callbacks fire on every call, in this order, even when their lists are empty.
		listener.onPurchaseVerificationFailed(unverified);
		listener.onPendingPurchasesChecked(pending);
		listener.onPurchasesRestored(purchased);
	}

	private boolean isSignatureValid(Purchase purchase)
	{
		try
		{
			return SignatureVerifier.verifyPurchase(base64PublicKey, purchase.getOriginalJson(), purchase.getSignature());
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public void queryPurchases()
	{
		whenConnected(new ClientCall()
		{
			void run()
			{
				// Only in-app purchases are queried. A non-OK answer is dropped with no callback.
				client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener()
				{
					@Override
					public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases)
					{
						if (result.getResponseCode() == BillingResponseCode.OK)
						{
							handlePurchases(purchases);
						}
					}
				});
			}
		});
	}

	public void consumePurchase(final Purchase purchase)
	{
		whenConnected(new ClientCall()
		{
			void run()
			{
				// Consuming lets an in-app product be bought again. The result is ignored.
				ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				client.consumeAsync(params, new ConsumeResponseListener()
				{
					@Override
					public void onConsumeResponse(BillingResult result, String purchaseToken)
					{
					}
				});
			}
		});
	}

	public void acknowledgePurchase(final Purchase purchase)
	{
		if (purchase.isAcknowledged())
		{
			return;
		}
		whenConnected(new ClientCall()
		{
			void run()
			{
				AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				client.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener()
				{
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult result)
					{
					}
				});
			}
		});
	}
}
