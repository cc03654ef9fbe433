/*
 * Declares the suspend Retrofit calls a doctor uses for orders, schedules, registrations, cases,
 * prescriptions, fees, patients and profile data, each returning the reply parsed into a
 * ResponseBean. A method with one argument sends it as a single named form field. A map argument
 * sends each entry as its own field, so the caller supplies the keys the server expects. A null
 * map value makes Retrofit throw before sending. The calls share no state; related calls depend on
 * each other only through the ids the caller passes between them.
 */
package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.bean.DoctorTagBean
import com.zendemex.base.bean.EducationsParser
import com.zendemex.doctor.bean.BannerSchoolBean
import com.zendemex.doctor.bean.ConsultantSimpleBean
import com.zendemex.ws.bean.CalendarDayBean
import com.zendemex.ws.bean.DoctorOrderBean
import com.zendemex.ws.bean.DoctorOrderDetailBean
import com.zendemex.ws.bean.DoctorRegisterDetailBean
import com.zendemex.ws.bean.DoctorWorkInfoBean
import com.zendemex.ws.bean.DoctorWorkOneDayScheduleBean
import com.zendemex.ws.bean.DrConsultInfoBean
import com.zendemex.ws.bean.DrugBean
import com.zendemex.ws.bean.InquirySettingBean
import com.zendemex.ws.bean.MyInquiryDetailBean
import com.zendemex.ws.bean.OnlineInquiryBean
import com.zendemex.ws.bean.PatientBean
import com.zendemex.ws.bean.PatientBottomBean
import com.zendemex.ws.bean.PatientByIdBean
import com.zendemex.ws.bean.PatientCaseBean
import com.zendemex.ws.bean.PatientComplaintBean
import com.zendemex.ws.bean.PrescriptionBean
import com.zendemex.ws.bean.PrescriptionDetailBean
import com.zendemex.ws.bean.SearchConsultBean
import com.zendemex.ws.bean.SearchListDiagnosis
import com.zendemex.ws.bean.WorkOrderBean
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HospitalApi {

    //拒单
    @FormUrlEncoded
    @POST("/hospital/order/doctorRefuseOrder")
    suspend fun doctorRefuseOrder(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * Posts "/zendemex/consulting/getDoctorInfo". This is a different path from
     * "/hospital/doctor/getDoctorInfo" in UserAccountApi.
     */
    @FormUrlEncoded
    @POST("/zendemex/consulting/getDoctorInfo")
    suspend fun getConsultantInfo(@Field("doctorId") doctorId: String): ResponseBean<ConsultantSimpleBean>

    /**
     * Sends no fields, so it is a plain POST with an empty body rather than a form post.
     */
    @POST("/hospital/schedule/getWorkbenchCalendarDATA")
    suspend fun getWorkbenchCalendarData(): ResponseBean<List<CalendarDayBean>?>

    /**
     * The keyword is written with toString and URL-encoded into the form body.
     */
    @FormUrlEncoded
    @POST("/hospital/prescription/getConsultants")
    suspend fun searchConsultants(@Field("keyword") keyword: String): ResponseBean<List<SearchConsultBean>?>

    /**
     * Unlike most calls here, the returned wrapper itself is nullable, so callers must null-check
     * it as well as its payload.
     */
    @FormUrlEncoded
    @POST("/hospital/treatment/order/getDoctorWorkOrderList")
    suspend fun getDoctorWorkOrderList(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<WorkOrderBean>?

    @POST("/hospital/doctor/getAutoSignStatus")
    suspend fun getAutoSignStatus(): ResponseBean<Boolean?>


    /**
     * Shares its path with getWorkbenchCalendarDays. This one sends only doctorId and parses the
     * list as InquirySettingBean; the other sends a caller-built map and parses CalendarDayBean.
     */
    @FormUrlEncoded
    @POST("/hospital/schedule/getWorkbenchCalendar")
    suspend fun getWorkbenchCalendar(@Field("doctorId") doctorId: String): ResponseBean<List<InquirySettingBean>?>


    /**
     * Returns a paged result whose cards have an Any type argument, so callers must cast each
     * card's content.
     */
    @FormUrlEncoded
    @POST("/hospital/registration/getRegistrationByDoctorId")
    suspend fun getRegistrationByDoctorId(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any>>?>


    /**
     * Sends no fields, so nothing in the body chooses which home page comes back.
     */
    @POST("/zendemex/Consultant/getConsultantHomePage")
    suspend fun getConsultantHomePage(): ResponseBean<DrConsultInfoBean>

    /**
     * Reads one education entry by the id that addOrUpdateEducationExperience or
     * deleteEducationExperienceById also work with.
     */
    @FormUrlEncoded
    @POST("/hospital/doctor/getEducationExperienceById")
    suspend fun getEducationExperienceById(@Field("id") id: String): ResponseBean<EducationsParser>


    /**
     * Both the wrapper and its schedule payload are nullable, so a day with no data must be
     * handled twice.
     */
    @FormUrlEncoded
    @POST("/hospital/treatment/order/getDoctorOrderInfoList")
    suspend fun getDoctorOrderInfoList(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<DoctorWorkOneDayScheduleBean?>?


    @POST("/hospital/doctor/getDoctorBanner")
    suspend fun getDoctorBanner(): ResponseBean<List<BannerSchoolBean>>

    /**
     * Looks up the patient tied to an order id, sent as the single field orderId.
     */
    @FormUrlEncoded
    @POST("/hospital/patient/getPatientByOrderId")
    suspend fun getPatientByOrderId(@Field("orderId") orderId: String): ResponseBean<PatientByIdBean>

    /**
     * Case fields come entirely from the map; getCaseById supplies the existing values to edit.
     */
    @FormUrlEncoded
    @POST("/hospital/case/updateCase")
    suspend fun updateCase(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * The keyword goes as one form field; the reply is a non-null list of diagnosis matches.
     */
    @FormUrlEncoded
    @POST("/hospital/case/searchIcd10")
    suspend fun searchIcd10(@Field("keyword") keyword: String): ResponseBean<List<SearchListDiagnosis>>


    /**
     * Parses fees with the same InquirySettingBean type that getWorkbenchCalendar uses.
     */
    @FormUrlEncoded
    @POST("/hospital/fee/getFeeList")
    suspend fun getFeeList(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<List<InquirySettingBean>?>

    /**
     * Removes the education entry with this id; the reply has no typed payload.
     */
    @FormUrlEncoded
    @POST("/hospital/doctor/deleteEducationExperienceById")
    suspend fun deleteEducationExperienceById(@Field("id") id: String): ResponseBean<Any>

    /**
     * Whether this adds or updates depends on what the caller puts in the map; the reply is parsed
     * as PatientBean.
     */
    @FormUrlEncoded
    @POST("/hospital/doctor/addOrUpdateEducationExperience")
    suspend fun addOrUpdateEducationExperience(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<PatientBean>


    /**
     * Removes the fee with this id; saveFee creates or changes fees.
     */
    @FormUrlEncoded
    @POST("/hospital/fee/deleteFee")
    suspend fun deleteFee(@Field("feeId") feeId: String): ResponseBean<Any>


    /**
     * Posts under the interaction path, not the hospital path most calls here use.
     */
    @FormUrlEncoded
    @POST("/interaction/feedback/feedback")
    suspend fun sendFeedback(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * Fetches one prescription by the id that getPrescriptionList returns.
     */
    @FormUrlEncoded
    @POST("/hospital/prescription/getPrescriptionDetail")
    suspend fun getPrescriptionDetail(@Field("prescriptionId") prescriptionId: String): ResponseBean<PrescriptionDetailBean>

    /**
     * Order detail as seen by the doctor, keyed by whatever the map carries.
     */
    @FormUrlEncoded
    @POST("/hospital/order/getOrderDetailByDoctor")
    suspend fun getOrderDetailByDoctor(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<DoctorOrderDetailBean>

    /**
     * Confirmation fields come from the map; the reply has no typed payload.
     */
    @FormUrlEncoded
    @POST("/hospital/order/doctorGoConfirm")
    suspend fun confirmDoctorGoOrder(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * Returns a nullable MutableList, so callers can edit matches in place after a null check.
     */
    @FormUrlEncoded
    @POST("/hospital/prescription/searchPrescriptionDrug")
    suspend fun searchPrescriptionDrugs(@Field("keyword") keyword: String): ResponseBean<MutableList<DrugBean>?>

    /**
     * Returns a nullable detail, so an unknown order may yield no payload.
     */
    @FormUrlEncoded
    @POST("/hospital/registration/getRegistrationOrderByOrderId")
    suspend fun getRegistrationOrderByOrderId(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<DoctorRegisterDetailBean?>

    /**
     * One endpoint serves both accept and refuse; the map content picks which, and the reply is a
     * Boolean.
     */
    @FormUrlEncoded
    @POST("/hospital/registration/acceptOrRefuseRegistrationOrder")
    suspend fun acceptOrRefuseRegistration(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Boolean>


    /**
     * Sends only doctorId and returns nullable calendar days.
     */
    @FormUrlEncoded
    @POST("/hospital/schedule/getInsertTimeCalendars")
    suspend fun getInsertTimeCalendars(@Field("doctorId") doctorId: String): ResponseBean<List<CalendarDayBean>?>


    /**
     * Paged case list; paging and filter keys come from the map.
     */
    @FormUrlEncoded
    @POST("/hospital/case/getCases")
    suspend fun getCases(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<PatientCaseBean>>


    /**
     * Reads one case by caseId, for example before editing it through updateCase.
     */
    @FormUrlEncoded
    @POST("/hospital/case/getCaseById")
    suspend fun getCaseById(@Field("caseId") caseId: String): ResponseBean<PatientCaseBean>

    /**
     * Paged pending orders; the page payload itself is nullable.
     */
    @FormUrlEncoded
    @POST("/hospital/treatment/order/getDoctorPendingConsultationOrderList")
    suspend fun getDoctorPendingConsultationOrderList(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<DoctorOrderBean>?>


    /**
     * Whether this saves or updates depends on the map content; updateSchedule posts to a separate
     * path.
     */
    @FormUrlEncoded
    @POST("/hospital/schedule/saveOrUpdate")
    suspend fun saveOrUpdateSchedule(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * Receive settings come from the map; the reply has no typed payload.
     */
    @FormUrlEncoded
    @POST("/hospital/schedule/setDoctorReceive")
    suspend fun setDoctorReceive(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>


    /**
     * Paged patient list built from the map's paging keys.
     */
    @FormUrlEncoded
    @POST("/hospital/doctor/getMyPatients")
    suspend fun getMyPatients(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<PatientBottomBean>>

    /**
     * Posts a caller-built map to the same path as getWorkbenchCalendar, but reads the reply as
     * CalendarDayBean.
     */
    @FormUrlEncoded
    @POST("/hospital/schedule/getWorkbenchCalendar")
    suspend fun getWorkbenchCalendarDays(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<List<CalendarDayBean>?>


    /**
     * Paged interrogation list; getInterrogationDetail reads a single entry.
     */
    @FormUrlEncoded
    @POST("/hospital/interrogation/getInterrogations")
    suspend fun getInterrogations(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<PatientComplaintBean>>


    /**
     * Creates a prescription from the map and returns the reply as OnlineInquiryBean.
     */
    @FormUrlEncoded
    @POST("/hospital/prescription/addPrescription")
    suspend fun addPrescription(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<OnlineInquiryBean>

    /**
     * Sends the new time and order keys from the map.
     */
    @FormUrlEncoded
    @POST("/hospital/treatment/order/updateAppointmentTime")
    suspend fun updateAppointmentTime(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * Work info is filtered by the map; the payload is non-null in type.
     */
    @FormUrlEncoded
    @POST("/hospital/treatment/order/getDoctorWorkInfoList")
    suspend fun getDoctorWorkInfoList(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<DoctorWorkInfoBean>

    /**
     * 获取问诊详情
     */
    @FormUrlEncoded
    @POST("/hospital/interrogation/getInterrogationDetail")
    suspend fun getInterrogationDetail(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<MyInquiryDetailBean>

    /**
     * 修改日程
     */
    @FormUrlEncoded
    @POST("/hospital/schedule/update")
    suspend fun updateSchedule(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 修改医生日程设置
     */
    @FormUrlEncoded
    @POST("/hospital/doctor/updateDoctor")
    suspend fun updateDoctor(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>


    /** 处方列表 */
    @FormUrlEncoded
    @POST("/hospital/prescription/getPrescriptionList")
    suspend fun getPrescriptionList(
        @FieldMap params: Map<String, @JvmSuppressWildcards Any?>,
    ): ResponseBean<CommonPageBean<PrescriptionBean>>

    /**
     * Fee fields come from the map; deleteFee removes a fee by id.
     */
    @FormUrlEncoded
    @POST("/hospital/fee/saveFee")
    suspend fun saveFee(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * Sends no fields, so it is a plain POST that lists every tag.
     */
    @POST("/hospital/doctor/getAllDoctorTag")
    suspend fun getAllDoctorTags(): ResponseBean<List<DoctorTagBean>>
}
