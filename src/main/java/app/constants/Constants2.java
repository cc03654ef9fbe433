/*
 * Shared constant holder: string keys for non-card content types, server error codes as strings,
 * intent extra names, and mutable static flags for a feature switch and granted permissions.
 */
package app.constants;

/**
 * 常量2
 */
public class Constants2 {

    /**
     * Mutable global switch that starts false; any code may set it, and the value lasts for the
     * life of the process.
     */
    public static class Flags{
        public static boolean enabled = false;
    }

    /**
     * Every key here is lower case except NON_CARD_PATIENT; string comparison is case-sensitive,
     * so matches must use the exact value.
     */
    public static class NonCardKeys{
        public static final String NON_CARD_MINE_PSYCHOLOGY = "non_card_mine_psychology";
        public static final String NON_CARD_MINE_PSYCHOLOGY_EMPTY = "non_card_mine_psychology_empty";
        public static final String NON_CARD_SYSTEM_MESSAGE = "non_card_system_message";
        public static final String NON_CARD_MESSAGE_SYSTEM = "non_card_message_system";
        public static final String NON_CARD_MESSAGE_ORDER = "non_card_message_order";
        public static final String NON_CARD_MESSAGE_ACCOUNT = "non_card_message_account";
        public static final String NON_CARD_MESSAGE_ACTIVITY = "non_card_message_activity";
        public static final String NON_CARD_HISTORY_PRESCRIPTION = "non_card_history_prescription";
        public static final String NON_CARD_DOCTOR_PRESCRIPTION = "non_card_doctor_prescription";
        public static final String NON_CARD_HOME_PRESCRIPTION = "non_card_home_prescription";
        public static final String NON_CARD_PATIENT_COMPLAINT = "non_card_patient_complaint";
        public static final String NON_CARD_PATIENT_CASE = "non_card_patient_case";
        public static final String NON_CARD_PATIENT = "NON_CARD_PATIENT";
        public static final String NON_CARD_MY_SERVICE = "non_card_my_service";
        public static final String NON_CARD_DOCTOR_HOME_ONE_DAY_SCHEDULE = "non_card_doctor_home_one_day_schedule";

    }
    /**
     * Codes are strings, so they are compared as text with equals, not as numbers; ERROR_50002_
     * has the same value as ERROR_50002.
     */
    public static class ErrorCodes{
        public static final String ERROR_40000 = "40000";
        public static final String ERROR_40001 = "40001";
        public static final String ERROR_50002 = "50002";
        public static final String ERROR_50002_ = "50002";
        public static final String ERROR_50001 = "50001";
        public static final String ERROR_50004 = "50004";
    }

    public static class TargetKeys{
        public static final String INTENT_TARGET = "target";
        public static final String INTENT_CONTENT_KEY = "content_key";
    }

    /**
     * Plain static permission flags that start false, are not persisted, and return to false each
     * time the process starts.
     */
    public static boolean storageGranted = false;
    public static boolean cameraGranted = false;
    public static boolean locationGranted = false;
    public static boolean microphoneGranted = false;

    public static final String PATH = "path";
    public static final String PUSH_REFUSED_BY_STORAGE = "push_refused_by_storage";
    public static final String NEED_RESULT = "need_result";
}
