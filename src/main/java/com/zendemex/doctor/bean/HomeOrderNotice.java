package com.zendemex.doctor.bean;

/**
 * The notice of the doctor's next appointment on the home page.
 */
public class HomeOrderNotice {
}
