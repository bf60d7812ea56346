/*
 * Carries a payment verification's status and current_plan strings; status is compared against
 * "success" by callers.
 */
package com.apps.main.kamyar.ResponseStructures;

public class VerifyPaymentDataModel {

    public String status;
    public String current_plan;
}
