/* Backend replacement, a stand-in for the app's API server, which can't be had: orders, postage and parcels. */
package backend;

import static backend.BackendServer.hex;
import static backend.BackendServer.now;
import static backend.BackendServer.obj;
import static backend.BackendServer.page;
import static backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders, postage and express traces. Charges are Ping++ charge objects for the client to pass on;
 * nothing here marks an order paid, so every order stays waiting for payment (state 200) until
 * the user cancels it.
 */
final class Orders {
    static final int WAIT_PAY = 200;
    static final int CANCELED = 501;

    private final BackendServer server;
    private final JsonObject seed;
    /** order_no -> order, oldest first. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Integer> owners = new LinkedHashMap<String, Integer>();
    private int sequence = 1;

    Orders(BackendServer server, JsonObject seed) {
        this.server = server;
        this.seed = seed;
    }

    /** SSJOrder.parseState: 200 waiting for payment, 300 paid, 400 shipped, 502 canceled. */
    private static int bucket(int state) {
        return state >= 100 && state < 300 ? 200 : state >= 300 && state < 400 ? 300 : state >= 400 && state < 500 ? 400 : 502;
    }

    /** The JSON list of SSJOrderGoods the client sends, priced from the seed's singles. */
    private JsonArray goods(Req r) throws ApiError {
        JsonArray out = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(r.need("goods")).getAsJsonArray()) {
                int id = e.getAsJsonObject().get("goods_id").getAsInt();
                int count = e.getAsJsonObject().get("goods_count").getAsInt();
                JsonObject single = server.content.single(id);
                if (single == null || count < 1) {
                    throw new ApiError(ApiError.BAD_PARAM, "bad goods " + id);
                }
                out.add(obj("goods_id", id, "goods_count", count, "price", single.get("item_price").getAsFloat(),
                        "item", server.content.singleJson(single, r.user)));
            }
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.BAD_PARAM, "bad goods");
        }
        if (out.size() == 0) {
            throw new ApiError(ApiError.BAD_PARAM, "no goods");
        }
        return out;
    }

    private static int money(JsonArray goods) {
        int money = 0;
        for (JsonElement e : goods) {
            money += Math.round(e.getAsJsonObject().get("price").getAsFloat()) * e.getAsJsonObject().get("goods_count").getAsInt();
        }
        return money;
    }

    /** The seed's rule for the province (province_code 0 is the default): fee, free from free_over. */
    private int fee(int provinceCode, int goodsMoney) {
        JsonObject rule = null;
        for (JsonElement e : seed.getAsJsonArray("postage")) {
            int code = e.getAsJsonObject().get("province_code").getAsInt();
            if (code == provinceCode || (code == 0 && rule == null)) {
                rule = e.getAsJsonObject();
            }
        }
        int freeOver = rule.get("free_over").getAsInt();
        return freeOver > 0 && goodsMoney >= freeOver ? 0 : rule.get("fee").getAsInt();
    }

    private JsonObject mine(Req r) throws ApiError {
        String no = r.need("order_no");
        JsonObject order = orders.get(no);
        if (order == null || owners.get(no) != r.me().uid) {
            throw new ApiError(ApiError.BAD_PARAM, "no such order " + no);
        }
        return order;
    }

    /** The help-pay page's title and text, or null. */
    String[] sharePage(String no) {
        JsonObject order = orders.get(no);
        if (order == null) {
            return null;
        }
        int amount = order.get("goods_money").getAsInt() + order.get("delivery_money").getAsInt();
        JsonObject item = order.getAsJsonArray("goods").get(0).getAsJsonObject().getAsJsonObject("item");
        return new String[]{"帮我付款", (item == null ? no : str(item, "item_title")) + " ¥" + amount / 100.0};
    }

    /** A Ping++ charge for the order's total; it is never paid here. */
    private static JsonObject chargeFor(JsonObject order, int paymentType) throws ApiError {
        String channel = paymentType == 1 ? "alipay" : paymentType == 3 ? "wx" : null;
        if (channel == null) {
            throw new ApiError(ApiError.BAD_PARAM, "bad payment_type");
        }
        String subject = str(order.getAsJsonArray("goods").get(0).getAsJsonObject().getAsJsonObject("item"), "item_title");
        int amount = order.get("goods_money").getAsInt() + order.get("delivery_money").getAsInt();
        // The charge's credential holds only an empty object under the channel key, while a real
        // Ping++ charge carries that channel's payment parameters there, so a client cannot start
        // an actual Alipay or WeChat payment with this charge.
        return obj("id", "ch_" + hex(12), "object", "charge", "created", now(), "livemode", false,
                "paid", false, "refunded", false, "app", "app_lanatus", "channel", channel,
                "order_no", str(order, "order_no"), "client_ip", "127.0.0.1", "amount", amount,
                "amount_settle", 0, "currency", "cny", "subject", subject, "body", subject,
                "time_expire", now() + 7200, "extra", new JsonObject(),
                "credential", obj("object", "credential", channel, new JsonObject()));
    }

    /**
     * order/create {client_no, recipient, recipient_mobile, recipient_address, recipient_postcode,
     * goods, delivery_name_id, delivery_money, payment_type, province_code, city_code, context?}:
     * data {order_no, pingxx_charge (JSON text) for payment_type 1 Alipay / 3 WeChat}. Goods are
     * priced and postage is charged from the seed.
     */
    JsonElement create(Req r) throws ApiError {
        int uid = r.me().uid;
        JsonArray goods = goods(r);
        int goodsMoney = money(goods);
        int provinceCode = r.i("province_code", 0);
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", sequence++);
        JsonObject order = obj("order_no", no, "client_no", r.p("client_no"), "recipient", r.need("recipient"),
                "recipient_mobile", r.need("recipient_mobile"), "recipient_address", r.need("recipient_address"),
                "recipient_postcode", r.p("recipient_postcode"), "province_code", provinceCode,
                "city_code", r.i("city_code", 0), "goods", goods, "goods_money", goodsMoney,
                "delivery_money", fee(provinceCode, goodsMoney), "delivery_name_id", r.i("delivery_name_id", 0),
                "payment_type", r.i("payment_type", 1), "payer_style", 0, "state", WAIT_PAY,
                "context", r.p("context"), "insert_timestamp", now(), "update_timestamp", now(),
                "help_pay_url", server.shareUrl("pay", no));
        orders.put(no, order);
        owners.put(no, uid);
        JsonObject data = obj("order_no", no);
        int paymentType = order.get("payment_type").getAsInt();
        if (paymentType != 0) {
            data.addProperty("pingxx_charge", chargeFor(order, paymentType).toString());
        }
        return data;
    }

    private static JsonObject view(JsonObject order, boolean withItems) {
        JsonObject o = order.deepCopy();
        if (!withItems) {
            for (JsonElement g : o.getAsJsonArray("goods")) {
                g.getAsJsonObject().remove("item");
            }
        }
        return o;
    }

    /** order/query {state_list? ("200", "300", "400"), is_need_ordergoods_detail, page_cursor?}: data.list newest first. */
    JsonElement query(Req r) throws ApiError {
        int uid = r.me().uid;
        Set<Integer> states = new HashSet<Integer>();
        if (r.p("state_list") != null) {
            for (String s : r.p("state_list").split(",")) {
                states.add(Integer.parseInt(s.trim()));
            }
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonObject> e : orders.entrySet()) {
            int state = bucket(e.getValue().get("state").getAsInt());
            if (owners.get(e.getKey()) == uid && (states.isEmpty() || states.contains(state))) {
                list.add(0, view(e.getValue(), r.i("is_need_ordergoods_detail", 0) == 1));
            }
        }
        return page(new JsonObject(), "list", list, r, 10);
    }

    JsonElement getByNo(Req r) throws ApiError {
        return view(mine(r), r.i("is_need_ordergoods_detail", 0) == 1);
    }

    /** order/postage {goods, province_code, city_code, flag}: data {fee, flag}. */
    JsonElement postage(Req r) throws ApiError {
        return obj("fee", fee(r.i("province_code", 0), money(goods(r))), "flag", r.i("flag", 0));
    }

    JsonElement updatePayerStyle(Req r) throws ApiError {
        JsonObject order = mine(r);
        order.addProperty("payer_style", r.i("payer_style", 0));
        order.addProperty("update_timestamp", now());
        return new JsonObject();
    }

    JsonElement cancel(Req r) throws ApiError {
        JsonObject order = mine(r);
        if (bucket(order.get("state").getAsInt()) != WAIT_PAY) {
            throw new ApiError(ApiError.BAD_PARAM, "order can not be canceled");
        }
        order.addProperty("state", CANCELED);
        order.addProperty("update_timestamp", now());
        return new JsonObject();
    }

    /** order/get_charge {order_no, payment_type}: data {order_no, pingxx_charge}. */
    JsonElement charge(Req r) throws ApiError {
        JsonObject order = mine(r);
        if (bucket(order.get("state").getAsInt()) != WAIT_PAY) {
            throw new ApiError(ApiError.BAD_PARAM, "order is not waiting for payment");
        }
        int paymentType = r.i("payment_type", 0);
        return obj("order_no", str(order, "order_no"), "pingxx_charge", chargeFor(order, paymentType).toString());
    }

    /** order/express {com, no}: data [{time, context}] from the seed, [] when unknown. */
    JsonElement express(Req r) throws ApiError {
        int com = r.i("com", 0);
        String no = r.need("no");
        for (JsonElement e : seed.getAsJsonArray("express")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("com").getAsInt() == com && no.equals(str(o, "no"))) {
                return o.getAsJsonArray("traces").deepCopy();
            }
        }
        return new JsonArray();
    }
}
