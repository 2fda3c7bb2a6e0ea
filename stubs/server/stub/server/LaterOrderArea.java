/*
 * Part of the stand-in for the app's backend (see Backend): the later version's funcs. The
 * one-page play editor's save, my orders in two lists and an order's details, paying with
 * experience points, confirming that the host received me, and the evaluation. A user's usable
 * experience is User.experience, 100 points to the yuan; no func grants it.
 */
package stub.server;

import static stub.server.Backend.DAY;
import static stub.server.Backend.FAILED;
import static stub.server.Backend.NOT_ALLOWED;
import static stub.server.Backend.format;
import static stub.server.Backend.need;
import static stub.server.Backend.number;
import static stub.server.Backend.text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.server.Backend.Fail;
import stub.server.Backend.Order;
import stub.server.Backend.Product;
import stub.server.Backend.User;

final class LaterOrderArea implements Area {
	/** order_status_desc, by order status (4 is never used). */
	private static final String[] STATUS = {"未支付", "已取消", "已支付", "待评价", "", "已完成"};

	private final Backend backend;
	private final OrderArea orderArea;

	LaterOrderArea(Backend backend, OrderArea orderArea) {
		this.backend = backend;
		this.orderArea = orderArea;
	}

	@Override
	public boolean call(String func, String token, JSONObject p, JSONObject out) throws Fail, JSONException {
		switch (String.valueOf(func)) {
		case "updateActivityV2":
			saveV2(backend.me(token), p, out);
			return true;
		case "myOrderListV2":
			myOrderListV2(backend.me(token), out);
			return true;
		case "getOrderV2":
			getOrderV2(backend.me(token), p, out);
			return true;
		case "getUserExp":
			User me = backend.me(token);
			out.put("usable_exp", me.experience);
			out.put("eq_money", me.experience / 100.0);
			return true;
		case "orderPayByExp":
			payByExp(backend.me(token), p);
			return true;
		case "orderConfirm":
			move(mine(backend.me(token), p), 2, 3, "只有已支付的订单才能确认接待");
			return true;
		case "orderComment":
			comment(backend.me(token), p);
			return true;
		default:
			return false;
		}
	}

	// ---- the one-page play editor ----

	/**
	 * NewCreatPlayActivity's play, a joinable trip: an empty activity_guid creates one, any other
	 * edits mine. operation "prview" saves a draft (or leaves a published play published), "create"
	 * publishes. It runs from its start date to its end date, the last day to sign up.
	 */
	private void saveV2(User me, JSONObject p, JSONObject out) throws Fail, JSONException {
		String operation = text(p, "operation");
		if (!operation.equals("prview") && !operation.equals("create")) {
			throw new Fail(FAILED, "未知的操作：" + operation);
		}
		String guid = text(p, "activity_guid");
		Product product = guid.isEmpty() ? null : backend.own(me, guid, "trip");
		String title = need(p, "title", "请输入标题!");
		String city = need(p, "start_city", "请输入城市!");
		String imageUrl = need(p, "image_url", "请上传图片!");
		long start = Backend.date(need(p, "start_date", "请设置开始时间!"));
		long end = Backend.date(need(p, "end_date", "请设置结束时间!"));
		if (end < start) {
			throw new Fail(FAILED, "截止日期不能早于开始日期");
		}
		int buyMax = Backend.limit(p, "max_buy_number", -1, "报名限制人数必须是正整数或-1");
		int payType = number(text(p, "pay_type"), "定价方式不正确");
		if (payType != 0 && payType != 1) {
			throw new Fail(FAILED, "定价方式不正确");
		}
		JSONArray description = Backend.description(p.opt("json_description"));
		if (description.length() == 0) {
			throw new Fail(FAILED, "请填写玩法的主要内容!");
		}
		JSONArray packages = payType == 1 ? new JSONArray().put(backend.freePackage(1))
				: p.has("packages") ? backend.packages(p.opt("packages")) : product != null ? product.packages : new JSONArray();
		if (packages.length() == 0) {
			throw new Fail(FAILED, "请设置套餐价格");
		}
		if (product == null) {
			product = backend.newProduct(me, "trip");
		}
		product.title = title;
		product.startCity = city;
		product.imageUrl = imageUrl;
		product.startDate = start;
		product.endDate = end;
		product.stopDate = end;
		product.days = (int) Math.round((end - start) / (double) DAY) + 1;
		product.buyMaxNumber = buyMax;
		product.payType = payType;
		product.packages = packages;
		product.jsonDescription = description.toString();
		product.startAddress = text(p, "start_address");
		product.frequency = text(p, "frequency");
		product.shopkeeperDesc = text(p, "shop_keeper_desc");
		product.isPublic = "0".equals(text(p, "is_public")) ? 0 : 1;
		product.published |= operation.equals("create");
		out.put("activity_guid", product.guid);
		out.put("easemob_group", product.group);
	}

