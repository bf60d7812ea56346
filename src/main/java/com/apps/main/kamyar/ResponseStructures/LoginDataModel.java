/*
 * Holds a login result: a success block with the token, the user's profile block, and an error
 * string.
 */
package com.apps.main.kamyar.ResponseStructures;

public class LoginDataModel {

    public Success success;
    public User user;
    public String error;

    public class Success {
        public String token;
    }

    public class User {
        public int id;
        public String fname;
        public String lname;
        public String birthday;
        public int gender;
        public String mobile;
    }
}
