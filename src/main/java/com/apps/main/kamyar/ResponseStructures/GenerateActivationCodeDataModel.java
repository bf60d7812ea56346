/*
 * Carries only the status string of an activation-code request.
 */
package com.apps.main.kamyar.ResponseStructures;

public class GenerateActivationCodeDataModel {

    public String status;
}
