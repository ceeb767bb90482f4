package com.telrorix.util;

/**
 * MutableInteger is an int holder whose value can change: DiceAction counts
 * the invocations of each action class with it, and VirusScanTool returns the
 * scan's return code through it.
 */
public class MutableInteger
{

    protected int value;


    public MutableInteger() {
    }

    public MutableInteger(int value) {
        this.value = value;
    }

    public void increment() {
        value++;
    }

    public int intValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
