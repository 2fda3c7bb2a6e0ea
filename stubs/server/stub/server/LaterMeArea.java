/*
 * Part of the stand-in for the app's backend (see Backend): the later version's play management.
 * The owner takes a published play offline, out of the public lists and onto the offline page of
 * my plays (getActivityList with status 2), and puts it online again.
 */
package stub.server;

import static stub.server.Backend.FAILED;
import static stub.server.Backend.text;

import org.json.JSONException;
import org.json.JSONObject;

import stub.server.Backend.Fail;
import stub.server.Backend.Product;

final class LaterMeArea implements Area {
	private final Backend backend;

	LaterMeArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public boolean call(String func, String token, JSONObject p, JSONObject out) throws Fail, JSONException {
		if (!"updateActivityStatus".equals(func)) {
			return false;
		}
		Product product = backend.own(backend.me(token), text(p, "productGuid"), "trip", "watch");
		String operation = text(p, "operation");
		if (!operation.equals("offline") && !operation.equals("online")) {
			throw new Fail(FAILED, "未知的操作：" + operation);
		}
		if (!product.published) {
			throw new Fail(FAILED, "玩法尚未发布");
		}
		product.offline = operation.equals("offline");
		return true;
	}
}
