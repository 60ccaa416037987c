/*
 * Donor name and comment, filled from SSJOrder's extra JSON by getExtra_obj.
 */
package net.tortador.lanatus.model;

public class SSJOrderExtra extends SSJBaseModel {

	public String donor_name;
	public String donor_comment;

}
