/*
 * Bridges Google Play Billing to Lua callbacks for a Cocos2d-x game. setContext must run first: it
 * builds the shared static BillingClient, connects, and replays any owned in-app purchases through
 * handlePurchase. setup fetches prices for a SKU list and answers LuaFunId_SkuDetails once, and
 * InitGPAndPayFunc queries one SKU and launches the purchase flow. The purchase outcome comes back
 * through the listener created in setContext. Every Lua callback is posted with runOnGLThread and
 * its function id is released after one call.
 */
package com.dradador.frameworks;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlay_SDK {
	private static BillingClient billingClient;
	private static Cocos2dxActivity contextCocos2dx;
	/**
	 * Set true only by a successful setup and false on disconnect; executeServiceRequest reads it
	 * to choose between running at once and reconnecting first.
	 */
	private static boolean mIsServiceConnected = false;
	private static GooglePlay_SDK googlePlay_SDK;
	/**
	 * Lua callback for the current purchase; InitGPAndPayFunc overwrites it, and every purchase
	 * result path calls it once and then releases it.
	 */
	private static int GpPay_luaFunctionId;
	/**
	 * Zero means the price list has already been sent or was never requested, and
	 * queryAllSkuDetails then returns without querying.
	 */
	private static int LuaFunId_SkuDetails;

	public static void setContext(Cocos2dxActivity context) {
		contextCocos2dx = context;

		PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				// A successful update with purchases goes through handlePurchase, which sends JSON
				// to Lua; cancel and other errors send the plain string "failed" instead.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
					for (Purchase purchase : purchases) {
						handlePurchase(purchase);
					}
				} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
					// Handle an error caused by a user cancelling the purchase flow.
					contextCocos2dx.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GpPay_luaFunctionId, "failed");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(GpPay_luaFunctionId);
						}
					});

				} else {
					// Handle any other error codes.
					contextCocos2dx.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GpPay_luaFunctionId, "failed");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(GpPay_luaFunctionId);
						}
					});
				}
			}
		};

		billingClient = BillingClient.newBuilder(contextCocos2dx)
				.setListener(purchasesUpdatedListener)
				.enablePendingPurchases().build();


		// Once connected, queryPurchases runs directly because the flag is already true, so owned
		// but unconsumed purchases are consumed and reported at startup.
		startServiceConnection(new Runnable() {
			@Override
			public void run() {
				queryPurchases();
			}
		});
	}

	/**
	 * The argument must be a JSON array of product ids, for example ["a","b"], which becomes the
	 * list [a, b]; a parse error is only logged and the Lua callback is never called.
	 */
	public static void setup(String skuJson, final int luaFunctionId) {
		LuaFunId_SkuDetails = luaFunctionId;
		try {
			final List<String> skuList = new ArrayList<>();
			JSONArray jsonArray = new JSONArray(skuJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				skuList.add(jsonArray.getString(i));
			}

			// This always opens a new connection rather than using executeServiceRequest, so the
			// query runs only if this setup attempt reports OK.
			startServiceConnection(new Runnable() {
				@Override
				public void run() {
					queryAllSkuDetails(skuList);
				}
			});

		} catch (Exception e) {
			Log.e("ddz", "google play sdk setup fail " + e.getMessage());
		}

	}

	private static void queryAllSkuDetails(List<String> skuList) {
		if (LuaFunId_SkuDetails == 0) {
			return;
		}
		List<QueryProductDetailsParams.Product> products = new ArrayList<>();

		// Every id is queried as a one-time in-app product.
		for (int i = 0; i < skuList.size(); i++) {
			products.add(
					QueryProductDetailsParams.Product.newBuilder()
							.setProductId(skuList.get(i))
							.setProductType(BillingClient.ProductType.INAPP)
							.build());
		}

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(products)
						.build();

		billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
					Log.i("ddz", "查询所有商品成功" + productDetailsList.toString());

					JSONArray ret = new JSONArray();
					for (ProductDetails productDetail : productDetailsList) {
						JSONObject skuJson = new JSONObject();
						try {
							skuJson.put("s", productDetail.getProductId());
							skuJson.put("p", productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice());
							// Integer division drops the fraction, for example 1990000 micros
							// becomes 1.
							skuJson.put("m", productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000);
							skuJson.put("c", productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
							ret.put(skuJson);
						} catch (JSONException e) {
							// A product whose fields fail to serialise is left out, and the rest
							// are still sent.
							e.printStackTrace();
						}
					}
					contextCocos2dx.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunId_SkuDetails, ret.toString());
							Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunId_SkuDetails);
							// Reset to zero after release so a later response does not call the
							// released id again.
							LuaFunId_SkuDetails = 0;
						}
					});

				} else {
					// On failure Lua is not called and the id stays set, so a later setup call can
					// still answer it.
					Log.i("ddz", "setup 查询商品失败 " + billingResult.getResponseCode());
				}
			}
		});


	}

	private static void startServiceConnection(final Runnable executeOnSuccess) {
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Log.i("ddz", "onBillingSetupFinished is ok");
					mIsServiceConnected = true;

					// If setup fails, the runnable is dropped and the caller gets no callback.
					executeOnSuccess.run();

				} else {
					Log.i("ddz", "onBillingSetupFinished is failed, responseCode = " + billingResult.getResponseCode());
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				mIsServiceConnected = false;
				Log.i("ddz", "onBillingServiceDisconnected");
				// The connection is restarted on the next request through executeServiceRequest.
			}
		});
	}

	/**
	 * When disconnected, this makes one reconnect attempt, and the runnable runs only if that
	 * setup succeeds.
	 */
	private static void executeServiceRequest(Runnable runnable) {
		if (mIsServiceConnected) {
			runnable.run();

		} else {
			// If billing service was disconnected, we try to reconnect 1 time.
			startServiceConnection(runnable);
		}
	}

	/**
	 * The last SKU passed to InitGPAndPayFunc; handlePurchase reports it as productId instead of
	 * reading the id from the purchase.
	 */
	static String current_skuId;

	public static void InitGPAndPayFunc(final String skuId, int luaFunctionId) {
		current_skuId = skuId;
		GpPay_luaFunctionId = luaFunctionId;

		// Work moves to the UI thread, and from there the billing query and launchBillingFlow are
		// started.
		contextCocos2dx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("ddz", "打印信息 创建线程contextCocos2dx.runOnUiThread run " + skuId);


				executeServiceRequest(new Runnable() {
					@Override
					public void run() {
						Log.i("ddz", " GP BillingClient is ready");
						ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
								QueryProductDetailsParams.Product.newBuilder()
										.setProductId(skuId)
										.setProductType(BillingClient.ProductType.INAPP)
										.build());

						QueryProductDetailsParams queryProductDetailsParams =
								QueryProductDetailsParams.newBuilder()
										.setProductList(productList)
										.build();

						billingClient.queryProductDetailsAsync(
								queryProductDetailsParams,
								new ProductDetailsResponseListener() {
									public void onProductDetailsResponse(BillingResult billingResult,
																		 List<ProductDetails> productDetailsList) {
										// check billingResult
										// process returned productDetailsList

										if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
											Log.i("ddz", "查询商品成功");

											if (productDetailsList.size() == 0) {
												payFailToLua("商品列表为空，请稍后再试。");
												return;
											}

											// Only a result whose id matches skuId launches the
											// flow; if none matches, nothing is reported to Lua.
											for (ProductDetails productDetail : productDetailsList) {
												Log.i("ddz", productDetail.getProductId());
												if (skuId.equals(productDetail.getProductId())) {
													Log.i("ddz", "发起购买");
													ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
															BillingFlowParams.ProductDetailsParams.newBuilder()
																	.setProductDetails(productDetail)
																	.build()
													);

													BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
															.setProductDetailsParamsList(productDetailsParamsList)
															.build();

													// Launch the billing flow
													billingClient.launchBillingFlow(contextCocos2dx, billingFlowParams);
													// The purchase outcome arrives later in the listener
													// built in setContext, not here.
													return;
												}
											}


										} else {
											Log.i("ddz", "查询商品失败");
											payFailToLua("查询商品失败");
										}
									}
								});
					}
				});

			}
		});
	}


	public static void queryPurchases() {
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.INAPP)
						.build();

				billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						// check billingResult
						if (purchases != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							onQueryPurchasesFinished(billingResult, purchases);
						}

					}
				});
			}
		});
	}

	public static boolean areSubscriptionsSupported() {
		// Synchronous check that needs setContext to have created billingClient first.
		BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			Log.w("ddz", "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
		}
		return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
	}

	private static void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases) {
		if (billingClient == null) {
			Log.w("ddz", "Billing client was null ");
			return;
		}

		Log.d("ddz", "Query inventory was successful.");


		// The result argument is not read; each returned purchase is handled in order.
		for (Purchase purchase : purchases) {
			handlePurchase(purchase);
		}
	}

	/**
	 * Each call posts a result to GpPay_luaFunctionId and releases it, so a list of several
	 * purchases calls the same id several times.
	 */
	public static void handlePurchase(final Purchase purchase) {
		try {

			final JSONObject ret = new JSONObject();
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				ConsumeParams consumeParams =
						ConsumeParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();
				ConsumeResponseListener listener = new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							Log.i("ddz", "消耗商品成功");
						} else {
							Log.i("ddz", "消耗商品失败" + billingResult.getDebugMessage());
						}
					}
				};

				// The purchase is consumed so it can be bought again; the consume result is only
				// logged.
				billingClient.consumeAsync(consumeParams, listener);

				// Success is reported before consumeAsync finishes, so a failed consume still
				// reaches Lua as success.
				ret.put("state", "success");
				ret.put("productId", current_skuId);
				ret.put("purchaseToken", purchase.getPurchaseToken());
				ret.put("transaction_id", purchase.getOrderId());


			} else {
				// Non-purchased states, such as pending, are reported as failed without consuming.
				ret.put("state", "failed");
			}

			contextCocos2dx.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GpPay_luaFunctionId, ret.toString());
					Cocos2dxLuaJavaBridge.releaseLuaFunction(GpPay_luaFunctionId);

				}
			});


		} catch (Exception e) {
			Log.e("ddz", "handle purchase error " + e.getMessage());
		}
	}

	/**
	 * Shows the message as a centred short toast, then sends Lua JSON with state "failed" and
	 * error_msg.
	 */
	private static void payFailToLua(String msg) {
		Toast toast = Toast.makeText(contextCocos2dx, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		final JSONObject ret = new JSONObject();
		try {
			ret.put("state", "failed");
			ret.put("error_msg", msg);
			contextCocos2dx.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GpPay_luaFunctionId, ret.toString());
					Cocos2dxLuaJavaBridge.releaseLuaFunction(GpPay_luaFunctionId);

				}
			});

		} catch (JSONException e) {
			Log.e("ddz", "payFailToLua error " + e.getMessage());
		}


	}
}
