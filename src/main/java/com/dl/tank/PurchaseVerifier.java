/*
 * Verifies an in-app purchase against the Google Play Android Publisher purchases endpoint, using
 * an OAuth access token cached in the "data" SharedPreferences. init stores the context and, if no
 * refresh token is saved, seeds one from an embedded value. verifyPurchase reuses the cached
 * access token or, when isTokenExpired says so, calls requestTokens, which posts a form to the
 * decoded auth URL and caches the returned tokens with their creation time. A purchase counts as
 * valid only when purchaseState is 0 and its developerPayload passes checkDeveloperPayload.
 * isTokenExpired and saveAccessToken use context without a null check, so init must run first.
 */
package com.dl.tank;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifier {
	/**
	 * Each byte array here is turned into a string by its matching getter, which XORs it through
	 * Helper.xorEndecode with a two-byte key.
	 */
	private byte[] licenseKeyBytes = new byte[] {
		105, 64, 18, 94, 2, 44, 2, 29, 18, 95, 30, 61, 22, 93, 7, 63, 28, 37, 50, 95, 18, 93, 110, 45, 11, 54, 19, 95, 25, 14, 104, 6, 104, 55, 46, 3, 40, 6, 48, 22, 27, 63, 0, 9, 9
	};
	private byte[] clientIdBytes = new byte[] {
		106, 93, 110, 86, 104, 92, 108, 92, 109, 88, 110, 86, 117, 25, 50, 4, 111, 91, 57, 4, 57, 10, 60, 90, 46, 11, 44, 30, 45, 7, 41, 27, 106, 89, 41, 28, 61, 2, 58, 12, 45, 27, 41, 10, 57, 65, 57, 31, 40, 28, 118, 8, 55, 0, 63, 3, 61, 26, 43, 10, 42, 12, 55, 1, 44, 10, 54, 27, 118, 12, 55, 2
	};
	private byte[] clientSecretBytes = new byte[] {
		117, 90, 53, 91, 27, 8, 117, 34, 32, 32, 22, 95, 14, 37, 49, 40, 17, 45, 0, 56, 45, 55, 14, 90
	};
	private byte[] redirectUriBytes = new byte[] {
		48, 27, 44, 31, 43, 85, 119, 64, 47, 24, 47, 65, 108, 14, 53, 0, 58, 6, 52, 10, 118, 12, 55, 2, 119, 0, 57, 26, 44, 7, 106, 12, 57, 3, 52, 13, 57, 12, 51
	};
	private byte[] codeBytes = new byte[] {
			108, 64, 48, 45, 19, 11, 60, 87, 47, 53, 31, 62, 42, 46, 8, 32, 43, 34, 110, 29, 106, 34, 30, 24, 111, 33, 117, 11, 11, 55, 118, 4, 41, 10, 11, 37, 61, 24, 53, 21, 0, 87, 60, 45, 42, 40, 7, 13, 54, 9, 28, 23, 40, 38, 15, 54, 33, 3, 26, 5, 47, 38
	};
	
	private byte[] authUrlBytes = new byte[] {
		48, 27, 44, 31, 43, 85, 119, 64, 57, 12, 59, 0, 45, 1, 44, 28, 118, 8, 55, 0, 63, 3, 61, 65, 59, 0, 53, 64, 55, 64, 55, 14, 45, 27, 48, 93, 119, 27, 55, 4, 61, 1
	};
	
	/**
	 * Set by init; without it the helpers that check for null read nothing and write nothing.
	 */
	private Context context;

	public PurchaseVerifier() {
	}

	/**
	 * Returns the cached access token under DL.T, or null when no context is set or nothing is
	 * stored.
	 */
	private String getAccessToken() {
		SharedPreferences sp;
		String token = null;

		if (context != null) {
			sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
			token = sp.getString("DL.T", null);
		}

		return token;
	}

	/**
	 * Fills the inapp purchases path with package, product and purchase token; verifyPurchase
	 * appends the access_token query parameter afterwards.
	 */
	private String buildPurchaseUrl(String packageName, String productId, String token) {
		String url;

		url = String.format("https://www.googleapis.com/androidpublisher/v1.1/applications/%s/inapp/%s/purchases/%s", packageName, productId, token);

		return url;
	}

	private void saveRefreshToken(String refreshToken) {
		if (context != null) {
			SharedPreferences sp;
			SharedPreferences.Editor e;

			sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
			e = sp.edit();
			e.putString("DL.RT", refreshToken);
			e.commit();
		}
	}

	/**
	 * Unlike the other savers it has no null check on context, and it leaves the stored refresh
	 * token under DL.RT untouched.
	 */
	private void saveAccessToken(String accessToken, long expiresIn) {
		// Creation time is kept in whole seconds so isTokenExpired can add DL.ET, the expires_in
		// seconds, to it.
		long currentTime = (long) (System.currentTimeMillis() / 1000.0);
		SharedPreferences sp;
		SharedPreferences.Editor e;

		sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		e = sp.edit();

		e.putString("DL.T", accessToken);

		e.putLong("DL.CT", currentTime);
		e.putLong("DL.ET", expiresIn);

		e.commit();
	}

	/**
	 * Stamps the current time in seconds and writes all four keys through saveAllTokens.
	 */
	private void saveTokens(String accessToken, String refreshToken, long expiresIn) {
		long currentTime = (long) (System.currentTimeMillis() / 1000.0);
		saveAllTokens(accessToken, refreshToken, currentTime, expiresIn);
	}

	private void saveAllTokens(String accessToken, String refreshToken, long currentTime,
			long expiresIn) {
		SharedPreferences sp;
		SharedPreferences.Editor e;

		if (context != null) {
			sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
			e = sp.edit();

			e.putString("DL.T", accessToken);
			e.putString("DL.RT", refreshToken);
			e.putLong("DL.ET", expiresIn);

			e.putLong("DL.CT", currentTime);
			e.commit();
		}
	}

	private String getRefreshToken() {
		SharedPreferences sp;
		String token = null;

		if (context != null) {
			sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
			token = sp.getString("DL.RT", null);
		}

		return token;
	}

	/**
	 * With no refresh token it sends the authorization_code grant: client id, embedded code,
	 * client secret and redirect URI. Otherwise it sends the refresh_token grant with the given
	 * token. Returns the parsed access_token, or null on any failure; verifyPurchase ignores this
	 * return and rereads the saved value.
	 */
	private String requestTokens(String refreshToken) {
		String accessToken = null;
		List<NameValuePair> nvp;
		UrlEncodedFormEntity entity = null;
		HttpResponse res = null;
		HttpPost post;
		HttpClient client = null;
		String responseString = null;

		nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("client_id", getClientId()));

		if (refreshToken == null) {
			nvp.add(new BasicNameValuePair("code", getAuthCode()));
			nvp.add(new BasicNameValuePair("grant_type", "authorization_code"));
		} else {
			nvp.add(new BasicNameValuePair("grant_type", "refresh_token"));
		}

		nvp.add(new BasicNameValuePair("client_secret", getClientSecret()));

		if (refreshToken == null) {
			nvp.add(new BasicNameValuePair("redirect_uri", getRedirectUri()));
		} else {
			nvp.add(new BasicNameValuePair("refresh_token", refreshToken));
		}

		// If the form cannot be encoded, entity stays null and the method returns null without
		// sending anything.
		try {
			entity = new UrlEncodedFormEntity(nvp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			TankLog.logError(e.getMessage());
		}

		if (entity != null) {
			String url = getAuthUrl();
			String resPhrase = null;

			TankLog.logVerbose("auth : " + url);
			
			post = new HttpPost(url);
			post.addHeader("Content-Type", "application/x-www-form-urlencoded");
			post.setEntity(entity);
			client = new DefaultHttpClient();
			try {
				res = client.execute(post);
			} catch (ClientProtocolException e) {
				TankLog.logError(e.getMessage());
			} catch (IOException e) {
				TankLog.logError(e.getMessage());
			}

			// A non-200 status or a failed body read leaves responseString null, so nothing is
			// parsed or saved.
			if (res != null) {
				resPhrase = res.getStatusLine().getReasonPhrase();
				TankLog.logVerbose(resPhrase);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						responseString = EntityUtils.toString(res.getEntity());
					} catch (ParseException e) {
						TankLog.logError(e.getMessage());
					} catch (IOException e) {
						TankLog.logError(e.getMessage());
					}

				} else {
					TankLog.logError("ercode: " + res.getStatusLine().getStatusCode());
				}

			}

			if (responseString != null) {
				// the response carries the tokens, so its body is not logged
				TankLog.logVerbose("<<<< token response received");
				JSONObject json = null;
				try {
					json = new JSONObject(responseString);
				} catch (JSONException e) {
					TankLog.logError("parse json failed: " + e.getMessage());
				}

				try {
					accessToken = json.getString("access_token");
				} catch (JSONException e) {
					TankLog.logError("parse access token failed!");
				}

				String newRefreshToken = null;
				if (refreshToken == null) {
					try {
						newRefreshToken = json.getString("refresh_token");
					} catch (JSONException e) {
						TankLog.logError("parse refresh token failed!");
					}
				}

				// -1 marks a missing expires_in, which blocks every save below.
				long expiresIn = -1;
				try {
					expiresIn = json.getLong("expires_in");
				} catch (JSONException e) {
					TankLog.logError("parse expires_in failed!");
				}

				// A code exchange saves both tokens only when a refresh token came back. A refresh
				// saves just the new access token and keeps the stored refresh token.
				if (refreshToken == null) {
					if (newRefreshToken != null && expiresIn > -1) {
						saveTokens(accessToken, newRefreshToken, expiresIn);
					}
				} else {
					if (refreshToken != null && accessToken != null && expiresIn > -1) {
						saveAccessToken(accessToken, expiresIn);
					}
				}

				return accessToken;
			}
			TankLog.logVerbose("Execute..");
		}

		return accessToken;
	}

	/**
	 * Decrementing the two zero bytes gives a key of -1, -1, that is 0xFF in each byte; every
	 * getter below builds the same key the same way.
	 */
	private String getLicenseKey() {
		byte polKey[] = new byte[] {0, 0}; // placeholder for the XOR key
		polKey[0]--;
		polKey[1]--;
		byte[] bytes = Helper.xorEndecode(licenseKeyBytes, polKey);
		return new String(bytes);
	}

	private String getClientId() {
		byte polKey[] = new byte[] {0, 0}; // placeholder for the XOR key
		polKey[0]--;
		polKey[1]--;
		byte[] bytes = Helper.xorEndecode(clientIdBytes, polKey);
		return new String(bytes);
	}

	private String getClientSecret() {
		byte polKey[] = new byte[] {0, 0}; // placeholder for the XOR key
		polKey[0]--;
		polKey[1]--;
		byte[] bytes = Helper.xorEndecode(clientSecretBytes, polKey);
		return new String(bytes);
	}
	
	private String getRedirectUri() {
		byte polKey[] = new byte[] {0, 0}; // placeholder for the XOR key
		polKey[0]--;
		polKey[1]--;
		byte[] bytes = Helper.xorEndecode(redirectUriBytes, polKey);
		return new String(bytes);
	}

	private String getAuthCode() {
		byte polKey[] = new byte[] {0, 0}; // placeholder for the XOR key
		polKey[0]--;
		polKey[1]--;
		byte[] bytes = Helper.xorEndecode(codeBytes, polKey);
		return new String(bytes);
	}
	
	private String getAuthUrl() {
		byte polKey[] = new byte[] {0, 0}; // placeholder for the XOR key
		polKey[0]--;
		polKey[1]--;
		byte[] bytes = Helper.xorEndecode(authUrlBytes, polKey);
		return new String(bytes);
	}
	
	/**
	 * A missing or empty access token counts as expired. A stored token with DL.ET or DL.CT
	 * missing (-1) counts as valid. Otherwise it expires once now >= creation + expires_in; for
	 * example, created at 1000 s with expires_in 3600, it expires from 4600 s.
	 */
	private boolean isTokenExpired() {
		long currentTime = (long) (System.currentTimeMillis() / 1000.0);
		SharedPreferences sp;
		String accessToken = null;
		long expire_time = -1;
		long create_time = -1;
		boolean expired = false;

		sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		accessToken = sp.getString("DL.T", null);
		if (accessToken != null && accessToken.length() != 0) {
			expire_time = sp.getLong("DL.ET", -1);
			create_time = sp.getLong("DL.CT", -1);
			if (-1 != expire_time && -1 != create_time) {
				if (currentTime >= (create_time + expire_time)) {
					expired = true;
				}
			}
		} else {
			expired = true;
		}

		return expired;
	}

	/**
	 * When no refresh token is saved, the embedded license-key string is saved under DL.RT.
	 * verifyPurchase then passes it to requestTokens, which takes the refresh_token branch.
	 */
	public void init(Context context) {
		this.context = context;
		String refreshToken = getRefreshToken();
		if (refreshToken == null) {
			refreshToken = getLicenseKey();
			if (refreshToken != null) {
				saveRefreshToken(refreshToken);
			}
		}
    }

	/**
	 * Accepts a payload of exactly four '-'-separated parts whose second part equals the product
	 * id, ignoring case, and whose third part is an integer divisible by 13. For product coins,
	 * "x-coins-26-y" passes and "x-coins-27-y" fails. split drops trailing empty strings, so
	 * "x-coins-26-" has three parts and fails. A non-numeric third part is caught and rejected.
	 */
	public boolean checkDeveloperPayload(String productId, String payload) {
		String[] ss;
		boolean ret = false;

		ss = payload.split("-");
		if (ss != null && ss.length == 4) {
			if (ss[1].equalsIgnoreCase(productId)) {
				try {
					int num = Integer.parseInt(ss[2]);
					if (0 == num % 13) {
						ret = true;
					}
				} catch (NumberFormatException e) {
				}
			}
		}

		return ret;
	}

	/**
	 * Returns true only when an access token is available, the GET returns 200 with a JSON body,
	 * purchaseState is 0 and the payload check passes; each network, status or parse failure
	 * yields false. It runs blocking network calls on the calling thread.
	 */
	public boolean verifyPurchase(String orderId, String packageName, String productId,
			String token) {
		boolean ret = false;
		String accessToken;

		// After requestTokens the token is always reread from preferences; if nothing new was
		// saved, the older stored value or null is used.
		if (isTokenExpired()) {
			String refreshToken = getRefreshToken();
			requestTokens(refreshToken);

			accessToken = getAccessToken();
		} else {
			accessToken = getAccessToken();
		}

		if (accessToken != null) {
			String url;
			url = buildPurchaseUrl(packageName, productId, token);

			url = String.format("%s?access_token=%s", url, accessToken);

			HttpGet get;
			get = new HttpGet(url);

			// the access token is masked in the log
			TankLog.logVerbose(">>>> " + get.getURI().toString().replace(accessToken, "***"));

			HttpClient client;
			HttpResponse response = null;
			String responseString = null;

			client = new DefaultHttpClient();
			try {
				response = client.execute(get);
			} catch (ClientProtocolException e) {
				TankLog.logError("Get: " + e.getMessage());
			} catch (IOException e) {
				TankLog.logError("Get: " + e.getMessage());
			}

			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						responseString = EntityUtils.toString(response.getEntity());
					} catch (ParseException e) {
						TankLog.logError("Parse: " + e.getMessage());
					} catch (IOException e) {
						TankLog.logError("Parse: " + e.getMessage());
					}
				}

				if (responseString != null) {
					TankLog.logVerbose("<<<< " + responseString);
					JSONObject json = null;
					try {
						json = new JSONObject(responseString);
					} catch (JSONException e) {
					}

					if (json != null) {
						// -1 stands for a missing purchaseState, which the check for 0 rejects.
						int purchaseState = -1;
						try {
							purchaseState = json.getInt("purchaseState");
						} catch (JSONException e) {
						}

						if (0 == purchaseState) {
							String devPayload = null;
							try {
								devPayload = json.getString("developerPayload");
							} catch (JSONException e) {
							}

							if (devPayload != null) {
								ret = checkDeveloperPayload(productId, devPayload);
							}
						}

					}
				}

			}
		}

		return ret;
	}
}
