/*
 * Defines how the premium upgrade screen and its presenter work together: the presenter sends the
 * premium, billing list and Stripe secret requests, and the view gets each result through its own
 * callback.
 */
package jp.dortetec.pirago.view.premium

import jp.dortetec.pirago.commons.api.model.SkuModel
import jp.dortetec.pirago.commons.api.request.SecretStripeRequest
import jp.dortetec.pirago.commons.api.request.SetPremiumRequest
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface UpgradePremiumContract {

    interface View : MVPView {
        fun setPremiumSuccess()
        fun getListSkuDetail(data: List<SkuModel>)
        fun getSecretStripeSuccess(secret : String?)
    }

    interface Presenter {
        fun setPremium(request: SetPremiumRequest)
        fun getListBilling()
        fun getSecretStripe(request: SecretStripeRequest)
    }
}
