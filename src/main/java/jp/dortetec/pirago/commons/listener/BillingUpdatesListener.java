/*
 * Callback interface whose one method receives an error message string.
 */
package jp.dortetec.pirago.commons.listener;

public interface BillingUpdatesListener {
    void onBillingError(String message);
}
