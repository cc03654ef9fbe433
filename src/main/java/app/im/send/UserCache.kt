package app.im.send

import com.zendemex.im.entity.ChatCommentBean

/** The chat members' profiles by user id (the member, the other side, those from ChatUsersTask), for the chat rows. */
class UserCache {
    private val users = HashMap<String, ChatCommentBean.UserBean>()

    @Synchronized
    fun get(id: String?): ChatCommentBean.UserBean? = if (id == null) null else users[id]

    @Synchronized
    fun put(user: ChatCommentBean.UserBean?) {
        val id = user?.user_id ?: return
        users[id] = user
    }

    fun putAll(list: List<ChatCommentBean.UserBean?>?) {
        list?.forEach { put(it) }
    }

    @Synchronized
    fun clear() = users.clear()

    companion object {
        val instance: UserCache by lazy { UserCache() }
    }
}
