/*
 * Bridges the game's native purchase and price requests to a BillingHelper and sends billing
 * outcomes back to native code through LDJniHelper. purchase and queryProductDetails create the
 * helper on first use through ensureHelper, record each product in a per-SKU ProductInfo cache,
 * and pass it to the helper. The anonymous BillingListener built in the constructor receives the
 * helper's callbacks. pendingSku names the one SKU whose purchase is in flight. Callbacks that
 * match it clear it, close the progress dialog, show a failure alert on the UI thread, and post
 * the result to the GL thread with runOnGLThread.
 */
package com.belvirex.slotmachines.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belvirex.slotmachines.LDJniHelper;
import com.belvirex.slotmachines.ZeusSlots;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BillingManager
{
	/**
	 * Shared instance, created lazily inside getInstance while holding lock.
	 */
	static private BillingManager	instance = null;
	static private final Object	lock = new Object();
	/**
	 * Built in the constructor and handed to BillingHelper by ensureHelper, so it exists before
	 * any helper does.
	 */
	private BillingListener	listener = null;
	/**
	 * Stays null until ensureHelper runs, which happens on the first purchase, price query or
	 * restore callback.
	 */
	private BillingHelper	helper = null;

	/**
	 * Cache of products keyed by SKU. cacheProduct never replaces an entry, so type changes are
	 * made with setType on the cached object.
	 */
	private Map<String, ProductInfo>	products = new HashMap<String, ProductInfo>();
	/**
	 * SKU of the purchase in flight, or null. purchase sets it and whichever callback settles it
	 * clears it, so callbacks for other SKUs are ignored.
	 */
	private String	pendingSku = null;

	/**
	 * showProgress fills progressDialog when the ProgressDialog class loads and alertDialog
	 * otherwise. A non-null field blocks a second dialog until dismissDialogs closes the dialog
	 * and nulls the field.
	 */
	private ProgressDialog	progressDialog = null;
	private AlertDialog	alertDialog = null;

	/**
	 * With its initial value 0, isPurchaseQuantityAllowed returns true.
	 */
	private int purchaseMode = 0;

	static public BillingManager getInstance()
	{
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new BillingManager();
			}
		}

		return instance;
	}

	/**
	 * The result is passed as the quantity flag to both native completion calls in
	 * reportPurchaseCompleted.
	 */
	private boolean isPurchaseQuantityAllowed()
	{
		return (purchaseMode == 0 || purchaseMode == 1);
	}

	/**
	 * Only builds the listener; the helper and its billing connection come later from
	 * ensureHelper.
	 */
	public BillingManager()
	{
		listener = new BillingListener()
		{
			@Override
			public void onPurchaseError(String productId, int failedReason)
			{
				// Errors for a SKU other than pendingSku, or errors that arrive when nothing is
				// pending, are dropped.
				if (pendingSku == null
				    || !TextUtils.equals(pendingSku, productId))
				{
					return;
				}

				// Cleared before the alert and report are posted, so a later callback for the same
				// SKU finds nothing pending and does not report it again.
				pendingSku = null;
				int resultCode = mapResponseCode(failedReason);

				showPurchaseResult(resultCode, true);

				notifyPurchaseFailed(productId, resultCode);
			}

			@Override
			public void onPurchaseVerificationFailed(List<Purchase> purchaseList)
			{
				if (pendingSku == null)
				{
					return;
				}


				// Only the purchase of the pending SKU is failed, with code 7, which
				// getErrorMessage shows as the VerifyPurchaseFailed text. Other purchases in the
				// list are left alone.
				for (Purchase purchase : purchaseList)
				{
					if (PurchaseWrapper.isPurchaseOf(purchase, pendingSku))
					{

						int resultCode = 7;

						showPurchaseResult(resultCode, true);

						notifyPurchaseFailed(pendingSku,
						                     resultCode);
						pendingSku = null;

						break;
					}
				}
			}

			@Override
			public void onPurchaseFailed(int responseCode,
			                             List<Purchase> purchaseList)
			{
				// Cancel and unavailable-item responses close the dialog without an alert. Native
				// code still gets the mapped code: 1 for a cancel, 3 for an unavailable item.
				if (responseCode == BillingResponseCode.USER_CANCELED
				    || responseCode == BillingResponseCode.ITEM_UNAVAILABLE)
				{
					if (pendingSku != null)
					{
						hideDialogsSafe(true);

						notifyPurchaseFailed(pendingSku,
						                     mapResponseCode(	responseCode));

						pendingSku = null;
					}
				}
				else if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED)
				{
					// Already-owned shows the AlreadyHaveItem alert (mapped code 9), reports 9,
					// clears pendingSku, and then asks the helper to query purchases again.
					if (pendingSku != null)
					{
						int resultCode = mapResponseCode(	responseCode);

						showPurchaseResult(resultCode, true);

						notifyPurchaseFailed(pendingSku,
						                     9);

						pendingSku = null;
						if (helper != null)
						{
							helper.queryPurchases();
						}
					}
				}
				else
				{
					// Any other response shows the alert for its mapped code. Codes with no
					// mapping become 0, which is shown as PleaseTryLater.
					if (pendingSku != null)
					{
						int resultCode = mapResponseCode(	responseCode);

						showPurchaseResult(resultCode, true);

						notifyPurchaseFailed(pendingSku,
						                     mapResponseCode(	responseCode));

						pendingSku = null;
					}
				}
			}

			@Override
			public void onPendingPurchasesChecked(List<Purchase> purchaseList)
			{


				// A still-pending purchase of the pending SKU only closes the progress dialog.
				// pendingSku stays set so a later callback can settle it.
				if (pendingSku == null
				    || purchaseList == null
				    || purchaseList.isEmpty())
				{
					return;
				}


				try
				{
					for (Purchase purchase : purchaseList)
					{
						if (PurchaseWrapper.isPurchaseOf(purchase, pendingSku))
						{
							dismissDialogs();

							break;
						}
					}
				}
				catch (Exception e)
				{
				}
			}

			@Override
			public void onPurchasesRestored(List<PurchaseWrapper> allPurchaseList)
			{
				// A null or empty list does nothing.
				if (allPurchaseList != null && !allPurchaseList.isEmpty())
				{
					if (helper == null)
					{
						ensureHelper();
					}

					for(final PurchaseWrapper wrapper : allPurchaseList)
					{
						// containsSku is false when pendingSku is null, so restores that arrive
						// with nothing pending are only delivered.
						boolean isPendingPurchase = wrapper.containsSku(pendingSku);
						if (isPendingPurchase)
						{
							hideDialogsSafe(true);
							pendingSku = null;
						}

						// Each purchase in the list is reported to native code and then consumed
						// or acknowledged, whether or not it matches pendingSku.
						reportPurchaseCompleted(wrapper);

						// Only the first SKU decides between consume and acknowledge. isConsumable
						// may add a new ProductInfo to the cache for that SKU.
						String sku = wrapper.getFirstSku();
						if (isConsumable(sku))
						{
							helper.consumePurchase(wrapper.getPurchase());
						}
						else
						{
							helper.acknowledgePurchase(wrapper.getPurchase());
						}
					}
				}
			}

			@Override
			public void onPriceUpdateFailed()
			{
				notifyPriceUpdateFailed();
			}

			@Override
			public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList)
			{
				try
				{
					// A non-OK result, a null list or an empty list is reported as a price update
					// failure, and no arrays are built.
					if (result.getResponseCode() != BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.size() <= 0)
					{
						notifyPriceUpdateFailed();
						return;
					}

					List<String> productIdArray = new ArrayList<String>();
					List<String> productPriceArray = new ArrayList<String>();

					for (SkuDetails details : skuDetailsList)
					{
						String productId = details.getSku();
						String price = details.getPrice();
						// Entries lacking an id or a price are skipped, which keeps the two lists
						// the same length and index-aligned.
						if (productId != null && price != null)
						{
							productIdArray.add(productId);
							productPriceArray.add(price);

							// Only products already in the cache, for example those added by
							// queryProductDetails, receive the details.
							ProductInfo product = findProduct(productId);
							if (product != null)
							{
								product.applyDetails(details);
							}
						}
					}

					String[] productIds = new String[productIdArray.size()];
					String[] productPrices = new String[productPriceArray.size()];
					productIdArray.toArray(productIds);
					productPriceArray.toArray(productPrices);



					notifyPricesUpdated(productIds, productPrices);

				}
				catch (Exception e)
				{
					// Any exception while walking the details or building the arrays is reported
					// as a price update failure.
					notifyPriceUpdateFailed();
				}
			}

		};


	}


	/**********************************************
	 * Helper methods
	 **********************************************/

	private void showPurchaseResult(
	        final int errorCode,
	        boolean runInUiThread)
	{
		// With runInUiThread true, the method posts itself to the UI thread with false, so the
		// dialog work below then runs on that thread.
		if (runInUiThread)
		{
			ZeusSlots context = ZeusSlots.getInstance();
			context.runOnUiThread(new Runnable()
			{
				public void run()
				{
					showPurchaseResult(errorCode, false);
				}
			});

			return;
		}

		// The progress dialog is closed before the alert appears. Every code gets the same title;
		// only the message differs.
		dismissDialogs();

		String title = getFailureTitle(errorCode);
		String message = getErrorMessage(errorCode);

		showAlert(title, message, localize("OK"));
	}

	private void showAlert(String title, String message,
	                       String ok)
	{
		// The OK button has no listener, so tapping it only closes the alert.
		new AlertDialog.Builder(Cocos2dxActivity.getContext()).
		setTitle(title).
		setMessage(message).
		setPositiveButton(ok, null).
		create().show();
	}

	private void showProgress(String message)
	{
		boolean hasProgressDialog = false;

		try
		{
			// Checks whether ProgressDialog can be loaded. If it cannot, a hand-built AlertDialog
			// holding a ProgressBar and the message is used instead.
			Class.forName("android.app.ProgressDialog");
			hasProgressDialog = true;
		}
		catch (Exception e)
		{
		}

		try
		{
			if (hasProgressDialog)
			{
				{
					// An existing progress dialog is kept, and the new message is ignored.
					if (progressDialog != null) {
						return;
					}

					progressDialog = new ProgressDialog(Cocos2dxActivity.getContext());
					progressDialog.setCancelable(false);
					progressDialog.setMessage(message);
					progressDialog.setIndeterminate(true);
					progressDialog.show();
				}
			}
			else
			{
				if (alertDialog != null) {
					return;
				}

				LinearLayout ll = new LinearLayout(Cocos2dxActivity.getContext());
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setPadding(55, 55, 55, 55);
				ll.setGravity(Gravity.START);

				// One centered WRAP_CONTENT params object serves both the layout and the bar; the
				// text view gets a fresh copy.
				LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llParam.gravity = Gravity.CENTER;

				ll.setLayoutParams(llParam);

				ProgressBar progressBar = new ProgressBar(Cocos2dxActivity.getContext());
				progressBar.setIndeterminate(true);
				progressBar.setPadding(0, 0, 55, 0);
				progressBar.setLayoutParams(llParam);

				llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llParam.gravity = Gravity.CENTER;

				TextView tvText = new TextView(Cocos2dxActivity.getContext());
				tvText.setText(message);
				tvText.setLayoutParams(llParam);

				ll.addView(progressBar);
				ll.addView(tvText);

				AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				// Not cancelable, so only dismissDialogs closes this dialog.
				builder.setCancelable(false);
				builder.setView(ll);

				alertDialog = builder.create();
				alertDialog.show();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * runInUiThread true posts showProgress to the UI thread; false runs it on the caller's
	 * thread.
	 */
	private void showProgressSafe(final String message, final boolean runInUiThread)
	{
		if (runInUiThread)
		{
			ZeusSlots context = ZeusSlots.getInstance();
			context.runOnUiThread(new Runnable()
			{
				public void run()
				{
					BillingManager.this.showProgress(message);
				}
			});

			return;
		}

		showProgress(message);
	}

	private void showPurchasingProgress(boolean runInUiThread)
	{
		showProgressSafe(localize("Purchasing"), runInUiThread);
	}

	/**
	 * Null is ignored. For a SKU that is already cached, the existing object wins and the new one
	 * is dropped.
	 */
	private void cacheProduct(ProductInfo product)
	{
		if (product == null)
		{
			return;
		}

		if (!products.containsKey(product.getSku()))
		{
			products.put(product.getSku(),product);

		}
	}

	/**
	 * Each dismiss has its own guard, so an exception closing one dialog does not stop the attempt
	 * on the other.
	 */
	private void dismissDialogs()
	{
		try
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			if (alertDialog != null)
			{
				alertDialog.dismiss();
				alertDialog = null;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * When there is no ZeusSlots instance, the dialogs are dismissed on the calling thread instead
	 * of being posted.
	 */
	private void hideDialogsSafe(boolean runInUiThread)
	{
		final Activity context = ZeusSlots.getInstance();
		if (context != null
		    && runInUiThread)
		{
			context.runOnUiThread(new Runnable()
			{
				public void run()
				{
					dismissDialogs();
				}
			});

			return;
		}

		dismissDialogs();
	}

	/**
	 * Returns null for SKUs that are not in the cache.
	 */
	private ProductInfo findProduct(final String productId)
	{
		if (products.containsKey(productId))
		{
			return products.get(productId);
		}

		return null;
	}

	/**
	 * Turns the codes from mapResponseCode into IAPText keys: 9 gives AlreadyHaveItem, 7
	 * VerifyPurchaseFailed, 3 InvalidProduct, 4 ConnectFailedMessage and 2 IAPDisabled. Any other
	 * code, including 0 and 1, gives PleaseTryLater.
	 */
	private String getErrorMessage(int errorCode)
	{
		String errorMessage;

		if (errorCode == 9)
		{
			errorMessage = localize("AlreadyHaveItem");
		}
		else if (errorCode == 7)
		{
			errorMessage = localize("VerifyPurchaseFailed");
		}
		else if (errorCode == 3)
		{
			errorMessage = localize("InvalidProduct");
		}
		else if (errorCode == 4)
		{
			errorMessage = localize("ConnectFailedMessage");
		}
		else if (errorCode == 2)
		{
			errorMessage = localize("IAPDisabled");
		}
		else
		{
			errorMessage = localize("PleaseTryLater");
		}

		return errorMessage;
	}

	/**
	 * The code is not read; every failure alert uses the PurchaseFailed title.
	 */
	private String getFailureTitle(int errorCode)
	{
		return localize("PurchaseFailed");
	}

	/**
	 * A cached non-zero type decides, and type 1 means consumable. Otherwise native code decides,
	 * and the answer is written back to the cache as type 1 or 2 so later calls skip the native
	 * lookup. Example: an unseen SKU that native code calls consumable is cached as type 1, and
	 * the method returns true.
	 */
	private boolean isConsumable(String productId)
	{
		if (productId == null)
		{
			return false;
		}

		ProductInfo info = findProduct(productId);

		if (info != null)
		{
			try
			{
				final int productType = info.getType();
				// type 0 means the product kind is not known yet
				if (productType != 0)
				{
					return (productType == 1);
				}
			}
			catch (Exception e)
			{
			}
		}

		boolean isConsumable = LDJniHelper.isConsumableProduct(productId);
		int resolvedType = isConsumable ? 1 : 2;

		if (info == null)
		{
			info = new ProductInfo(resolvedType, productId);
			cacheProduct(info);
		}
		else
		{
			info.setType(resolvedType);
		}

		return isConsumable;
	}

	/**
	 * Looks the key up in the IAPText table through native code.
	 */
	private String localize(String key)
	{

		String tbl = "IAPText";
		return LDJniHelper.getLocalizedString(key, tbl);

	}

	// Maps a Play Billing response code to the game's purchase result code.
	private int mapResponseCode(int errorCode)
	{
		// Codes not listed, such as OK or a generic error, stay 0. Examples: USER_CANCELED becomes
		// 1 and ITEM_NOT_OWNED becomes 7.
		int mappedCode = 0;

		if (errorCode == BillingResponseCode.SERVICE_DISCONNECTED)
		{
			mappedCode = 4;
		}
		else if (errorCode == BillingResponseCode.FEATURE_NOT_SUPPORTED
		         || errorCode == BillingResponseCode.BILLING_UNAVAILABLE)
		{
			mappedCode = 2;
		}
		else if (errorCode == BillingResponseCode.USER_CANCELED)
		{
			mappedCode = 1;
		}
		else if (errorCode == BillingResponseCode.ITEM_UNAVAILABLE)
		{
			mappedCode = 3;
		}
		else if (errorCode == BillingResponseCode.ITEM_NOT_OWNED)
		{
			mappedCode = 7;
		}
		else if (errorCode == BillingResponseCode.ITEM_ALREADY_OWNED)
		{
			mappedCode = 9;
		}


		return mappedCode;
	}

	/**
	 * The native failure callback runs on the GL thread, with an empty string as its second
	 * argument.
	 */
	private void notifyPurchaseFailed(final String productId, final int resultCode)
	{
		ZeusSlots context = ZeusSlots.getInstance();

		context.runOnGLThread( new Runnable()
		{
			public void run()
			{
				LDJniHelper.purchaseProductFailed(productId, "", resultCode);
			}
		});
	}


	/**
	 * productIds[i] and productPrices[i] describe the same SKU.
	 */
	private void notifyPricesUpdated(final String[] productIds, final String[] productPrices)
	{
		ZeusSlots context = ZeusSlots.getInstance();
		context.runOnGLThread( new Runnable()
		{
			public void run()
			{
				LDJniHelper.didUpdateAllLocalizedPrice(productIds, productPrices);
			}
		});
	}

	private void notifyPriceUpdateFailed()
	{
		ZeusSlots context = ZeusSlots.getInstance();

		context.runOnGLThread( new Runnable()
		{
			public void run()
			{


				LDJniHelper.updateAllLocalizedPriceFailed("");
			}
		});
	}

	/**
	 * The transaction id is the order id, or the purchase token when the order id is empty or
	 * equals "null" ignoring case. A missing token becomes an empty string.
	 */
	private void reportPurchaseCompleted(final PurchaseWrapper wrapper)
	{
		ZeusSlots context = ZeusSlots.getInstance();

		context.runOnGLThread( new Runnable()
		{
			public void run()
			{
				String tempTransactionId = wrapper.getOrderId();
				if (TextUtils.isEmpty(tempTransactionId) || TextUtils.equals(tempTransactionId.toLowerCase(), "null"))
				{
					tempTransactionId = wrapper.getPurchaseToken();
				}

				if (tempTransactionId == null)
				{
					tempTransactionId = "";
				}

				final String productId = wrapper.getFirstSku();
				final boolean isQuantityAllowed = isPurchaseQuantityAllowed();

				// A purchase with exactly one SKU uses the single-product call. Zero or several
				// SKUs go to the multi-product call with the full SKU array.
				if (wrapper.isSingleSku())
				{
					LDJniHelper.jniPurchaseCompletedQuantity(						productId,
					        tempTransactionId,
					        wrapper.getQuantity(),
					        isQuantityAllowed
					);
				}
				else
				{
					LDJniHelper.jniPurchaseCompletedMutiProducts(wrapper.getSkus(), tempTransactionId, wrapper.getQuantity(), isQuantityAllowed);


				}
			}
		});
	}

	/**
	 * Releases the helper if one has been created.
	 */
	public void dispose()
	{
		if (helper != null)
		{
			helper.destroy();
		}
	}

	/**
	 * Null or empty input reports a price update failure immediately. Otherwise unknown SKUs are
	 * cached with type 0, and every product, cached or new, goes to the helper in one
	 * querySkuDetails call.
	 */
	public void queryProductDetails(final String productIds[])
	{
		if (helper == null)
		{
			ensureHelper();
		}

		if (productIds == null || productIds.length == 0)
		{
			notifyPriceUpdateFailed();
			return;
		}

		try
		{
			List<ProductInfo> productInfos = new ArrayList<ProductInfo>();

			for (int i = 0; i < productIds.length; i++)
			{
				String sku = productIds[i];
				ProductInfo product = findProduct(sku);
				if (product == null)
				{
					product = new ProductInfo(0, sku);
					cacheProduct(product);
				}

				productInfos.add(product);
			}

			helper.querySkuDetails(productInfos);
		}
		catch (Exception e)
		{
			notifyPriceUpdateFailed();
		}
	}

	public void purchase(final String productId, boolean isManagedProduct)
	{
		if (helper == null)
		{
			ensureHelper();
		}

		try
		{
			// Set before anything else, so the listener callbacks can match it while the flow
			// runs.
			pendingSku = productId;

			ProductInfo product = null;

			if (!TextUtils.isEmpty(productId))
			{
				// true records type 1, which isConsumable treats as consumable; false records type
				// 2. Either value overwrites any type already cached.
				int productType = isManagedProduct
				                  ? 1
				                  : 2;
				product = findProduct(productId);
				if (product == null)
				{
					product = new ProductInfo(productType, productId);

					cacheProduct(product);
				}
				else
				{
					product.setType(productType);
				}
			}

			if (product != null)
			{
				// Progress is shown on the calling thread before the purchase flow is launched.
				showPurchasingProgress(false);
				helper.launchPurchaseFlow(product);
			}
			else
			{
				// An empty or null productId shows the generic alert, reports code 0 and clears
				// pendingSku. Any exception above is handled the same way.
				showPurchaseResult(0, false);
				notifyPurchaseFailed(productId, 0);
				pendingSku = null;
			}
		}
		catch (Exception e)
		{
			showPurchaseResult(0, false);
			notifyPurchaseFailed(productId, 0);
			pendingSku = null;
		}
	}

	/**
	 * Builds the helper with the shared listener and the key string from native code. Later calls
	 * do nothing while helper is set.
	 */
	public void ensureHelper()
	{
		if (helper == null)
		{
			String base64Public = LDJniHelper.getGooglePlayIABBase64Key();
			helper = new BillingHelper(ZeusSlots.getInstance(),	listener,base64Public);
		}
	}

}
