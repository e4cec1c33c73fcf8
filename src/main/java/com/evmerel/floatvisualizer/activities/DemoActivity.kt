/*
 * Shows a promotional screen filled from ad data that is read from a file and parsed with Gson: a
 * logo, a description and button text. The action button opens the store URL from that data, and
 * the continue button opens MainActivity and closes this screen. Back closes the whole task
 * through finishAffinity.
 */
package com.evmerel.floatvisualizer.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.binding.ActivityDemoBinding
import com.evmerel.floatvisualizer.R
import listeners.CompletionListener
import com.bumptech.glide.Glide
import com.common.module.model.AdDataResponse
import com.common.module.utils.readeDataFromFile
import com.google.gson.Gson

class DemoActivity :
    BaseBillingActivity<ActivityDemoBinding>(ActivityDemoBinding::inflate),
    View.OnClickListener {

    private lateinit var adData: AdDataResponse

    override fun getOnCompleteCallback(): CompletionListener? = null
    override fun shouldFinishOnBack(): Boolean {
        // finishAffinity closes this activity and those below it in the same task.
        finishAffinity()
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = binding.root
        applySystemBarInsets(rootView)
        init()
    }

    private fun init() {
        val json = readeDataFromFile(this)

        // adData is assigned before setUpClickListeners runs, so onClick never reads it unset.
        adData = Gson().fromJson(json, AdDataResponse::class.java)


        val changeStatus = adData.changeStatus

        // A Glide failure is caught and printed, so the text fields below are still filled.
        try {
            Glide.with(this)
                .load(changeStatus?.appLogo)
                .into(binding.ivAppLogo)
        } catch (error: Exception) {
            error.printStackTrace()
        }

        binding.tvDescription.text = changeStatus?.description

        // button text may hold a title and a label separated by "##"
        val parts = changeStatus?.buttonText?.split("##")?.dropLastWhile { it.isEmpty() }


        // Example: "Upgrade##Get it" fills the title and button separately. "Get it" alone, or
        // "A##B##C" with three parts, puts the whole text on the button. "A##B##" drops its
        // trailing empty part and counts as two.
        if (parts?.size == 2) {
            binding.tvButtonTitle.text = parts[0]
            binding.btnAction.text = parts[1]
        } else {
            binding.btnAction.text = changeStatus?.buttonText
        }
        setUpClickListeners()
    }

    override fun onClick(v: View?) {
        // Clicks from any view without one of these ids do nothing.
        when (v?.id) {
            R.id.action_button -> {
                val changeStatus = adData.changeStatus
                openUrl(changeStatus?.playStoreUrl)
            }
            R.id.continue_button -> openMain()
        }
    }

    private fun openUrl(url: String?) {
        // A null URL opens nothing.
        url?.let {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(it)
            startActivity(intent)
        }
    }

    private fun openMain() {
        val intent = Intent(this, MainActivity::class.java)
        // The extra marks the launch as coming from this screen; finish removes this screen from
        // the back stack.
        intent.putExtra("comeFromDemo", true)
        startActivity(intent)
        finish()
    }

    private fun setUpClickListeners() {
        binding.btnAction.setOnClickListener(this)
        binding.btnContinue.setOnClickListener(this)
    }
}
