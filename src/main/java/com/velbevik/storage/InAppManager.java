package com.velbevik.storage;

import android.content.Context;
import android.os.Build;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.TripDao;
import com.velbevik.model.GuideInfo;
import com.velbevik.request.ApiResponse;
import com.velbevik.request.HeaderEntry;
import com.velbevik.request.HttpUtil;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Base64;
import com.velbevik.util.Utils;
import com.velbevik.view.comparator.NameComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Class to manage the In App process in the app
 */
public final class InAppManager {

	/**
	 * Singleton instance of the class
	 */
	private static InAppManager instance;

	/**
	 * Key used to encrypt the coupon requests
	 */
	private String cryptoKey;

	/**
	 * Device information
	 */
	private String deviceInfo;

	/**
	 * Base Context instance
	 */
	private Context context;

	private static String guideCode;

	private static String platformDir = "and_guides";

	private static String basePath;

	private static String baseUrl;

	/**
	 * Base URL of the coupon server (no trailing slash). It cannot be reached from here: a test or a run
	 * points it at a server on this machine, by setting the field or with the system property velbevik.coupon.url.
	 */
	public static String couponServerUrl = System.getProperty("velbevik.coupon.url", "https://coupons.guidedata.example");

	/** Base URL of the store's product lists (no trailing slash); system property velbevik.store.url. */
	public static String storeServerUrl = System.getProperty("velbevik.store.url", "http://iosdata.guidedata.example");

