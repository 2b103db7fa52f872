package com.module.activities

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.jalsavan.volumestyle.R

/** Asks before leaving: Exit closes the whole task, Stay returns to the screen below. */
class ExitActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        findViewById<Button>(R.id.btnExit).setOnClickListener { finishAffinity() }
        findViewById<Button>(R.id.btnStay).setOnClickListener { finish() }
    }
}
