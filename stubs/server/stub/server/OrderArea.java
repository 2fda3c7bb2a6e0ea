/*
 * Part of the stand-in for the app's backend (see Backend): sign-ups and orders, the payment page,
 * the lists of my plays, travel notes, the balance and withdrawals. The payment page is a billing
 * stand-in: an order stays unpaid unless a test marks it paid (StubServer.markPaid); then the page
 * sends the browser on to the pay-success address the app watches for.
 */
package stub.server;

import static stub.server.Backend.DAY;
import static stub.server.Backend.FAILED;
import static stub.server.Backend.NOT_ALLOWED;
import static stub.server.Backend.NOT_FOUND;
import static stub.server.Backend.escape;
import static stub.server.Backend.format;
import static stub.server.Backend.html;
import static stub.server.Backend.need;
import static stub.server.Backend.number;
import static stub.server.Backend.text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.server.Backend.Fail;
import stub.server.Backend.Order;
import stub.server.Backend.Product;
import stub.server.Backend.Shine;
import stub.server.Backend.User;

final class OrderArea implements Area {
	private static final String PAY_SUCCESS_URL = "https://api.travel-app.example/pay/alipay_pay_notify_asyn.action";
	private static final String SHINE_URL = "https://api.travel-app.example/api?func=toShine&guid=";
	/** The banks a withdrawal can go to; bank_id is the index + 1. */
	private static final String[] BANKS = {"中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行", "交通银行"};

	private final Backend backend;
	/** user guid -> the user's money: income from paid orders less withdrawals. */
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private int nextOperation;

	private static final class Account {
		double cash;
		/** Cash operations, newest first. */
		final List<JSONObject> operations = new ArrayList<JSONObject>();
	}

	OrderArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public boolean call(String func, String token, JSONObject p, JSONObject out) throws Fail, JSONException {
		switch (String.valueOf(func)) {
		case "submitOrder":
			submitOrder(backend.me(token), p, out);
			return true;
		case "myOrderList":
			myOrderList(backend.me(token), out);
			return true;
		case "getOrder":
			getOrder(backend.me(token), p, out);
			return true;
		case "getActivityList":
			getActivityList(backend.me(token), p, out);
			return true;
		case "getJoinedPerson":
			getJoinedPerson(backend.me(token), p, out);
			return true;
		case "deleteProduct":
			deleteProduct(backend.me(token), p);
			return true;
		case "getShine":
			getShine(backend.me(token), p, out);
			return true;
		case "getShineList":
			getShineList(backend.me(token), out);
			return true;
		case "getCashOperationList":
			getCashOperationList(backend.me(token), out);
			return true;
		case "getBankList":
			getBankList(out);
			return true;
		case "cashWithdrawal":
			cashWithdrawal(backend.me(token), p);
			return true;
		default:
			return false;
		}
	}

	@Override
	public String page(String func, Map<String, String> fields) {
		if ("toAlipay".equals(func)) {
			return payPage(backend.orders.get(fields.get("order_guid")));
		}
		if ("toShine".equals(func)) {
			return shinePage(backend.shines.get(fields.get("guid")));
		}
		return null;
	}

	// ---- sign-up, orders and payment ----

	/** SignupActivity's sign-up: one order for a package of a published trip. */
	private void submitOrder(User me, JSONObject p, JSONObject out) throws Fail, JSONException {
		Product product = backend.products.get(text(p, "product_guid"));
		if (product == null || !product.published) {
			throw new Fail(NOT_FOUND, "活动不存在");
		}
		if (!product.kind.equals("trip")) {
			throw new Fail(FAILED, "该活动只能围观，不能报名");
		}
		if (product.stopDate != -1 && System.currentTimeMillis() >= product.stopDate + DAY) {
			throw new Fail(FAILED, "报名已截止");
		}
		JSONObject pack = null;
		for (int i = 0; i < product.packages.length(); i++) {
			if (product.packages.getJSONObject(i).getString("package_id").equals(text(p, "package_id"))) {
				pack = product.packages.getJSONObject(i);
			}
		}
		if (pack == null) {
			throw new Fail(FAILED, "请选择套餐");
		}
		int count = number(text(p, "package_number"), "报名数量必须是正整数");
		if (count < 1) {
			throw new Fail(FAILED, "报名数量必须是正整数");
		}
		if (product.buyMaxNumber != -1 && count > product.buyMaxNumber) {
			throw new Fail(FAILED, "每人最多报名" + product.buyMaxNumber + "份");
		}
		if (product.maxSize != -1 && people(product, false) + count > product.maxSize) {
			throw new Fail(FAILED, "报名人数已满");
		}
		Order order = new Order();
		order.contactName = need(p, "contact_name", "姓名不能为空");
		order.contactMobile = need(p, "contact_mobile", "联系电话不能为空");
		order.note = text(p, "contact_email");
		order.travelDate = text(p, "travel_date");
		order.guid = Backend.newGuid();
		order.product = product.guid;
		order.buyer = me.guid;
		order.packageId = pack.getString("package_id");
		order.packageIndex = p.optInt("package_index", -1);
		order.number = count;
		order.unitPrice = Integer.parseInt(pack.getString("price"));
		order.totalPrice = order.unitPrice * count;
		order.created = System.currentTimeMillis();
		// A free or AA play is settled among the players: nothing to pay here.
		if (product.payType != 0) {
			order.status = 2;
			order.paidAt = order.created;
		}
		backend.orders.put(order.guid, order);
		backend.groups.get(product.group).add(me.guid);
		out.put("order_guid", order.guid);
	}

