package com.galmevex.pay;

/**
 * Mutable pair of an int and a String with no other behavior; the int starts at 0 and the text at
 * null.
 */
class ValueHolder {
	private int intValue;

	private String textValue;

  public int getIntValue() {
    return intValue;
  }

  public void setIntValue(int intValue) {
    this.intValue = intValue;
  }

  public void setTextValue(String textValue) {
    this.textValue = textValue;
  }

  public String getTextValue() {
    return textValue;
  }
}
