package com.zendemex.ws.ui.doctor

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import app.card.factory.init
import app.consult.prefs.ChatPrefs

import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.kit.YWXListener
import cn.org.bjca.sdk.core.values.EnvType

import com.dubmic.basic.recycler.OnItemClickListener
import com.dubmic.basic.view.UIToast
import com.dubmic.module.share.Constants
import com.google.gson.Gson
import com.zendemex.base.BaseFragment
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.AppraisalImageBean
import com.zendemex.doctor.video.activity.MediaDetailsActivity
import com.zendemex.ws.adapter.PhotosAdapter
import com.zendemex.ws.bean.AutoBean
import com.zendemex.ws.bean.CertInfoBean
import com.zendemex.ws.bean.MyInquiryDetailBean
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

/**
 * 开处方第一步：展示患者信息
 *
 */
class AddPrescriptionFragmentOne : BaseFragment() {

    private val photosAdapter: PhotosAdapter by lazy {
        PhotosAdapter(requireActivity())
    }

    private  var  mediaList : MutableList<AppraisalImageBean> = mutableListOf()

    lateinit var mViewModel : DoctorViewModel

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Null emissions are ignored, so the fields keep their last shown values.
        mViewModel.inquiryDetailData().observe(this, Observer {
            if(it != null){
                setView(it)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the view model exists before the base class runs its
        // setup; initViewModelAction reads it and a lateinit would throw if it were still unset.
        mViewModel = ViewModelProvider(this).get(DoctorViewModel::class.java)
        super.onCreate(savedInstanceState)

    }

    override fun onRequestData(initial: Boolean) {
        // The returned value is sent as the orderId for the inquiry detail request.
        val consultId = (requireActivity() as AddOnlinePrescriptionActivity).mOrderId
        val params = HashMap<String, String>()
        params["orderId"] = consultId.toString()
        mViewModel.getInquiryDetail(params)
        // The certificate check runs again on every data request, not just the first.
        checkCert()
    }

    private fun checkCert() {
        //证书环境(正式/测试)
        BJCASDK.getInstance().setServerUrl(
            if ((requireActivity() as AddOnlinePrescriptionActivity).isDebug) EnvType.INTEGRATE else {
                EnvType.PUBLIC
            }
        )

        val remoteOpenid = ChatPrefs.instance.remoteOpenid
        // With no stored openid, ownership of an existing certificate cannot be checked, so a
        // download is always requested.
        if (remoteOpenid.isNullOrEmpty()) {
            downloadCert()
        } else {
            BJCASDK.getInstance().apply {
                if (existsCert(requireActivity())) {
                    getUserInfo(
                        requireActivity(),
                        if ((requireActivity() as AddOnlinePrescriptionActivity).isDebug) Constants.AUTO_SIGN_DEBUG else Constants.AUTO_SIGN_RELEASE,
                        object : YWXListener{
                            override fun callback(p0: String?) {
                                // The fragment may have left its activity while the check ran;
                                // both the toast and downloadCert below need it.
                                if (activity == null) return
                                val fromJson = Gson().fromJson(p0, CertInfoBean::class.java)
                                if (fromJson.status == "0") {
                                    // 当前用户的证书且无需更新时，仅在设备不匹配时重新下载
                                    if (fromJson.certUpdateTipDay >= 30 && fromJson.openId == remoteOpenid) {
                                        val data = fromJson.data
                                        if (data == null || data.deviceFit) {
                                            return
                                        }
                                    }

                                    downloadCert()
                                }else{
                                    // A non-"0" status only shows the message and does not
                                    // download a certificate.
                                    UIToast.show(requireActivity(),fromJson.message)
                                }
                            }
                        }
                    )

                } else {
                    // No certificate on this device, so one must be downloaded before signing.
                    downloadCert()
                }
            }

        }

    }


    private fun downloadCert() {
        val realMobile = ChatPrefs.instance.realMobile
        BJCASDK.getInstance().certDown(requireActivity(),if ((requireActivity() as AddOnlinePrescriptionActivity).isDebug) Constants.AUTO_SIGN_DEBUG else Constants.AUTO_SIGN_RELEASE, realMobile,
            object : YWXListener {

                override fun callback(p0: String?) {
                    val fromJson = Gson().fromJson(p0, AutoBean::class.java)
                    // Only failures are surfaced; a successful download stays silent.
                    if (fromJson.status != "0") {
                        UIToast.show(activity ?: return,fromJson.message)
                    }
                }
            })

    }


    override fun initLayout(): Int {
        return  R.layout.fragment_add_prescription_one
    }

    override fun initView(v: View) {
        val recyclerPhotos = requireView().findViewById<RecyclerView>(R.id.recycler_photos)
        recyclerPhotos.init(3, requireActivity(), photosAdapter, 10, 10)
        photosAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(type: Int, itemView: View, position: Int) {
                startActivity(Intent(requireActivity(), MediaDetailsActivity::class.java).apply {
                    // The viewer gets the whole list plus the tapped index, so it opens on that
                    // image and can page through the rest.
                    putParcelableArrayListExtra("images",mediaList as ArrayList<AppraisalImageBean>)
                    putExtra("position",position)
                })
            }

        })
        requireView().findViewById<Button>(R.id.btn_goon).setOnClickListener(NextStepClickListener)
        requireView().findViewById<Button>(R.id.btn_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (this@AddPrescriptionFragmentOne.requireActivity() as AddOnlinePrescriptionActivity).onBackPressed()
            }

        })
    }


    @SuppressLint("SetTextI18n")
    private fun  setView (bean : MyInquiryDetailBean){
        (requireActivity() as AddOnlinePrescriptionActivity).mPatientId = bean.patientId;
        requireView().findViewById<AppCompatTextView>(R.id.tv_patient_name).apply {
            this.text = bean.patientName
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_patient_age).apply {
            // For example, an age of 35 is shown as "35岁".
            this.text = bean.age.toString() + "岁"
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_patient_sex).apply {
            this.text = bean.sex
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_first_name).apply {
            this.text = bean.consultOrg
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_diagnosis).apply {
            this.text = bean.consultDiagnosis
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_time).apply {
            this.text = bean.consultTime
        }
        // A null or empty image string leaves both the list and the adapter as they were.
        if(!bean.images.isNullOrEmpty()){
            // Cleared first so repeated detail emissions do not append duplicates.
            mediaList.clear()
            // Comma-separated sources: "a.jpg,b.jpg" gives two beans in that order.
            bean.images.split(",").map {
              val imageBean = AppraisalImageBean()
                imageBean.setSource(it)
                mediaList.add(imageBean)
            }
            photosAdapter.addAll(true,mediaList)
        }
    }
}