	/**
	 * Pays an order: the billing stand-in's only way (a test's call), and paying with experience
	 * points (LaterOrderArea). False when it is not an unpaid one.
	 */
	boolean pay(String orderGuid) {
		Order order = backend.orders.get(orderGuid);
		if (order == null || order.status != 0) {
			return false;
		}
		order.status = 2;
		order.paidAt = System.currentTimeMillis();
		Product product = backend.products.get(order.product);
		try {
			book(backend.users.get(product.owner), order.totalPrice, "订单收入：" + product.title);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	private String payPage(Order order) {
		if (order == null) {
			return html("订单不存在", "<p>订单不存在</p>");
		}
		String title = backend.products.get(order.product).title;
		String amount = "<p>" + escape(title) + "</p><p>¥ " + money(order.totalPrice) + "</p>";
		if (order.status == 0) {
			return html("支付宝支付", amount + "<p>等待支付</p>");
		}
		if (order.status == 1) {
			return html("支付宝支付", amount + "<p>订单已取消</p>");
		}
		String done = PAY_SUCCESS_URL + "?out_trade_no=" + order.guid;
		return html("支付宝支付", amount + "<p><a href=\"" + done + "\">支付成功，返回应用</a></p><script>location.replace(\""
				+ done + "\");</script>");
	}

	private void myOrderList(User me, JSONObject out) throws JSONException {
		JSONArray array = new JSONArray();
		for (Order order : newestFirst()) {
			if (order.buyer.equals(me.guid)) {
				array.put(new JSONObject().put("order_guid", order.guid).put("title", backend.products.get(order.product).title)
						.put("create_time", format("yyyy-MM-dd HH:mm", order.created)).put("pay_status", payStatus(order))
						.put("buy_number", order.number).put("price", order.unitPrice).put("total_price", order.totalPrice));
			}
		}
		out.put("order_array", array);
	}

	/** One order, for its buyer or the owner of its play. */
	void getOrder(User me, JSONObject p, JSONObject out) throws Fail, JSONException {
		Order order = backend.order(text(p, "order_guid"));
		Product product = backend.products.get(order.product);
		if (!order.buyer.equals(me.guid) && !product.owner.equals(me.guid)) {
			throw new Fail(NOT_ALLOWED, "无权查看该订单");
		}
		out.put("order_guid", order.guid);
		out.put("product_guid", product.guid);
		out.put("title", product.title);
		out.put("pay_status", payStatus(order));
		out.put("contact_name", order.contactName);
		out.put("contact_mobile", order.contactMobile);
		out.put("contact_email", order.note);
		out.put("activity_date", order.travelDate.isEmpty() ? format("yyyy-MM-dd", product.startDate) : order.travelDate);
		out.put("package_array", new JSONArray().put(new JSONObject().put("package_id", order.packageId)
				.put("price", order.unitPrice).put("number", order.number)));
		out.put("total_price", order.totalPrice);
		out.put("order_date", format("yyyy-MM-dd HH:mm", order.created));
		if (order.paidAt != -1) {
			out.put("order_pay_date", format("yyyy-MM-dd HH:mm", order.paidAt));
		}
	}

	// ---- my plays ----

	/**
	 * operation "joined": the plays I signed up for; "organized": my published plays, live ones
	 * (joinable 0) or trips (joinable 1), and with a status only the online (1) or offline (2) ones.
	 */
	private void getActivityList(User me, JSONObject p, JSONObject out) throws Fail, JSONException {
		String operation = text(p, "operation");
		Set<Product> found = new LinkedHashSet<Product>();
		if (operation.equals("joined")) {
			for (Order order : newestFirst()) {
				if (order.buyer.equals(me.guid) && order.status != 1) {
					found.add(backend.products.get(order.product));
				}
			}
		} else if (operation.equals("organized")) {
			String kind = text(p, "joinable").equals("0") ? "watch" : "trip";
			String status = text(p, "status");
			for (Product product : backend.products.values()) {
				if (product.owner.equals(me.guid) && product.published && product.kind.equals(kind)
						&& (status.isEmpty() || status.equals(product.offline ? "2" : "1"))) {
					found.add(product);
				}
			}
		} else {
			throw new Fail(FAILED, "未知的操作：" + operation);
		}
		JSONArray array = new JSONArray();
		for (Product product : found) {
			array.put(new JSONObject().put("guid", product.guid).put("title", product.title).put("progress", progress(product))
					.put("start_date_str", format("yyyy-MM-dd", product.startDate))
					.put("stop_date_str", format("yyyy-MM-dd", product.stopDate)).put("max_size", String.valueOf(product.maxSize))
					.put("pay_number", String.valueOf(people(product, true))));
		}
		out.put("activity_array", array);
	}

	/** The sign-ups of a play of mine, with the income its paid orders brought. */
	private void getJoinedPerson(User me, JSONObject p, JSONObject out) throws Fail, JSONException {
		Product product = backend.own(me, text(p, "productGuid"), "trip", "watch");
		double income = 0;
		JSONArray array = new JSONArray();
		for (Order order : backend.orders.values()) {
			if (order.product.equals(product.guid) && order.status != 1) {
				income += paid(order) ? order.totalPrice : 0;
				array.put(new JSONObject().put("order_guid", order.guid).put("buyer_guid", order.buyer)
						.put("buyer_name", order.contactName).put("package_number", String.valueOf(order.number))
						.put("price", money(order.unitPrice)).put("sales_price", money(order.totalPrice))
						.put("pay_status", payStatus(order)).put("order_status", order.status)
						.put("create_time", format("yyyy-MM-dd HH:mm", order.created)));
			}
		}
		out.put("product_title", product.title);
		out.put("cost_money", (int) income);
		out.put("pay_type", product.payType == 0 ? "在线支付" : product.payType == 2 ? "AA制" : "免费");
		out.put("order_array", array);
	}

	/** Deletes a play of mine that nobody has paid for, with its unpaid orders, group and notes. */
	private void deleteProduct(User me, JSONObject p) throws Fail {
		Product product = backend.own(me, text(p, "product_guid"), "trip", "watch");
		if (people(product, true) > 0) {
			throw new Fail(NOT_ALLOWED, "已有小伙伴报名付款，暂不能删除");
		}
		for (Iterator<Order> i = backend.orders.values().iterator(); i.hasNext();) {
			if (i.next().product.equals(product.guid)) {
				i.remove();
			}
		}
		for (Iterator<Shine> i = backend.shines.values().iterator(); i.hasNext();) {
			if (i.next().product.equals(product.guid)) {
				i.remove();
			}
		}
		backend.groups.remove(product.group);
		backend.products.remove(product.guid);
	}

	// ---- travel notes ----

	/** My travel note on a play whose group I am in: made the first time it is asked for. */
	private void getShine(User me, JSONObject p, JSONObject out) throws Fail, JSONException {
		Product product = backend.product(text(p, "product_guid"));
		if (!product.group.equals(text(p, "group_id")) || !backend.inGroup(me, product)) {
			throw new Fail(NOT_ALLOWED, "只有群成员才能晒游记");
		}
		Shine shine = null;
		for (Shine each : backend.shines.values()) {
			if (each.user.equals(me.guid) && each.product.equals(product.guid)) {
				shine = each;
			}
		}
		if (shine == null) {
			shine = new Shine();
			shine.guid = Backend.newGuid();
			shine.user = me.guid;
			shine.product = product.guid;
			shine.url = SHINE_URL + shine.guid;
			shine.created = System.currentTimeMillis();
			backend.shines.put(shine.guid, shine);
		}
		out.put("guid", shine.guid);
		out.put("url", shine.url);
	}

	private void getShineList(User me, JSONObject out) throws JSONException {
		List<Shine> mine = new ArrayList<Shine>();
		for (Shine shine : backend.shines.values()) {
			if (shine.user.equals(me.guid)) {
				mine.add(0, shine);
			}
		}
		JSONArray array = new JSONArray();
		for (Shine shine : mine) {
			Product product = backend.products.get(shine.product);
			array.put(new JSONObject().put("guid", shine.guid).put("activity_guid", product.guid).put("title", product.title)
					.put("joinable", product.kind.equals("watch") ? 0 : 1).put("image", product.imageUrl)
					.put("departure_date", format("yyyy-MM-dd", product.startDate)).put("url", shine.url));
		}
		out.put("shine_array", array);
	}

	private String shinePage(Shine shine) {
		if (shine == null) {
			return html("游记不存在", "<p>游记不存在</p>");
		}
		Product product = backend.products.get(shine.product);
		return html(backend.users.get(shine.user).nickName + "的游记：" + product.title, "<img src=\""
				+ escape(product.imageUrl) + "\"/><p>" + escape(product.reason) + "</p><p>出发日期："
				+ format("yyyy-MM-dd", product.startDate) + "</p>");
	}

	// ---- money ----

	private void getCashOperationList(User me, JSONObject out) throws JSONException {
		Account account = account(me);
		out.put("cash", account.cash);
		out.put("cash_usable", account.cash);
		out.put("cash_operation_array", new JSONArray(account.operations));
	}

	private void getBankList(JSONObject out) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < BANKS.length; i++) {
			array.put(new JSONObject().put("bank_id", i + 1).put("bank_name", BANKS[i]));
		}
		out.put("banks_array", array);
	}

