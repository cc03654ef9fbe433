/*
 * Gson type token for reading the saved SpWaitInterviewBean snapshot.
 */
package com.zendemex.ws.ui.work

import com.google.gson.reflect.TypeToken
import com.zendemex.doctor.bean.SpWaitInterviewBean

class SpWaitInterviewBeanType : TypeToken<SpWaitInterviewBean>() {

}
