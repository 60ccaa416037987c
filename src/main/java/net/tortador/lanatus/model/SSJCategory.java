/*
 * Data holder for one category entry with name, depth, ordering, icon and route fields. The
 * CHILDREN_TYPE constants 1 to 3 are named for children_type.
 */
package net.tortador.lanatus.model;

public class SSJCategory extends SSJBaseModel {
    public static final int CHILDREN_TYPE_PIC_TEXT = 0x1;
    public static final int CHILDREN_TYPE_PIC = 0x2;
    public static final int CHILDREN_TYPE_TEXT = 0x3;

    public String name;
    public int id;
    public int depth;
    public String insert_datetime;
    public int order_value;
    public int is_delete;
    public String update_datetime;
    public String icon;
    public String route;
    public int tae_tag_id;
    public int children_type;
}