	/** WithdrawalActivity's request: an amount up to the usable cash, to the given bank card. */
	private void cashWithdrawal(User me, JSONObject p) throws Fail, JSONException {
		String text = need(p, "cash", "请输入提现金额");
		if (!text.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(text) <= 0) {
			throw new Fail(FAILED, "提现金额不正确");
		}
		double value = Double.parseDouble(text);
		int bank = number(need(p, "bank_id", "请选择开户银行"), "请选择开户银行");
		if (bank < 1 || bank > BANKS.length) {
			throw new Fail(FAILED, "请选择开户银行");
		}
		need(p, "real_name", "请填写持卡人姓名");
		if (!text(p, "id_card").matches("\\d{17}[\\dXx]")) {
			throw new Fail(FAILED, "身份证号码不正确");
		}
		String card = text(p, "bank_card_number");
		if (!card.matches("\\d{12,19}")) {
			throw new Fail(FAILED, "银行卡号不正确");
		}
		if (value > account(me).cash + 0.001) {
			throw new Fail(FAILED, "可提现余额不足");
		}
		book(me, -value, "提现到" + BANKS[bank - 1] + "（尾号" + card.substring(card.length() - 4) + "）");
	}

	private Account account(User user) {
		Account account = accounts.get(user.guid);
		if (account == null) {
			account = new Account();
			accounts.put(user.guid, account);
		}
		return account;
	}

