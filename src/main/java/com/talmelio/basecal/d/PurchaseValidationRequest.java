package com.talmelio.basecal.d;

import com.a.b.j;
import com.a.b.m;
import com.a.b.o;
import com.a.b.t;

import java.util.HashMap;
import java.util.Map;

public class PurchaseValidationRequest extends m {
	private o.b<String> listener;
	private Map<String, String> params = new HashMap<>();
	private String packageName;
	private String productId;
	private String token;

	public PurchaseValidationRequest(String token, String packageName, String productId, o.b<String> listener,
			o.a_2 errorListener) {
		// method 1 is POST
		super(1, "https://purchase-validation.example/validatePurchaseV2",
				errorListener);
		params = new HashMap<>();
		this.packageName = packageName;
		this.token = token;
		this.productId = productId;
		this.listener = listener;
	}

	@Override
	protected o<String> a(j response) {
		// Stays null if decoding throws, so none of the checks below match and the error path is
		// taken.
		String data = null;
		try {
			data = new String(response.b, "UTF-8");
		} catch (Exception ignored) {
		}
		// Only the bodies "0", "1" and "6" are passed on as results. Any other body is reported as
		// an error.
		if (("0".equals(data)) || "1".equals(data)) {
			return o.a(data, null);
		}
		if ("6".equals(data)) {
			return o.a(data, null);
		}
		int i = response.a;
		return o.a(new t(response));
	}

	@Override
	protected void a(Object response) {
		deliverResult((String) response);
	}

	@Override
	public void b(t error) {
		super.b(error);
	}

	protected void deliverResult(String result) {
		this.listener.a(result);
	}

	@Override
	public Map<String, String> i() {
		Map<String, String> headerParams = new HashMap<>(1);
		// The body is form-encoded from the map that n() builds.
		headerParams.put("Content-Type", "application/x-www-form-urlencoded");
		return headerParams;
	}

	@Override
	protected Map<String, String> n() {
		// The same map is refilled on every call, so repeated calls overwrite these three keys
		// rather than add new ones.
		params.put("pkg", packageName);
		params.put("product", productId);
		params.put("token", token);
		return params;
	}
}