	/**
	 * Creates a new InAppManager instance
	 * 
	 * @param context
	 *            The base Context instance
	 */
	private InAppManager(final Context context) {

		this.context = context;

		try {
			cryptoKey = Utils.decryptDesCbc(context.getString(R.string.AFGNBJOKEWRWMSDF_sk),
					context.getString(R.string.AFGNBJOKEWRWMSDF_em), context.getString(R.string.AFGNBJOKEWRWMSDF_ss));

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		String infoString = " OS Version: " + System.getProperty("os.version") + "("
				+ Build.VERSION.INCREMENTAL + ")";
		infoString += " OS API Level: " + Build.VERSION.SDK_INT;
		infoString += " Device: " + Build.DEVICE;
		infoString += " Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
		deviceInfo = infoString;
	}

	/**
	 * Returns the unique InAppManager instance.
	 * 
	 * @param context
	 *            The base Context instance
	 * @param guideCode
	 *            The guide code used to build the data urls
	 * @return The InAppManager instance
	 */
	public static InAppManager getInstance(final Context context, final String guideCode) {

		if (instance == null) {
			instance = new InAppManager(context.getApplicationContext());
			baseUrl = "http://androiddata.guidedata.example/";
			basePath = platformDir + "/" + context.getString(R.string.app_name).toLowerCase(Locale.getDefault())
					.replaceAll(" ", "_") + "/" + context.getString(R.string.andV) + "/";
		}

		InAppManager.guideCode = guideCode;
		return instance;
	}

	/**
	 * Validate if coupon is valid for the association product and guide.
	 * 
	 * @return 200 if the coupon is valid, 801 if it is not, 800 on error or
	 *         the response code of a failed request
	 */
	public final Integer validateCoupon(final String promoCode, final String product, final String guideSKU) {
		final String charset = "UTF-8";

		HttpURLConnection connection = null;
		InputStream responseStream = null;

		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("device_type", deviceInfo);
			paramJson.put("promo_code", promoCode);
			paramJson.put("product", product);
			paramJson.put("guide_sku", guideSKU);
			paramJson.put("udid", AppUtils.getDeviceId(context));

			byte[] encryptedDynParam = Utils.encryptAes(paramJson.toString().getBytes(charset), cryptoKey);

			URL url = new URL(couponServerUrl + "/validate_in_app_coupon");
			connection = (HttpURLConnection) url.openConnection();
			connection.addRequestProperty("X-mTrip-Dict",
					Base64.encode(encryptedDynParam));
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("GET");

			connection.connect();

			Integer result = null;

			if (connection.getResponseCode() == 200) {
				responseStream = connection.getInputStream();

			} else {
				return connection.getResponseCode();
			}

			if (responseStream != null) {
				StringBuilder responseStringBuilder = new StringBuilder();
				JSONObject jsonResponse = null;
				JSONObject retrievedCoupon = null;
				String responseStr = null;

				try {

					responseStr = Utils.readStreamToString(responseStream, "ISO_8859_1", true);
					responseStringBuilder.append(responseStr);

					if (AppUtils.isNullOrEmpty(responseStringBuilder.toString())) {
						result = 801;
					} else {

						jsonResponse = new JSONObject(responseStringBuilder.toString());

						if (jsonResponse.length() > 0) {
							boolean validCoupon = false;
							retrievedCoupon = jsonResponse
									.optJSONObject("promo_code");

							if (!AppUtils.isNullOrEmpty(retrievedCoupon.toString())) {
								String couponKey = retrievedCoupon
										.optString("key");
								
								validCoupon = couponKey.equalsIgnoreCase(promoCode) &&
										jsonResponse
										.optString("product")
										.equalsIgnoreCase(product);
							}

							if (validCoupon) {

								// Save the validated coupon key to the
								// application preferences
								AppPreferences.getInstance(context).setSecureString(
										"KY_MAP_MODE_ALWAYS_SHOW_FAVORITE_IN_NAV_ONLY", promoCode);
								result = 200;
							} else {
								result = 801;
							}
						} else {
							result = 801;
						}
					}

				} catch (Exception e1) {
					AppUtils.logException(e1, false);
					result = 800;

				} finally {
					if (responseStream != null) {
						try {
							responseStream.close();
						} catch (Exception e1) {
							// Closing errors are ignored
						}
					}
				}
			} else {
				result = 800;
			}

			return result;

		} catch (Exception e) {
			AppUtils.logException(e, false);
			return 800;

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Consume coupon if product is valid
	 * 
	 * @param promoCode
	 * @param product
	 * @param guideSKU
	 * @return 200 if the coupon was consumed, 801 if it is not valid, 800 on
	 *         error
	 */
	public final Integer consumeCoupon(final String promoCode, final String product, final String guideSKU) {
		final String charset = "UTF-8";
		Integer result = null;
		InputStream responseStream = null;

		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("device_type", deviceInfo);
			paramJson.put("promo_code", promoCode);
			paramJson.put("product", product);
			paramJson.put("guide_sku", guideSKU);
			paramJson.put("udid", AppUtils.getDeviceId(context));

			byte[] encryptedDynParam = Utils.encryptAes(paramJson.toString().getBytes(charset), cryptoKey);

			HeaderEntry dynReqHeader = new HeaderEntry("X-mTrip-Dict",
					Base64.encode(encryptedDynParam));

			ApiResponse response = HttpUtil.post(couponServerUrl + "/consume_in_app_coupon", true,
					null, dynReqHeader);
			boolean validCoupon = false;

			if (response.isSuccess()) {

				responseStream = response.stream;

				JSONObject jsonResponse = null;
				JSONObject retrievedCoupon = null;

				String responseStr = Utils.readStreamToString(responseStream, "ISO_8859_1", false);
				StringBuilder responseStringBuilder = new StringBuilder(responseStr);

				if (AppUtils.isNullOrEmpty(responseStringBuilder.toString())) {
					result = 800;
				} else {
					jsonResponse = new JSONObject(responseStringBuilder.toString());
					retrievedCoupon = jsonResponse.optJSONObject("promo_code");

					validCoupon = !AppUtils.isNullOrEmpty(retrievedCoupon.toString())
							&& retrievedCoupon.optString("key")
									.equalsIgnoreCase(promoCode)
							&& jsonResponse.optString("product")
									.equalsIgnoreCase(product);

					if (validCoupon) {
						// Remove the stored coupon key
						AppPreferences.getInstance(context).removePrefPersistent("KY_MAP_MODE_ALWAYS_SHOW_FAVORITE_IN_NAV_ONLY");
						result = 200;
					} else {
						result = 801;
					}
				}

			} else {
				result = 800;
			}

		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = 800;
		}

		return result;
	}

	/**
	 * Retrieves the config url
	 * 
	 * @return The config data url
	 */
	public static String getConfigUrl() {
		return baseUrl + basePath + guideCode + "/conf_clr.data";
	}

	/**
	 * Returns the data url of a given file
	 * 
	 * @param filePath
	 *            The file path
	 * @return The data url
	 */
	public static String getDataUrl(final String filePath) {
		return baseUrl + basePath + guideCode + "/" + filePath;
	}

	/**
	 * Returns the image url of a given image.
	 * 
	 * @param imagePath
	 *            The image path
	 * @param externImageUrl
	 *            The extern image url to be use instead of the building one
	 * @return The image url
	 */
	public static String getImageUrl(final String imagePath, final String externImageUrl, final Context context) {
		String result = externImageUrl;

		if (result == null || !result.startsWith("http")) {
			if (!AppUtils.isNullOrEmpty(result) && "graphics".equalsIgnoreCase(result)) {
				result = "https://update.guidedata.example/graphics/" + imagePath + ".jpg";

			} else {
				result = "http://iosdata.guidedata.example/"
						+ context.getString(R.string.app_name).toLowerCase(Locale.getDefault()) + "/Store/"
						+ imagePath + ".jpg";
			}
		}

		return result;
	}

	/**
	 * Loads the default product list
	 * 
	 * @param context
	 *            The context instance
	 * @return JSONObject The product list
	 */
	private static JSONObject loadDefaultProducts(final Context context) {

		JSONObject result = null;

		try {
			InputStream fileStream = context.getAssets().open("data/mapping_file");

			String jsonStr = Utils.readStreamToString(fileStream, "ISO_8859_1", false);

			String cryptoKey = Utils.decryptDesCbc(context.getString(R.string.PLWEFOJRGINGERA_sk),
					context.getString(R.string.PLWEFOJRGINGERA_em), context.getString(R.string.PLWEFOJRGINGERA_ss));

			String decryptedJson = Utils.decryptAes(cryptoKey, jsonStr);

			String resultPath = StoragePaths.getInstance(context).getCameraLogDir();

			new File(new File(resultPath).getParent()).mkdirs();
			new File(resultPath).createNewFile();

			// The cache keeps the encrypted content
			Utils.writeTextFile(resultPath, jsonStr);

			result = new JSONObject(decryptedJson).getJSONObject("Non-Consumables");

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return result;
	}

	/**
	 * Loads the product list from the cache or downloads it from the server,
	 * falling back to the default list after too many attempts or when the
	 * network is not available
	 * 
	 * @param attemps
	 *            The current attempt number
	 * @param search
	 *            If true downloads the list from the server when it is not
	 *            cached, otherwise loads the default list
	 * @param guideGroup
	 *            The guide group name
	 * @return JSON guide list
	 */
	private JSONObject loadProductList(final int attemps, final boolean search, final String guideGroup) {
		JSONObject result = null;

		try {
			if (attemps <= 3 && AppUtils.isNetworkAvailable(context)) {
				String resultPath = StoragePaths.getInstance(context).getCameraLogDir();
				File itemDirFile = new File(resultPath);

				if (itemDirFile.exists() && itemDirFile.isFile()) {
					// Load available products from the cache
					String cryptoKey = null;
					String decryptedJson = null;

					try {
						String encryptedJson = Utils.readStreamToString(new FileInputStream(resultPath),
								"ISO_8859_1", false);

						cryptoKey = Utils.decryptDesCbc(context.getString(R.string.PLWEFOJRGINGERA_sk),
								context.getString(R.string.PLWEFOJRGINGERA_em),
								context.getString(R.string.PLWEFOJRGINGERA_ss));

						// Decrypt the product list json and returns it
						decryptedJson = Utils.decryptAes(cryptoKey, encryptedJson);

						Utils.writeTextFile(resultPath, encryptedJson);

						return new JSONObject(decryptedJson).getJSONObject("Non-Consumables");

					} catch (Exception e) {
						AppUtils.logException(e, false);
					}
				}

				if (!search) {
					result = loadDefaultProducts(context);

				} else {
					// Delete the current product list cache
					Utils.deleteRecursive(itemDirFile.getParentFile());
					String urlFile = storeServerUrl + "/"
							+ guideGroup.toLowerCase(Locale.getDefault()) + "/" + context.getString(R.string.andV) + "/"
							+ "in_app/"
							+ getListCacheName(attemps).replace("+", "-").replace("=", "-").replace("/", "~")
							+ ".dat";

					// Download the product list file and save in the
					// camera_log
					String responseStr = AppUtils.downloadString(urlFile);

					if (AppUtils.isNullOrEmpty(responseStr)) {
						result = loadProductList(attemps + 1, search, guideGroup);
						return result;
					}

					itemDirFile.getParentFile().mkdirs();

					itemDirFile.createNewFile();

					Utils.writeTextFile(resultPath, responseStr);

					// Decrypt the product list json and returns it
					String decryptedJson = Utils.decryptAes(Utils.decryptDesCbc(
							context.getString(R.string.PLWEFOJRGINGERA_sk),
							context.getString(R.string.PLWEFOJRGINGERA_em),
							context.getString(R.string.PLWEFOJRGINGERA_ss)),
							responseStr);

					result = new JSONObject(decryptedJson).getJSONObject("Non-Consumables");
				}
			} else {
				result = loadDefaultProducts(context);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);

			result = loadProductList(attemps + 1, search, guideGroup);
		}

		return result;
	}

	/**
	 * Retrieves the list of available product for the given guide name
	 * 
	 * @param guideGroup
	 *            The guide group name to be search
	 * @return The products available
	 */
	public final ArrayList<String> getProductNames(final String guideGroup) {
		ArrayList<String> result = new ArrayList<String>();

		try {
			JSONObject productList = loadProductList(0, false, guideGroup);

			if (productList != null) {
				Iterator<?> productListIterator = productList.keys();
				String key = null;
				while (productListIterator.hasNext()) {
					key = productListIterator.next().toString();
					result.add(key.substring(key.lastIndexOf(".") + 1, key.length()));
				}
			}

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return result;
	}

	/**
	 * Retrieves the list of available guides
	 * 
	 * @param search
	 *            If true deletes the cached product list before loading it
	 * 
	 * @return The guides available
	 */
	public final ArrayList<GuideInfo> getGuideList(final boolean search, final String guideGroup) {
		ArrayList<GuideInfo> result = new ArrayList<GuideInfo>();

		try {
			if (search) {
				// Delete the current product list cache
				new File(StoragePaths.getInstance(context).getCameraLogDir()).delete();
			}

			JSONObject productList = loadProductList(0, true, guideGroup);

			if (productList != null) {
				Iterator<?> productListIterator = productList.keys();
				JSONObject itemJson = null;
				GuideInfo localItemInfo = null;
				String key = null;

				GuideInfo yourGuideSubtitle = new GuideInfo();
				yourGuideSubtitle.selected = true;
				yourGuideSubtitle.pending = false;
				yourGuideSubtitle.shortName = context.getString(R.string.Your_Guides);

				GuideInfo availableGuideSubtitle = new GuideInfo();
				availableGuideSubtitle.pending = true;
				availableGuideSubtitle.selected = false;
				availableGuideSubtitle.shortName = context.getString(R.string.Available_Guides);

				while (productListIterator.hasNext()) {
					key = productListIterator.next().toString();
					itemJson = productList.optJSONObject(key);

					localItemInfo = new GuideInfo(key, itemJson, context);

					if (localItemInfo.allowedFreePeriod) {
						AppPreferences.setCityAreaNameTranslated(localItemInfo.getPath(), "3", context);
					}

					if (localItemInfo.owned && !result.contains(yourGuideSubtitle)) {
						result.add(yourGuideSubtitle);
					}

					if (!localItemInfo.owned && !result.contains(availableGuideSubtitle)) {
						result.add(availableGuideSubtitle);
					}

					result.add(localItemInfo);
				}
			}

			Collections.sort(result, new NameComparator());

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return result;
	}
	
	
	/**
	 * Retrieves the list of downloaded guides
	 * 
	 * @param context
	 *            The context instance
	 * @return The guides available or empty array if no one was found
	 */
	public final ArrayList<GuideInfo> getAvailableGuides(final Context context, final String guideGroup) {
		ArrayList<GuideInfo> result = new ArrayList<GuideInfo>();

		try {
			JSONObject productList = loadProductList(0, true, guideGroup);

			if (productList != null) {
				Iterator<?> productListIterator = productList.keys();
				JSONObject itemJson = null;
				GuideInfo localItemInfo = null;
				String key = null;

				while (productListIterator.hasNext()) {
					key = productListIterator.next().toString();

					if (!AppUtils.isNullOrEmpty(key)) {
						itemJson = productList.optJSONObject(key);

						localItemInfo = new GuideInfo(key, itemJson, context);

						if (OfflineDataManager.isDataAvailable(context, localItemInfo.shortName)) {
							result.add(localItemInfo);
						}
					}
				}
			}

			Collections.sort(result, new NameComparator());

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return result;
	}
	
	
	/**
	 * Retrieves the list of guides whose names are not among the main guide
	 * names of the given dao.
	 * 
	 * @param context
	 *            The context instance
	 * @param dao
	 *            The dao providing the guide group and the guides to exclude
	 * @return The guides available
	 */
	public final ArrayList<GuideInfo> getGuidesExcluding(final Context context, final TripDao dao) {
		ArrayList<GuideInfo> result = new ArrayList<GuideInfo>();

		try {
			JSONObject productList = loadProductList(0, true, dao.getGuideGroup());

			if (productList != null) {
				
				// First we retrieve the downloaded guides
				ArrayList<String> installedGuides = dao.getMainGuideName();
				
				Iterator<?> productListIterator = productList.keys();
				JSONObject itemJson = null;
				GuideInfo localItemInfo = null;
				String key = null;

				while (productListIterator.hasNext()) {
					key = productListIterator.next().toString();

					itemJson = productList.optJSONObject(key);
					localItemInfo = new GuideInfo(key, itemJson, context);
					
					if (!installedGuides.contains(localItemInfo.shortName)) {
						result.add(localItemInfo);
					}
				}
			}

			Collections.sort(result, new NameComparator());

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return result;
	}
	

	/**
	 * Retrieves the guide associate with the given product name
	 * 
	 * @param productName
	 *            The product name associate with the guide
	 * @return The guides associate with the product name
	 */
	public final GuideInfo getGuide(final String productName, final String guideGroup) {
		GuideInfo result = null;

		try {
			JSONObject productList = loadProductList(0, true, guideGroup);

			if (productList != null && productList.has(productName)) {
				result = new GuideInfo(productName, productList.getJSONObject(productName));
			}

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return result;
	}

	private String getListCacheName(final int attemps) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		Utils.clearTimeFields(calendar);
		if (attemps > 0) {
			calendar.add(Calendar.DAY_OF_MONTH, -attemps);
		}

		String result = "";

		try {
			result = encodeParam(
					"in_app_list_" +

							guideCode.toLowerCase(Locale.getDefault()).replace("+", "-")
									.replace("=", "_").replace("/", "~") + "_"

							+ calendar.getTimeInMillis() / 1000L);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return result;
	}

	private String encodeParam(final String param) {
		String result = "";
		try {
			String cryptoKey = Utils.decryptDesCbc(context.getString(R.string.PLQWRGGQRGTEQND_sk),
					context.getString(R.string.PLQWRGGQRGTEQND_em),
					context.getString(R.string.PLQWRGGQRGTEQND_ss));

			byte[] encryptedParam = Utils.encryptAes(param.getBytes("UTF-8"), cryptoKey);
			result = Base64.encode(encryptedParam);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return result;
	}
}
