/*
 * Plain data holder for a titled box of SSJSingle items.
 */
package net.tortador.lanatus.model;

import java.util.ArrayList;

public class SSJBox extends SSJBaseModel {

    public String box_title;
    public ArrayList<SSJSingle> item_list;

}
