/*
 * Part of the stand-in for the app's backend (see Backend): the play tab's two lists, on Backend's
 * shared state. ongoingPlay: the plays under way, public ones and mine, each with its group's
 * newest picture; pendingPlay: the public plays still to start, with their likes (userFavorProduct).
 */
package stub.server;

import static stub.server.Backend.FAILED;
import static stub.server.Backend.number;
import static stub.server.Backend.text;
import static stub.server.Backend.time;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.server.Backend.Fail;
import stub.server.Backend.Favor;
import stub.server.Backend.Product;
import stub.server.Backend.User;

final class PlayArea implements Area {
	/** Plays on one page of ongoingPlay. */
	private static final int PAGE_SIZE = 10;

	private final Backend backend;
	private final ChatArea chatArea;

	PlayArea(Backend backend, ChatArea chatArea) {
		this.backend = backend;
		this.chatArea = chatArea;
	}

	@Override
	public boolean call(String func, String token, JSONObject p, JSONObject out) throws Fail, JSONException {
		switch (String.valueOf(func)) {
		case "ongoingPlay":
			ongoingPlay(backend.viewer(token), p, out);
			return true;
		case "pendingPlay":
			pendingPlay(backend.viewer(token), out);
			return true;
		default:
			return false;
		}
	}

	/**
	 * The published plays under way (started, not past their last day) that are online, public
	 * ones and those whose group I am in, the latest start first (then the newest), PAGE_SIZE a
	 * page from page_no 1. A page past the last has no product_list: the app's sign of the end.
	 */
	private void ongoingPlay(User viewer, JSONObject p, JSONObject out) throws Fail, JSONException {
		int page = number(text(p, "page_no"), "页码必须是正整数");
		if (page < 1) {
			throw new Fail(FAILED, "页码必须是正整数");
		}
		long now = System.currentTimeMillis();
		List<Product> found = new ArrayList<Product>();
		for (Product product : backend.products.values()) {
			if (product.published && !product.offline && (product.isPublic == 1 || backend.inGroup(viewer, product))
					&& Backend.underWay(product, now)) {
				found.add(0, product);
			}
		}
		found.sort((a, b) -> Long.compare(b.startDate, a.startDate));
		int from = (page - 1) * PAGE_SIZE;
		if (page > 1 && from >= found.size()) {
			return;
		}
		JSONArray array = new JSONArray();
		for (Product product : found.subList(from, Math.min(found.size(), from + PAGE_SIZE))) {
			ChatArea.Photo latest = chatArea.latestImage(product.group);
			array.put(new JSONObject().put("guid", product.guid).put("title", product.title)
					.put("joinable", product.kind.equals("watch") ? 0 : 1).put("joined", viewer == null ? 0 : chatArea.joined(viewer, product))
					.put("easemob_group", product.group).put("destination", product.destination)
					.put("in_group", backend.inGroup(viewer, product))
					.put("latest_image", latest == null ? product.imageUrl : latest.url)
					.put("latest_image_time", latest == null ? "" : new SimpleDateFormat("MM-dd HH:mm").format(latest.time))
					.put("owner", owner(product)).put("start_date", time(product.startDate))
					.put("stop_date", time(product.stopDate)));
		}
		out.put("product_list", array);
	}

	/**
	 * The public published plays still to start that are online, the soonest first; favored is
	 * the viewer's (none for one not logged in).
	 */
	private void pendingPlay(User viewer, JSONObject out) throws JSONException {
		long now = System.currentTimeMillis();
		List<Product> found = new ArrayList<Product>();
		for (Product product : backend.products.values()) {
			if (product.published && !product.offline && product.isPublic == 1 && product.startDate > now) {
				found.add(product);
			}
		}
		found.sort((a, b) -> Long.compare(a.startDate, b.startDate));
		JSONArray array = new JSONArray();
		for (Product product : found) {
			array.put(item(viewer, product));
		}
		out.put("product_list", array);
	}

	/** A public play as the lists of plays read it; favored is the viewer's (none for one not logged in). */
	JSONObject item(User viewer, Product product) throws JSONException {
		int favors = 0;
		boolean favored = false;
		for (Favor favor : backend.favors) {
			if (product.guid.equals(favor.product)) {
				favors++;
				favored |= viewer != null && favor.from.equals(viewer.guid);
			}
		}
		JSONObject item = new JSONObject().put("guid", product.guid).put("title", product.title)
				.put("head_image", product.imageUrl).put("pay_type", product.payType).put("is_public", true)
				.put("joinable", product.kind.equals("watch") ? 0 : 1).put("watchable", 1)
				.put("productFavorNumber", favors).put("favored", favored)
				.put("owner", owner(product).put("tags", backend.users.get(product.owner).tags))
				.put("start_date", time(product.startDate)).put("stop_date", time(product.stopDate));
		if (product.payType == 0) {
			item.put("price", Backend.startPrice(product));
		}
		return item;
	}

	private JSONObject owner(Product product) throws JSONException {
		return Backend.person(backend.users.get(product.owner));
	}
}
