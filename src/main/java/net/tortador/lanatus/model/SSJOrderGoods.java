/*
 * One order line. The SSJSingle constructor sets a count of 1 and copies the item's price and id,
 * and toString renders id, count and price as a JSON object.
 */
package net.tortador.lanatus.model;

public class SSJOrderGoods extends SSJBaseModel {

	public SSJOrderGoods() {

	}

	public SSJOrderGoods(final SSJSingle single) {
		goods_count = 1;
		price = single.item_price;
		goods_id = single.item_id;
		item = single;
	}

	public String constellation;

	public int goods_id;

	public float price;

	public int goods_count;

	public SSJSingle item;

	@Override
	public String toString() {
		return "{\"goods_id\":" + goods_id + ",\"goods_count\":" + goods_count + ",\"price\":" + price + "}";
	}

}
