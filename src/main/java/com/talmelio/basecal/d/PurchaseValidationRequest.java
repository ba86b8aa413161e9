/*
 * Posts a purchase token with its package name and product id as form fields, and turns the
 * server's plain-text reply into a result. Volley calls getParams and getHeaders to build the
 * request, and runs parseNetworkResponse on a worker thread. It then calls deliverResponse, which
 * passes the text to the listener given to the constructor.
 */
package com.talmelio.basecal.d;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class PurchaseValidationRequest extends Request<String> {
	private Response.Listener<String> listener;
	/**
	 * Refilled by getParams on each call, so the three fields always hold the values passed to the
	 * constructor.
	 */
	private Map<String, String> params = new HashMap<>();
	private String packageName;
	private String productId;
	private String token;

	public PurchaseValidationRequest(String url, String token, String packageName, String productId, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// method 1 is POST
		super(1, url,
				errorListener);
		params = new HashMap<>();
		this.packageName = packageName;
		this.token = token;
		this.productId = productId;
		this.listener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String data = null;
		try {
			data = new String(response.data, "UTF-8");
		} catch (Exception ignored) {
		}
		// Only the bodies 0, 1 and 6 count as success. Any other body becomes an error carrying
		// the raw response, including when decoding failed and left data null. Success is returned
		// with no cache entry.
		if (("0".equals(data)) || "1".equals(data)) {
			return Response.success(data, null);
		}
		if ("6".equals(data)) {
			return Response.success(data, null);
		}
		int i = response.statusCode;
		return Response.error(new VolleyError(response));
	}

	@Override
	protected void deliverResponse(String response) {
		deliverResult(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	protected void deliverResult(String result) {
		this.listener.onResponse(result);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headerParams = new HashMap<>(1);
		// The body is form-encoded from the map that getParams() builds.
		headerParams.put("Content-Type", "application/x-www-form-urlencoded");
		return headerParams;
	}

	@Override
	protected Map<String, String> getParams() {
		params.put("pkg", packageName);
		params.put("product", productId);
		params.put("token", token);
		return params;
	}
}
