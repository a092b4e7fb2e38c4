/*
 * Serializable label and value pair; the constructor takes the label first.
 */
package com.dalmezo.convert.currency;

import java.io.Serializable;

public final class LabelValue implements Serializable {
	public String value;
	public String label;

	public LabelValue(String label, String value) {
		this.value = value;
		this.label = label;
	}
}
