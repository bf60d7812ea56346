package com.apps.main.kamyar.util;

import java.util.ArrayList;

/**
 * One reply of the assistant: its type (an action_type string), the text to show, an intent
 * action where the reply starts one, and the data the reply's card or action reads by index.
 */
public class AgentResponse {

    public String type;
    public String text;
    public String action;
    public ArrayList<String> data;

    /**
     * The list is kept as given, not copied, so later changes by the caller show in the reply.
     */
    public AgentResponse(String type, String text, String action, ArrayList<String> data) {
        this.type = type;
        this.text = text;
        this.action = action;
        this.data = data;
    }
}
