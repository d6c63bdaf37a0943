package com.ralroren.drawonanyscreen.models;

/**
 * One row of the panel's menu: the option's name (rows are told apart by it) and its icon.
 */
public class OptionModel {
    public String optionName;
    public int imgId;

    public OptionModel(String optionName, int imgId) {
        this.optionName = optionName;
        this.imgId = imgId;
    }
}
