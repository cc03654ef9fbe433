/*
 * Hosts a two-page flow for choosing expertise areas. It builds its navigation graph in code, with
 * a category page as the start and a sub-tag page after it. It loads data through an
 * ApplyViewModel and closes itself once that model's finishEvent reports true. A back press on the
 * sub-tag page reverts that page's list and navigates up instead of leaving.
 */
package com.zendemex.ws.ui.applyconsult

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.ui.applyconsult.ApplyViewModel
import app.consult.prefs.LogUtil
import kotlinx.android.synthetic.main.activity_add_expertise_areas.*
import org.greenrobot.eventbus.EventBus

class AddExpertiseAreasActivity :IActivity() {

    /**
     * Assigned in initView. onRequestData and initAfterView read it, so they must run after
     * initView or the lateinit access throws.
     */
    private lateinit var mViewModel:ApplyViewModel

    companion object{
        fun start(activity:Activity){
            activity.startActivity(Intent(activity,AddExpertiseAreasActivity::class.java))
        }
    }

    override fun getLayoutId():Int {
        return R.layout.activity_add_expertise_areas
    }

    override fun initView() {
        mViewModel = ViewModelProvider(this@AddExpertiseAreasActivity).get(ApplyViewModel::class.java)
        top.getBackButton().setOnClickListener {
            onBackPressed()
        }
        // the host's two pages: the categories, then the sub tags of one
        val navController = (supportFragmentManager.findFragmentById(R.id.fragment2) as NavHostFragment).navController
        val pages = navController.navigatorProvider.getNavigator(FragmentNavigator::class.java)
        // The graph is built here, not read from a resource. startDestination must name one of the
        // two ids just added, so the category page opens first.
        navController.graph = NavGraph(navController.navigatorProvider.getNavigator(NavGraphNavigator::class.java)).apply {
            addDestination(pages.createDestination().setClassName(AddExpertiseAreasFragment::class.java.name).also { it.id = R.id.expertise_areas })
            addDestination(pages.createDestination().setClassName(AddExpertiseAreasChildFragment::class.java.name).also { it.id = R.id.expertise_areas_child })
            startDestination = R.id.expertise_areas
        }
    }

    override fun onRequestData() {
        mViewModel.loadData()
    }

    override fun initAfterView() {
        super.initAfterView()
        // Only a true value acts: it posts an EventBus event carrying 10026 and then finishes. A
        // false value is ignored.
        mViewModel.finishEvent.observe(this, Observer {
            if(it){
                EventBus.getDefault().post(EventBusBean(10026))
                finish()
            }
        })
    }

    // Nested pages navigate up; only the root page closes the activity
    override fun onBackPressed() {

        // The visible page is the primary navigation fragment of the NavHostFragment's own child
        // manager, not of supportFragmentManager. It is null if the host is missing or has no
        // primary fragment.
        val primaryNavigationFragment: Fragment? = supportFragmentManager.findFragmentById(R.id.fragment2)?.childFragmentManager?.primaryNavigationFragment

        LogUtil.e("jdoe--","fragment  $primaryNavigationFragment")
        if(primaryNavigationFragment is AddExpertiseAreasFragment){
            super.onBackPressed()
        }else{
            fragmentBack(primaryNavigationFragment)
        }

    }

    private fun fragmentBack(fragment:Fragment?){
        // On the sub-tag page the list is reverted before leaving. For any other non-root
        // fragment, including null, only navigateUp runs.
        if(fragment is AddExpertiseAreasChildFragment){
            fragment.revertList()
        }
        onSupportNavigateUp()
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.fragment2)
        // Returns false when already at the start destination, and then nothing happens.
        return navController.navigateUp()
    }

}
