/*
 * Builds the order calls for creating, querying, cancelling, paying, postage and shipment
 * tracking. Most fill a RequestParams and pass verb and path to request; queryOrders and
 * createOrder set path and verb themselves and call ApiRequester.execute. Goods lists are sent as
 * one JSON string made by Gson with a list type token.
 */
package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tortador.lanatus.model.SSJOrder;
import net.tortador.lanatus.model.SSJOrderGoods;

public class OrderApi extends BaseRequest {
  private static String CREATE_ORDER_PATH = "order/create";
  private static String QUERY_ORDER_PATH = "order/query";
  private static String POSTAGE_PATH = "order/postage";
  private static String UPDATE_PAYER_STYLE_PATH = "order/update_payer_style";
  private static String CANCEL_BY_USER_PATH = "order/cancel_by_user";
  private static String GET_CHARGE_PATH = "order/get_charge";
  private static String GET_BY_NO_PATH = "order/get_by_no";
  private static String EXPRESS_PATH = "order/express";

  public static void queryExpress(Integer com, String no, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    // com is unboxed here, so a null com throws before any request is made.
    params.addParam("com", com.intValue());
    params.addParam("no", no);
    request(HttpMethod.GET, EXPRESS_PATH, params, callback);
  }

  public static void getCharge(String orderNo, int paymentType, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    params.addParam("order_no", orderNo);
    params.addParam("payment_type", paymentType);
    request(HttpMethod.GET, GET_CHARGE_PATH, params, callback);
  }

  public static void cancelByUser(String orderNo, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    params.addParam("order_no", orderNo);
    // Cancellation goes by POST with only the order number.
    request(HttpMethod.POST, CANCEL_BY_USER_PATH, params, callback);
  }

  public static void updatePayerStyle(int payerStyle, String clientNo, String orderNo, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    params.addParam("order_no", orderNo);
    params.addParam("client_no", clientNo);
    params.addParam("payer_style", payerStyle);
    request(HttpMethod.POST, UPDATE_PAYER_STYLE_PATH, params, callback);
  }

  public static void queryOrders(String stateList, String pageCursor, ResponseCallback callback) {
    RequestParams params = new RequestParams();

    // state_list and page_cursor are sent only when non-null and non-empty, unlike the home calls
    // that check only for null.
    if (null != stateList && stateList.length() > 0) {
      params.addParam("state_list", stateList);
    }

    params.addParam("is_need_ordergoods_detail", "1");

    if (null != pageCursor && pageCursor.length() > 0) {
      params.addParam("page_cursor", pageCursor);
    }

    // Path and verb are set before execute, which matters because signing reads both when the
    // params are converted.
    params.setApiName(QUERY_ORDER_PATH);
    params.setMethod(HttpMethod.GET);
    new ApiRequester().execute(params, callback);
  }

  public static void getByNo(String no, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    params.addParam("order_no", no);
    // The int 1 becomes the text "1", the same value queryOrders sends as a string.
    params.addParam("is_need_ordergoods_detail", 1);
    request(HttpMethod.GET, GET_BY_NO_PATH, params, callback);
  }

  public static void queryPostage(ArrayList<SSJOrderGoods> orderGoodsList, String provinceCode, String cityCode, int flag, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    Gson gson = new Gson();
    Type typ = new PostageGoodsTypeToken().getType();

    // Gson writes the whole list as JSON text under goods; the type token supplies the generic
    // element type that a raw list would lose.
    params.addParam("goods", gson.toJson(orderGoodsList, typ));
    params.addParam("province_code", provinceCode);
    params.addParam("city_code", cityCode);
    params.addParam("flag", flag);

    request(HttpMethod.GET, POSTAGE_PATH, params, callback);
  }

  public static void createOrder(SSJOrder order, ResponseCallback callback) {
    RequestParams params = new RequestParams();

    params.addParam("client_no", order.client_no);
    params.addParam("recipient", order.recipient);
    params.addParam("recipient_mobile", order.recipient_mobile);
    params.addParam("recipient_address", order.recipient_address);
    params.addParam("recipient_postcode", order.recipient_postcode);

    Gson gson = new Gson();
    Type typ = new OrderGoodsTypeToken().getType();
    params.addParam("goods", gson.toJson(order.goods, typ));

    params.addParam("delivery_name_id", order.delivery_name_id);
    params.addParam("delivery_money", order.delivery_money);
    params.addParam("payment_type", order.payment_type);
    // Concatenating with an empty string turns the codes into text whatever their type.
    params.addParam("province_code", "" + order.province_code);
    params.addParam("city_code", "" + order.city_code);

    // context is sent only when set; any null String value handed to addParam is dropped as well.
    if (order.context != null) {
      params.addParam("context", order.context);
    }

    params.setApiName(CREATE_ORDER_PATH);
    params.setMethod(HttpMethod.POST);

    new ApiRequester().execute(params, callback);
  }
}
