/*
 * Collects request fields as name/value pairs with a verb and path, then on conversion adds
 * device, version and channel fields and, for a user with a session, a uid and a sign computed
 * over all fields. Because signing reads method and apiName, both must be set before
 * toRequestParams.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJUser;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class RequestParams {
  private List<NameValuePair> params = new ArrayList<NameValuePair>();

  public HttpMethod method = HttpMethod.GET;
  public String apiName = null;

  public void addCommonParams() {
    params.add(new BasicNameValuePair("client_platform", AppUtil.getDeviceInfo()));
    params.add(new BasicNameValuePair("client_version", AppUtil.getVersionCode(SSJApplication.getAppContext())));
    params.add(new BasicNameValuePair("app_channel", "" + AppUtil.getChannelId(SSJApplication.getAppContext())));

    SSJUser user = SSJContext.getsShareInstance().getMe();

    // Without a user, or with an empty session, no uid, session or sign is added and the request
    // goes unsigned.
    if (user != null && user.session != null && !user.session.isEmpty()) {
      params.add(new BasicNameValuePair("uid", "" + user.uid));

      NameValuePair sessionNv = new BasicNameValuePair("session", user.session);
      params.add(sessionNv);

      // str ascii sort 只需要对所有 get 和 post 参数的字符进行排序即可
      List<String> strList = new ArrayList<String>();
      for (NameValuePair pair : params) {
        strList.add(pair.toString());
      }
      Collections.sort(strList);
      StringBuilder sb = new StringBuilder();
      // Any verb other than GET is signed as POST. Example: POST to order/cancel_by_user with
      // order_no=A and client_version=7 hashes POSTorder/cancel_by_user followed by all sorted
      // name=value texts, client_version=7 coming before order_no=A.
      sb.append(method == HttpMethod.GET ? "GET" : "POST").append(apiName);
      for (String str : strList) {
        sb.append(str);
      }
      NameValuePair sign = new BasicNameValuePair("sign", PasswordEncoder.encode(sb.toString()));
      params.add(sign);

      // sign 做完之后，session不再提交
      params.remove(sessionNv);
    }
  }

  public void setMethod(HttpMethod method) {
    this.method = method;
  }

  public void setApiName(String name) {
    apiName = name;
  }

  /**
   * Numbers become text by concatenation, so 3 gives "3" and 2.5 gives "2.5".
   */
  public void addParam(String name, double value) {
    addParam(name, "" + value);
  }

  public void addParam(String name, int value) {
    addParam(name,  "" + value);
  }

  public void addParam(String name, long value) {
    addParam(name, "" + value);
  }

  public void addParam(String name, String value) {
    // A null name or value is dropped silently, which is how optional fields are left out.
    if (name != null && value != null) {
      params.add(new BasicNameValuePair(name, value));
    }
  }

  public com.loopj.android.http.RequestParams toRequestParams() {
    // Each call appends the common and signed fields again, so one instance should be converted
    // only once.
    addCommonParams();

    com.loopj.android.http.RequestParams ret = new com.loopj.android.http.RequestParams();

    for (NameValuePair nv : params) {
      ret.put(nv.getName(), nv.getValue());
    }

    return ret;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("params: ").append(params.toString()).append('\n');
    sb.append("SSJHttpMethod: ").append( method == HttpMethod.GET ? "GET" : "POST").append('\n');
    sb.append("apiName: ").append(apiName).append('\n');
    return sb.toString();
  }
}