	// ---- my orders ----

	/** My orders, newest first: ongoing (unpaid, paid, to review) and ended (cancelled, finished). */
	private void myOrderListV2(User me, JSONObject out) throws JSONException {
		JSONArray ongoing = new JSONArray(), ended = new JSONArray();
		for (Order order : orderArea.newestFirst()) {
			if (order.buyer.equals(me.guid)) {
				Product product = backend.products.get(order.product);
				(order.status == 1 || order.status == 5 ? ended : ongoing).put(new JSONObject().put("order_guid", order.guid)
						.put("product_guid", product.guid).put("owner_guid", product.owner).put("title", product.title)
						.put("start_time", order.travelDate.isEmpty() ? format("yyyy-MM-dd", product.startDate) : order.travelDate)
						.put("order_status", order.status).put("order_status_desc", STATUS[order.status])
						.put("buy_number", order.number).put("price", order.unitPrice).put("total_price", order.totalPrice));
			}
		}
		out.put("ongoing_array", ongoing);
		out.put("ended_array", ended);
	}

	/** One order, for its buyer or the host: the first version's fields, its status, note and host. */
	private void getOrderV2(User me, JSONObject p, JSONObject out) throws Fail, JSONException {
		orderArea.getOrder(me, p, out);
		Order order = backend.orders.get(text(p, "order_guid"));
		User host = backend.users.get(backend.products.get(order.product).owner);
		out.put("order_status", order.status);
		out.put("contact_market", order.note);
		out.put("owner", new JSONObject().put("user_name", host.nickName).put("head_image", host.headImage)
				.put("mobile", host.mobile));
	}

	/** Pays my unpaid order with total_price * 100 of my experience points, when I have enough. */
	private void payByExp(User me, JSONObject p) throws Fail {
		Order order = mine(me, p);
		if (order.status != 0) {
			throw new Fail(FAILED, "只有未支付的订单才能支付");
		}
		int points = (int) Math.round(order.totalPrice * 100);
		if (me.experience < points) {
			throw new Fail(FAILED, "经验值不足");
		}
		me.experience -= points;
		orderArea.pay(order.guid);
	}

	/** My evaluation of an order I confirmed: its text and 0 to 5 stars; the order is finished. */
	private void comment(User me, JSONObject p) throws Fail {
		Order order = mine(me, p);
		String content = need(p, "comment_content", "评价内容不能为空");
		int stars = number(text(p, "comment_number"), "评分不正确");
		if (stars < 0 || stars > 5) {
			throw new Fail(FAILED, "评分不正确");
		}
		move(order, 3, 5, "只有待评价的订单才能评价");
		order.comment = content;
		order.stars = stars;
	}

	private Order mine(User me, JSONObject p) throws Fail {
		Order order = backend.order(text(p, "order_guid"));
		if (!order.buyer.equals(me.guid)) {
			throw new Fail(NOT_ALLOWED, "这不是您的订单");
		}
		return order;
	}

	private static void move(Order order, int from, int to, String desc) throws Fail {
		if (order.status != from) {
			throw new Fail(FAILED, desc);
		}
		order.status = to;
	}
}
