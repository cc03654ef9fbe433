/*
 * One drug entry: ids and names, conversion rate, minimum quantity and unit, usage, frequency and
 * its flag, dose, days, morning, noon and night fields, and a note. All values are held as
 * strings, numbers included. Getters exist only for the id, frequency and its flag, dose, days and
 * the three time-of-day fields.
 */
package com.zendemex.ws.bean;

public class DrugBean {
    public String drugId;
    public String drugName;
    public String drugCommonName;
    public String conversionRate;
    public String minQuantity;
    public String minQuantityUnit;
    public String usage;
    public String frequencyFlag;
    public String frequency;
    public String doseEachTime;
    public String medicationDays;
    public String morning;
    public String noon;
    public String night;
    public String note;

    public String getDrugId() {
        return drugId;
    }

    public String getFrequencyFlag() {
        return frequencyFlag;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getDoseEachTime() {
        return doseEachTime;
    }

    public String getMedicationDays() {
        return medicationDays;
    }

    public String getMorning() {
        return morning;
    }

    public String getNoon() {
        return noon;
    }

    public String getNight() {
        return night;
    }
}
