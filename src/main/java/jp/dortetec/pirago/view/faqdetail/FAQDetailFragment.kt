/*
 * Shows one FAQ entry's question and answer. newInstance stores the FAQModel in the arguments
 * bundle and handleArguments reads it back. setUpView finds the two TextViews in rootView, and
 * initData copies the question and answer into them. If initData ran before setUpView, the
 * null-safe calls would leave both views empty. The title joins the question label with the
 * model's id.
 */
package jp.dortetec.pirago.view.faqdetail

import android.os.Bundle
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.FAQModel
import jp.dortetec.pirago.commons.base.BaseFragment

class FAQDetailFragment : BaseFragment(), FAQDetailContract.View {
    companion object {
        @JvmStatic
        val TAG: String = "FAQDetailFragment"
        @JvmStatic
        val KEY_FAQ_DATA: String = "KEY_FAQ_DATA"
        fun newInstance(faq: FAQModel): FAQDetailFragment {
            val bundle = Bundle()
            val fragment = FAQDetailFragment()
            bundle.putParcelable(KEY_FAQ_DATA, faq)
            fragment.arguments = bundle
            return fragment
        }
    }
    var presenter: FAQDetailPresenter = FAQDetailPresenter()

    private var tvQuestion: TextView? = null
    private var tvAnswer: TextView? = null

    /**
     * This default stays in use when the arguments bundle is null.
     */
    private var faqModel: FAQModel = FAQModel()

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.run {
            // The !! throws if the bundle has no FAQModel stored under KEY_FAQ_DATA.
            faqModel = getParcelable(KEY_FAQ_DATA)!!
        }
    }

    override fun setUpView() {
        super.setUpView()

        tvQuestion = rootView?.findViewById(R.id.tvQuestion)
        tvAnswer = rootView?.findViewById(R.id.tvAnswer)
    }

    override fun initData() {
        tvQuestion?.apply {
            this.text = faqModel.question
        }
        tvAnswer?.apply {
            this.text = faqModel.answer
        }
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun initView() {
    }

    /**
     * Only type 0 shows progress, and other types do nothing.
     */
    override fun showProgress(type: Int?) {
        // 0: first request
        if (type == 0) {
            initialLoadingProgress()
        }
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(message: String?) {
    }

    override fun onException(error: Exception) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_faq_detail
    }

    override fun getTitleResCustom(): String? {
        // For id 12, the title is the txtQuestionId string followed by " #12".
        return "${resources.getString(R.string.txtQuestionId)} #${faqModel.id}"
    }

    override fun showEmpty() {
    }
}
