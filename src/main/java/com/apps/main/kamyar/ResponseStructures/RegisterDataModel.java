/*
 * Holds a registration result: a success block carrying a token and an error block listing
 * mobile-field messages.
 */
package com.apps.main.kamyar.ResponseStructures;

import java.util.ArrayList;

public class RegisterDataModel {

    public Error error;
    public Success success;

    public class Success{
        public  String token;
    }
    public class Error{
        public ArrayList<String> mobile;
    }
}
