package com.zendemex.ws.ui.service


// Runs when the user confirms the "service created" dialog.
class ServiceCreatedConfirmAction(private val fragment: EditServiceFragment2) : Function0<Unit> {
    override fun invoke() {
        // Hands the confirmation back to the fragment, which decides what happens next.
        fragment.onCreatedDialogConfirmed()
    }
}
