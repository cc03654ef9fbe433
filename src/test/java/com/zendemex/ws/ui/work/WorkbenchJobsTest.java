package com.zendemex.ws.ui.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.cache.UserDefaults;
import com.wittyneko.schedule.widget.ScheduleEdit;
import com.wittyneko.schedule.widget.ScheduleView;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.ws.bean.CalendarDayBean;
import com.zendemex.ws.bean.ConsultParser;
import com.zendemex.ws.bean.DoctorWorkInfoBean;
import com.zendemex.ws.bean.DrConsultInfoBean;
import com.zendemex.ws.bean.SettingBean;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.doctor.AddInquiryTimeActivity;
import com.zendemex.ws.ui.service.NewAddServiceTimeActivity;
import com.zendemex.ws.ui.service.SelectServiceToTimeActivity;

import org.joda.time.Period;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Backend;

/** The consultant's and the doctor's workbench, their switches, time slots and clinic schedule, through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchJobsTest extends JobsTestBase {
    private static final long MINUTE = 60_000L;

    /**
     * Saves one 25-minute slot starting at local midnight today plus the hour. Hour 21 gives today
     * + 21 × 60 × 60,000 = today + 75,600,000 ms, shown as 21:00-21:25. repeatType 0 covers today
     * only; 2 covers seven days in a row. call() fails the test unless the backend answers with
     * result 1.
     */
    private void addSlot(int hour, int repeatType) throws Exception {
        Map<String, Object> slot = new HashMap<>();
        slot.put("workDate", today);
        slot.put("startTime", today + hour * 60 * MINUTE);
        slot.put("duration", 25 * MINUTE);
        slot.put("repeatType", repeatType);
        slot.put("serviceIds", "1");
        call(c -> Api.Companion.service().saveServiceTime(slot, c));
    }

    /**
     * Sums servicesNumber over the days of the service calendar. Each value is a string, and a
     * null or non-numeric one throws NumberFormatException. One 09:00 slot plus a 21:00 slot
     * repeated over seven days gives 1 + 7 = 8.
     */
    private int slotsOfWeek() throws Exception {
        int slots = 0;
        for (ConsultParser day : WorkbenchJobsTest.<List<ConsultParser>>call(c -> Api.Companion.service().getServiceCalendar(c))) {
            slots += Integer.parseInt(day.servicesNumber);
        }
        return slots;
    }

    private DrConsultInfoBean home() throws Exception {
        return call(c -> Api.Companion.service().getConsultantHomePageInfo(c));
    }

    @Test
    public void consultantWorkbenchShowsTodaysSlotsAndSwitchesOrderTakingAndBooking() throws Exception {
        login("13800000001", 1);
        addSlot(21, 0);
        DoctorMainActivity main = start(DoctorMainActivity.class, new Intent());
        shown(main, "王老师咨询师");
        shown(main, "21:00-21:25");
        shown(main, "今日时段");

        tap(main, "暂停接案");
        waitFor("receive off", () -> find(main.getWindow().getDecorView(), "开始接案") != null);
        assertEquals(0, home().getReceive());
        Switch booking = main.findViewById(R.id.switch_appointment);
        assertTrue(booking.isChecked());
        ConsultWorkFragment work = (ConsultWorkFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConsultWorkFragment).findFirst().get();
        for (int on : new int[]{0, 1}) { // off, then on again, each answered at the stand-in and in the app
            booking.setChecked(on == 1);
            // home() throws checked exceptions, which a BooleanSupplier cannot. They become
            // AssertionErrors, so a failure ends the wait at once instead of being retried.
            waitFor("booking " + on, () -> {
                try {
                    SettingBean answered = work.getViewModel().getSettingBean().getValue();
                    return answered != null && answered.type == 1 && answered.status == on && home().getAppointmentStatus() == on;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }

        // a failed switch puts the button back
        backend.stop();
        tap(main, "开始接案");
        waitFor("restored", () -> ShadowToast.getLatestToast() != null);
        shown(main, "开始接案");
        backend = Backend.start();
    }

    @Test
    public void deletingASlotOnceOrAllRepeatsWaitsForTheInterview() throws Exception {
        login("13800000001", 1);
        addSlot(9, 0);
        addSlot(21, 2); // seven days in a row
        assertEquals(8, slotsOfWeek());
        DoctorMainActivity main = start(DoctorMainActivity.class, new Intent());

        // The interview state is read at the tap, after the screen has started. applyStep 2 with
        // status 0 blocks deleting with a dialog and no popup.
        UserDefaults.getInstance().setValue("wait_interview", "{\"applyStep\":2,\"status\":0}");
        tap(main, "09:00-09:25");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        ShadowDialog.getLatestDialog().dismiss();

        // With applyStep 3 and status 1, the tap shows the slot's popup. more_1 deletes just this
        // occurrence, so 8 − 1 = 7.
        UserDefaults.getInstance().setValue("wait_interview", "{\"applyStep\":3,\"status\":1}");
        tap(main, "09:00-09:25");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(pop.getContentView().findViewById(R.id.more_1));
        waitFor("once deleted", () -> find(main.getWindow().getDecorView(), "09:00-09:25") == null);
        assertEquals(7, slotsOfWeek());

        tap(main, "21:00-21:25");
        // more_2 deletes every repeat of the 21:00 slot. The 09:00 slot is already gone, so the
        // week drops to 0.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_2));
        waitFor("repeats deleted", () -> find(main.getWindow().getDecorView(), "21:00-21:25") == null);
        assertEquals(0, slotsOfWeek());
    }

    @Test
    public void addingASlotNeedsAServiceAndRefreshesTheWorkbench() throws Exception {
        login("13800000001", 1);
        // A 25-minute service is created, found as the first item of list "0", and set to status 1
        // through the API. The select screen then has 单次咨询 to offer for a 25-minute block.
        Map<String, Object> service = new HashMap<>();
        service.put("title", "单次咨询");
        service.put("tagList", "11");
        service.put("duration", 25 * MINUTE);
        service.put("serviceInfo", "[{\"type\":1,\"status\":1,\"price\":100}]");
        call(c -> Api.Companion.service().saveServiceItem(service, c));
        String serviceId = String.valueOf(WorkbenchJobsTest.<com.zendemex.base.bean.CommonPageBean<com.zendemex.ws.bean.MyConsultServiceParser>>call(
                c -> Api.Companion.service().getMyServiceItem("0", c)).list.get(0).serviceId);
        Map<String, Object> online = new HashMap<>();
        online.put("serviceId", serviceId);
        online.put("status", 1);
        call(c -> Api.Companion.service().updateServiceItem(online, c));

        DoctorMainActivity main = start(DoctorMainActivity.class, new Intent());
        click(shown(main, "暂无服务时间").getRootView().findViewById(R.id.iv_add_service_time));
        NewAddServiceTimeActivity add = next(main, NewAddServiceTimeActivity.class);
        waitFor("days", () -> ((RecyclerView) add.findViewById(R.id.recycler_calender)).getAdapter().getItemCount() == 7);
        // A second passes, as click() allows, before edit.performClick below, which does not go
        // through click().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ScheduleEdit edit = ((ScheduleView) add.findViewById(R.id.schedule_view)).getEditView();
        edit.setStartPeriod(Period.hours(20));
        edit.setEndPeriod(Period.hours(20).withMinutes(25));
        edit.performClick();
        SelectServiceToTimeActivity select = next(add, SelectServiceToTimeActivity.class);
        CheckBox picked = (CheckBox) shown(select, "单次咨询").getRootView().findViewById(R.id.cb_item_other_setting);
        // The service comes pre-checked, and the repeat defaults to seven days. Unchecking it
        // makes save refuse with a toast; checking it again lets save go through.
        assertTrue(picked.isChecked());
        assertEquals("连续7天", ((TextView) select.findViewById(R.id.tv_repeat)).getText().toString());
        picked.performClick();
        click(select.findViewById(R.id.btn_save));
        assertEquals("请选择相关服务", ShadowToast.getTextOfLatestToast());
        picked.performClick();
        click(select.findViewById(R.id.btn_save));
        waitFor("saved", select::isFinishing);
        assertEquals(7, slotsOfWeek()); // seven days in a row, the screen's default repeat
        shown(main, "20:00-20:25");
        ScheduleView day = add.findViewById(R.id.schedule_view); // the add screen reloads on the save and on a delete
        waitFor("saved block", () -> day.getAdapter().getItemCount() == 1);
        // Tapping the block's first child opens its popup. more_1 removes that day's slot, so 7 −
        // 1 = 6.
        click(((ViewGroup) day.getChildAt(0)).getChildAt(0));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_1));
        waitFor("block deleted", () -> day.getAdapter().getItemCount() == 0);
        assertEquals(6, slotsOfWeek());
    }

    @Test
    public void doctorWorkbenchShowsTheWeekAndSwitchesOrderTaking() throws Exception {
        login("13800000002", 5);
        DoctorMainActivity main = start(DoctorMainActivity.class, new Intent());
        shown(main, "医生");
        shown(main, "休息");
        // The current state decides which way to switch. whole is false in this class, so 开始接
        // matches any shown text that contains it.
        boolean receiving = find(main.getWindow().getDecorView(), "开始接") == null;
        tap(main, receiving ? "暂停接" : "开始接");
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", "d1002");
        waitFor("receive switched", () -> {
            try {
                DoctorWorkInfoBean info = call(c -> Api.Companion.hospitalApi().getDoctorWorkInfoList(params, c));
                return info.receive == (receiving ? 0 : 1);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        shown(main, receiving ? "开始接" : "暂停接");
    }

    @Test
    public void clinicScheduleIsSetForPickedDaysNotPastOnes() throws Exception {
        login("13800000002", 5);
        DoctorMainActivity main = start(DoctorMainActivity.class, new Intent());
        tap(main, "编辑时间");
        AddInquiryTimeActivity page = next(main, AddInquiryTimeActivity.class);
        RecyclerView days = page.findViewById(R.id.recycler_day);
        waitFor("days", () -> days.getAdapter().getItemCount() == 28);
        // Monday is 0 and Sunday 6, taking the day list to start on this week's Monday. On a
        // Wednesday todayAt is 2, so position 1 is a past day and position 3 is tomorrow. On a
        // Monday there is no past day to try.
        int todayAt = LocalDate.now().getDayOfWeek().getValue() - 1;
        click(page.findViewById(R.id.btn_save));
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        if (todayAt > 0) {
            click(days.findViewHolderForAdapterPosition(todayAt - 1).itemView);
            assertEquals("之前日期不能选", ShadowToast.getTextOfLatestToast());
        }
        click(days.findViewHolderForAdapterPosition(todayAt + 1).itemView);
        ((EditText) page.findViewById(R.id.ed_item_am)).setText("5");
        ((EditText) page.findViewById(R.id.ed_item_night)).setText("2");
        // Five slots in the morning and two at night; the day's count read back below is their
        // sum, 7.
        click(page.findViewById(R.id.btn_save));
        waitFor("saved", page::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Passing false forces an exact match on 接诊, whatever whole is.
        waitFor("calendar reloaded", () -> find(main.getWindow().getDecorView(), "接诊", false) != null);

        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", "d1002");
        List<CalendarDayBean> week = call(c -> Api.Companion.hospitalApi().getWorkbenchCalendarDays(params, c));
        // The assertions take index 0 of the returned days as today and index 1 as the picked day,
        // tomorrow. Only tomorrow may carry status 1.
        assertEquals("7", week.get(1).treatmentNumber);
        assertEquals(1, week.get(1).status);
        assertFalse(week.get(0).status == 1);
        assertNotNull(week);
    }
}
