/*
 * Gives Gson the nullable SpWaitInterviewBean type used by showWaitInterviewDialog.
 */
package com.zendemex.ws.ui.service

import com.google.gson.reflect.TypeToken
import com.zendemex.doctor.bean.SpWaitInterviewBean

class WaitInterviewTypeToken : TypeToken<SpWaitInterviewBean?>() {

}
