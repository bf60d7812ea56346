/*
 * Plain holder of string fields, one per rate or price; values stay text, so callers parse any
 * numbers themselves.
 */
package com.apps.main.kamyar.ResponseStructures;

public class ArzDataModel {

    public String Exchange;
    public String Coin;
    public String Bitcoin;
    public String Tangled;
    public String Dollar;
    public String Euro;
    public String Pound;
    public String Yuan;
    public String Gold18;
    public String Lira;
    public String Frank;
    public String MithqalGold;

}
