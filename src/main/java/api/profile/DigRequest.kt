package api.profile

import com.zendemex.base.network.FormTask

/**
 * Counts an action on a content (the dig API's /interaction/dig/dig), the action given by its type code,
 * such as 70008 (a person played it) or 70009 (it was played).
 */
class DigRequest(type: String) : FormTask<String>() {

    init {
        addParams("type", type)
    }

    override fun getPath(): String = "/interaction/dig/dig"
}