	/** The user's cash as myself reports it. */
	String cash(User user) {
		return money(account(user).cash);
	}

	/** Adds value (negative to take it away) to the user's cash, as a new operation. */
	private void book(User user, double value, String description) throws JSONException {
		Account account = account(user);
		account.cash = Math.round((account.cash + value) * 100) / 100.0;
		account.operations.add(0, new JSONObject().put("id", String.valueOf(++nextOperation))
				.put("operation_description", description).put("operation_time_str", format("yyyy-MM-dd HH:mm", System.currentTimeMillis()))
				.put("value", (value > 0 ? "+" : "-") + money(Math.abs(value))));
	}

	// ---- helpers ----

	List<Order> newestFirst() {
		List<Order> list = new ArrayList<Order>();
		for (Order order : backend.orders.values()) {
			list.add(0, order);
		}
		return list;
	}

	private static boolean paid(Order order) {
		return order.status == 2 || order.status == 3 || order.status == 5;
	}

	/** The people signed up for a play: on paid orders only, or on all but cancelled ones. */
	int people(Product product, boolean paidOnly) {
		int count = 0;
		for (Order order : backend.orders.values()) {
			if (order.product.equals(product.guid) && order.status != 1 && (!paidOnly || paid(order))) {
				count += order.number;
			}
		}
		return count;
	}

	private static String payStatus(Order order) {
		return order.status == 0 ? "未支付" : order.status == 1 ? "已取消" : "已支付";
	}

	/** Where a play stands: signing up (trips until their deadline), not started, under way, ended. */
	private static String progress(Product product) {
		long now = System.currentTimeMillis();
		if (now >= product.startDate + product.days * DAY) {
			return "已结束";
		}
		if (now >= product.startDate) {
			return "进行中";
		}
		return product.kind.equals("trip") && now < product.stopDate + DAY ? "报名中" : "未开始";
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}
}
