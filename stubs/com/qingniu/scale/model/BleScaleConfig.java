package com.qingniu.scale.model;

/**
 * Stand-in for the maker's connection settings: the unit code a body scale shows, and the unit
 * and tare a kitchen scale connection sends to the kitchen scale.
 */
public class BleScaleConfig {
    private int scaleUnit;
    private int kitchenUnit;
    private boolean kitchenPeel;

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }

    public int getKitchenUnit() {
        return kitchenUnit;
    }

    public void setKitchenUnit(int kitchenUnit) {
        this.kitchenUnit = kitchenUnit;
    }

    public boolean isKitchenPeel() {
        return kitchenPeel;
    }

    public void setKitchenPeel(boolean kitchenPeel) {
        this.kitchenPeel = kitchenPeel;
    }
}
