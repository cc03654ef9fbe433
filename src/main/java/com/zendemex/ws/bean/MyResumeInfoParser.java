package com.zendemex.ws.bean;

/** The consultant's résumé as the server returns it; read field by field by the résumé screens. */
public class MyResumeInfoParser {
}
