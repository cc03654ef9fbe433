package network.http

/**
 * 病历接口
 */
object DoctorRecordApi {

    /**
     * Paths only, with no scheme or host. Every entry shares the /zendemex/doctorRecord prefix. This
     * one fetches record groups.
     */
    const val doctorRecordGroupPath = "/zendemex/doctorRecord/getDoctorRecordGroup"

    /** 用户档案 */
    const val userArchivePath = "/zendemex/doctorRecord/getUserArchive"

    /** 病历详情 */
    const val doctorRecordPath = "/zendemex/doctorRecord/getDoctorRecord"

    /** 更新病历详情 */
     const val updateRecordPath = "/zendemex/doctorRecord/updateRecord"

    /** 档案属性 */
    const val archivesAttributePath  = "/zendemex/doctorRecord/getArchivesAttribute"

    /** 保存档案草稿 */
    const val saveArchiveDraftPath  = "/zendemex/doctorRecord/saveArchiveDraft"

    /** 保存档案 */
    const val saveArchivePath = "/zendemex/doctorRecord/saveArchive"

    /** 获取病历筛选项 */
    const val recordFilterItemsPath = "/zendemex/doctorRecord/getRecordFilterItems"
}
