/*
 * Generic list type for Gson, used when queryPostage serializes goods.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.tortador.lanatus.model.SSJOrderGoods;

final class PostageGoodsTypeToken extends TypeToken<List<SSJOrderGoods>> { }
