/*
 * Carries a payment request's status, its Authority value and a url.
 */
package com.apps.main.kamyar.ResponseStructures;

public class PaymentDetailsDataModel {

    public String status;
    public String Authority;
    public String url;
}
