/*
 * Carries the generic List<SSJOrderGoods> type so Gson serializes createOrder's goods correctly.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.tortador.lanatus.model.SSJOrderGoods;

final class OrderGoodsTypeToken extends TypeToken<List<SSJOrderGoods>> { }
