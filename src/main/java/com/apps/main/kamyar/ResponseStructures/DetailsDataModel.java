/*
 * Holds account details: a success block with the user's profile and access string, plus current
 * version, remaining days and a download link.
 */
package com.apps.main.kamyar.ResponseStructures;

public class DetailsDataModel {

    public Success success;
    public String current_version;
    public int remaining_days;
    public String download_link;

    public class Success {
        public String user_access;
        public int id;
        public String fname;
        public String lname;
        public String email;
        public String birthday;
        public int gender;
        public String mobile;
    }

}
