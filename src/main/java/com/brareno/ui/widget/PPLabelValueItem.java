/*
 * Row data contract: a label, a value and whether to show an arrow.
 */
package com.brareno.ui.widget;

public interface PPLabelValueItem {

	public String getLabel();
	public String getValue();
	public boolean showArrow();
}
