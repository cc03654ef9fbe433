/*
 * Holds server paths, without scheme or host, for hospital endpoints: doctor banner, workbench
 * calendar, registration lookup by order id or doctor id, and accepting or refusing a
 * registration.
 */
package network.http

object HospitalApi {

    /**获取医生横幅*/
    const val doctorBannerPath = "/hospital/doctor/getDoctorBanner"

    /**查询出诊数据*/
    const val workbenchCalendarPath = "/hospital/schedule/getWorkbenchCalendarDATA"

    /**查询问诊详情*/
    const val registrationOrderPath = "/hospital/registration/getRegistrationOrderByOrderId"

    /**医生接诊或者拒绝*/
    const val acceptOrRefuseRegistrationPath ="/hospital/registration/acceptOrRefuseRegistrationOrder"

    /**根据 doctorId 获取订单*/
    const val registrationByDoctorPath = "/hospital/registration/getRegistrationByDoctorId"

}
