package com.zendemex.ws.ui.doctor

import android.view.View

import androidx.navigation.Navigation

import com.zendemex.doctor.R

/**
 * A stateless singleton shared by all users. The nav controller is found from the clicked view, so
 * the view must sit inside a navigation host.
 */
object NextStepClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        Navigation.findNavController(v).navigate(R.id.action_AddPrescriptionFragmentOne_to_addPrescriptionFragmentTwo)
    }

}
