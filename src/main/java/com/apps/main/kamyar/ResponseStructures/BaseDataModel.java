/*
 * Holds a status string plus an Error object whose package-private lists carry messages for name,
 * birthday and gender fields.
 */
package com.apps.main.kamyar.ResponseStructures;

import java.util.ArrayList;

public class BaseDataModel {

    public String status;
    public Error error;

    public class Error{
        ArrayList<String> fname;
        ArrayList<String> lname;
        ArrayList<String> birthday;
        ArrayList<String> gender;
    }
}
