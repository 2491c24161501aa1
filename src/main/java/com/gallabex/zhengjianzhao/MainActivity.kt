/*
 * Hosts the app's navigation. It inflates the main layout and ties the bottom bar to the
 * NavHostFragment's controller, so tapping a tab switches destination. Screens such as
 * ShangseFragment and PayFragment cast their activity to this class to hide the bar in onStart.
 */
package com.gallabex.zhengjianzhao

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    /**
     * Set in onCreate, so calling any of the three bar methods before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navView: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        navView = findViewById(R.id.nav_view)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        navView.setupWithNavController(navHostFragment.navController)
    }

    fun hideBottomNavigationView() {
        navView.visibility = View.GONE
    }

    fun showBottomNavigationView() {
        navView.visibility = View.VISIBLE
    }

    /**
     * Only VISIBLE counts as showing, so both GONE and INVISIBLE read as false.
     */
    fun isShowing(): Boolean = navView.visibility == View.VISIBLE
}
