/*
 * Inflates activity_create_new_style through BaseActivity and registers itself as the completion
 * listener, while its init and onComplete do nothing.
 */
package com.jalsavan.volumestyle.activities

import android.os.Bundle
import com.jalsavan.volumestyle.R
import listener.CompletionListener
import base.BaseActivity

class CreateNewStyleActivity : BaseActivity(), CompletionListener {
    override fun getLayoutId() = R.layout.activity_create_new_style

    override fun getListener() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {

    }

    override fun onComplete() {
    }
}
