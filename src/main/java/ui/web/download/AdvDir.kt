package ui.web.download

/** The folders, under the player's file dir, that downloaded advert pictures and videos go to. */
object AdvDir {
    @JvmStatic
    fun pictureDir() = "adv_picture"

    @JvmStatic
    fun videoDir() = "adv_video"
}
