/*
 * Order record with recipient, money, timing and delivery fields. parseState folds a raw state
 * code into one of the four OrderState values by range. getTotalPrice adds delivery_money unless
 * it still holds its -1 default, and getExtra_obj maps the extra JSON text onto SSJOrderExtra.
 */
package net.tortador.lanatus.model;

import com.google.gson.Gson;

import java.util.ArrayList;

import net.tortador.lanatus.core.SSJEnum;

import org.json.JSONException;
import org.json.JSONObject;


public class SSJOrder extends SSJBaseModel {

    public String order_no;

    public String en_order_no;

    public String recipient_address;

    public int goods_money;

    public int province_code = 0;

    public int city_code = 0;

    public long insert_timestamp;

    public long update_timestamp;
    public int payment_type = SSJEnum.NullableCode.Code1;

    public long pay_timestamp;

    public String delivery_id;

    public long shipment_timestamp;
    public String recipient_postcode;

    public int delivery_name_id;

    public int state;

    /**
     * getTotalPrice treats -1 as no delivery amount.
     */
    public int delivery_money = -1;

    public String help_pay_url;

    public String recipient;

    public ArrayList<SSJOrderGoods> goods;

    public String recipient_mobile;

    public String client_no = "";

    public String extra;

    public String context;
    public int payer_style = 0;

    private SSJOrderExtra extra_obj;

    /**
     * Values 100 to 299 give WAIT_PAY, 300 to 399 WAIT_DELIVERY and 400 to 499 DID_DELIVERY; any
     * other value gives CANCELED. For example, 350 becomes 300 and 700 becomes 502.
     */
    public static int parseState(final int state) {
	int newState = OrderState.CANCELED;

	if (state >= 100 && state < 300) {
	    newState = OrderState.WAIT_PAY;
	} else if (state >= 300 && state < 400) {
	    newState = OrderState.WAIT_DELIVERY;
	} else if (state >= 400 && state < 500) {
	    newState = OrderState.DID_DELIVERY;
	} else if (state > 500 && state < 600) {
	    newState = OrderState.CANCELED;
	}

	return newState;
    }

    public String fullPerson() {
	return recipient + "    " + recipient_mobile;
    }

    /**
     * Parses again on every call without caching, and returns null when extra is null or invalid
     * JSON.
     */
    public SSJOrderExtra getExtra_obj() {
	extra_obj = null;

	if (extra != null) {
	    try {
		final JSONObject orderExtrao = new JSONObject(extra);
		final Gson parser = new Gson();
		extra_obj = parser.fromJson(orderExtrao.toString(), SSJOrderExtra.class);
	    } catch (final JSONException e) {
	    }
	}

	return extra_obj;
    }

    /**
     * For example, goods 1000 with delivery 50 gives 1050, and with delivery -1 gives 1000.
     */
    public int getTotalPrice() {
	return delivery_money == -1 ? goods_money : goods_money + delivery_money;
    }

    public int parseState() {
	return parseState(state);
    }

    public class OrderState {
	public final static int WAIT_PAY = 200;
	public final static int WAIT_DELIVERY = 300;
	public final static int DID_DELIVERY = 400;
	public final static int CANCELED = 502;
    }

}
