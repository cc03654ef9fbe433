package com.zendemex.doctor.bean;

/**
 * An entry of the consult list page.
 */
public class ConsultListEntity {
}
