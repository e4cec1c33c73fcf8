/*
 * Shows an exit confirmation screen. Yes calls finishAffinity, finishing this activity and those
 * below it in the task with the same affinity. No or back returns to the caller with result code
 * 123 and an empty Intent.
 */
package com.module.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.binding.ActivityExitBinding

class ExitActivity : AppCompatActivity() {
    private lateinit var binding: ActivityExitBinding
    private fun initView() {
        binding.btnNo.setOnClickListener {
            onBackPressed()
        }
        binding.btnYes.setOnClickListener {
            finishAffinity()
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        setResult(123, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExitBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
    }
}
